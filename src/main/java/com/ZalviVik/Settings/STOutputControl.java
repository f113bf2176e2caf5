package com.ZalviVik.Settings;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * A labelled field with the name of the layer an output makes.
 */
public class STOutputControl extends JPanel {

	private JTextField TheTextField = new JTextField();

	public STOutputControl(String Label, String Name) {
		setLayout(null);

		JLabel TheLabel = new JLabel(Label);
		TheLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		TheLabel.setBounds(0, 5, STProcessPanel.LABEL_WIDTH, 20);
		add(TheLabel);

		TheTextField.setText(Name);
		TheTextField.setBounds(STProcessPanel.LABEL_WIDTH + 5, 5, STProcessPanel.FIELD_WIDTH, 20);
		add(TheTextField);
	}

	public JTextField GetTextField() {
		return(TheTextField);
	}
}

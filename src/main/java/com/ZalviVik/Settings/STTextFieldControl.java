/*
 * Builds one row with absolute bounds: a right-aligned label LABEL_WIDTH wide, then the text field
 * five pixels further on, the same gap that STProcessPanel.CONTROL_WIDTH allows for.
 */
package com.ZalviVik.Settings;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * A labelled text field, one row of a control panel.
 */
public class STTextFieldControl extends JPanel {

	/**
	 * Kept only to name the control in GetInt's error message.
	 */
	private String Label;
	private JTextField TheTextField = new JTextField();

	public STTextFieldControl(String NewLabel, String Text) {
		Label = NewLabel;
		setLayout(null);

		JLabel TheLabel = new JLabel(NewLabel);
		TheLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		TheLabel.setBounds(0, 5, STProcessPanel.LABEL_WIDTH, 20);
		add(TheLabel);

		TheTextField.setText(Text);
		TheTextField.setBounds(STProcessPanel.LABEL_WIDTH + 5, 5, STProcessPanel.FIELD_WIDTH, 20);
		add(TheTextField);
	}

	public JTextField GetTextField() {
		return(TheTextField);
	}

	/**
	 * The field's text as a whole number.
	 */
	public int GetInt() throws Exception {
		// Trimmed, so " 12 " gives 12, while "" or "1.5" throws with the label named.
		String Text = TheTextField.getText().trim();
		try {
			return(Integer.parseInt(Text));
		}
		catch (NumberFormatException e) {
			throw new Exception("Sorry, '" + Text + "' is not a whole number for " + Label);
		}
	}
}

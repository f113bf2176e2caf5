/*
 * A Swing panel placed by hand: a right-aligned label, a layer list, then a square "..." button.
 * STControlPanel fills the list and makes the button browse for a file.
 */
package com.ZalviVik.Settings;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A labelled list of the layers an input can take, with a button to load one from a file.
 */
public class STInputControl extends JPanel {

	private JComboBox<String> TheComboBox = new JComboBox<String>();
	private JButton BrowseButton = new JButton("...");

	public STInputControl(String Label) {
		// With no layout manager, the setBounds calls below decide placement: label, 5-pixel gap,
		// list, 5-pixel gap, button.
		setLayout(null);

		JLabel TheLabel = new JLabel(Label);
		TheLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		TheLabel.setBounds(0, 5, STProcessPanel.LABEL_WIDTH, 20);
		add(TheLabel);

		TheComboBox.setBounds(STProcessPanel.LABEL_WIDTH + 5, 5, STProcessPanel.FIELD_WIDTH, 20);
		add(TheComboBox);

		BrowseButton.setToolTipText("Load a layer from a file");
		// The button is BUTTON_WIDTH square at the top edge, while label and list sit 5 pixels
		// down and 20 tall.
		BrowseButton.setBounds(STProcessPanel.LABEL_WIDTH + 5 + STProcessPanel.FIELD_WIDTH + 5, 0,
				STProcessPanel.BUTTON_WIDTH, STProcessPanel.BUTTON_WIDTH);
		add(BrowseButton);
	}

	public JComboBox<String> GetComboBox() {
		return(TheComboBox);
	}

	public JButton GetBrowseButton() {
		return(BrowseButton);
	}
}

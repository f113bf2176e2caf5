package com.ZalviVik.Base;

import java.awt.GraphicsEnvironment;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Reports errors to standard error and, while the program has a screen, in an error message box.
 */
public class STReport {

	public static void Error(Exception TheException) {
		// getMessage() may be null, which prints as "null".
		System.err.println("Error: " + TheException.getMessage());
		TheException.printStackTrace();
		ShowMessage(TheException.getMessage());
	}

	public static void Error(String TheMessage) {
		System.err.println("Error: " + TheMessage);
		ShowMessage(TheMessage);
	}

	/**
	 * Shows the message box on Swing's thread; headless there is no box.
	 */
	private static void ShowMessage(String TheMessage) {
		if (GraphicsEnvironment.isHeadless()) return;

		Runnable TheBox = () -> JOptionPane.showMessageDialog(null, TheMessage, "Error", JOptionPane.ERROR_MESSAGE);
		// On Swing's thread the box shows at once and blocks; from any other thread it is queued
		// and the caller goes on.
		if (SwingUtilities.isEventDispatchThread()) TheBox.run();
		else SwingUtilities.invokeLater(TheBox);
	}
}

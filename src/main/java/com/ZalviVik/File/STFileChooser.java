package com.ZalviVik.File;

import com.ZalviVik.Base.STIO;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * File dialogs for the program's own files.
 */
public class STFileChooser {

	/**
	 * Shows an open or save dialog for .stx (XML) and .sjs (JSON) files, starting at
	 * StartPath when given, and returns the chosen path, or null when cancelled.
	 */
	public static String GetSTXFilePath(Component Parent, STIO.MODE TheMode, String StartPath) {
		String Result = null;
		JFileChooser TheChooser = new JFileChooser();
		TheChooser.setFileFilter(new FileNameExtensionFilter("Settings files (*.stx, *.sjs)", "stx", "sjs"));
		// Without a start path, the chooser opens in its default folder.
		if (StartPath != null) {
			TheChooser.setSelectedFile(new File(StartPath));
		}
		int Choice;
		if (TheMode == STIO.MODE.SAVE) {
			Choice = TheChooser.showSaveDialog(Parent);
		} else {
			Choice = TheChooser.showOpenDialog(Parent);
		}
		// Cancel and a dialog error both leave the result null.
		if (Choice == JFileChooser.APPROVE_OPTION) {
			Result = TheChooser.getSelectedFile().getPath();
		}
		return (Result);
	}
}

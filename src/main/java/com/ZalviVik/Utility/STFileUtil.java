package com.ZalviVik.Utility;

import java.io.File;
import java.util.List;

/**
 * Static helpers for file paths and folders. Paths use this system's separator ('/' is accepted
 * too).
 */
public class STFileUtil {

	private static boolean IsSeparator(char TheChar) {
		// On systems whose separator is '\\', both '\\' and '/' count as separators.
		return ((TheChar == '/') || (TheChar == File.separatorChar));
	}

	/**
	 * Index of the last separator in the path, or -1.
	 */
	private static int LastSeparator(String ThePath) {
		int Result = -1;
		for (int i = ThePath.length() - 1; (i >= 0) && (Result == -1); i--) {
			if (IsSeparator(ThePath.charAt(i))) {
				Result = i;
			}
		}
		return (Result);
	}

	/**
	 * Index of the dot that starts the extension of the path's file name, or -1 when it has none.
	 */
	private static int ExtensionDot(String ThePath) {
		int Result = ThePath.lastIndexOf('.');
		// A dot before the last separator belongs to a folder name. "a.b/c" has no extension.
		if ((Result != -1) && (Result < LastSeparator(ThePath))) {
			Result = -1;
		}
		return (Result);
	}

	/**
	 * Returns the extension of the path's file name without the dot (e.g. "stx"), or null when
	 * the name has none.
	 */
	public static String GetFileExtension(String ThePath) {
		String Result = null;
		int Dot = ExtensionDot(ThePath);
		// A name ending in a dot has no extension: "file." gives null. A name like ".cfg" gives
		// "cfg".
		if ((Dot != -1) && (Dot < ThePath.length() - 1)) {
			Result = ThePath.substring(Dot + 1);
		}
		return (Result);
	}

	/**
	 * Creates the folders a path needs: the path itself when it ends with a separator (a folder),
	 * otherwise the folder that holds the file.
	 */
	public static void MakeSureFilePathExists(String ThePath) throws Exception {
		File TheFolder;
		// "out/" creates the folder "out" itself, while "out/a.txt" creates only "out".
		if ((ThePath.length() > 0) && IsSeparator(ThePath.charAt(ThePath.length() - 1))) {
			TheFolder = new File(ThePath);
		} else {
			// getAbsoluteFile gives a bare file name the working folder as its parent instead of
			// null.
			TheFolder = new File(ThePath).getAbsoluteFile().getParentFile();
		}
		if ((TheFolder != null) && !TheFolder.isDirectory() && !TheFolder.mkdirs()) {
			throw new Exception("Sorry, the folder '" + TheFolder.getPath() + "' could not be created");
		}
	}

	/**
	 * Joins a folder path and a relative path with exactly one separator between them.
	 */
	public static String AppendPaths(String FirstPath, String SecondPath) {
		String Result;
		// Leading separators are dropped, so ("a", "/b") gives "a" + separator + "b".
		while ((SecondPath.length() > 0) && IsSeparator(SecondPath.charAt(0))) {
			SecondPath = SecondPath.substring(1);
		}
		// An empty first path returns the second one with its leading separators removed.
		if (FirstPath.length() == 0) {
			Result = SecondPath;
		} else if (IsSeparator(FirstPath.charAt(FirstPath.length() - 1))) {
			Result = FirstPath + SecondPath;
		} else {
			Result = FirstPath + File.separator + SecondPath;
		}
		return (Result);
	}

	/**
	 * Adds the path of every file and every folder under FolderPath (recursively) to the lists.
	 */
	public static void GetAllFilesAndFolders(List<String> TheFiles, List<String> TheFolders, String FolderPath) throws Exception {
		File TheFolder = new File(FolderPath);
		File[] TheEntries = TheFolder.listFiles();
		// listFiles returns null when the path is not a folder or cannot be read.
		if (TheEntries == null) {
			throw new Exception("Sorry, the folder '" + FolderPath + "' could not be read");
		}
		for (File TheEntry : TheEntries) {
			if (TheEntry.isDirectory()) {
				// A folder is listed before its contents. The order within a folder is whatever
				// listFiles returns.
				TheFolders.add(TheEntry.getPath());
				GetAllFilesAndFolders(TheFiles, TheFolders, TheEntry.getPath());
			} else {
				TheFiles.add(TheEntry.getPath());
			}
		}
	}

	/**
	 * Returns the file name at the end of the path, with or without its extension.
	 */
	public static String GetFileNameFromPath(String ThePath, boolean WithExtension) {
		// With no separator LastSeparator gives -1, so the whole path is the name.
		String Result = ThePath.substring(LastSeparator(ThePath) + 1);
		if (!WithExtension) {
			// The extension is taken from the name alone, so dots in folder names never matter
			// here.
			Result = GetFilePathWithoutExtension(Result);
		}
		return (Result);
	}

	/**
	 * Returns the path without the extension of its file name (and without the dot).
	 */
	public static String GetFilePathWithoutExtension(String ThePath) {
		String Result = ThePath;
		int Dot = ExtensionDot(ThePath);
		if (Dot != -1) {
			Result = ThePath.substring(0, Dot);
		}
		return (Result);
	}
}

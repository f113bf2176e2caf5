package com.ZalviVik.File;

import com.ZalviVik.Utility.STStringUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers that read and write text files.
 */
public class STFileText {

	/**
	 * ASCII is one byte per character, as STBase.SaveToSTX writes; bytes above 127 are read and
	 * written as the Latin-1 characters of the same code, so they survive a round trip.
	 */
	public enum CHARSET {ASCII}

	private static Charset GetCharset(CHARSET TheCharset) {
		// Every CHARSET maps to ISO-8859-1, which maps each byte to one character, so nothing is
		// lost on decoding.
		return (StandardCharsets.ISO_8859_1);
	}

	/**
	 * Returns the whole file as one string.
	 */
	public static String LoadString(String TheFilePath, CHARSET TheCharset) throws Exception {
		byte[] TheBytes = Files.readAllBytes(Paths.get(TheFilePath));
		return (new String(TheBytes, GetCharset(TheCharset)));
	}

	/**
	 * Returns the file's lines (without line ends), at most MaxLines of them.
	 */
	public static String[] LoadLines(String TheFilePath, int MaxLines, CHARSET TheCharset) throws Exception {
		List<String> TheLines = new ArrayList<String>();
		try (BufferedReader TheReader = new BufferedReader(new InputStreamReader(new FileInputStream(TheFilePath), GetCharset(TheCharset)))) {
			// readLine drops \n, \r and \r\n alike.
			String TheLine = TheReader.readLine();
			// A MaxLines of zero or less gives an empty array; reading stops once MaxLines lines
			// are held.
			while ((TheLine != null) && (TheLines.size() < MaxLines)) {
				TheLines.add(TheLine);
				TheLine = TheReader.readLine();
			}
		}
		return (TheLines.toArray(new String[0]));
	}

	/**
	 * Writes each line that is not null, each followed by a line end, replacing the file.
	 */
	public static void SaveLines(String TheFilePath, String[] TheLines, CHARSET TheCharset) throws Exception {
		// FileOutputStream truncates an existing file.
		try (Writer TheWriter = new OutputStreamWriter(new FileOutputStream(TheFilePath), GetCharset(TheCharset))) {
			for (String TheLine : TheLines) {
				// Null lines are left out entirely, not written as blank lines.
				if (TheLine != null) {
					TheWriter.write(TheLine);
					TheWriter.write(STStringUtil.GetNewLine());
				}
			}
		}
	}
}

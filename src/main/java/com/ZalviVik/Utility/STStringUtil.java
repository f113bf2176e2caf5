package com.ZalviVik.Utility;

/**
 * Static helpers for parsing text.
 */
public class STStringUtil {

	/**
	 * Returns the index of the first character at or after IndexStart that is not white space,
	 * or the string's length when only white space is left.
	 */
	public static int SkipWhiteSpace(String TheString, int IndexStart) {
		int Index = IndexStart;
		// When IndexStart is at or past the end, it is returned unchanged.
		while ((Index < TheString.length()) && Character.isWhitespace(TheString.charAt(Index))) {
			Index++;
		}
		return (Index);
	}

	/**
	 * The line separator of this system, used to end each line written to stx files.
	 */
	public static String GetNewLine() {
		return (System.lineSeparator());
	}

	/**
	 * Parses a number from text (surrounding white space ignored). When Lenient is true, text that
	 * is not a number gives 0; otherwise an exception is thrown.
	 */
	public static double ParseDouble(String TheText, boolean Lenient) throws Exception {
		double Result = 0;
		try {
			// trim() lets " 12 " parse; a null TheText throws inside the try, so in lenient mode
			// it also gives 0.
			Result = Double.parseDouble(TheText.trim());
		}
		catch (Exception TheException) {
			if (!Lenient) {
				throw new Exception("Sorry, '" + TheText + "' is not a number");
			}
		}
		return (Result);
	}

	/**
	 * Parses an integer from text (surrounding white space ignored). When Lenient is true, text that
	 * is not an integer gives 0; otherwise an exception is thrown.
	 */
	public static int ParseInt(String TheText, boolean Lenient) throws Exception {
		int Result = 0;
		try {
			// Integer.parseInt rejects "12.0" and values past the int range, such as "3000000000",
			// so those give 0 or throw.
			Result = Integer.parseInt(TheText.trim());
		}
		catch (Exception TheException) {
			if (!Lenient) {
				throw new Exception("Sorry, '" + TheText + "' is not an integer");
			}
		}
		return (Result);
	}
}

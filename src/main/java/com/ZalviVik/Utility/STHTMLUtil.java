package com.ZalviVik.Utility;

/**
 * Static helpers that build HTML tables of label and value rows.
 */
public class STHTMLUtil {

	/**
	 * Like each row, the table's start and end finish with the system line separator.
	 */
	public static String TableStart() {
		return ("<table>" + STStringUtil.GetNewLine());
	}

	/**
	 * One row: the label cell, then the value cell.
	 */
	public static String GetRow(String TheLabel, String TheValue) {
		return ("<tr><td>" + TheLabel + "</td><td>" + TheValue + "</td></tr>" + STStringUtil.GetNewLine());
	}

	public static String TableEnd() {
		return ("</table>" + STStringUtil.GetNewLine());
	}
}

package com.ZalviVik.Base;

/**
 * Reports errors to standard error.
 */
public class STReport {

	public static void Error(Exception TheException) {
		System.err.println("Error: " + TheException.getMessage());
		TheException.printStackTrace();
	}

	public static void Error(String TheMessage) {
		System.err.println("Error: " + TheMessage);
	}
}

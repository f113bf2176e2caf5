package com.ZalviVik.Utility;

/**
 * Static helpers for arrays.
 */
public class STArrayUtil {

	/**
	 * A deep copy (null gives null, null rows stay null).
	 */
	public static double[][] Clone(double[][] TheArray) {
		double[][] Result = null;
		if (TheArray != null) {
			// Each row is cloned at its own length, so jagged arrays keep their shape.
			Result = new double[TheArray.length][];
			for (int i = 0; i < TheArray.length; i++) {
				if (TheArray[i] != null) {
					Result[i] = TheArray[i].clone();
				}
			}
		}
		return (Result);
	}

	/**
	 * A deep copy (null gives null, null rows stay null).
	 */
	public static byte[][] Clone(byte[][] TheArray) {
		byte[][] Result = null;
		if (TheArray != null) {
			Result = new byte[TheArray.length][];
			for (int i = 0; i < TheArray.length; i++) {
				if (TheArray[i] != null) {
					Result[i] = TheArray[i].clone();
				}
			}
		}
		return (Result);
	}
}

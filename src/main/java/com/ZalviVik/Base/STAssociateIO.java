package com.ZalviVik.Base;

/**
 * Brackets each save and load, so that objects can tell whether one is under way.
 */
public class STAssociateIO {

	/**
	 * Counts rather than flags, so nested saves or loads each need their own End call.
	 */
	private static int NumSaves = 0;
	private static int NumLoads = 0;

	public static void StartSave() {
		NumSaves++;
	}

	public static void EndSave() {
		NumSaves--;
	}

	public static void StartLoad() {
		NumLoads++;
	}

	public static void EndLoad() {
		NumLoads--;
	}
}

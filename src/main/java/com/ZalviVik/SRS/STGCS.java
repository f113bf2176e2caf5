package com.ZalviVik.SRS;

/**	A Geographic Coordinate System (datum and ellipsoid) that a projected system is based on.
**/

public class STGCS {
	/**
	 * This is the shared instance that STUTM offers as its only geographic system.
	 */
	public static final STGCS WGS84 = new STGCS(4326, "WGS 84");

	private int EPSGCode;
	private String Name;

	public STGCS(int NewEPSGCode, String NewName) {
		EPSGCode = NewEPSGCode;
		Name = NewName;
	}

	public int GetEPSGCode() {
		return(EPSGCode);
	}

	public String GetName() {
		return(Name);
	}

	@Override
	public boolean equals(Object TheTarget) {
		boolean Result = false;

		if (this == TheTarget) {
			Result = true;
		} else if (TheTarget instanceof STGCS) {
			// Systems with one EPSG code are the same system, whatever their names
			Result = (((STGCS)TheTarget).EPSGCode == EPSGCode);
		}

		return(Result);
	}
}

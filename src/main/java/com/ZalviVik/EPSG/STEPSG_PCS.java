package com.ZalviVik.EPSG;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.SRS.STGCS;
import com.ZalviVik.SRS.STLinearUnit;
import com.ZalviVik.SRS.STProjectionParameter;

/**	The definition of one EPSG Projected Coordinate System: its code, name, geographic system,
	projection method, parameters, unit and the geographic area it is meant for.
**/

public class STEPSG_PCS {
	private int EPSGCode;
	private String Name;
	private STGCS TheGCS;
	private String ProjectionMethodName;
	private STProjectionParameter[] TheParameters;
	private STLinearUnit TheLinearUnit;
	private STBounds GeographicBounds;

	/**
	 * Every value is stored as given; nothing is checked.
	 */
	public STEPSG_PCS(int NewEPSGCode, String NewName, STGCS NewGCS, String NewProjectionMethodName,
			STProjectionParameter[] NewParameters, STLinearUnit NewLinearUnit, STBounds NewGeographicBounds) {
		EPSGCode = NewEPSGCode;
		Name = NewName;
		TheGCS = NewGCS;
		ProjectionMethodName = NewProjectionMethodName;
		// The array is kept as passed, and GetParameters returns it, so changing its elements
		// changes this definition.
		TheParameters = NewParameters;
		TheLinearUnit = NewLinearUnit;
		GeographicBounds = NewGeographicBounds;
	}

	public int GetEPSGCode() {
		return(EPSGCode);
	}

	public String GetName() {
		return(Name);
	}

	public STGCS GetGCS() {
		return(TheGCS);
	}

	public String GetProjectionMethodName() {
		return(ProjectionMethodName);
	}

	public STProjectionParameter[] GetParameters() {
		return(TheParameters);
	}

	public STLinearUnit GetLinearUnit() {
		return(TheLinearUnit);
	}

	/**	The area of use in degrees of longitude (X) and latitude (Y).
	**/
	public STBounds GetGeographicBounds() {
		return(GeographicBounds);
	}
}

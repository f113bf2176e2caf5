package com.ZalviVik.SRS;

import com.ZalviVik.EPSG.STEPSG_PCS;
import com.ZalviVik.EPSG.STEPSG_PCS_Defs;

import java.util.Arrays;
import java.util.Objects;

/**	The values that define a Projected Coordinate System: name, geographic system, projection
	method and the method's parameters.
**/

public class STPCSValues {
	/**
	 * Until InitializeFromEPSGCode runs: code 0, null names and geographic system, and no
	 * parameters. Two such fresh values are Equivalent.
	 */
	private int EPSGCode = 0;
	private String PCSName = null;
	private STGCS TheGCS = null;
	private String ProjectionMethodName = null;
	private STProjectionParameter[] TheParameters = new STProjectionParameter[0];

	public STPCSValues() {
	}

	public void InitializeFromEPSGCode(int NewEPSGCode) throws Exception {
		// The lookup runs before any field is set, so an exception from it leaves every field as
		// it was.
		STEPSG_PCS ThePCS = STEPSG_PCS_Defs.GetElementFromEPSGCode(NewEPSGCode);

		EPSGCode = NewEPSGCode;
		PCSName = ThePCS.GetName();
		TheGCS = ThePCS.GetGCS();
		ProjectionMethodName = ThePCS.GetProjectionMethodName();
		// The array is cloned so these values hold their own array. The parameter objects in it
		// are still shared.
		TheParameters = ThePCS.GetParameters().clone();
	}

	public String GetPCSName() {
		return(PCSName);
	}

	public String GetProjectionMethodName() {
		return(ProjectionMethodName);
	}

	public int GetNumParameters() {
		return(TheParameters.length);
	}

	public STProjectionParameter[] GetParameters() {
		// This is the array itself, not a copy, so writing to it changes these values.
		return(TheParameters);
	}

	/**	The same definition: code and name included.
	**/
	@Override
	public boolean equals(Object TheTarget) {
		boolean Result = false;

		if (this == TheTarget) {
			Result = true;
		} else if (TheTarget instanceof STPCSValues) {
			STPCSValues TheOther = (STPCSValues)TheTarget;

			Result = (TheOther.EPSGCode == EPSGCode) &&
					Objects.equals(TheOther.PCSName, PCSName) &&
					Equivalent(TheOther);
		}

		return(Result);
	}

	/**	The same coordinates: the geographic system, method and parameters match, whatever the
		code and name.
	**/
	public boolean Equivalent(STPCSValues TheTarget) {
		boolean Result = false;

		if (TheTarget != null) {
			// Arrays.equals compares the parameters in order, so the same parameters in another
			// order are not equivalent.
			Result = Objects.equals(TheTarget.TheGCS, TheGCS) &&
					Objects.equals(TheTarget.ProjectionMethodName, ProjectionMethodName) &&
					Arrays.equals(TheTarget.TheParameters, TheParameters);
		}

		return(Result);
	}
}

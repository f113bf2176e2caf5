package com.ZalviVik.SRS;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.EPSG.STEPSG_PCS_Defs;

/**	A Spatial Reference System: the projected system a bounded content's coordinates are in.
	Only the PCS EPSG code is saved; the projected system is created from it.
**/

public class STSRS extends STBase {
	private STProjectionSystem TheProjectionSystem = null;
	private STBase TheParent = null;

	public STSRS() {
	}

	@Override
	public Object clone() {
		// The projection system is cloned and re-parented below, so the clone neither shares it
		// nor names the original as its parent.
		STSRS Result = (STSRS)super.clone();

		try {
			if (Result != null && TheProjectionSystem != null) {
				Result.TheProjectionSystem = (STProjectionSystem)TheProjectionSystem.clone();
				Result.TheProjectionSystem.SetParent(Result);
			}
		} catch(Exception e) {
			// clone declares no exception, so errors are reported instead and the clone is still
			// returned.
			STReport.Error(e);
		}

		return(Result);
	}

	@Override
	public boolean equals(Object TheTarget) {
		boolean Result = false;

		if (this == TheTarget) {
			Result = true;
		} else if (TheTarget instanceof STSRS) {
			STProjectionSystem TheOther = ((STSRS)TheTarget).TheProjectionSystem;

			// Two systems without a projection system are equal. Otherwise the projection systems
			// decide.
			if (TheProjectionSystem == null) {
				Result = (TheOther == null);
			} else {
				Result = TheProjectionSystem.equals(TheOther);
			}
		}

		return(Result);
	}

////////////////////////////////////////////////////////////////////////////////	Properties
	@Override
	public void GetProperties(STProperties TheSettings) throws Exception {
		// Nothing is saved without a system, and that reads back as code 0 in SetProperties.
		if (TheProjectionSystem != null) {
			TheSettings.Add(STSRS.class, "PCSEPSGCode", TheProjectionSystem.GetPCSEPSGCode());
		}
	}

	@Override
	public void SetProperties(STProperties TheSettings) throws Exception {
		int NewPCSEPSGCode = TheSettings.Get(STSRS.class, "PCSEPSGCode", 0);
		// Code 0 means none was saved, so the current system stays.
		if (NewPCSEPSGCode != 0) {
			SetPCSEPSGCode(NewPCSEPSGCode);
		}
	}

	@Override
	public void SetParent(STBase NewParent) throws Exception {
		TheParent = NewParent;
	}

	@Override
	public STBase GetParent() {
		return(TheParent);
	}

////////////////////////////////////////////////////////////////////////////////
	/**	Sets the projected system from its EPSG code; a code we don't know is refused and
		leaves the system as it was.
	**/
	public void SetPCSEPSGCode(int New) throws Exception {
		// The new system is built and parented before it is stored, so an exception from STUTM
		// leaves the current one in place.
		STProjectionSystem NewProjectionSystem = new STUTM(New);
		NewProjectionSystem.SetParent(this);

		TheProjectionSystem = NewProjectionSystem;
	}

	/**	The code of the projected system (its zone may have been changed there), 0 when none.
	**/
	public int GetPCSEPSGCode() throws Exception {
		int Result = 0;
		if (TheProjectionSystem != null) {
			Result = TheProjectionSystem.GetPCSEPSGCode();
		}
		return(Result);
	}

	public STProjectionSystem GetProjectionSystem() {
		return(TheProjectionSystem);
	}

	/**	The area a projected system is meant for, in degrees of longitude and latitude.
	**/
	public static STBounds GetGeographicBounds(int PCSCode) throws Exception {
		// Each definition is computed afresh, so the bounds are the caller's own
		return(STEPSG_PCS_Defs.GetElementFromEPSGCode(PCSCode).GetGeographicBounds());
	}
}

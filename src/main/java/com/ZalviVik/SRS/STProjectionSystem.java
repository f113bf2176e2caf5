/*
 * Forms the base for projected coordinate systems: it holds a linear unit and a parent, and
 * derives the rest from the EPSG code that each subclass returns through GetPCSEPSGCode. The PCS
 * parameters, the matching GCS code and the geographic bounds are all looked up from that code,
 * and a code of 0 makes GetPCSValues throw. Both equals and Equivalent compare the linear units
 * first and then the PCS values built from both systems' codes; they report any error and answer
 * false. Here, the region, zone and available-list methods return placeholders or null for
 * subclasses to replace.
 */
package com.ZalviVik.SRS;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.EPSG.STEPSG_PCS;
import com.ZalviVik.EPSG.STEPSG_PCS_Defs;
import com.ZalviVik.Utility.STHTMLUtil;

/**	This class represents a Projected Coordinate System (PCS) that coordinates 
	are drawn on.
**/

public abstract class STProjectionSystem extends STBase {
////////////////////////////////////////////////////////////////////////////////	Persistent Settings
	private STLinearUnit 	TheLinearUnit = null;	
	private STBase 				TheParent = null;

////////////////////////////////////////////////////////////////////////////////	Clonable
    @Override
    public Object clone() {
        // If cloning fails, the error is reported and null is returned.
        STProjectionSystem Result = null;
        
        try {
            Result = (STProjectionSystem)super.clone();
        } catch(Exception e) {
            STReport.Error(e);
        }
        
        return(Result);
    }

////////////////////////////////////////////////////////////////////////////////
	@Override
	public String toString() {
		String Result = "";
		
		try {
			if (TheLinearUnit != null) {
				Result = TheLinearUnit.toString();
			}	
		} catch(Exception e) {
		}
		
		return(Result);
	}
	
////////////////////////////////////////////////////////////////////////////////
	@Override
	public boolean equals(Object TheTarget) {
		boolean Result = false;
		
		try {
			if (this == TheTarget) {
				Result = true;
			} else if (TheTarget instanceof STProjectionSystem) {
				STProjectionSystem TheRefTarget = (STProjectionSystem)TheTarget;
			
				Result = true;
				// Units are compared by reference, so two distinct unit objects make the systems
				// unequal even if their contents match.
				if (TheRefTarget.TheLinearUnit != TheLinearUnit) {
					Result = false;
				} else {
					// Reaching this needs a nonzero EPSG code; GetPCSValues throws otherwise, the
					// error is reported and the systems are not equal.
					STPCSValues TargetValues = TheRefTarget.GetPCSValues();
					STPCSValues ThisValues = GetPCSValues();
					if (!TargetValues.equals(ThisValues)) {
						Result = false;
					}
				}
			}
		} catch(Exception e) {
			STReport.Error(e);
			Result = false;
		}
		
		return(Result);
	}

////////////////////////////////////////////////////////////////////////////////  Properties
	@Override
	public void SetParent(STBase NewParent) throws Exception {
		TheParent = NewParent;
	}
	
	@Override
	public STBase GetParent() {
		return(TheParent);
	}

	@Override
	public void GetProperties(STProperties TheSettings) throws Exception {
		// Only the unit's name is stored, under the key LinearUnitIndex; a null unit makes this
		// throw.
		TheSettings.Add(STProjectionSystem.class,"LinearUnitIndex",TheLinearUnit.GetName());
	}

	@Override
	public void SetProperties(STProperties TheSettings) throws Exception {	
		throw new Exception("xyz - not sure how to fix this");
	}

////////////////////////////////////////////////////////////////////////////////
	public STProjectionSystem() {
	}
	
	public STProjectionSystem(STLinearUnit NewLinearUnit) {
		TheLinearUnit = NewLinearUnit;
	}

	public void Reset() {
		TheLinearUnit = null;
	}

	/**
	 * This follows the same steps as equals, but it reads the units through GetLinearUnits, which
	 * a subclass may override, and it matches PCS values with STPCSValues.Equivalent instead of
	 * equals.
	 */
	public boolean Equivalent(Object TheTarget) {
		boolean Result = false;
		
		try {
			if (this == TheTarget) {
				Result = true;
			} else if (TheTarget instanceof STProjectionSystem) {
				STProjectionSystem TheRefTarget = (STProjectionSystem)TheTarget;
			
				Result = true;
				if (TheRefTarget.GetLinearUnits() != GetLinearUnits()) {
					Result = false;
				} else {
					STPCSValues TargetValues = TheRefTarget.GetPCSValues();
					STPCSValues ThisValues = GetPCSValues();
					if (!TargetValues.Equivalent(ThisValues)) {
						Result = false;
					}
				}
			}
		} catch(Exception e) {
			STReport.Error(e);
			Result = false;
		}
		
		return(Result);
	}

	public String GetInformation() throws Exception {
		String	Result = "";
		
		// When the EPSG code is 0, this throws instead of returning null, and the error passes to
		// the caller.
		STPCSValues TheValues = GetPCSValues();
		
		if (TheValues != null) {
			Result = STHTMLUtil.TableStart();
			Result += STHTMLUtil.GetRow("Projected Reference System:",TheValues.GetPCSName());
			Result += STHTMLUtil.GetRow("Projection Method:",TheValues.GetProjectionMethodName());
			
			// ******************** Details
			int NumParameters = TheValues.GetNumParameters();
			STProjectionParameter[] TheParameters = TheValues.GetParameters();
			
			for (int i=0;i<NumParameters; i++) {
				String Temp = TheParameters[i].GetStringValue();
				STProjectionParameter.PARAMETER TheParameter = TheParameters[i].GetParameterType();
				
				// A parameter without a type is labelled NULL so that the row is still written.
				String ParameterName = "NULL";
				if (TheParameter != null) {
					ParameterName = TheParameter.GetName();
				}
				
				Result += STHTMLUtil.GetRow(ParameterName + ": ",Temp);						
			}
					
			if (TheLinearUnit != null) {
				Result += STHTMLUtil.GetRow("Projected Units:",TheLinearUnit.GetName());
				Result += STHTMLUtil.GetRow("Conversion to Meters:",Double.toString(TheLinearUnit.GetConversionFactor()));
				
				if (TheLinearUnit != null) {
					Result += STHTMLUtil.GetRow("Standard Units:",TheLinearUnit.toString());
				}
			}
		}
		
		Result += STHTMLUtil.TableEnd();
		
		return(Result);
	}
	
////////////////////////////////////////////////////////////////////////////////	
	public final boolean SupportsGCS(STGCS TheGCS) throws Exception {
		boolean Match = false;
		
		// The whole list is scanned, and the result is true if any GCS equals the given one; the
		// list comes from a subclass's GetAvailableGCSes.
		STGCS[] TheGCSes = GetAvailableGCSes();
		for (int i=0; i<TheGCSes.length; i++) {
			if (TheGCSes[i].equals(TheGCS)) {
				Match = true;
			}
		}
		
		return(Match);
	}

////////////////////////////////////////////////////////////////////////////////	Convenience
// We need a way to tie the PCS to the GCS:
	public abstract int GetPCSEPSGCode() throws Exception;

	public final int GetGCSEPSGCode() throws Exception {
		int PCSEPSGCode = GetPCSEPSGCode();
		
		// This looks up the PCS in the EPSG definitions and returns the code of the GCS it is
		// built on.
		STEPSG_PCS ThePCS = STEPSG_PCS_Defs.GetElementFromEPSGCode(PCSEPSGCode);
		int GCSEPSGCode = ThePCS.GetGCS().GetEPSGCode();
		
		return(GCSEPSGCode);
	}
	
	public STPCSValues GetPCSValues() throws Exception {
		int PCSEPSGCode = GetPCSEPSGCode();
		if (PCSEPSGCode == 0) {
			throw new Exception("Sorry, we cannot find an EPSG code for this PCS");
		}
		
		// A new value set is built on each call, so comparisons in equals and Equivalent each work
		// on their own copy.
		STPCSValues ThePCSValues = new STPCSValues();
		ThePCSValues.InitializeFromEPSGCode(PCSEPSGCode);
		
		return(ThePCSValues);
	}

	public STBounds GetBounds() {
		// Subclasses supply real bounds; this base version only reports an error and returns null.
		STReport.Error("Must be overriden");
		
		return(null);
	}
	
	public STBounds GetGeographicBounds() throws Exception {
		int PCS_EPSGCode = GetPCSEPSGCode();
		// Geographic bounds depend only on the PCS EPSG code, not on the linear unit.
		return(STSRS.GetGeographicBounds(PCS_EPSGCode));
	}

////////////////////////////////////////////////////////////////////////////////	
/** Only this class and its subclasses may set the Linear Unit.
*/
	protected void SetLinearUnits(STLinearUnit New) {
		TheLinearUnit = New;
	}

	public STLinearUnit GetLinearUnits() throws Exception {
		return(TheLinearUnit);
	}
	
	public STLinearUnit[] GetAvailableLinearUnits(STGCS TheGCS) throws Exception {
		return(null);
	}

	public STGCS[] GetAvailableGCSes() throws Exception {
		return(null);
	}

	/**
	 * These are generic labels for the region and zone choices; in this base class the IDs are
	 * empty and both setters ignore their argument.
	 */
	public String GetRegionName() {
		return("Region");
	}

	public String GetZoneName() {
		return("Zone");
	}
	
	public void SetRegionID(String New) {
	}
	
	public String GetRegionID() {
		return("");
	}

	public void SetZoneID(String New) throws Exception {
	}

	public String GetZoneID() {
		return("");
	}

	public String[] GetAvailableRegions(STGCS TheGCS) throws Exception {
		return(null);
	}

	public String[] GetAvailableZones(STGCS TheGCS) throws Exception {
		return(null);
	}

}

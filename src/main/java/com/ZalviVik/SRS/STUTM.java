/*
 * Keeps a UTM system as a zone number and a south flag, and rebuilds its EPSG code from the north
 * or south base plus the zone. The constructor and SetZoneID both reach the private
 * SetPCSEPSGCode: the first with a code, the second with a code built from text such as "33S".
 * GetZoneID writes the same text form back. Only WGS 84 is offered as a geographic system.
 */
package com.ZalviVik.SRS;

import com.ZalviVik.EPSG.STEPSG_PCS_Defs;

/**	A WGS 84 Universal Transverse Mercator projected system: a zone (1 to 60) and a hemisphere.
	Zone IDs are written as the zone number and N or S, e.g. "10N".
**/

public class STUTM extends STProjectionSystem {
	private int Zone = 1;
	private boolean South = false;

	public STUTM(int PCSEPSGCode) throws Exception {
		super(STLinearUnit.METRE);

		SetPCSEPSGCode(PCSEPSGCode);
	}

	private void SetPCSEPSGCode(int PCSEPSGCode) throws Exception {
		// Refuses any code that is not a UTM zone
		STEPSG_PCS_Defs.GetElementFromEPSGCode(PCSEPSGCode);

		// The code rounded down to hundreds picks the hemisphere and its last two digits give the
		// zone, e.g. south base plus 33 gives zone 33, South true.
		South = (PCSEPSGCode / 100 * 100 == STEPSG_PCS_Defs.UTM_SOUTH_BASE);
		Zone = PCSEPSGCode % 100;
	}

	@Override
	public int GetPCSEPSGCode() throws Exception {
		int Result = STEPSG_PCS_Defs.UTM_NORTH_BASE + Zone;
		if (South) {
			Result = STEPSG_PCS_Defs.UTM_SOUTH_BASE + Zone;
		}
		return(Result);
	}

	@Override
	public void SetZoneID(String New) throws Exception {
		// Zero marks every failed parse (null, too short, bad letter, non-digits, zone out of
		// range) so that one throw covers them all.
		int NewPCSEPSGCode = 0;

		if (New != null && New.length() >= 2) {
			// Example: "10n" gives hemisphere 'N' and number "10"; "100N" fails the two-digit
			// pattern and "0S" fails the range check.
			char Hemisphere = Character.toUpperCase(New.charAt(New.length() - 1));
			String Number = New.substring(0, New.length() - 1).trim();
			if ((Hemisphere == 'N' || Hemisphere == 'S') && Number.matches("[0-9]{1,2}")) {
				int NewZone = Integer.parseInt(Number);
				if (NewZone >= 1 && NewZone <= STEPSG_PCS_Defs.NUM_UTM_ZONES) {
					NewPCSEPSGCode = (Hemisphere == 'S' ? STEPSG_PCS_Defs.UTM_SOUTH_BASE : STEPSG_PCS_Defs.UTM_NORTH_BASE) + NewZone;
				}
			}
		}
		if (NewPCSEPSGCode == 0) {
			throw new Exception("Sorry, '" + New + "' is not a UTM zone (1N to 60N or 1S to 60S)");
		}
		SetPCSEPSGCode(NewPCSEPSGCode);
	}

	@Override
	public String GetZoneID() {
		return(Zone + (South ? "S" : "N"));
	}

	@Override
	public String[] GetAvailableZones(STGCS TheGCS) throws Exception {
		String[] Result = null;

		if (STGCS.WGS84.equals(TheGCS)) {
			int NumZones = STEPSG_PCS_Defs.NUM_UTM_ZONES;
			// North zones fill the first half in order and south zones the second, so index 0 is
			// "1N" and index NUM_UTM_ZONES is "1S"; any other system gets null.
			Result = new String[NumZones * 2];
			for (int i = 0; i < NumZones; i++) {
				Result[i] = (i + 1) + "N";
				Result[NumZones + i] = (i + 1) + "S";
			}
		}

		return(Result);
	}

	@Override
	public STGCS[] GetAvailableGCSes() throws Exception {
		return(new STGCS[] {STGCS.WGS84});
	}
}

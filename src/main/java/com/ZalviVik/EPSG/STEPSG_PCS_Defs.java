package com.ZalviVik.EPSG;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.SRS.STGCS;
import com.ZalviVik.SRS.STLinearUnit;
import com.ZalviVik.SRS.STProjectionParameter;
import com.ZalviVik.SRS.STProjectionParameter.PARAMETER;

/**	The EPSG Projected Coordinate Systems we know. They are the WGS 84 / UTM zones, which are
	computed from the code rather than read from a database: 326zz is zone zz north and 327zz
	is zone zz south, zz from 1 to 60.
**/

public class STEPSG_PCS_Defs {
	public static final int UTM_NORTH_BASE = 32600;
	public static final int UTM_SOUTH_BASE = 32700;
	public static final int NUM_UTM_ZONES = 60;

	public static STEPSG_PCS GetElementFromEPSGCode(int EPSGCode) throws Exception {
		// Integer division drops the zone: 32633 gives base 32600 and zone 33.
		int Base = (EPSGCode / 100) * 100;
		int Zone = EPSGCode - Base;

		if ((Base != UTM_NORTH_BASE && Base != UTM_SOUTH_BASE) || Zone < 1 || Zone > NUM_UTM_ZONES) {
			throw new Exception("Sorry, the EPSG code " + EPSGCode + " is not a projected reference system we know (WGS 84 / UTM zones are " +
					(UTM_NORTH_BASE + 1) + " to " + (UTM_NORTH_BASE + NUM_UTM_ZONES) + " and " +
					(UTM_SOUTH_BASE + 1) + " to " + (UTM_SOUTH_BASE + NUM_UTM_ZONES) + ")");
		}
		boolean South = (Base == UTM_SOUTH_BASE);

		// Each zone is 6 degrees wide, zone 1 starting at 180 degrees west
		double CentralMeridian = 6 * Zone - 183;
		// Zone 33 has central meridian 6 * 33 - 183 = 15. South zones add 10,000,000 m so
		// northings south of the equator stay positive.
		double FalseNorthing = 0;
		if (South) {
			FalseNorthing = 10000000;
		}
		STProjectionParameter[] TheParameters = new STProjectionParameter[] {
			new STProjectionParameter(PARAMETER.LATITUDE_OF_ORIGIN, 0),
			new STProjectionParameter(PARAMETER.CENTRAL_MERIDIAN, CentralMeridian),
			new STProjectionParameter(PARAMETER.SCALE_FACTOR, 0.9996),
			new STProjectionParameter(PARAMETER.FALSE_EASTING, 500000),
			new STProjectionParameter(PARAMETER.FALSE_NORTHING, FalseNorthing)
		};

		// North zones are used from the equator to 84N, south zones from 80S to the equator
		STBounds GeographicBounds;
		if (South) {
			// Bounds are the top edge and a negative height: zone 33 south spans 12 to 18 east,
			// and 0 down to 80 south.
			GeographicBounds = new STBounds(CentralMeridian - 3, 0, 6, -80);
		} else {
			GeographicBounds = new STBounds(CentralMeridian - 3, 84, 6, -84);
		}

		// For example, the name ends in "UTM zone 33N".
		String Name = STGCS.WGS84.GetName() + " / UTM zone " + Zone + (South ? "S" : "N");

		return(new STEPSG_PCS(EPSGCode, Name, STGCS.WGS84, "Transverse Mercator", TheParameters, STLinearUnit.METRE, GeographicBounds));
	}
}

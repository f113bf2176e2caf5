/*
 * Checks STSRS set from projected EPSG codes of the WGS 84 UTM zones. The tests cover four things:
 * a system survives an STX save and load; zone and hemisphere tell systems apart; zone IDs map to
 * codes; and codes outside the supported set are refused both when set and when a file is read.
 * They rely on the public EPSG convention of 326 plus the zone number for the north and 327 plus
 * the zone number for the south.
 */
package com.ZalviVik.SRS;

import static org.junit.jupiter.api.Assertions.*;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContentBounded;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class STSRSTest {

	private static STSRS NewSRS(int PCSEPSGCode) throws Exception {
		STSRS TheSRS = new STSRS();
		TheSRS.SetPCSEPSGCode(PCSEPSGCode);
		return(TheSRS);
	}

	private static STContentBounded NewLayer(int PCSEPSGCode) throws Exception {
		STContentBounded TheLayer = new STContentBounded();
		TheLayer.SetName("Zone");
		TheLayer.SetRefSystem(NewSRS(PCSEPSGCode));
		return(TheLayer);
	}

	@Test
	void LayerInUTMZone10NKeepsItsSystemThroughSTX(@TempDir Path TheFolder) throws Exception {
		STContentBounded TheLayer = NewLayer(32610);
		String ThePath = TheFolder.resolve("Layer.stx").toString();
		TheLayer.SaveToSTX(ThePath);

		STContentBounded TheLoaded = new STContentBounded();
		TheLoaded.LoadFromSTXFile(ThePath);

		assertEquals(TheLayer.GetRefSystem(), TheLoaded.GetRefSystem());
		assertEquals(TheLayer, TheLoaded);

		STProjectionSystem TheSystem = TheLoaded.GetRefSystem().GetProjectionSystem();
		String TheInformation = TheSystem.GetInformation();
		for (String Expected : new String[] {"WGS 84 / UTM zone 10N", "Transverse Mercator", "Central Meridian:.*-123",
				"Scale Factor:.*0\\.9996", "False Easting:.*500000", "Metre"}) {
			// The (?s) flag lets . match line breaks, so each expected piece may sit on any line
			// of the information text.
			assertTrue(TheInformation.matches("(?s).*" + Expected + ".*"), Expected + " in " + TheInformation);
		}
		assertEquals(4326, TheSystem.GetGCSEPSGCode());

		STBounds TheBounds = TheSystem.GetGeographicBounds();
		// Zone 10 spans 6 degrees of longitude, from -126 to -120, around its central meridian of
		// -123.
		assertEquals(-126, TheBounds.GetXMin(), 1e-9);
		assertEquals(-120, TheBounds.GetXMax(), 1e-9);
	}

	@Test
	void ZonesAndHemispheresAreTold() throws Exception {
		STSRS Zone10N = NewSRS(32610);
		STSRS Zone11N = NewSRS(32611);
		STSRS Zone10S = NewSRS(32710);

		assertTrue(Zone10N.GetProjectionSystem().Equivalent(NewSRS(32610).GetProjectionSystem()));
		for (STSRS TheOther : new STSRS[] {Zone11N, Zone10S}) {
			assertNotEquals(Zone10N, TheOther);
			assertFalse(Zone10N.GetProjectionSystem().Equivalent(TheOther.GetProjectionSystem()));
		}
		// A southern zone's geographic bounds stop at the equator.
		assertEquals(0, Zone10S.GetProjectionSystem().GetGeographicBounds().GetYMax(), 1e-9);

		// Systems with no EPSG code cannot be compared, so they are not taken as the same
		STProjectionSystem[] TheSystems = new STProjectionSystem[2];
		for (int i = 0; i < 2; i++) {
			// The anonymous subclasses both report code 0, so two otherwise alike systems must
			// still not compare equal.
			TheSystems[i] = new STProjectionSystem(STLinearUnit.METRE) {
				@Override
				public int GetPCSEPSGCode() { return 0; }
			};
		}
		assertNotEquals(TheSystems[0], TheSystems[1]);
		assertFalse(TheSystems[0].Equivalent(TheSystems[1]));
	}

	@Test
	void ZoneIDsNameTheZone() throws Exception {
		STProjectionSystem TheSystem = NewSRS(32610).GetProjectionSystem();
		TheSystem.SetZoneID("11S");
		// Setting zone 11 south on a system in zone 10 north gives 32700 + 11.
		assertEquals(32711, TheSystem.GetPCSEPSGCode());
		assertEquals("11S", TheSystem.GetZoneID());
		// Zone 61, zone 0 and the letter X are each refused.
		for (String TheZoneID : new String[] {"61N", "0S", "10X"}) {
			assertThrows(Exception.class, () -> TheSystem.SetZoneID(TheZoneID));
		}
		// 60 zones in each of 2 hemispheres give 120.
		assertEquals(120, TheSystem.GetAvailableZones(STGCS.WGS84).length);
	}

	@Test
	void UnknownCodeIsRefused(@TempDir Path TheFolder) throws Exception {
		STSRS TheSRS = NewSRS(32610);
		// 4326 is a geographic code, while 32600, 32661 and 32700 lie just outside zones 1 to 60
		// of their hemisphere.
		for (int TheCode : new int[] {4326, 32600, 32661, 32700}) {
			Exception TheException = assertThrows(Exception.class, () -> TheSRS.SetPCSEPSGCode(TheCode));
			assertTrue(TheException.getMessage().startsWith("Sorry, the EPSG code " + TheCode));
		}
		// Each refused code leaves the system as it was.
		assertEquals(NewSRS(32610), TheSRS);

		// A file that names an unknown system is refused as it loads
		String ThePath = TheFolder.resolve("Layer.stx").toString();
		NewLayer(32610).SaveToSTX(ThePath);
		// replace changes every occurrence of 32610 in the saved text, so the file names 4326
		// instead.
		String TheText = Files.readString(Path.of(ThePath)).replace("32610", "4326");
		Exception TheException = assertThrows(Exception.class, () -> new STContentBounded().LoadFromSTXString(TheText));
		assertTrue(TheException.getMessage().startsWith("Sorry, the EPSG code 4326"));
	}
}

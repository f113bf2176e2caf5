/*
 * Tests the file and JSON handling shared through STBase, using STColorRamp as the object saved.
 * It covers .stx and .sjs save and load, refusing a file written by another class, STJSONWriter
 * and STJSONReader with UTF-8 text and spaced colons, and STBase.main run in a child JVM to
 * rewrite TheSettings.Get calls. JUnit gives each test a new temporary folder, so no test sees
 * another's files.
 */
package com.ZalviVik.Base;

import static org.junit.jupiter.api.Assertions.*;

import com.ZalviVik.RasterTransform.STColorRamp;
import com.ZalviVik.RasterTransform.STPalettizer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class STBaseTest {

	/**
	 * JUnit fills this with a fresh empty folder before each test and removes it afterwards.
	 */
	@TempDir
	Path TheFolder;

	/**
	 * Builds a ramp that differs from a new one in its type, point count, point 1 of band 1 and
	 * its name, so a load that skipped any of these would fail the comparisons.
	 */
	private STColorRamp GetChangedRamp() throws Exception {
		STColorRamp TheRamp = new STColorRamp();
		TheRamp.SetType(STColorRamp.COLOR_RAMP_TYPE.RGB);
		TheRamp.SetNumPoints(3);
		TheRamp.SetPoint(1, 1, 0.4, 0.9);
		TheRamp.SetName("My Ramp");
		return(TheRamp);
	}

	// Save to .stx and .sjs, load the .stx back
	@Test
	public void SavesAndLoadsSTXAndSJS() throws Exception {
		STColorRamp TheRamp = GetChangedRamp();
		// The Ramps subfolder does not exist yet, so the save has to create it for this test to
		// pass.
		String ThePath = TheFolder.resolve("Ramps/Ramp.stx").toString();
		TheRamp.SaveToSTX(ThePath);

		STColorRamp TheLoaded = new STColorRamp();
		TheLoaded.LoadFromSTXFile(ThePath);
		assertEquals("My Ramp", TheLoaded.GetName());
		assertEquals(3, TheLoaded.GetNumControlPoints());
		assertArrayEquals(TheRamp.GetControlXs()[1], TheLoaded.GetControlXs()[1]);
		assertArrayEquals(TheRamp.GetControlYs()[1], TheLoaded.GetControlYs()[1]);
		// A gray ramp of as many points takes the RGB ramp's three bands
		STColorRamp TheGray = new STColorRamp();
		TheGray.SetType(STColorRamp.COLOR_RAMP_TYPE.GRAY);
		TheGray.SetNumPoints(3);
		TheGray.LoadFromSTXFile(ThePath);
		assertArrayEquals(TheRamp.GetControlYs()[2], TheGray.GetControlYs()[2]);

		// The path has no extension; the read below of the same path plus .sjs shows that such a
		// save writes JSON.
		String TheJSONPath = TheFolder.resolve("Ramp").toString();
		TheRamp.SaveToSTX(TheJSONPath);
		STJSONReader TheReader = new STJSONReader();
		TheReader.Read(TheJSONPath + ".sjs");
		assertEquals("3", TheReader.GetFirstNode().Get("STColorRamp.NumPoints", ""));
		assertEquals("RGB", TheReader.GetFirstNode().Get("STColorRamp.Type", ""));

		// An extension other than .stx or none is expected to throw.
		assertThrows(Exception.class, () -> TheRamp.SaveToSTX(TheFolder.resolve("Ramp.txt").toString()));
		assertThrows(Exception.class, () -> TheLoaded.LoadFromSTXFile(TheJSONPath + ".sjs"));
	}

	@Test
	public void LoadsTheStandardRampAndRefusesAnotherClassesFile() throws Exception {
		STColorRamp TheRamp = STColorRamp.GetStandardColorRamp("Red_Yellow_Blue2.stx");
		assertEquals(STColorRamp.COLOR_RAMP_TYPE.RGB, TheRamp.GetType());
		assertEquals(3, TheRamp.GetNumBands());

		String ThePath = TheFolder.resolve("Palettizer.stx").toString();
		new STPalettizer().SaveToSTX(ThePath);
		// Writes a palettizer's .stx, then loads it as a color ramp. The message checked next must
		// name the class the file holds.
		Exception TheException = assertThrows(Exception.class, () -> new STColorRamp().LoadFromSTXFile(ThePath));
		assertTrue(TheException.getMessage().contains("'STPalettizer' object"));
	}

	// Write and read JSON
	@Test
	public void WritesAndReadsJSONProperties() throws Exception {
		STColorRamp TheRamp = GetChangedRamp();
		// Type and point count are changed after the helper's settings, so this test writes a
		// 4-point gray ramp and not the helper's 3-point RGB one.
		TheRamp.SetType(STColorRamp.COLOR_RAMP_TYPE.GRAY);
		TheRamp.SetNumPoints(4);
		TheRamp.SetPoint(0, 2, 0.5, 0.1);
		String ThePath = TheFolder.resolve("Ramp.sjs").toString();
		STJSONWriter TheWriter = new STJSONWriter();
		// Open, OpenObject, CloseObject and Close come in nesting order. The ramp's properties and
		// Title sit in one object, which GetFirstNode returns after the read.
		TheWriter.Open(ThePath);
		TheWriter.OpenObject();
		TheRamp.WriteProperties(TheWriter);
		TheWriter.WriteStringValueWithQuotes("Title", "Zürich Été");
		TheWriter.CloseObject();
		TheWriter.Close();

		STJSONReader TheReader = new STJSONReader();
		TheReader.Read(ThePath);
		STColorRamp TheLoaded = new STColorRamp();
		TheLoaded.ReadProperties(TheReader.GetFirstNode());
		assertEquals(STColorRamp.COLOR_RAMP_TYPE.GRAY, TheLoaded.GetType());
		assertEquals(4, TheLoaded.GetNumControlPoints());
		assertArrayEquals(TheRamp.GetControlXs()[0], TheLoaded.GetControlXs()[0]);
		assertArrayEquals(TheRamp.GetControlYs()[0], TheLoaded.GetControlYs()[0]);
		// Text is written and read as UTF-8
		assertEquals("Zürich Été", TheReader.GetFirstNode().Get("Title", ""));
		// Files.readString decodes UTF-8, so finding the accented text in the raw file shows the
		// writer emitted UTF-8 bytes and did not escape the letters.
		assertTrue(Files.readString(TheFolder.resolve("Ramp.sjs")).contains("\"Zürich Été\""));

		// White space may stand between a name and its colon
		Files.writeString(TheFolder.resolve("Spaced.sjs"), "{\"A\" : \"B\",\r\n\t\"C\"\t:2}");
		TheReader.Read(TheFolder.resolve("Spaced.sjs").toString());
		assertEquals("B", TheReader.GetFirstNode().Get("A", ""));
		// The default's type picks the Get overload, so passing 0 reads C as the int 2.
		assertEquals(2, TheReader.GetFirstNode().Get("C", 0));
	}

	// STBase.main rewrites the TheSettings.Get( calls of the .java files under C:\Temp\ZalviVik
	@Test
	public void MainRewritesSettingsCalls() throws Exception {
		// Path.resolve returns an absolute argument unchanged, so on Windows this is
		// C:\Temp\ZalviVik itself. On other systems the backslashed string is a single name inside
		// TheFolder, which is the child process's working directory.
		Path TheSource = TheFolder.resolve("C:\\Temp\\ZalviVik").resolve("Sub");
		Files.createDirectories(TheSource);
		Path TheJava = TheSource.resolve("STFoo.java");
		Files.writeString(TheJava, "a = TheSettings.Get(\"A\", a);\nb = TheSettings.Get(STBar.class, \"B\", b);\n");
		Path TheText = TheSource.resolve("Notes.txt");
		Files.writeString(TheText, "TheSettings.Get(\"A\", a);\n");

		// Starts the same Java with the test's class path, running STBase's main in the temp
		// folder. inheritIO sends its output to the test's console.
		Process TheProcess = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"), "com.ZalviVik.Base.STBase")
				.directory(TheFolder.toFile()).inheritIO().start();
		// waitFor blocks until the child ends; exit code 0 is required before the files are
		// checked.
		assertEquals(0, TheProcess.waitFor());

		// The call without a class gets STFoo.class inserted, taken from the file name STFoo.java,
		// while the call that already names STBar.class stays as it was. Line ends are normalised
		// first, so either ending passes.
		assertEquals("a = TheSettings.Get(STFoo.class,\"A\", a);\nb = TheSettings.Get(STBar.class, \"B\", b);\n",
				Files.readString(TheJava).replace("\r\n", "\n"));
		// The .txt file holding the same call must come back byte for byte, so only .java files
		// are rewritten.
		assertEquals("TheSettings.Get(\"A\", a);\n", Files.readString(TheText));
	}
}

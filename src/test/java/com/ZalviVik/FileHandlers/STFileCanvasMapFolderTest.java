/*
 * Builds a regions layer with one rectangle and two text columns and turns it into a pyramid layer
 * with STToPyramid. It then saves that layer through STFileCanvasMapFolder and reads the written
 * files back with STJSONReader. Info.js is checked for the title, bounds, type and row count, the
 * Attributes files for escaped values and headings, and every Tile_ file for bounds that agree
 * with its zoom, column and row.
 */
package com.ZalviVik.FileHandlers;

import static org.junit.jupiter.api.Assertions.*;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STJSONReader;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Pyramid.STToPyramid;
import com.ZalviVik.Scene.STLayerPyramid;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Vector.STRegion;

import java.io.File;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Exports a pyramid layer built from a regions layer to a Canvas Map folder and reads it back.
 */
class STFileCanvasMapFolderTest {

	@TempDir
	Path Folder;

	/**
	 * Parses a file named relative to the temporary folder and returns its first node.
	 */
	private STJSONReaderNode Read(String Name) throws Exception {
		STJSONReader TheReader = new STJSONReader();
		TheReader.Read(Folder.resolve(Name).toString());
		return TheReader.GetFirstNode();
	}

	@Test
	void PyramidLayerIsSavedWithItsTableAndTiles() throws Exception {
		STLayerRegions TheLayer = new STLayerRegions();
		STRegion TheRegion = TheLayer.GetRegion(TheLayer.InsertRow(-1));
		TheRegion.SetType(STRegion.TYPE.ELEMENTS);
		// A rectangle from -100 to 300 in X and -100 to 100 in Y.
		TheRegion.SetRegion(new double[][] {{-100, 300, 300, -100}, {-100, -100, 100, 100}}, 4);
		TheLayer.GetTable().InsertColumn(-1, STColumn.COLUMN_TYPE.STRING, "Name");
		TheLayer.GetTable().SetCell(0, 0, "Square");
		TheLayer.GetTable().InsertColumn(-1, STColumn.COLUMN_TYPE.STRING, "Note");
		// A value holding a backslash and a newline, used to check the escaping below.
		TheLayer.GetTable().SetCell(0, 1, "C:\\Squares\n");

		STToPyramid TheProcess = new STToPyramid();
		TheProcess.GetPyramid().SetMaxSteps(3);
		TheProcess.SetInput(0, TheLayer);
		TheProcess.SetOutput(0, new STLayerPyramid());
		TheProcess.Process();
		STLayerPyramid TheOutput = (STLayerPyramid) TheProcess.GetOutput(0);
		TheOutput.SetName("Squares");

		STFileCanvasMapFolder TheHandler = new STFileCanvasMapFolder();
		TheHandler.SetPath(Folder.toString());
		TheHandler.SaveToFile(TheOutput);

		STJSONReaderNode TheInfo = Read("Info.js");
		assertEquals("Squares", TheInfo.Get("Title", ""));
		STBounds TheBounds = TheOutput.GetBounds();
		STJSONReaderNode Bounds = TheInfo.GetChildNode("Bounds");
		// Info.js's Bounds must equal the pyramid layer's bounds, while OriginalBounds keeps the
		// input's XMax of 300.
		assertEquals(TheBounds.GetXMin(), Bounds.Get("XMin", 0.0));
		assertEquals(TheBounds.GetYMin(), Bounds.Get("YMin", 0.0));
		assertEquals(TheBounds.GetXMax(), Bounds.Get("XMax", 0.0));
		assertEquals(300.0, TheInfo.GetChildNode("OriginalBounds").Get("XMax", 0.0));
		assertEquals("REGIONS", TheInfo.Get("Type", ""));
		assertEquals(1, TheInfo.GetChildNode("AttributeInfo").Get("NumRows", 0));

		// The attributes are in the folder's Attributes folder.
		STJSONReaderNode TheRow = Read("Attributes/AttributeRow_0.js");
		assertEquals("Square", TheRow.GetChildNode("Values").GetChildNode(0).ScalarValue);
		// A backslash or control character is escaped, as a JSON string may not hold it raw
		assertEquals("C:&#92;Squares&#10;", TheRow.GetChildNode("Values").GetChildNode(1).ScalarValue);
		// The column file holds the same escaped text as the row file, so rows and columns escape
		// alike.
		assertEquals("C:&#92;Squares&#10;", Read("Attributes/AttributeColumn_1.js").GetChildNode("Values").GetChildNode(0).ScalarValue);
		assertEquals("Name", Read("Attributes/AttributeColumn_0.js").Get("Heading", ""));

		// Every top tile is saved, and each tile file's bounds follow from its zoom, column and row.
		int TopZoom = TheInfo.Get("TopZoomLevel", 99);
		String[] TheFiles = new File(Folder.toString()).list((d, n) -> n.startsWith("Tile_"));
		int NumTopTiles = 0;
		for (String TheName : TheFiles) {
			STJSONReaderNode TheTile = Read(TheName);
			int Zoom = TheTile.Get("Zoom", 0);
			// Tile width in units halves with each zoom level: 256 at zoom 0, 128 at zoom 1, 64 at
			// zoom 2.
			double Width = 256 / Math.pow(2, Zoom);
			assertEquals(TheTile.Get("Column", 0) * Width, TheTile.GetChildNode("Bounds").Get("XMin", 0.0));
			// Y counts up, so a tile's top edge is at row plus one. At zoom 1, row -1 has YMax 0.
			assertEquals((TheTile.Get("Row", 0) + 1) * Width, TheTile.GetChildNode("Bounds").Get("YMax", 0.0));
			assertEquals(TheTile.GetChildNode("Features").GetNumContent(), TheTile.Get("NumFeatures", -1));
			if (Zoom == TopZoom) NumTopTiles++;
		}
		// The top level holds a full grid of NumColumns by NumRows tiles. The next check requires
		// tiles at other zoom levels as well.
		assertEquals(TheInfo.Get("NumColumns", 0) * TheInfo.Get("NumRows", 0), NumTopTiles);
		assertTrue(TheFiles.length > NumTopTiles);
	}
}

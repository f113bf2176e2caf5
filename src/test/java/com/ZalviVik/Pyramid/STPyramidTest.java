/*
 * Builds tile pyramids from regions, point and raster layers with STToPyramid. The tiles are saved
 * as JSON files named Tile_zoom_column_row.js, plus PNGs for rasters, and read back to check
 * clipped geometry, point counts and merges, and raster tile images. The last two tests drive
 * STPyramidPanel's buttons and fields, reached by reflection on its private field names, to check
 * the computed zoom settings and recovery after bad input.
 */
package com.ZalviVik.Pyramid;

import static org.junit.jupiter.api.Assertions.*;

import com.ZalviVik.App.STProject;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContentBounded;
import com.ZalviVik.Base.STJSONReader;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerPyramid;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Vector.STRegion;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JTextField;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Builds pyramids through STToPyramid.Process and reads the tiles back from their JSON files.
 */
class STPyramidTest {

	@TempDir
	Path Folder;

	/**
	 * Runs STToPyramid on the layer and saves the tiles into the temporary folder.
	 */
	private STPyramid Build(STContentBounded TheInput, int MaxSteps) throws Exception {
		STToPyramid TheProcess = new STToPyramid();
		// MaxSteps is set on the process's own pyramid before Process, so it governs this run.
		TheProcess.GetPyramid().SetMaxSteps(MaxSteps);
		TheProcess.SetInput(0, TheInput);
		TheProcess.SetOutput(0, new STLayerPyramid());
		TheProcess.Process();
		STPyramid ThePyramid = ((STLayerPyramid) TheProcess.GetOutput(0)).GetPyramid();
		ThePyramid.SaveToJSON(TheProcess, Folder.toString());
		return ThePyramid;
	}

	/**
	 * Name is zoom_column_row, for example 1_-1_0 for zoom 1, column -1, row 0.
	 */
	private STJSONReaderNode Tile(String Name) throws Exception {
		STJSONReader TheReader = new STJSONReader();
		TheReader.Read(Folder.resolve("Tile_" + Name + ".js").toString());
		return TheReader.GetFirstNode();
	}

	/**
	 * The minimum and maximum of a poly's Xs or Ys.
	 */
	private static double[] Range(STJSONReaderNode ThePoly, String Name) {
		STJSONReaderNode Values = ThePoly.GetChildNode(Name);
		// Starting at the extremes makes the first value set both ends. An empty list leaves them
		// as they are.
		double[] Result = {Double.MAX_VALUE, -Double.MAX_VALUE};
		for (int i = 0; i < Values.GetNumContent(); i++) {
			double Value = Double.parseDouble(Values.GetChildNode(i).ScalarValue);
			Result[0] = Math.min(Result[0], Value);
			Result[1] = Math.max(Result[1], Value);
		}
		return Result;
	}

	/**
	 * A layer with a single region of the given type, built from one ring or line of Xs.length
	 * points.
	 */
	private static STLayerRegions Regions(STRegion.TYPE TheType, double[] Xs, double[] Ys) throws Exception {
		STLayerRegions TheLayer = new STLayerRegions();
		STRegion TheRegion = TheLayer.GetRegion(TheLayer.InsertRow(-1));
		TheRegion.SetType(TheType);
		TheRegion.SetRegion(new double[][] {Xs, Ys}, Xs.length);
		return TheLayer;
	}

	@Test
	void PolygonOverFourTopTilesIsClosedInEachAndCoversInnerTiles() throws Exception {
		// 200 wide: zoom 1, tiles 128 wide, columns and rows -1 and 0.
		Build(Regions(STRegion.TYPE.ELEMENTS, new double[] {-100, 100, 100, -100}, new double[] {-100, -100, 100, 100}), 2);

		// At zoom 1 the four top tiles are columns -1 and 0 by rows -1 and 0, one per quarter of
		// the square.
		for (String Name : new String[] {"1_-1_-1", "1_0_-1", "1_-1_0", "1_0_0"}) {
			STJSONReaderNode TheFeature = Tile(Name).GetChildNode("Features").GetChildNode(0);
			// Inside is false because the square's edge runs through each of these tiles.
			assertFalse(TheFeature.Get("Inside", true));
			STJSONReaderNode ThePoly = TheFeature.GetChildNode("Polys").GetChildNode(0);
			// The clipped quarter must have exactly four points, so it is closed along the tile
			// borders and not left open.
			assertEquals(4, ThePoly.GetChildNode("Xs").GetNumContent(), Name);
			double[] Xs = Range(ThePoly, "Xs");
			double[] Ys = Range(ThePoly, "Ys");
			// Each quarter runs from the polygon's corner to the shared tile corner at 0,0.
			assertEquals(100, Xs[1] - Xs[0], 1e-9);
			assertEquals(100, Ys[1] - Ys[0], 1e-9);
			assertTrue(Xs[0] == 0 || Xs[1] == 0);
		}
		// Zoom 2 tiles are 64 wide: 0..64 lies inside the polygon, 64..128 is cut at 100.
		assertTrue(Tile("2_0_0").GetChildNode("Features").GetChildNode(0).Get("Inside", false));
		// Tile 2_1_1 spans 64 to 128 on both axes, and the square's edge at 100 cuts it.
		STJSONReaderNode TheEdgeTile = Tile("2_1_1").GetChildNode("Features").GetChildNode(0);
		assertFalse(TheEdgeTile.Get("Inside", true));
		assertArrayEquals(new double[] {64, 100}, Range(TheEdgeTile.GetChildNode("Polys").GetChildNode(0), "Xs"), 1e-9);
	}

	@Test
	void LineIsSplitAtTheTileBorder() throws Exception {
		// A horizontal line at Y 10 from X -100 to 100. At zoom 1, Y 10 lies in row 0 and X 0 is
		// the border between columns -1 and 0.
		Build(Regions(STRegion.TYPE.LINESTRINGS, new double[] {-100, 100}, new double[] {10, 10}), 1);

		STJSONReaderNode Left = Tile("1_-1_0").GetChildNode("Features").GetChildNode(0).GetChildNode("Polys").GetChildNode(0);
		STJSONReaderNode Right = Tile("1_0_0").GetChildNode("Features").GetChildNode(0).GetChildNode("Polys").GetChildNode(0);
		assertArrayEquals(new double[] {-100, 0}, Range(Left, "Xs"));
		assertArrayEquals(new double[] {0, 100}, Range(Right, "Xs"));
	}

	@Test
	void PointsFallIntoTheirTilesAndMergeBelowTheTolerance() throws Exception {
		STLayerPoint TheLayer = new STLayerPoint();
		TheLayer.AddPoint(-100, -100, 0);
		TheLayer.AddPoint(-50, -50, 0);
		TheLayer.AddPoint(10, 10, 0);
		TheLayer.AddPoint(10.1, 10, 0);
		TheLayer.AddPoint(100, 100, 0);
		Build(TheLayer, 4);

		// The points at -100 and -50 both fall in column -1, row -1.
		assertEquals(2, Tile("1_-1_-1").Get("NumPoints", 0));
		// The default -1 means the tile file has to exist and state 0 points.
		assertEquals(0, Tile("1_0_-1").Get("NumPoints", -1));
		// At zoom 1 the tolerance is half a unit: the points 0.1 apart are one point of two.
		STJSONReaderNode TheTile = Tile("1_0_0");
		// The two points 0.1 apart count as one point, so with the point at 100,100 the tile holds
		// two.
		assertEquals(2, TheTile.Get("NumPoints", 0));
		assertEquals(2, TheTile.GetChildNode("Points").GetChildNode(0).Get("Count", 0));
		// At zoom 4 (tiles 16 wide) it is 1/16: they are apart.
		assertEquals(2, Tile("4_0_0").Get("NumPoints", 0));
		// At zoom 2, tile 0_1 spans X 0 to 64 and Y 64 to 128, where no point lies. Its file is
		// not written, unlike the empty top tile checked above.
		assertFalse(Folder.resolve("Tile_2_0_1.js").toFile().exists());
	}

	@Test
	void RasterGivesTilesOfTileWidthInPixels() throws Exception {
		STRaster TheRaster = new STRaster();
		TheRaster.SetPixelType(STRaster.PIXEL_TYPE.RGB);
		TheRaster.SetWidthInPixels(100);
		TheRaster.SetHeightInPixels(100);
		TheRaster.Allocate();
		for (byte[] TheRow : TheRaster.GetMatrixOfBytes())
			for (int x = 0; x < 100; x++) TheRow[3 * x] = (byte) 255;
		// The raster spans X 10 to 90 and Y 90 down to 10.
		TheRaster.SetBounds(new STBounds(10, 90, 80, -80));
		STLayerRaster TheLayer = new STLayerRaster();
		TheLayer.SetRaster(TheRaster);

		// 80 wide: zoom 2, tiles 64 wide, columns and rows 0 and 1.
		STPyramid ThePyramid = Build(TheLayer, 1);
		assertEquals(STPyramid.TYPE.RASTER, ThePyramid.GetType());
		// Two columns by two rows of 64-unit tiles give four PNGs.
		assertEquals(4, new File(Folder.toString()).list((d, n) -> n.endsWith(".png")).length);
		// A 64-unit tile is 256 pixels wide, 4 pixels per unit.
		assertEquals(256, Tile("2_0_0").Get("WidthInPixels", 0));
		BufferedImage TheImage = ImageIO.read(Folder.resolve("Tile_2_0_0.png").toFile());
		assertEquals(256, TheImage.getWidth());
		assertEquals(256, TheImage.getHeight());
		// Tile 0..64: the raster starts at 10 (pixel 40) and covers the tile's top (y 64 is within 90).
		assertEquals(0xffff0000, TheImage.getRGB(128, 10));
		// Pixel 10 is X 2.5, left of the raster's edge at 10, so its alpha is 0.
		assertEquals(0, TheImage.getRGB(10, 10) >>> 24);

		// A raster reaching the pyramid's top and right borders fills the border tiles, not tiles past them.
		STToPyramid TheProcess = new STToPyramid();
		TheProcess.GetPyramid().SetMaxSteps(1);
		// Fixes the top level at zoom 2 for this layer instead of letting the process choose it.
		TheProcess.GetPyramid().SetTopZoomLevel(2, TheLayer);
		// The raster now ends exactly at 128, the far edge of the second 64-unit tile on each
		// axis.
		TheRaster.SetBounds(new STBounds(0, 128, 128, -128));
		TheProcess.SetInput(0, TheLayer);
		TheProcess.SetOutput(0, new STLayerPyramid());
		TheProcess.Process();
		// Saved into a subfolder, so its PNGs are not counted with those of the first pyramid.
		TheProcess.GetPyramid().SaveToJSON(TheProcess, Folder.resolve("Border").toString());
		assertEquals(4, new File(Folder.resolve("Border").toString()).list((d, n) -> n.endsWith(".png")).length);
	}

	@Test
	void CalculateFillsTheZoomLevelForTheChosenLayer() throws Exception {
		STProject TheProject = new STProject();
		STLayerPoint TheLayer = new STLayerPoint();
		TheLayer.AddPoint(0, 0, 0);
		TheLayer.AddPoint(1000, 500, 0);
		TheProject.AddContent(TheLayer, false);
		STPyramidPanel ThePanel = new STPyramidPanel();
		STSettingsDialog.SetupPanel(ThePanel, new STToPyramid(), TheProject);

		((JButton) Get(ThePanel, "HighestRes_Calculate")).doClick();

		assertEquals("-1", Text(ThePanel, "TopZoomLevelTextField"));
		// 256 / 2^-1 = 512, and the points' X range 0 to 1000 needs the two 512-wide columns 0 and
		// 1.
		assertEquals("512.0", Text(ThePanel, "TopTileRefWidthTextField"));
		assertEquals("2", Text(ThePanel, "NumColumnsTextField"));
		assertEquals("32.0", Text(ThePanel, "MaxColumnsTextField"));

		// Set applies a typed level to this point layer: zoom 0 tiles are 256 wide, columns 0 to 3.
		((JTextField) Get(ThePanel, "TopZoomLevelTextField")).setText("0");
		((JButton) Get(ThePanel, "SetTopZoomLevelButton")).doClick();
		assertEquals("4", Text(ThePanel, "NumColumnsTextField"));
	}

	@Test
	void PanelWorksAgainAfterABadMaxSteps() throws Exception {
		STProject TheProject = new STProject();
		STLayerPoint TheLayer = new STLayerPoint();
		TheLayer.AddPoint(0, 0, 0);
		TheProject.AddContent(TheLayer, false);
		STToPyramid TheProcess = new STToPyramid();
		STPyramidPanel ThePanel = new STPyramidPanel();
		STSettingsDialog.SetupPanel(ThePanel, TheProcess, TheProject);
		JTextField MaxSteps = (JTextField) Get(ThePanel, "MaxStepsTextField");

		MaxSteps.setText("x");
		((JButton) Get(ThePanel, "SetTopZoomLevelButton1")).doClick(); // reported, not thrown
		MaxSteps.setText("3");
		((JButton) Get(ThePanel, "SetTopZoomLevelButton1")).doClick();
		// After the bad entry, the same button still applies the next valid value.
		assertEquals(3, TheProcess.GetPyramid().GetMaxSteps());

		MaxSteps.setText("2.5");
		// The field is parsed as an integer, so 2.5 throws NumberFormatException out of
		// GetSettingsFromUI.
		assertThrows(NumberFormatException.class, ThePanel::GetSettingsFromUI);
		MaxSteps.setText("6");
		ThePanel.GetSettingsFromUI();
		assertEquals(6, TheProcess.GetPyramid().GetMaxSteps());
		// The process's input 0 is the project's point layer after the settings are read.
		assertSame(TheLayer, TheProcess.GetInput(0));
	}

	/**
	 * Reads a private field of the panel by name. Renaming that field makes getDeclaredField throw
	 * NoSuchFieldException.
	 */
	private static Object Get(STPyramidPanel ThePanel, String Name) throws Exception {
		java.lang.reflect.Field TheField = STPyramidPanel.class.getDeclaredField(Name);
		TheField.setAccessible(true);
		return TheField.get(ThePanel);
	}

	private static String Text(STPyramidPanel ThePanel, String Name) throws Exception {
		return ((JTextField) Get(ThePanel, Name)).getText();
	}
}

/*
 * Converts small gray rasters to region layers with STRasterToPolygon and checks the polygons and
 * attribute table it produces. The first test puts one value inside a ring of another and expects
 * the outer region to carry the inner one as a hole. The second shows that pixels touching only at
 * a corner are not joined. Coordinates are checked in map units derived from the raster's bounds.
 */
package com.ZalviVik.RasterTransform;

import static org.junit.jupiter.api.Assertions.*;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Vector.STRegion;
import com.ZalviVik.Vector.STRegionArea;
import org.junit.jupiter.api.Test;

class STRasterToPolygonTest {

	@Test
	void ProcessTracesARegionInsideAnotherWithItsHole() throws Exception {
		// 3x3 pixels of 10 units, value 1 around a centre of 2
		STLayerRaster Input = STColorRampProcessTest.MakeLayer(STRaster.DATA_TYPE.INT32, STRaster.PIXEL_TYPE.GRAY, 1, 1, 1);
		STRaster TheRaster = Input.GetRaster();
		TheRaster.SetHeightInPixels(3);
		TheRaster.Allocate();
		STFiller.Fill(TheRaster, 1);
		TheRaster.SetSample(1, 1, 0, 2);
		// As the expected rings show, these bounds put the top-left corner at (100, 50) with 30
		// units across and 30 down. Each pixel is therefore 10 units, and the centre pixel spans x
		// 110 to 120 and y 40 to 30.
		TheRaster.SetBounds(new STBounds(100, 50, 30, -30));
		STLayerRegions Output = new STLayerRegions();
		STRasterToPolygon TheProcess = new STRasterToPolygon();
		TheProcess.SetInput(0, Input);
		TheProcess.SetOutput(0, Output);
		TheProcess.Process();

		assertEquals(2, Output.GetRegions().GetMaxRegions());
		STTable TheTable = Output.GetTable();
		int ValueColumn = TheTable.GetColumnIndexByName("Value");
		assertEquals(1, TheTable.GetColumn(ValueColumn).GetIntegerCell(0));
		assertEquals(2, TheTable.GetColumn(ValueColumn).GetIntegerCell(1));

		// The outer ring runs clockwise from the top-left corner. The hole traces the centre
		// square the other way, from (110, 30) up to (110, 40), while the inner region goes from
		// (110, 40) down.
		STRegion Outer = Output.GetRegion(0);
		assertEquals(STRegion.TYPE.ELEMENTS, Outer.GetType());
		STRegionArea OuterArea = Outer.GetArea(0);
		assertEquals(2, OuterArea.GetNumPolys());
		double[][] Ring = Output.GetRegions().GetEdges().GetCoordinatesInEdge(OuterArea.GetEdgeIndexes(0)[0]);
		assertArrayEquals(new double[] {100, 130, 130, 100}, Ring[0]);
		assertArrayEquals(new double[] {50, 50, 20, 20}, Ring[1]);
		double[][] Hole = Output.GetRegions().GetEdges().GetCoordinatesInEdge(OuterArea.GetEdgeIndexes(1)[0]);
		assertArrayEquals(new double[] {110, 120, 120, 110}, Hole[0]);
		assertArrayEquals(new double[] {30, 30, 40, 40}, Hole[1]);

		STRegionArea InnerArea = Output.GetRegion(1).GetArea(0);
		assertEquals(1, InnerArea.GetNumPolys());
		double[][] Inner = Output.GetRegions().GetEdges().GetCoordinatesInEdge(InnerArea.GetEdgeIndexes(0)[0]);
		assertArrayEquals(new double[] {110, 120, 120, 110}, Inner[0]);
		assertArrayEquals(new double[] {40, 40, 30, 30}, Inner[1]);
		// The output layer takes the raster's bounds unchanged.
		assertEquals(new STBounds(100, 50, 30, -30), Output.GetBounds());
	}

	@Test
	void PixelsTouchingOnlyAtACornerBecomeSeparatePolygons() throws Exception {
		// 2x2: value 5 on one diagonal, masked on the other
		STLayerRaster Input = STColorRampProcessTest.MakeLayer(STRaster.DATA_TYPE.UINT8, STRaster.PIXEL_TYPE.GRAY, 5, 0);
		STRaster TheRaster = Input.GetRaster();
		TheRaster.SetHeightInPixels(2);
		TheRaster.Allocate();
		STFiller.Fill(TheRaster, 5);
		// With mask 0 on the other diagonal, only (0,0) and (1,1) hold data. They share just a
		// corner, so each becomes a region of its own, a single four-point square.
		TheRaster.SetMaskMatrix(new byte[][] {{1, 0}, {0, 1}});
		STLayerRegions Output = new STLayerRegions();
		STRasterToPolygon TheProcess = new STRasterToPolygon();
		// Called directly with the two layers, without SetInput and SetOutput.
		TheProcess.RasterToPolygon(Input, Output);

		assertEquals(2, Output.GetRegions().GetMaxRegions());
		for (int i = 0; i < 2; i++) {
			STRegionArea TheArea = Output.GetRegion(i).GetArea(0);
			assertEquals(1, TheArea.GetNumPolys());
			assertEquals(4, Output.GetRegions().GetEdges().GetCoordinatesInEdge(TheArea.GetEdgeIndexes(0)[0])[0].length);
		}
	}
}

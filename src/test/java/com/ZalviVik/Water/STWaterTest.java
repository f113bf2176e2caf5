package com.ZalviVik.Water;

import static org.junit.jupiter.api.Assertions.*;

import com.ZalviVik.Painter.STPainterRasterCategory;
import com.ZalviVik.Painter.STPainterRasterDirection;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Vector.STEdges;
import com.ZalviVik.Vector.STRegion;
import org.junit.jupiter.api.Test;

public class STWaterTest {

	// A V-shaped valley: its floor runs down column W / 2 to the bottom edge.
	static STRaster Valley(int Width, int Height) throws Exception {
		STRaster TheDEM = new STRaster();
		TheDEM.SetWidthInPixels(Width);
		TheDEM.SetHeightInPixels(Height);
		TheDEM.SetNumBands(1);
		TheDEM.SetDataType(STRaster.DATA_TYPE.FLOAT64);
		TheDEM.Allocate();
		double[][] Z = TheDEM.GetMatrixOfDoubles();
		// For Valley(7, 6), x = 0 at y = 0 gives 10*3 + 5 = 35. The floor's top pixel is 5 and its
		// bottom pixel is 0, the lowest of all.
		for (int y = 0; y < Height; y++)
			for (int x = 0; x < Width; x++) Z[y][x] = 10 * Math.abs(x - Width / 2) + (Height - 1 - y);
		return TheDEM;
	}

	static STLayerRaster Layer(STRaster TheRaster) throws Exception {
		STLayerRaster TheLayer = new STLayerRaster();
		if (TheRaster != null) TheLayer.SetRaster(TheRaster);
		return TheLayer;
	}

	static int Value(STLayerPoint TheLayer, int Row) throws Exception {
		STTable TheTable = TheLayer.GetTable();
		return TheTable.GetColumn(TheTable.GetColumnIndexByName("Value")).GetIntegerCell(Row);
	}

	// The reach's points as pixel columns and rows (the rasters here have no georeference)
	static double[][] Reach(STLayerRegions TheLayer, int Row) throws Exception {
		STRegion TheRegion = TheLayer.GetRegion(Row);
		STEdges TheEdges = TheLayer.GetRegions().GetEdges();
		return TheEdges.GetCoordinatesInEdge(TheRegion.GetArea(0).GetEdgeIndexes(0)[0]);
	}

	static int Cell(STLayerRegions TheLayer, String Column, int Row) throws Exception {
		STTable TheTable = TheLayer.GetTable();
		return TheTable.GetColumn(TheTable.GetColumnIndexByName(Column)).GetIntegerCell(Row);
	}

	// Accumulates the directions into AccumulationLayer, then finds the streams carrying MinAccumulation
	static STLayerRegions Streams(STLayerRaster DirectionLayer, STLayerRaster AccumulationLayer, int MinAccumulation) throws Exception {
		STAccumulate TheAccumulation = new STAccumulate();
		TheAccumulation.SetInput(0, DirectionLayer);
		TheAccumulation.SetOutput(0, AccumulationLayer);
		TheAccumulation.Process();
		STLayerRegions Streams = new STLayerRegions();
		STFindStreamNetwork TheStreams = new STFindStreamNetwork();
		TheStreams.SetInput(0, AccumulationLayer);
		TheStreams.SetInput(1, DirectionLayer);
		TheStreams.SetOutput(0, Streams);
		TheStreams.SetMinAccumulation(MinAccumulation);
		TheStreams.Process();
		return Streams;
	}

	@Test
	public void FillOnePixelSinksFillsAndCountsPits() throws Exception {
		STRaster TheDEM = Valley(5, 5);
		double[][] Z = TheDEM.GetMatrixOfDoubles();
		Z[1][1] = -5; // a pit; its two lowest neighbours are 0.5 at the top left, seen first, and 2
		Z[0][0] = 0.5;
		Z[4][0] = -5; // low, but on the edge: not a pit

		STFillOnePixelSinks TheProcess = new STFillOnePixelSinks();
		TheProcess.SetInput(0, Layer(TheDEM));
		STLayerRaster TheOutput = Layer(null);
		TheProcess.SetOutput(0, TheOutput);
		TheProcess.Run();

		double[][] Filled = TheOutput.GetRaster().GetMatrixOfDoubles();
		// The pit takes the mean of its two lowest neighbours: (0.5 + 2) / 2 = 1.25.
		assertEquals(1.25, Filled[1][1]);
		assertEquals(-5, Filled[4][0]);
		assertEquals(Z[2][2], Filled[2][2]);
		// There is no getter for NumSinks, so reflection reads the count.
		java.lang.reflect.Field NumSinks = STFillOnePixelSinks.class.getDeclaredField("NumSinks");
		NumSinks.setAccessible(true);
		assertEquals(1, NumSinks.getInt(TheProcess));
	}

	@Test
	public void ValleyDrainsThroughOneOutlet() throws Exception {
		STLayerRaster DirectionLayer = Layer(null);
		STFlowDirection TheDirections = new STFlowDirection();
		TheDirections.SetInput(0, Layer(Valley(7, 6)));
		TheDirections.SetOutput(0, DirectionLayer);
		TheDirections.Process();
		byte[][] Codes = DirectionLayer.GetRaster().GetMatrixOfBytes();
		assertEquals(4, Codes[0][3]); // the floor runs south
		assertEquals(2, Codes[2][1]); // the west side runs east
		assertEquals(6, Codes[2][5]); // the east side runs west
		assertEquals(0, Codes[5][3]); // the outlet

		STLayerPoint PourPoints = new STLayerPoint();
		STPourPoint ThePourPoints = new STPourPoint();
		ThePourPoints.SetInput(0, DirectionLayer);
		ThePourPoints.SetOutput(0, PourPoints);
		ThePourPoints.Process();
		assertEquals(1, PourPoints.GetNumFeatures());
		// X is the column plus 0.5, so the outlet in column 3 is at 3.5.
		assertEquals(3.5, PourPoints.GetXs()[0]);
		assertEquals(0.5, PourPoints.GetYs()[0]); // the bottom row (Y grows upwards)
		assertEquals(1, Value(PourPoints, 0));

		STLayerRaster WatershedLayer = Layer(null);
		STWatershedRaster TheWatersheds = new STWatershedRaster();
		TheWatersheds.SetInput(0, PourPoints);
		TheWatersheds.SetInput(1, DirectionLayer);
		TheWatersheds.SetOutput(0, WatershedLayer);
		TheWatersheds.Process();
		STRaster Watersheds = WatershedLayer.GetRaster();
		// Every pixel drains to the one outlet, so every pixel gets its label.
		for (int y = 0; y < 6; y++)
			for (int x = 0; x < 7; x++) assertEquals(1, Watersheds.GetSample(x, y, 0, -1));
		// Process writes 9 into the direction raster itself, so Codes, read earlier, now shows it.
		assertEquals(9, Codes[5][3]); // the pour point marked in the directions
		assertTrue(WatershedLayer.GetContent(0) instanceof STPainterRasterCategory);

		// Only the floor carries 4 or more: one reach from the outlet up to the top
		STLayerRaster AccumulationLayer = Layer(null);
		STLayerRegions Streams = Streams(DirectionLayer, AccumulationLayer, 4);
		int[][] Accumulation = AccumulationLayer.GetRaster().GetMatrixOfInts();
		// All 7 x 6 = 42 pixels leave through the outlet. Each floor row adds itself and its 6
		// side pixels, so row 0 holds 7.
		assertEquals(42, Accumulation[5][3]);
		assertEquals(7, Accumulation[0][3]);
		// A pixel with nothing draining into it counts only itself.
		assertEquals(1, Accumulation[0][0]);

		assertEquals(1, Streams.GetTable().GetNumRows());
		double[][] Points = Reach(Streams, 0);
		// Six points, one per row, from the outlet at y 0.5 up to 5.5.
		assertEquals(6, Points[0].length);
		for (int i = 0; i < 6; i++) {
			assertEquals(3.5, Points[0][i]);
			assertEquals(0.5 + i, Points[1][i]);
		}
		assertEquals(0, Cell(Streams, "Order", 0));
		assertEquals(-1, Cell(Streams, "DownStream", 0));
		assertEquals(35, Cell(Streams, "Accumulate", 0));
	}

	@Test
	public void StreamReachesLinkDownstream() throws Exception {
		STRaster Directions = STFlowDirection.GetDirections(Valley(7, 4));
		STLayerRaster DirectionLayer = Layer(Directions);

		// With 3, both sides' lowest pixels join the floor: every floor pixel is a confluence
		STLayerRegions Streams = Streams(DirectionLayer, Layer(null), 3);
		assertTrue(Streams.GetTable().GetNumRows() > 3);

		// A trunk up column 3 to a confluence at row 5, whose eastern tributary splits again at column 5
		STRaster Tree = STFlowDirection.GetDirections(Valley(7, 8));
		byte[][] Codes = Tree.GetMatrixOfBytes();
		byte[][] TheMask = new byte[8][7];
		for (int y = 0; y < 8; y++) {
			// Column 3 flows south down to the outlet in row 7.
			Codes[y][3] = (byte)(y == 7 ? 0 : 4);
			TheMask[y][3] = 1;
		}
		// (6,5) and (5,4) both flow into (5,5), which flows west through (4,5) into the trunk at
		// (3,5).
		int[][] Tributary = {{4, 5, 6}, {5, 5, 6}, {6, 5, 6}, {5, 4, 4}}; // x, y, direction
		for (int[] Pixel : Tributary) {
			Codes[Pixel[1]][Pixel[0]] = (byte)Pixel[2];
			TheMask[Pixel[1]][Pixel[0]] = 1;
		}
		// The pixels marked 0 are masked, which leaves only the trunk and the tributary.
		Tree.SetMaskMatrix(TheMask);
		STLayerRegions TreeStreams = Streams(Layer(Tree), Layer(null), 1);
		// The trunk below and above (3,5), the tributary's stem, and its two branches at (5,5)
		// make 5 reaches.
		assertEquals(5, TreeStreams.GetTable().GetNumRows());

		// A reach's first point is its downstream end, so it must meet the last point of the reach
		// it flows into.
		for (STLayerRegions TheStreams : new STLayerRegions[] {Streams, TreeStreams}) {
			for (int Row = 0; Row < TheStreams.GetTable().GetNumRows(); Row++) {
				double[][] Points = Reach(TheStreams, Row);
				int DownStream = Cell(TheStreams, "DownStream", Row);
				if (DownStream == -1) {
					// starts at the outlet
					assertEquals(3.5, Points[0][0]);
					assertEquals(0.5, Points[1][0]);
				}
				else {
					// starts where its downstream reach ends, one order higher or on the same stream
					double[][] Down = Reach(TheStreams, DownStream);
					int Last = Down[0].length - 1;
					assertEquals(Down[0][Last], Points[0][0]);
					assertEquals(Down[1][Last], Points[1][0]);
					assertTrue(Cell(TheStreams, "Order", Row) >= Cell(TheStreams, "Order", DownStream));
				}
			}
		}
	}

	@Test
	public void PourPointsAreEdgeAndMaskSinksOnly() throws Exception {
		STRaster TheDEM = Valley(5, 5);
		double[][] Z = TheDEM.GetMatrixOfDoubles();
		for (int y = 0; y < 5; y++)
			for (int x = 0; x < 5; x++) Z[y][x] = Math.abs(x - 2) + Math.abs(y - 2); // a bowl

		STPourPoint ThePourPoints = new STPourPoint();
		STLayerPoint PourPoints = new STLayerPoint();
		// All flow runs to the centre (2,2), which has no lower neighbour.
		ThePourPoints.SetInput(0, Layer(STFlowDirection.GetDirections(TheDEM)));
		ThePourPoints.SetOutput(0, PourPoints);
		ThePourPoints.Process();
		assertEquals(0, PourPoints.GetNumFeatures()); // an inner pit is no outlet

		byte[][] TheMask = new byte[5][5];
		for (byte[] Row : TheMask) java.util.Arrays.fill(Row, (byte)1);
		// The masked pixel lies beside the centre pit, which makes that pit an outlet.
		TheMask[1][1] = 0;
		TheDEM.SetMaskMatrix(TheMask);
		PourPoints = new STLayerPoint();
		// The same process is run again with a new input and output.
		ThePourPoints.SetInput(0, Layer(STFlowDirection.GetDirections(TheDEM)));
		ThePourPoints.SetOutput(0, PourPoints);
		ThePourPoints.Process();
		assertEquals(1, PourPoints.GetNumFeatures()); // beside the masked pixel it is one
		// Column 2, the bowl's centre.
		assertEquals(2.5, PourPoints.GetXs()[0]);
	}

	@Test
	public void PourPointWithoutValueColumnGetsLabelOne() throws Exception {
		STLayerRaster DirectionLayer = Layer(STFlowDirection.GetDirections(Valley(5, 4)));
		STLayerPoint PourPoints = new STLayerPoint();
		PourPoints.AddPoint(2.5, 0.5, 0);

		STLayerRaster WatershedLayer = Layer(null);
		STWatershedRaster TheWatersheds = new STWatershedRaster();
		TheWatersheds.SetInput(0, PourPoints);
		TheWatersheds.SetInput(1, DirectionLayer);
		TheWatersheds.SetOutput(0, WatershedLayer);
		TheWatersheds.Process();
		int[][] Labels = WatershedLayer.GetRaster().GetMatrixOfInts();
		for (int[] Row : Labels)
			for (int Label : Row) assertEquals(1, Label);
		// The process must not add a Value column to its input.
		assertEquals(-1, PourPoints.GetTable().GetColumnIndexByName("Value")); // input untouched
	}

	@Test
	public void WatershedFromAFloatLabelRaster() throws Exception {
		// Valley only gives a 5x4 FLOAT64 raster. After clearing, the only label is 7, at the
		// Valley(5, 4) outlet in row 3, column 2.
		STRaster Labels = Valley(5, 4); // FLOAT64, as a grid file loads
		for (double[] Row : Labels.GetMatrixOfDoubles()) java.util.Arrays.fill(Row, 0);
		Labels.GetMatrixOfDoubles()[3][2] = 7;

		STLayerRaster WatershedLayer = Layer(null);
		STWatershedRaster TheWatersheds = new STWatershedRaster();
		TheWatersheds.SetInput(0, Layer(Labels));
		TheWatersheds.SetInput(1, Layer(STFlowDirection.GetDirections(Valley(5, 4))));
		TheWatersheds.SetOutput(0, WatershedLayer);
		TheWatersheds.Process();
		// Every pixel drains to that outlet, so every pixel takes 7.
		for (int[] Row : WatershedLayer.GetRaster().GetMatrixOfInts())
			for (int Label : Row) assertEquals(7, Label);
	}

	@Test
	public void FindAllWaterFeaturesRoutesAPitToTheOutlet() throws Exception {
		STRaster TheDEM = Valley(15, 10);
		TheDEM.GetMatrixOfDoubles()[3][7] = 0; // a pit on the floor, 6 below the pixel above it

		STFindAllWaterFeatures TheProcess = new STFindAllWaterFeatures();
		TheProcess.SetInput(0, Layer(TheDEM));
		// Slots 1 and 5 take point and region layers, so they stay null in this array.
		STLayerRaster[] Rasters = new STLayerRaster[6];
		// Output 0 holds the first directions and 3 the new ones; 2 holds the watersheds and 4 the
		// accumulation.
		for (int i : new int[] {0, 2, 3, 4}) TheProcess.SetOutput(i, Rasters[i] = Layer(null));
		STLayerPoint PourPoints = new STLayerPoint();
		TheProcess.SetOutput(1, PourPoints);
		STLayerRegions Streams = new STLayerRegions();
		TheProcess.SetOutput(5, Streams);
		TheProcess.Run();

		assertTrue(Rasters[0].GetContent(0) instanceof STPainterRasterDirection);
		assertEquals(1, PourPoints.GetNumFeatures());
		byte[][] NewDirections = Rasters[3].GetRaster().GetMatrixOfBytes();
		// Every pixel, the pit's too, holds the label of the pour point its new directions reach
		int[][] Watersheds = Rasters[2].GetRaster().GetMatrixOfInts();
		for (int y = 0; y < 10; y++)
			for (int x = 0; x < 15; x++) {
				int PathX = x, PathY = y;
				// The walk ends only at a pour point coded 9, so a cycle in the new directions
				// would hang the test.
				while (NewDirections[PathY][PathX] != 9) {
					int Direction = NewDirections[PathY][PathX] - 1;
					PathX += STFlowDirection.DirectionXs[Direction];
					PathY += STFlowDirection.DirectionYs[Direction];
				}
				assertTrue(Watersheds[y][x] > 0);
				assertEquals(Watersheds[PathY][PathX], Watersheds[y][x]);
			}
		assertTrue(Rasters[2].GetContent(0) instanceof STPainterRasterCategory);
		// The nearest pixel beside the watershed, SE of the pit, now drains into it, and the pit
		// into that pixel; the rest of what drains into the pit keeps its direction.
		assertEquals(3, NewDirections[4][8]);
		assertEquals(3, NewDirections[3][7]);
		assertEquals(8, NewDirections[4][7]);
		assertEquals(4, NewDirections[2][7]);
		// All 15 x 10 = 150 pixels, the pit's included, reach the outlet at row 9, column 7.
		assertEquals(150, Rasters[4].GetRaster().GetMatrixOfInts()[9][7]);
		double[][] Points = Reach(Streams, 0); // the main stream starts at the outlet
		assertEquals(7.5, Points[0][0]);
		assertEquals(0.5, Points[1][0]);
	}
}

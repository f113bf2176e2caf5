package com.ZalviVik.RasterTransform;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STProcessPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Vector.STRegion;

import java.util.Arrays;

/**	<p>This transform converts a raster layer to a polygon (regions) layer.
	It is still in development.
**/		
@STScriptingClass
public class STRasterToPolygon extends STTransformRaster {

////////////////////////////////////////////////////////////////////////////////	The GUI
	/** This panel deals with settings for the transform.
	*/
		private class MySettingsPanel extends STControlPanel {

			private STInputControl RasterControl = null;
			private STOutputControl PolygonControl = null;
			private STTextFieldControl MinAccumulationControl = null;
		
			public MySettingsPanel() {
			}

			@Override
			public void SetSettingsToUI()  throws Exception {
				RasterControl = AddInputControl("Accumulation:",0);
				PolygonControl = AddOutputControl("Raster:",0);
				
				UpdateBounds();
			}

			@Override
			public void GetSettingsFromUI() throws Exception {
				SetInput(0,RasterControl);
				SetOutput(0,PolygonControl);
			}

		}

	/** This panel deals with displaying results for the transform.
	*/
		private class ResultsPanel extends STProcessPanel {
			
			public ResultsPanel() {
			}

			@Override
			public void SetSettingsToUI()  throws Exception {
				UpdateBounds();
			}

		}

		/**
		 * Each 4-connected group of unmasked pixels with one value (band 0) becomes a closed
		 * polygon (ELEMENTS) of RegionLayer, traced along the pixels' edges in reference units:
		 * its outer ring (clockwise with Y upwards) then its holes, with the value in the layer's
		 * "Value" column.
		 */
		public void RasterToPolygon(STLayerRaster RasterLayer,STLayerRegions RegionLayer) throws Exception {
			STRaster	TheRaster = RasterLayer.GetRaster();

			int 		HeightInPixels = TheRaster.GetHeightInPixels();
			int 		WidthInPixels = TheRaster.GetWidthInPixels();
			
			// Each group gets a label from 1 (0 = masked), found by a flood fill over the pixels'
			// sides.
			int[][] Labels = new int[HeightInPixels][WidthInPixels];
			double[] LabelValues = new double[1000];
			int NumLabels = 0;
			int[] StackX = new int[WidthInPixels*HeightInPixels];
			int[] StackY = new int[WidthInPixels*HeightInPixels];
			
			for (int y=0; y<HeightInPixels; y++ ) {
				for (int x=0; x<WidthInPixels; x++ ) {
					double Value = TheRaster.GetSample(x,y,0,Double.NaN);
					if (Labels[y][x] == 0 && !Double.isNaN(Value)) {
						NumLabels++;
						if (NumLabels == LabelValues.length) LabelValues = Arrays.copyOf(LabelValues,NumLabels*2);
						LabelValues[NumLabels] = Value;
						Labels[y][x] = NumLabels;
						int NumInStack = 0;
						StackX[NumInStack] = x;
						StackY[NumInStack] = y;
						NumInStack++;
						while (NumInStack > 0) {
							NumInStack--;
							int PixelX = StackX[NumInStack];
							int PixelY = StackY[NumInStack];
							for (int Side=0; Side<4; Side++) {
								int NextX = PixelX + StepX[Side];
								int NextY = PixelY + StepY[Side];
								if (NextX >= 0 && NextY >= 0 && NextX < WidthInPixels && NextY < HeightInPixels
										&& Labels[NextY][NextX] == 0 && TheRaster.GetSample(NextX,NextY,0,Double.NaN) == Value) {
									Labels[NextY][NextX] = NumLabels;
									StackX[NumInStack] = NextX;
									StackY[NumInStack] = NextY;
									NumInStack++;
								}
							}
						}
					}
				}
			}
			
			// The rings, as pixel corners (x across, y down), one per poly, and each ring's label.
			int[][]CurrentX  = new int[1000][];
			int[][]CurrentY  = new int[1000][];
			int[] NumCoordinates = new int[1000];
			int[] PolyLabels = new int[1000];
			int NumPolys = 0;
			
			// Every ring holds an edge going right along the top of one of its group's pixels, so
			// the rings start from those; an edge is used once.
			boolean[][][] Used = new boolean[4][HeightInPixels+1][WidthInPixels+1];
			for (int y=0; y<HeightInPixels; y++ ) {
				for (int x=0; x<WidthInPixels; x++ ) {
					int Label = GetEdgeLabel(Labels,x,y,0);
					if (Label != 0 && !Used[0][y][x]) {
						if (NumPolys == CurrentX.length) {
							CurrentX = Arrays.copyOf(CurrentX,NumPolys*2);
							CurrentY = Arrays.copyOf(CurrentY,NumPolys*2);
							NumCoordinates = Arrays.copyOf(NumCoordinates,NumPolys*2);
							PolyLabels = Arrays.copyOf(PolyLabels,NumPolys*2);
						}
						CurrentX[NumPolys] = new int[1000];
						CurrentY[NumPolys] = new int[1000];
						CurrentX[NumPolys][0] = x;
						CurrentY[NumPolys][0] = y;
						NumCoordinates[NumPolys] = 1;
						PolyLabels[NumPolys] = Label;
						
						// Walk with the group on the right, turning right where we can, so groups
						// that touch only at a corner stay apart; a corner is kept where the way turns.
						int CornerX = x;
						int CornerY = y;
						int Direction = 0;
						while (true) {
							Used[Direction][CornerY][CornerX] = true;
							CornerX += StepX[Direction];
							CornerY += StepY[Direction];
							int NewDirection = Direction;
							for (int Turn : new int[] {1,0,3}) {
								if (GetEdgeLabel(Labels,CornerX,CornerY,(Direction+Turn)%4) == Label) {
									NewDirection = (Direction+Turn)%4;
									break;
								}
							}
							if (CornerX == x && CornerY == y && NewDirection == 0) break;
							if (NewDirection != Direction) {
								if (NumCoordinates[NumPolys] == CurrentX[NumPolys].length) {
									CurrentX[NumPolys] = Arrays.copyOf(CurrentX[NumPolys],NumCoordinates[NumPolys]*2);
									CurrentY[NumPolys] = Arrays.copyOf(CurrentY[NumPolys],NumCoordinates[NumPolys]*2);
								}
								CurrentX[NumPolys][NumCoordinates[NumPolys]] = CornerX;
								CurrentY[NumPolys][NumCoordinates[NumPolys]] = CornerY;
								NumCoordinates[NumPolys]++;
							}
							Direction = NewDirection;
						}
						NumPolys++;
					}
				}
			}
			
			// One region per group: the outer ring (positive area with y down) then its holes.
			STTable TheTable = RegionLayer.GetTable();
			if (TheTable == null) {
				TheTable = new STTable();
				RegionLayer.SetTable(TheTable);
			}
			int ValueColumn = TheTable.GetColumnIndexByName("Value");
			if (ValueColumn == -1) {
				STColumn.COLUMN_TYPE TheType = STColumn.COLUMN_TYPE.INTEGER;
				if (TheRaster.GetDataType() == STRaster.DATA_TYPE.FLOAT64) TheType = STColumn.COLUMN_TYPE.DOUBLE;
				ValueColumn = TheTable.InsertColumn(-1,TheType,"Value");
			}
			double RefLeft = TheRaster.GetBounds().GetXMin();
			double RefTop = TheRaster.GetBounds().GetYMax();
			double PixelWidth = TheRaster.GetPixelWidth();
			double PixelHeight = TheRaster.GetPixelHeight();
			int[] FirstRing = new int[NumLabels+1];
			Arrays.fill(FirstRing,-1);
			for (int Poly=0; Poly<NumPolys; Poly++) {
				long Area = 0;
				for (int i=0; i<NumCoordinates[Poly]; i++) {
					int Next = (i+1) % NumCoordinates[Poly];
					Area += (long)CurrentX[Poly][i]*CurrentY[Poly][Next] - (long)CurrentX[Poly][Next]*CurrentY[Poly][i];
				}
				if (Area > 0) FirstRing[PolyLabels[Poly]] = Poly;
			}
			for (int Label=1; Label<=NumLabels; Label++) {
				int Index = RegionLayer.InsertRow(-1);
				STRegion TheRegion = RegionLayer.GetRegion(Index);
				TheRegion.SetType(STRegion.TYPE.ELEMENTS);
				int Poly = FirstRing[Label];
				boolean First = true;
				while (Poly != -1) {
					double[][] TheCoordinates = new double[2][NumCoordinates[Poly]];
					for (int i=0; i<NumCoordinates[Poly]; i++) {
						TheCoordinates[0][i] = RefLeft + CurrentX[Poly][i] * PixelWidth;
						TheCoordinates[1][i] = RefTop + CurrentY[Poly][i] * PixelHeight;
					}
					if (First) TheRegion.SetRegion(TheCoordinates,NumCoordinates[Poly]);
					else TheRegion.AddPoly(TheCoordinates,NumCoordinates[Poly]);
					// then the holes, in the order they were found
					int NextPoly = -1;
					for (int Other=(First ? 0 : Poly+1); Other<NumPolys && NextPoly == -1; Other++) {
						if (PolyLabels[Other] == Label && Other != FirstRing[Label]) NextPoly = Other;
					}
					First = false;
					Poly = NextPoly;
				}
				TheTable.SetCell(Index,ValueColumn,Double.valueOf(LabelValues[Label]));
			}
			RegionLayer.SetBoundsDirty();
		}

		// The steps for right, down, left and up (y grows downwards).
		private static final int[] StepX = {1,0,-1,0};
		private static final int[] StepY = {0,1,0,-1};

		/**
		 * The label of the group on the right of the pixel edge leaving corner (x,y) in the given
		 * direction, 0 when the edge is not on a group's border.
		 */
		private static int GetEdgeLabel(int[][] Labels,int x,int y,int Direction) {
			int[] RightX = {0,-1,-1,0};
			int[] RightY = {0,0,-1,-1};
			int[] LeftX = {0,0,-1,-1};
			int[] LeftY = {-1,0,0,-1};
			int Right = GetLabel(Labels,x+RightX[Direction],y+RightY[Direction]);
			int Left = GetLabel(Labels,x+LeftX[Direction],y+LeftY[Direction]);
			int Result = 0;
			if (Right != Left) Result = Right;
			return(Result);
		}

		private static int GetLabel(int[][] Labels,int x,int y) {
			int Result = 0;
			if (y >= 0 && y < Labels.length && x >= 0 && x < Labels[y].length) Result = Labels[y][x];
			return(Result);
		}


////////////////////////////////////////////////////////////////////////////////	Processing
		@Override
		public void GetProperties(STProperties TheSettings) throws Exception {
			super.GetProperties(TheSettings);

		}

		@Override
		public void SetProperties(STProperties TheSettings) throws Exception {		
			super.SetProperties(TheSettings);
		}
	
		@Override
		public STBase.PHASE GetPhase() {
			// Marked as in development rather than released.
			return(STBase.PHASE.DEVELOPMENT);
		}

	/**	Add GUI elements to the dialog.
	**/
		@Override
		public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
			super.AddSettingsPanels(TheDialog);

			TheDialog.AddTabPanel("Settings",new MySettingsPanel(),true);

		}
		
	/**	Get the number of inputs.
	**/
		@Override
		public int GetNumInputs() {
			int Result = 1;
			
			return(Result);
		}

	/**	Get the class(es) of the given input.
	*/
		@Override
		public Class[] GetInputClasses(int Index) throws Exception {
			// The only accepted input is a raster layer, whatever the index.
			Class[] Result = { STLayerRaster.class };
			return(Result);
		}
		
	/**	Get the number of outputs.
	**/
		@Override
		public int GetNumOutputs() {
			return(1);
		}

	/**	Get the class(es) of the given output.
	*/
		@Override
		public Class[] GetOutputClasses(int Index) throws Exception {
			Class[] Result = null;
			
			// The only output is a regions layer, whatever the index.
			Result = new Class[] { STLayerRegions.class };

			return(Result);
		}

		@Override
		public String GetDefaultOutputName(int Index) throws Exception {
			String Result = "Polygons";
			
			return(Result);
		}

		@Override
		public void ProcessStart() {
		}

		@Override
		public void Process() throws Exception {
			// The casts rely on the input and output classes declared above.
			STLayerRaster		RasterLayer      = (STLayerRaster)GetInput(0);
			STLayerRegions	RegionLayer   = (STLayerRegions)GetOutput(0);

		// ******************** Do some processing
			RasterToPolygon(RasterLayer,RegionLayer);

		}

		@Override
		public void ProcessEnd() throws Exception {
			if (GetShowDialogs()) {
			}
		}

	/**	Get the title of this transform.
	**/
		@Override
		public String GetMenuItemText() {
			return("Raster to Polygon...");
		}
	
	/**	Get the type of this transform.
	**/
		@Override
		public STTransform.TYPE GetTransformType() {
			return(STTransform.TYPE.GENERAL);
		}

}

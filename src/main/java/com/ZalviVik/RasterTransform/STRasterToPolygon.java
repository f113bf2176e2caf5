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

/**	<p>This transform converts a raster layer to a polygon (regions) layer.
	It is still in development.
**/		
@STScriptingClass
public class STRasterToPolygon extends STTransformRaster {

////////////////////////////////////////////////////////////////////////////////	The GUI
	/** This panel deals with settings for the transform.
	*/
		private class MySettingsPanel extends STControlPanel {

			private STInputControl AccumulationControl = null;
			private STOutputControl StreamNetworkControl = null;
			private STTextFieldControl MinAccumulationControl = null;
		
			public MySettingsPanel() {
			}

			@Override
			public void SetSettingsToUI()  throws Exception {
				AccumulationControl = AddInputControl("Accumulation:",0);
				StreamNetworkControl = AddOutputControl("Raster:",0);
				
				UpdateBounds();
			}

			@Override
			public void GetSettingsFromUI() throws Exception {
				SetInput(0,AccumulationControl);
				SetOutput(0,StreamNetworkControl);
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
		 * Reads the raster's size and sets up per-polygon coordinate arrays; nothing is written to
		 * RegionLayer.
		 */
		public void RasterToPolygon(STLayerRaster RasterLayer,STLayerRegions RegionLayer) throws Exception {
			STRaster	TheRaster = RasterLayer.GetRaster();

			int 		HeightInPixels = TheRaster.GetHeightInPixels();
			int 		WidthInPixels = TheRaster.GetWidthInPixels();
			
			// Room for at most 1000 polygons, each holding up to 1000 coordinates.
			int[][]CurrentX  = new int[1000][];
			int[][]CurrentY  = new int[1000][];
			int[] NumCoordinates = new int[1000];
			int NumPolys = 0;
			
			// Polygon 0 is a single edge from (0,0) to (0,1).
			CurrentX[0] = new int[1000];
			CurrentY[0] = new int[1000];
			CurrentX[0][0] = 0;
			CurrentY[0][0] = 0;
			CurrentX[0][1] = 0;
			CurrentY[0][1] = 1;
			NumCoordinates[0] = 2;
			
			NumPolys++;

			// Polygon 1 is a single edge from (0,0) to (1,0).
			CurrentX[1] = new int[1000];
			CurrentY[1] = new int[1000];
			CurrentX[1][0] = 0;
			CurrentY[1][0] = 0;
			CurrentX[1][1] = 1;
			CurrentY[1][1] = 0;
			NumCoordinates[1] = 2;								
			NumPolys++;
			
		
			for (int y=0; y<HeightInPixels; y++ ) {
				
			}
			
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

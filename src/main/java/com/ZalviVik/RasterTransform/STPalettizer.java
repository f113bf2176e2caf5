/*
 * Converts a three-band raster into a one-band 8-bit raster of palette indices, using a fixed
 * 256-colour palette built from 3 bits of red, 3 bits of green and 2 bits of blue. Process takes
 * the raster from input layer 0 and rejects it unless it has exactly three bands. It then runs the
 * conversion inside a progress bracket and stores the result in output layer 0. The static
 * ConvertToPalette runs the same conversion for scripts. The settings panel binds only the input
 * and output layers.
 */
package com.ZalviVik.RasterTransform;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STScriptingFunction;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Raster.STPalette;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Utility.STArrayUtil;

/**	This transformation converts an RGB image to a palette image.
**/

@STScriptingClass
public class STPalettizer extends STTransformRaster {

////////////////////////////////////////////////////////////////////////////////	The GUI	
		private class MySettingsPanel extends STControlPanel {

			private STOutputControl TheOutputBox = null;

			private STInputControl TheInputBox = null;

			public MySettingsPanel() {
			}

			@Override
			public void SetSettingsToUI()  throws Exception {
				// This must run before GetSettingsFromUI, which reads these controls; until then
				// both fields are null.
				TheInputBox = AddInputControl("Input:",0);
				TheOutputBox = AddOutputControl("Output:",0);
				UpdateBounds();
			}

			@Override
			public void GetSettingsFromUI() throws Exception {
				SetInput(0, TheInputBox);
				SetOutput(0, TheOutputBox);
			}
			
		}
	
		/**
		 * Each entry index is Red*32 + Green*4 + Blue, following the loop nesting, so entry 207 is
		 * Red 6, Green 3, Blue 3 and holds (192, 96, 192); rows 0, 1 and 2 are red, green and
		 * blue.
		 */
		public byte[][] GetPalette() {
			byte[][] ThePalette = new byte[3][256];
			int Index = 0;
			for (int Red=0; Red<8; Red++) {
				for (int Green=0; Green<8; Green++) {
					for (int Blue=0; Blue<4; Blue++) {
						ThePalette[0][Index] = (byte)(Red<<5);
						ThePalette[1][Index] = (byte)(Green<<5);
						ThePalette[2][Index] = (byte)(Blue<<6);
						Index++;
					}
				}
			}
			return(ThePalette);
		}

	// The palette index packs the top 3 bits of red, 3 bits of green and 2 bits of blue
		private STRaster Process_ConvertToPalette(STRaster TheInput) throws Exception {
			STRaster	TheOutput = null;

			byte[][] ThePalette = GetPalette();
			
			// Non-byte rasters are converted first so that the byte matrix read below exists.
			if (TheInput.GetDataType() != STRaster.DATA_TYPE.UINT8) {
				TheInput = STDataType.ConvertToByte(TheInput,false);
			}
			
			int 		WidthInPixels = TheInput.GetWidthInPixels();
			int 		HeightInPixels = TheInput.GetHeightInPixels();
			
		// ******************** Allocate the output
			TheOutput = new STRaster();
			// The output keeps the input's properties, but holds one 8-bit band for the index.
			TheOutput.CopyPropertiesButNotData(TheInput);
			TheOutput.SetPixelType(STRaster.PIXEL_TYPE.GRAY);
			TheOutput.SetDataType(STRaster.DATA_TYPE.UINT8);
			TheOutput.Allocate();
			
			byte[][] TheOutputBuffer = TheOutput.GetMatrixOfBytes();
			// Rows are read as interleaved RGB, so pixel x uses bytes 3x, 3x+1 and 3x+2; the mask
			// with 0xff turns Java's signed bytes back into 0 to 255.
			byte[][] TheInputBuffer = TheInput.GetMatrixOfBytes();
			int PaletteIndex = 0;
			for (int y=0; y<HeightInPixels; y++ ) {
				for (int x=0; x<WidthInPixels; x++ ) {
				
					try {
					int Red = TheInputBuffer[y][3*x] & 0x00ff;
					int Green = TheInputBuffer[y][3*x+1] & 0x00ff;
					int Blue = TheInputBuffer[y][3*x+2] & 0x00ff;
					
					// Red's top 3 bits go to bits 7 to 5, green's top 3 bits to bits 4 to 2 and
					// blue's top 2 bits to bits 1 to 0: (200, 100, 255) gives 192 + 12 + 3 = 207,
					// the GetPalette entry for that colour.
					PaletteIndex = (Red & 0xe0) + ((Green & 0xe0)>>3) + (Blue>>6);
					
					TheOutputBuffer[y][x] = (byte)PaletteIndex;

					} catch(Exception e) {
					
					}
				
				}
			}
		
			// The same table that defined the index layout is attached, so each index and its
			// colour agree.
			TheOutput.SetPalette(new STPalette(ThePalette));

			// Pixels masked in the input stay masked in the output.
			if (TheInput.HasMask()) {
				TheOutput.SetMaskMatrix(STArrayUtil.Clone(TheInput.GetMaskMatrix()));
			}

			return(TheOutput);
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
			return(STBase.PHASE.RELEASED);
		}

	/**	Add GUI elements to the dialog.
	**/
		@Override
		public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
			super.AddSettingsPanels(TheDialog);

			TheDialog.AddTabPanel("Settings",new MySettingsPanel(),true);

		}
	
	/**	Get the text of the menu item.
	**/
		@Override
		public String GetMenuItemText() {
			return("Convert to palette...");
		}
	
	/**	Get the number of inputs.
	*/
		@Override
		public int GetNumInputs() {
			return(1);
		}

	/**	Get the number of outputs.
	*/
		@Override
		public int GetNumOutputs() {
			return(1);
		}

	/**	Get the default name for the given output.
	*/
		@Override
		public String GetDefaultOutputName(int Index) throws Exception {
			return("Palette");
		}

	/**	Do the work.
	**/
		@Override
		public void Process() throws Exception {
			STLayerRaster	TheInputLayer = (STLayerRaster)GetInput(0);
			STLayerRaster	TheOutputLayer = (STLayerRaster)GetOutput(0);
		
			STRaster	TheInput = TheInputLayer.GetRaster();
			STRaster	TheOutput = null;
		
		// ******************** Sanity
			if (TheInput.GetNumBands() != 3) {
				// Only three bands map onto red, green and blue, and this check runs before any
				// progress is started.
				throw new Exception("Sorry, we can only convert 3-band rasters to palette rasters.  Use 'Copy Bands to New Raster' to convert the raster to an RGB raster.");
			}
	
		// ******************** Do some processing
			StartProgress("Converting to a palette raster","");
			// The finally block ends the progress whether or not the conversion fails, and the
			// exception still reaches the caller.
			try {
				TheOutput = Process_ConvertToPalette(TheInput);
	
				TheOutputLayer.SetRaster(TheOutput);
	
			} catch(Exception e) {
				throw e;
			} finally {
				EndProgress();
			}
		
		}

	/**	Define the transform type.
	**/
		@Override
		public STTransform.TYPE GetTransformType() {
			return(STTransform.TYPE.GENERAL);
		}

	/** Constructor
	*/
		public STPalettizer() throws Exception {
			SetName("Palette");
		}

		@STScriptingFunction(ReturnName = "",Parameters = "InputFile,OutputPath")
		public static STRaster ConvertToPalette(STRaster TheInput) throws Exception {
			// A fresh instance is enough because the conversion reads no transform settings;
			// unlike Process, this path does not check the band count.
			STPalettizer TheProcess = new STPalettizer();
			STRaster TheOutput = TheProcess.Process_ConvertToPalette(TheInput);
			return(TheOutput);
		}

}

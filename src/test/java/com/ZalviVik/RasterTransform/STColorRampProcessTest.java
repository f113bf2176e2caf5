/*
 * Runs STColorRamp as a process on one-row raster layers and checks the results. It covers how a
 * float raster is stretched to bytes, the 256-entry palette attached to the output, a set output
 * range, GetRGB's expansion to three bands, the tree icon, and the refusal of a three-band input.
 * MakeLayer builds the input layers and MakeRamp a two-point ramp wired between two layers.
 */
package com.ZalviVik.RasterTransform;

import static org.junit.jupiter.api.Assertions.*;

import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.STLayerRaster;
import java.awt.image.BufferedImage;
import org.junit.jupiter.api.Test;

class STColorRampProcessTest {

	// A 1-band raster one row high with the given values
	static STLayerRaster MakeLayer(STRaster.DATA_TYPE TheType, STRaster.PIXEL_TYPE ThePixelType, double... Values) throws Exception {
		STRaster TheRaster = new STRaster();
		TheRaster.SetWidthInPixels(Values.length);
		TheRaster.SetHeightInPixels(1);
		TheRaster.SetDataType(TheType);
		TheRaster.SetPixelType(ThePixelType);
		TheRaster.Allocate();
		// Every band of pixel x gets Values[x], so an RGB raster holds the same value in all three
		// bands.
		for (int x = 0; x < Values.length; x++) {
			for (int Band = 0; Band < TheRaster.GetNumBands(); Band++) TheRaster.SetSample(x, 0, Band, Values[x]);
		}
		STLayerRaster TheLayer = new STLayerRaster();
		TheLayer.SetRaster(TheRaster);
		return TheLayer;
	}

	/**
	 * Only band 0's two points are set here. Input and Output may be null when the ramp is used
	 * without processing, as for the icon.
	 */
	static STColorRamp MakeRamp(STLayerRaster Input, STLayerRaster Output) throws Exception {
		STColorRamp TheRamp = new STColorRamp();
		// straight lines: red falls from 255 to 0, green and blue rise
		TheRamp.SetNumPoints(2);
		TheRamp.SetPoint(0, 0, 0.0, 1.0);
		TheRamp.SetPoint(0, 1, 1.0, 0.0);
		TheRamp.SetInput(0, Input);
		TheRamp.SetOutput(0, Output);
		return TheRamp;
	}

	@Test
	void ProcessStretchesAFloatRasterAndAttachesTheRampsPalette() throws Exception {
		STLayerRaster Input = MakeLayer(STRaster.DATA_TYPE.FLOAT64, STRaster.PIXEL_TYPE.GRAY, 10, 30, 50);
		STLayerRaster Output = new STLayerRaster();
		MakeRamp(Input, Output).Process();

		STRaster TheOutput = Output.GetRaster();
		assertEquals(STRaster.DATA_TYPE.UINT8, TheOutput.GetDataType());
		byte[][] Pixels = TheOutput.GetMatrixOfBytes();
		// 10 is the minimum and 50 the maximum, so they map to 0 and 255, and 30, halfway, maps to
		// 127.5, stored as 128.
		assertArrayEquals(new int[] {0, 128, 255}, new int[] {Pixels[0][0] & 0xff, Pixels[0][1] & 0xff, Pixels[0][2] & 0xff});
		byte[][] ThePalette = TheOutput.GetPalette().GetData();
		// The palette is indexed by band, then by entry.
		assertEquals(256, ThePalette[0].length);
		// entry i sits at i/256 along the ramp
		assertArrayEquals(new int[] {255, 0, 0}, new int[] {ThePalette[0][0] & 0xff, ThePalette[1][0] & 0xff, ThePalette[2][0] & 0xff});
		// Entry 255 sits at 255/256: red 255 * 1/256 is about 1 and green 255 * 255/256 is about
		// 254.
		assertArrayEquals(new int[] {1, 254, 254}, new int[] {ThePalette[0][255] & 0xff, ThePalette[1][255] & 0xff, ThePalette[2][255] & 0xff});
		// the input layer's raster is left as it was
		assertEquals(STRaster.DATA_TYPE.FLOAT64, Input.GetRaster().GetDataType());
		assertNull(Input.GetRaster().GetPalette());

		// With an output range the ramp runs from its minimum to its maximum: halfway is 150 of 100..200
		STColorRamp TheRamp = MakeRamp(Input, Output);
		TheRamp.SetOutputMinMax(100, 200);
		TheRamp.Process();
		byte[][] TheRangePalette = Output.GetRaster().GetPalette().GetData();
		// Red starts at the top of the range, so entry 0 is 200. Entry 128 is halfway, 150 for
		// both red and green.
		assertArrayEquals(new int[] {200, 150, 150}, new int[] {TheRangePalette[0][0] & 0xff, TheRangePalette[0][128] & 0xff, TheRangePalette[1][128] & 0xff});

		// GetRGB: three interleaved bytes per pixel from the palette
		STRaster TheRGB = STColorRamp.GetRGB(TheOutput, ThePalette, false);
		byte[] Row = TheRGB.GetMatrixOfBytes()[0];
		assertEquals(3, TheRGB.GetNumBands());
		// Bytes 0 to 2 are pixel 0, value 0, taken from entry 0. Bytes 6 to 8 are pixel 2, value
		// 255, taken from entry 255.
		assertArrayEquals(new int[] {255, 0, 0, 1, 254, 254}, new int[] {Row[0] & 0xff, Row[1] & 0xff, Row[2] & 0xff, Row[6] & 0xff, Row[7] & 0xff, Row[8] & 0xff});
	}

	@Test
	void TheTreeIconIsTheRampFromTopToBottom() throws Exception {
		// The icon is asked for at 20, and the test expects 16 pixels wide.
		BufferedImage TheIcon = (BufferedImage) MakeRamp(null, null).GetTreeIcon(20);
		assertEquals(16, TheIcon.getWidth());
		assertEquals(0xffff0000, TheIcon.getRGB(3, 0));
		// The bottom row, 19, has the same colour as palette entry 255 above.
		assertEquals(0xff01fefe, TheIcon.getRGB(3, 19));
	}

	@Test
	void ProcessRefusesAThreeBandRaster() throws Exception {
		// A two-pixel RGB raster, three bands each.
		STLayerRaster Input = MakeLayer(STRaster.DATA_TYPE.UINT8, STRaster.PIXEL_TYPE.RGB, 1, 2);
		STLayerRaster Output = new STLayerRaster();
		Exception TheException = assertThrows(Exception.class, () -> MakeRamp(Input, Output).Process());
		assertTrue(TheException.getMessage().startsWith("Sorry, rasters for color maps need to contain just 1 band"));
		// The refused run leaves the output layer with no raster.
		assertNull(Output.GetRaster());
	}
}

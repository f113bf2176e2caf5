/*
 * Builds a 2x2 RGB raster of known colours, runs STPalettizer on it through an input and an output
 * layer, and checks the byte index written for each pixel and one palette entry. A second test
 * checks that a single-band raster is refused with its message. The expected indices match red and
 * green kept to 3 bits and blue to 2.
 */
package com.ZalviVik.RasterTransform;

import static org.junit.jupiter.api.Assertions.*;

import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.STLayerRaster;
import org.junit.jupiter.api.Test;

class STPalettizerTest {

	@Test
	void ProcessGivesEachPixelThePaletteIndexOfItsColour() throws Exception {
		STRaster TheRaster = new STRaster();
		TheRaster.SetWidthInPixels(2);
		TheRaster.SetHeightInPixels(2);
		TheRaster.SetPixelType(STRaster.PIXEL_TYPE.RGB);
		TheRaster.Allocate();
		int[][] Colours = {{200, 100, 250}, {32, 64, 128}, {0, 0, 0}, {255, 255, 255}};
		for (int i = 0; i < 4; i++) {
			// Colour i goes to column i % 2 and row i / 2, so Pixels[row][column] below holds
			// colour 0 at [0][0], colour 1 at [0][1] and colour 2 at [1][0].
			for (int Band = 0; Band < 3; Band++) TheRaster.SetSample(i % 2, i / 2, Band, Colours[i][Band]);
		}
		STLayerRaster Input = new STLayerRaster();
		Input.SetRaster(TheRaster);
		STLayerRaster Output = new STLayerRaster();
		STPalettizer TheProcess = new STPalettizer();
		TheProcess.SetInput(0, Input);
		TheProcess.SetOutput(0, Output);
		TheProcess.Process();

		STRaster TheOutput = Output.GetRaster();
		byte[][] Pixels = TheOutput.GetMatrixOfBytes();
		// At 3-3-2 bits, (200, 100, 250) gives 6, 3 and 3, so 6*32 + 3*4 + 3 = 207, and (32, 64,
		// 128) gives 1*32 + 2*4 + 2 = 42; black gives 0 and white 255. The & 0xff reads Java's
		// signed bytes as 0 to 255.
		assertArrayEquals(new int[] {207, 42}, new int[] {Pixels[0][0] & 0xff, Pixels[0][1] & 0xff});
		assertArrayEquals(new int[] {0, 255}, new int[] {Pixels[1][0] & 0xff, Pixels[1][1] & 0xff});
		// the palette entry of 207 is the colour it stands for, to 3-3-2 bits
		byte[][] ThePalette = TheOutput.GetPalette().GetData();
		assertArrayEquals(new int[] {192, 96, 192}, new int[] {ThePalette[0][207] & 0xff, ThePalette[1][207] & 0xff, ThePalette[2][207] & 0xff});
	}

	@Test
	void ProcessRefusesARasterThatIsNotThreeBands() throws Exception {
		STLayerRaster Input = STColorRampProcessTest.MakeLayer(STRaster.DATA_TYPE.UINT8, STRaster.PIXEL_TYPE.GRAY, 7);
		STPalettizer TheProcess = new STPalettizer();
		TheProcess.SetInput(0, Input);
		TheProcess.SetOutput(0, new STLayerRaster());
		Exception TheException = assertThrows(Exception.class, () -> TheProcess.Process());
		assertTrue(TheException.getMessage().startsWith("Sorry, we can only convert 3-band rasters to palette rasters."));
	}
}

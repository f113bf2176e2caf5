/*
 * Writes a small ASCII grid and a PNG into a temporary folder and opens each as a raster layer
 * through STApp.LoadFile. It checks the name, data type, bounds, samples and mask of the layer,
 * then saves it with STFileASCII or STFilePNG and compares the output. A short grid is expected to
 * be refused with a message.
 */
package com.ZalviVik.FileHandlers;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ZalviVik.App.STApp;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.STLayerRaster;

/**
 * Files opened as layers the way the program opens them (STApp.LoadFile picks the handler by
 * extension), and written back.
 */
public class STFileHandlersTest
{
	@TempDir
	Path TheFolder;

	@Test
	public void AsciiGridLoadsAndWritesBackUnchanged() throws Exception
	{
		// A grid of 3 columns and 2 rows with 30-unit cells, where -9999 marks a missing value.
		String TheText = "ncols         3\nnrows         2\nxllcorner     500000\nyllcorner     4100000.5\n"
				+ "cellsize      30\nNODATA_value  -9999\n10 12.25 -9999\n9 8 7.5\n";
		Path TheInput = TheFolder.resolve("dem.asc");
		Files.writeString(TheInput, TheText);

		STLayerRaster TheLayer = (STLayerRaster) STApp.LoadFile(TheInput.toString());
		STRaster TheRaster = TheLayer.GetRaster();
		// The layer is named after the file without its extension.
		assertEquals("dem", TheLayer.GetName());
		assertEquals(STRaster.DATA_TYPE.FLOAT64, TheRaster.GetDataType());
		// YMax is yllcorner plus rows times cellsize: 4100000.5 + 2 * 30 = 4100060.5.
		assertEquals(4100060.5, TheLayer.GetBounds().GetYMax());
		// Column 1 of the first text row, band 0, gives 12.25, so row 0 is the top row of the
		// file.
		assertEquals(12.25, TheRaster.GetSample(1, 0, 0, 0));
		// The mask is indexed row then column, and the -9999 cell at row 0, column 2 is masked out
		// with 0.
		assertEquals(0, TheRaster.GetMaskMatrix()[0][2]);

		STFileASCII TheHandler = new STFileASCII();
		TheHandler.SetPath(TheFolder.resolve("out.asc").toString());
		TheHandler.SaveToFile(TheLayer);
		// The written text must equal the input exactly, including the header spacing and the
		// number formats.
		assertEquals(TheText, Files.readString(TheFolder.resolve("out.asc")));
	}

	@Test
	public void AsciiGridWithTooFewValuesIsRefused() throws Exception
	{
		Path TheInput = TheFolder.resolve("short.asc");
		// The header asks for 2 * 2 = 4 values, but only 3 follow.
		Files.writeString(TheInput, "ncols 2\nnrows 2\nxllcorner 0\nyllcorner 0\ncellsize 1\n1 2 3\n");
		Exception TheException = assertThrows(Exception.class, () -> STApp.LoadFile(TheInput.toString()));
		assertTrue(TheException.getMessage().startsWith("Sorry"));
	}

	@Test
	public void PngLoadsAsThreeBandsAndWritesBack() throws Exception
	{
		BufferedImage TheImage = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
		TheImage.setRGB(0, 0, 0x102030);
		TheImage.setRGB(1, 0, 0xF0E0D0);
		File TheFile = TheFolder.resolve("picture.png").toFile();
		ImageIO.write(TheImage, "png", TheFile);

		STLayerRaster TheLayer = (STLayerRaster) STApp.LoadFile(TheFile.getPath());
		STRaster TheRaster = TheLayer.GetRaster();
		assertEquals(3, TheRaster.GetNumBands());
		assertEquals(STRaster.DATA_TYPE.UINT8, TheRaster.GetDataType());
		// Band 1 of pixel 0 is the green byte of 0x102030, so bands run red, green, blue.
		assertEquals(0x20, TheRaster.GetSample(0, 0, 1, -1));
		// Band 2 of pixel 1 is the blue byte of 0xF0E0D0.
		assertEquals(0xD0, TheRaster.GetSample(1, 0, 2, -1));

		STFilePNG TheHandler = new STFilePNG();
		TheHandler.SetPath(TheFolder.resolve("out.png").toString());
		TheHandler.SaveToFile(TheLayer);
		BufferedImage TheSaved = ImageIO.read(TheFolder.resolve("out.png").toFile());
		// The mask drops the alpha byte before the colour is compared.
		assertEquals(0xF0E0D0, TheSaved.getRGB(1, 0) & 0xFFFFFF);
	}
}

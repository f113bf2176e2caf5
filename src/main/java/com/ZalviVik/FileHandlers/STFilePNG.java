/*
 * Reads image files into raster layers and writes raster layers as PNG, using the path from
 * GetPath(). LoadFromFile copies each pixel's red, green and blue into an interleaved byte matrix
 * and masks fully transparent pixels. SaveToFile draws the raster's drawing image into an ARGB
 * buffer and encodes that buffer as PNG.
 */
package com.ZalviVik.FileHandlers;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.File.STFileFormatter;
import com.ZalviVik.File.STFileHandler;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.SRS.STSRS;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Utility.STFileUtil;

/**
 * PNG files: loaded as a 3-band UINT8 RGB raster layer, and a raster layer saved as the image
 * it is drawn with.
 */
public class STFilePNG extends STFileHandler
{
	/**
	 * The format is a file rather than a folder, and it can be saved, so it is offered for export.
	 */
	public static final STFileFormatter PNG_FORMAT = new STFileFormatter(STFilePNG.class, "PNG Image", "png", false, true);

	private static final STFileFormatter[] FILE_FORMATS = new STFileFormatter[] {PNG_FORMAT};

	public STFilePNG() throws Exception
	{
		SetName("PNG Handler");
	}

	@Override
	public int GetNumInputs()
	{
		// With one slot each way, the base SetInput and SetOutput size their arrays to at least
		// one.
		return 1;
	}

	@Override
	public int GetNumOutputs()
	{
		return 1;
	}

	@Override
	public Class[] GetInputClasses(int Index) throws Exception
	{
		return new Class[] {STLayerRaster.class};
	}

	@Override
	public Class[] GetOutputClasses(int Index) throws Exception
	{
		return new Class[] {STLayerRaster.class};
	}

	@Override
	public STFileFormatter[] GetFileFormats(Class TheClass) throws Exception
	{
		STFileFormatter[] Result = null;

		// isAssignableFrom also accepts subclasses of STLayerRaster. A null or any other class
		// gets null, meaning no formats.
		if (TheClass != null && STLayerRaster.class.isAssignableFrom(TheClass))
		{
			Result = FILE_FORMATS;
		}
		return Result;
	}

	/**
	 * Reads the image at GetPath() into a new RGB raster layer named after the file.
	 * Fully transparent pixels are masked out.
	 */
	@Override
	public STBase LoadFromFile() throws Exception
	{
		BufferedImage TheImage = ImageIO.read(new File(GetPath()));
		// ImageIO.read returns null when no installed reader recognises the file, and throws on a
		// read failure.
		if (TheImage == null)
		{
			throw new Exception("Sorry, " + GetPath() + " could not be read as an image.");
		}
		int Width = TheImage.getWidth();
		int Height = TheImage.getHeight();

		STRaster TheRaster = new STRaster();
		TheRaster.SetWidthInPixels(Width);
		TheRaster.SetHeightInPixels(Height);
		TheRaster.SetDataType(STRaster.DATA_TYPE.UINT8);
		TheRaster.SetPixelType(STRaster.PIXEL_TYPE.RGB);
		TheRaster.Allocate();

		byte[][] TheBytes = TheRaster.GetMatrixOfBytes();
		byte[][] TheMask = null;
		boolean HasAlpha = TheImage.getColorModel().hasAlpha();

		for (int y = 0; y < Height; y++)
		{
			for (int x = 0; x < Width; x++)
			{
				// getRGB gives the pixel in default sRGB as 0xAARRGGBB. For 0x80FF4020 the three
				// stored bytes are 0xFF, 0x40 and 0x20.
				int ARGB = TheImage.getRGB(x, y);
				// Bands are interleaved within a row: pixel x takes bytes 3x, 3x+1 and 3x+2.
				TheBytes[y][3 * x] = (byte) ((ARGB >> 16) & 0xFF);
				TheBytes[y][3 * x + 1] = (byte) ((ARGB >> 8) & 0xFF);
				TheBytes[y][3 * x + 2] = (byte) (ARGB & 0xFF);
				// The unsigned shift keeps alpha in 0 to 255. Only alpha 0 is masked, so partly
				// transparent pixels stay visible and their alpha is dropped.
				if (HasAlpha && ((ARGB >>> 24) == 0))
				{
					// The mask is made at the first transparent pixel and filled with 1, so every
					// other pixel counts as visible. An image with no such pixel gets no mask.
					if (TheMask == null)
					{
						TheMask = new byte[Height][Width];
						for (byte[] TheRow : TheMask) java.util.Arrays.fill(TheRow, (byte) 1);
					}
					TheMask[y][x] = 0;
				}
			}
		}
		if (TheMask != null)
		{
			TheRaster.SetMaskMatrix(TheMask);
		}
		// This call comes after the pixels and the mask are in place.
		TheRaster.RasterChanged();

		STLayerRaster TheLayer = new STLayerRaster();
		TheLayer.SetName(STFileUtil.GetFileNameFromPath(GetPath(), false));
		TheLayer.SetRaster(TheRaster);

		return TheLayer;
	}

	/**
	 * Writes the layer's raster to GetPath() as it is drawn: its colours, its palette, or gray
	 * between its values' overall minimum and maximum; masked pixels are transparent.
	 */
	@Override
	public void SaveToFile(STBase TheObject) throws Exception
	{
		if (!(TheObject instanceof STLayerRaster))
		{
			throw new Exception("Sorry, only raster layers can be saved as PNG.");
		}
		STRaster TheRaster = ((STLayerRaster) TheObject).GetRaster();
		if (TheRaster == null)
		{
			throw new Exception("Sorry, the layer " + TheObject.GetName() + " has no raster to save.");
		}
		double Min = 0;
		double Max = 255;
		double[] MinMax = STRaster.GetOverallMinMaxes(TheRaster.GetMinMaxes());
		// A 3-band UINT8 raster keeps the 0 to 255 range, so its colours pass through unscaled.
		// Other rasters use the overall minimum and maximum when these are known, and 0 to 255
		// otherwise.
		if (MinMax != null && !(TheRaster.GetDataType() == STRaster.DATA_TYPE.UINT8 && TheRaster.GetNumBands() == 3))
		{
			Min = MinMax[0];
			Max = MinMax[1];
		}
		Image TheDrawing = TheRaster.GetDrawingImage(true, Min, Max, null, 255, 1.0, 1.0);

		// An ARGB target keeps any transparency the drawing image has.
		BufferedImage TheImage = new BufferedImage(TheRaster.GetWidthInPixels(), TheRaster.GetHeightInPixels(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D TheGraphics = TheImage.createGraphics();
		TheGraphics.drawImage(TheDrawing, 0, 0, null);
		TheGraphics.dispose();

		// ImageIO.write returns false when it finds no writer for the format.
		if (!ImageIO.write(TheImage, "png", new File(GetPath())))
		{
			throw new Exception("Sorry, no PNG writer is available.");
		}
	}

	/**
	 * This overload does nothing, so saving a reference system here writes no file and raises no
	 * error.
	 */
	@Override
	public void SaveToFile(STSRS TheRefSystem) throws Exception
	{
	}
}

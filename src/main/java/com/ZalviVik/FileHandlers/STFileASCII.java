package com.ZalviVik.FileHandlers;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.math.MathContext;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.File.STFileFormatter;
import com.ZalviVik.File.STFileHandler;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.SRS.STSRS;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Utility.STFileUtil;

/**
 * ESRI ASCII grid files: a header (ncols, nrows, xllcorner or xllcenter, yllcorner or yllcenter,
 * cellsize, and NODATA_value when there is one) followed by the rows of values, top row first.
 * Loaded as a 1-band FLOAT64 raster layer whose NODATA pixels are masked out.
 */
public class STFileASCII extends STFileHandler
{
	public static final STFileFormatter ASCII_GRID_FORMAT = new STFileFormatter(STFileASCII.class, "ESRI ASCII Grid", "asc", false, true);

	private static final STFileFormatter[] FILE_FORMATS = new STFileFormatter[] {ASCII_GRID_FORMAT};

	/**
	 * The value written for masked pixels.
	 */
	private static final double NO_DATA_VALUE = -9999;

	public STFileASCII() throws Exception
	{
		SetName("ESRI ASCII Grid Handler");
	}

	@Override
	public int GetNumInputs()
	{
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

		// A null class gets no formats.
		if (TheClass != null && STLayerRaster.class.isAssignableFrom(TheClass))
		{
			Result = FILE_FORMATS;
		}
		return Result;
	}

	/**
	 * Reads the grid at GetPath() into a new raster layer named after the file.
	 */
	@Override
	public STBase LoadFromFile() throws Exception
	{
		// -1 and NaN mark header values not yet read; the check after the header needs all five.
		int NumColumns = -1;
		int NumRows = -1;
		double XLeft = Double.NaN;
		double YBottom = Double.NaN;
		boolean Centered = false;
		double CellSize = Double.NaN;
		Double NoData = null;

		STRaster TheRaster = null;

		try (BufferedReader TheReader = new BufferedReader(new FileReader(GetPath())))
		{
			// A line starting with anything but a letter, such as '-' or '.', ends the header.
			String TheLine = TheReader.readLine();
			// Header lines start with a keyword; the first line that starts with a number is data.
			while (TheLine != null && (TheLine.trim().length() == 0 || Character.isLetter(TheLine.trim().charAt(0))))
			{
				String[] Tokens = TheLine.trim().split("\\s+");
				// Lines with fewer than two tokens are skipped, and unknown keys fall through; a
				// non-numeric second token throws NumberFormatException.
				if (Tokens.length >= 2)
				{
					// Keys match in any case, so NODATA_value and nodata_value are the same.
					String Key = Tokens[0].toLowerCase();
					double Value = Double.parseDouble(Tokens[1]);

					// ncols and nrows are truncated to whole numbers: 10.7 gives 10.
					if (Key.equals("ncols")) NumColumns = (int) Value;
					else if (Key.equals("nrows")) NumRows = (int) Value;
					else if (Key.equals("xllcorner")) XLeft = Value;
					else if (Key.equals("yllcorner")) YBottom = Value;
					else if (Key.equals("xllcenter")) { XLeft = Value; Centered = true; }
					else if (Key.equals("yllcenter")) { YBottom = Value; Centered = true; }
					else if (Key.equals("cellsize")) CellSize = Value;
					else if (Key.equals("nodata_value")) NoData = Value;
				}
				TheLine = TheReader.readLine();
			}
			if (NumColumns <= 0 || NumRows <= 0 || Double.isNaN(XLeft) || Double.isNaN(YBottom) || Double.isNaN(CellSize))
			{
				throw new Exception("Sorry, " + GetPath() + " does not have a complete ESRI ASCII grid header.");
			}
			if (Centered)
			{
				// Centre coordinates move to the corner by half a cell: xllcenter 100.5 with
				// cellsize 1 gives 100.
				XLeft -= CellSize / 2;
				YBottom -= CellSize / 2;
			}

			TheRaster = new STRaster();
			TheRaster.SetWidthInPixels(NumColumns);
			TheRaster.SetHeightInPixels(NumRows);
			TheRaster.SetDataType(STRaster.DATA_TYPE.FLOAT64);
			TheRaster.SetPixelType(STRaster.PIXEL_TYPE.GRAY);
			TheRaster.Allocate();

			double[][] TheValues = TheRaster.GetMatrixOfDoubles();
			byte[][] TheMask = null;
			// Without NODATA_value, no mask is made and every value counts as data.
			if (NoData != null)
			{
				TheMask = new byte[NumRows][NumColumns];
			}

			// Values may wrap over lines in any way, so they are read as one stream of tokens.
			int Index = 0;
			int NumPixels = NumColumns * NumRows;
			while (TheLine != null && Index < NumPixels)
			{
				String Trimmed = TheLine.trim();
				if (Trimmed.length() > 0)
				{
					for (String TheToken : Trimmed.split("\\s+"))
					{
						// Values beyond nrows times ncols are ignored.
						if (Index >= NumPixels) break;

						// Row-major, top row first: with 5 columns, index 7 is row 1, column 2.
						int Row = Index / NumColumns;
						int Column = Index % NumColumns;
						double Value = Double.parseDouble(TheToken);

						TheValues[Row][Column] = Value;
						if (TheMask != null)
						{
							// 1 keeps the pixel and 0 masks it; the match is exact, so a NaN
							// NoData never masks.
							TheMask[Row][Column] = (byte) (Value == NoData ? 0 : 1);
						}
						Index++;
					}
				}
				TheLine = TheReader.readLine();
			}
			if (Index < NumPixels)
			{
				throw new Exception("Sorry, " + GetPath() + " holds " + Index + " values but its header says " + NumPixels + ".");
			}
			if (TheMask != null)
			{
				TheRaster.SetMaskMatrix(TheMask);
			}
		}

		// TheRaster is set by now, since every path through the try that does not set it throws.
		// The bounds start at the top edge with a negative height: yllcorner 0 and 10 rows of
		// cellsize 30 give top 300 and height -300.
		TheRaster.SetBounds(new STBounds(XLeft, YBottom + NumRows * CellSize, NumColumns * CellSize, -NumRows * CellSize));
		TheRaster.RasterChanged();

		STLayerRaster TheLayer = new STLayerRaster();
		TheLayer.SetName(STFileUtil.GetFileNameFromPath(GetPath(), false));
		TheLayer.SetRaster(TheRaster);

		return TheLayer;
	}

	/**
	 * Writes the layer's raster (its first band, as numbers) to GetPath(). The cell size is the
	 * raster's bounds width over its width in pixels; masked pixels are written as NODATA_value.
	 */
	@Override
	public void SaveToFile(STBase TheObject) throws Exception
	{
		if (!(TheObject instanceof STLayerRaster))
		{
			throw new Exception("Sorry, only raster layers can be saved as ESRI ASCII grids.");
		}
		STRaster TheRaster = ((STLayerRaster) TheObject).GetRaster();
		if (TheRaster == null)
		{
			throw new Exception("Sorry, the layer " + TheObject.GetName() + " has no raster to save.");
		}
		int Width = TheRaster.GetWidthInPixels();
		int Height = TheRaster.GetHeightInPixels();
		STBounds TheBounds = TheRaster.GetBounds();
		// Only the width gives the cell size; the bounds' height is not written, so a reader gets
		// nrows times cellsize.
		double CellSize = TheBounds.GetWidth() / Width;
		byte[][] TheMask = TheRaster.HasMask() ? TheRaster.GetMaskMatrix() : null;

		try (PrintWriter TheWriter = new PrintWriter(new FileWriter(GetPath())))
		{
			// Keys are padded to 14 characters so the values line up.
			TheWriter.println(String.format("%-14s%d", "ncols", Width));
			TheWriter.println(String.format("%-14s%d", "nrows", Height));
			TheWriter.println(String.format("%-14s%s", "xllcorner", FormatNumber(RoundHeader(TheBounds.GetXMin()))));
			TheWriter.println(String.format("%-14s%s", "yllcorner", FormatNumber(RoundHeader(TheBounds.GetYMin()))));
			TheWriter.println(String.format("%-14s%s", "cellsize", FormatNumber(RoundHeader(CellSize))));
			if (TheMask != null)
			{
				// NODATA_value is written only when the raster has a mask.
				TheWriter.println(String.format("%-14s%s", "NODATA_value", FormatNumber(NO_DATA_VALUE)));
			}
			for (int y = 0; y < Height; y++)
			{
				StringBuilder TheRow = new StringBuilder();
				for (int x = 0; x < Width; x++)
				{
					double Value = NO_DATA_VALUE;
					if (TheMask == null || TheMask[y][x] != 0)
					{
						Value = TheRaster.GetSample(x, y, 0, NO_DATA_VALUE);
					}
					if (x > 0) TheRow.append(' ');
					TheRow.append(FormatNumber(Value));
				}
				TheWriter.println(TheRow.toString());
			}
		}
	}

	@Override
	public void SaveToFile(STSRS TheRefSystem) throws Exception
	{
	}

	/**
	 * The corner and cell size come from the bounds through sums and quotients; 12 significant
	 * digits drop their rounding noise.
	 */
	private static double RoundHeader(double Value)
	{
		// new BigDecimal(double) holds the exact binary value, so 0.30000000000000004 becomes 0.3.
		// NaN or an infinite value, as from a zero width, throws NumberFormatException.
		return new BigDecimal(Value).round(new MathContext(12)).doubleValue();
	}

	/**
	 * Whole numbers without a decimal point, others in their shortest plain form.
	 */
	private static String FormatNumber(double Value)
	{
		String Result;

		// Below 1e15 a whole double fits a long exactly: -9999.0 is written -9999, and 2.50 as
		// 2.5. NaN and infinities reach valueOf and throw NumberFormatException.
		if (Value == Math.rint(Value) && Math.abs(Value) < 1e15)
		{
			Result = Long.toString((long) Value);
		}
		else
		{
			Result = BigDecimal.valueOf(Value).stripTrailingZeros().toPlainString();
		}
		return Result;
	}
}

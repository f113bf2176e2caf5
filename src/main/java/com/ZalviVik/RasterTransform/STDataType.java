package com.ZalviVik.RasterTransform;

import com.ZalviVik.Raster.STRaster;

/**
 * Converts rasters from one data type to another.
 */
public class STDataType {

	/**
	 * A UINT8 copy of the raster.
	 * @param Scale	True to stretch the raster's minimum..maximum onto 0..255, false to keep the
	 * 				values (rounded and held to 0..255).
	 */
	public static STRaster ConvertToByte(STRaster TheRaster, boolean Scale) throws Exception {
		return(Convert(TheRaster, STRaster.DATA_TYPE.UINT8, Scale));
	}

	/**
	 * An INT32 copy of the raster, its values rounded.
	 */
	public static STRaster ConvertToInt(STRaster TheRaster) throws Exception {
		return(Convert(TheRaster, STRaster.DATA_TYPE.INT32, false));
	}

	/**
	 * A copy of the raster in the given data type, with its bands, mask, palette and georeference.
	 * @param Scale	True to stretch the raster's minimum..maximum onto 0..255 (used for UINT8).
	 */
	public static STRaster Convert(STRaster TheRaster, STRaster.DATA_TYPE TheDataType, boolean Scale) throws Exception {
		STRaster TheOutput = new STRaster();
		TheOutput.CopyPropertiesButNotData(TheRaster);
		TheOutput.SetDataType(TheDataType);
		TheOutput.Allocate();
		if (TheRaster.HasMask()) {
			byte[][] TheMask = TheRaster.GetMaskMatrix();
			byte[][] NewMask = new byte[TheMask.length][];
			// Each row is cloned so the output's mask shares no rows with the input's.
			for (int y = 0; y < TheMask.length; y++) NewMask[y] = TheMask[y].clone();
			TheOutput.SetMaskMatrix(NewMask);
		}
		TheOutput.SetPalette(TheRaster.GetPalette());

		double Min = 0;
		double Factor = 1;
		if (Scale) {
			double[] MinMax = STRasterHistogram.GetOverallMinMaxes(TheRaster.GetMinMaxes());
			// A flat raster (maximum equal to minimum) or one with no min/max keeps Min 0 and
			// Factor 1, so values pass through unscaled.
			if (MinMax != null && MinMax[1] > MinMax[0]) {
				Min = MinMax[0];
				// For example, min 10 and max 60 give Factor 5.1, so 35 becomes (35 - 10) * 5.1 =
				// 127.5 and 60 becomes 255.
				Factor = 255.0 / (MinMax[1] - MinMax[0]);
			}
		}
		int NumBands = TheRaster.GetNumBands();
		for (int y = 0; y < TheRaster.GetHeightInPixels(); y++) {
			for (int x = 0; x < TheRaster.GetWidthInPixels(); x++) {
				for (int Band = 0; Band < NumBands; Band++) {
					// Masked pixels are copied too, so read them past the mask
					double Value = GetValue(TheRaster, x, y, Band);
					// Without Scale, Min 0 and Factor 1 leave the value as read.
					TheOutput.SetSample(x, y, Band, (Value - Min) * Factor);
				}
			}
		}
		return(TheOutput);
	}

	// A pixel's value whether it is masked or not
	static double GetValue(STRaster TheRaster, int x, int y, int Band) {
		// Rows interleave the bands, so band b of pixel x sits at x * bands + b. For example,
		// pixel 2, band 1 of 3 bands is at index 7.
		int Index = x * TheRaster.GetNumBands() + Band;
		double Result = 0;
		// Bytes are signed in Java, so & 0xff reads them as 0..255 (byte -1 gives 255). The first
		// non-null matrix wins, and with none the value is 0.
		if (TheRaster.GetMatrixOfBytes() != null) Result = TheRaster.GetMatrixOfBytes()[y][Index] & 0xff;
		else if (TheRaster.GetMatrixOfInts() != null) Result = TheRaster.GetMatrixOfInts()[y][Index];
		else if (TheRaster.GetMatrixOfDoubles() != null) Result = TheRaster.GetMatrixOfDoubles()[y][Index];
		return(Result);
	}
}

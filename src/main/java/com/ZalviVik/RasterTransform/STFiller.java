package com.ZalviVik.RasterTransform;

import com.ZalviVik.Raster.STRaster;

/**
 * Fills rasters with values.
 */
public class STFiller {

	public enum FILL_TYPE {FILL_TOP_TO_BOTTOM}

	/**
	 * Fills every band with a gradient: FILL_TOP_TO_BOTTOM gives Min on the top row and Max on the
	 * bottom row.
	 */
	public static void Fill(STRaster TheRaster, FILL_TYPE FillType, double Min, double Max) throws Exception {
		int HeightInPixels = TheRaster.GetHeightInPixels();
		for (int y = 0; y < HeightInPixels; y++) {
			double Value = Min;
			// A one-row raster would divide by zero here, so it gets Min alone.
			if (HeightInPixels > 1) {
				// For example, Min 0, Max 100 and height 5 give rows of 0, 25, 50, 75 and 100.
				Value = Min + (Max - Min) * y / (HeightInPixels - 1);
			}
			FillRow(TheRaster, y, Value);
		}
	}

	/**
	 * Sets every band of every pixel to Value.
	 */
	public static void Fill(STRaster TheRaster, double Value) throws Exception {
		for (int y = 0; y < TheRaster.GetHeightInPixels(); y++) {
			FillRow(TheRaster, y, Value);
		}
	}

	private static void FillRow(STRaster TheRaster, int y, double Value) throws Exception {
		for (int x = 0; x < TheRaster.GetWidthInPixels(); x++) {
			for (int Band = 0; Band < TheRaster.GetNumBands(); Band++) {
				TheRaster.SetSample(x, y, Band, Value);
			}
		}
	}
}

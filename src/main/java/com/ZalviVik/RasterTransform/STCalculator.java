package com.ZalviVik.RasterTransform;

import com.ZalviVik.Raster.STRaster;

/**
 * Arithmetic on every pixel of a raster. The results are FLOAT64 rasters, so no value is lost
 * before a later conversion.
 */
public class STCalculator {

	public static STRaster Subtract(STRaster TheRaster, double Value) throws Exception {
		// Example: Subtract 5 is (pixel - 5) * 1.
		return(Apply(TheRaster, -Value, 1.0));
	}

	public static STRaster Multiply(STRaster TheRaster, double Value) throws Exception {
		return(Apply(TheRaster, 0.0, Value));
	}

	// (pixel + Offset) * Factor into a new FLOAT64 raster with the same mask
	private static STRaster Apply(STRaster TheRaster, double Offset, double Factor) throws Exception {
		// Working in FLOAT64 keeps fractional results that an integer type would round or clamp.
		STRaster TheOutput = STDataType.Convert(TheRaster, STRaster.DATA_TYPE.FLOAT64, false);
		double[][] TheData = TheOutput.GetMatrixOfDoubles();
		for (int y = 0; y < TheData.length; y++) {
			for (int i = 0; i < TheData[y].length; i++) {
				// Masked pixels are changed too. The mask itself is carried over unchanged.
				TheData[y][i] = (TheData[y][i] + Offset) * Factor;
			}
		}
		return(TheOutput);
	}
}

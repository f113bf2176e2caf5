package com.ZalviVik.RasterTransform;

import com.ZalviVik.Raster.STRaster;

/**
 * Statistics of raster values.
 */
public class STRasterHistogram {

	/**
	 * The smallest minimum and largest maximum of per-band min/max pairs; null gives null.
	 */
	public static double[] GetOverallMinMaxes(double[][] MinMaxes) {
		return(STRaster.GetOverallMinMaxes(MinMaxes));
	}
}

package com.ZalviVik.RasterTransform;

import com.ZalviVik.Raster.STRaster;

/**
 * Samples a raster between its pixels.
 */
public class STSample {

	public enum METHOD {BILINEAR, NEAREST}

	/**
	 * The value of a band at a position in pixels, where pixel x's centre is at x: NEAREST takes
	 * the pixel that holds the position, BILINEAR weighs the four pixels around it (leaving out
	 * masked ones). Default when no pixel is there.
	 */
	public static double Sample(STRaster TheRaster, double PixelX, double PixelY, int Band, METHOD TheMethod, double Default) {
		double Result = Default;
		if (TheMethod == METHOD.NEAREST) {
			// Rounding picks the nearest centre, since pixel x's centre is at x. For example, 2.6
			// goes to pixel 3.
			Result = TheRaster.GetSample((int) Math.round(PixelX), (int) Math.round(PixelY), Band, Default);
		}
		else {
			// Floor rather than a cast sends negative positions to the pixel on their left. For
			// example, -0.5 gives X0 = -1, while (int) would give 0.
			int X0 = (int) Math.floor(PixelX);
			int Y0 = (int) Math.floor(PixelY);
			double FractionX = PixelX - X0;
			double FractionY = PixelY - Y0;
			double Sum = 0;
			double SumOfWeights = 0;
			for (int j = 0; j < 2; j++) {
				for (int i = 0; i < 2; i++) {
					double Weight = (i == 0 ? 1 - FractionX : FractionX) * (j == 0 ? 1 - FractionY : FractionY);
					// NaN as the default marks pixels with no value, so they drop out of the sum.
					double Value = TheRaster.GetSample(X0 + i, Y0 + j, Band, Double.NaN);
					// Zero-weight neighbours are skipped, so a position exactly on a pixel's row
					// or column does not depend on the pixel past it.
					if (Weight > 0 && !Double.isNaN(Value)) {
						Sum += Value * Weight;
						SumOfWeights += Weight;
					}
				}
			}
			// Dividing by the weights kept renormalises when neighbours drop out. For example,
			// weights 0.25 and 0.25 on values 10 and 20 give 15.
			if (SumOfWeights > 0) {
				Result = Sum / SumOfWeights;
			}
		}
		return(Result);
	}
}

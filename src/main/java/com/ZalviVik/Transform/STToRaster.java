package com.ZalviVik.Transform;

import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.STLayer;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Table.STColumn;

/**
 * Writes vector features into rasters.
 */
public class STToRaster {

	public enum ATTRIBUTE_CALC {MIN}

	/**
	 * A copy of the template with each point's value (from a column of the layer's table) in the
	 * pixel that holds it; when several points fall in one pixel, MIN keeps the smallest. Those
	 * pixels are unmasked; the others keep the template's values and mask.
	 */
	public static STRaster FromAttribute(STLayer TheLayer, int Column, ATTRIBUTE_CALC TheCalc, STRaster Template) throws Exception {
		if (!(TheLayer instanceof STLayerPoint)) {
			throw new Exception("Sorry, only point layers can be written into a raster by attribute");
		}
		STLayerPoint ThePoints = (STLayerPoint) TheLayer;
		STColumn TheColumn = TheLayer.GetTable().GetColumn(Column);
		STRaster TheOutput = (STRaster) Template.clone();
		int WidthInPixels = TheOutput.GetWidthInPixels();
		int HeightInPixels = TheOutput.GetHeightInPixels();
		// Written tells apart a pixel never hit from one that was written with 0.
		boolean[][] Written = new boolean[HeightInPixels][WidthInPixels];
		double[][] Values = new double[HeightInPixels][WidthInPixels];
		double[] Xs = ThePoints.GetXs();
		double[] Ys = ThePoints.GetYs();
		for (int i = 0; i < ThePoints.GetNumFeatures(); i++) {
			int x = TheOutput.GetPixelXFromRefX(Xs[i]);
			int y = TheOutput.GetPixelYFromRefY(Ys[i]);
			// Points that fall outside the raster are skipped.
			if (x >= 0 && y >= 0 && x < WidthInPixels && y < HeightInPixels) {
				// Feature i reads row i of the table, so the table holds one row per point.
				double Value = TheColumn.GetDoubleCell(i);
				// The first point in a pixel is always written. A later one replaces it only under
				// MIN when its value is smaller.
				if (!Written[y][x] || (TheCalc == ATTRIBUTE_CALC.MIN && Value < Values[y][x])) {
					Values[y][x] = Value;
					Written[y][x] = true;
				}
			}
		}
		byte[][] TheMask = TheOutput.GetMaskMatrix();
		for (int y = 0; y < HeightInPixels; y++) {
			for (int x = 0; x < WidthInPixels; x++) {
				if (Written[y][x]) {
					// Only band 0 is written.
					TheOutput.SetSample(x, y, 0, Values[y][x]);
					if (TheMask != null) {
						// When the raster has no mask matrix, there is no mask to unmask.
						TheMask[y][x] = 1;
					}
				}
			}
		}
		return(TheOutput);
	}
}

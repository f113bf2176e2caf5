package com.ZalviVik.Painter;

import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Raster.STPalette;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.STLayerRaster;

import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.TreeSet;

/**
 * Paints a raster layer by category: palette entry i colours the pixels whose value is
 * category i. Pixels of no category, and masked pixels, are left clear.
 */
public class STPainterRasterCategory extends STContent {

	private STPalette ThePalette = null;
	private int[] Categories = null;

	public STPainterRasterCategory() {
	}

	/**
	 * The distinct values of the raster's unmasked pixels (band 0), sorted.
	 */
	public static int[] FindCategories(STRaster TheRaster) {
		TreeSet<Integer> TheValues = new TreeSet<Integer>();
		for (int y = 0; y < TheRaster.GetHeightInPixels(); y++) {
			for (int x = 0; x < TheRaster.GetWidthInPixels(); x++) {
				// NaN as the fallback marks pixels with no value, which are left out.
				double Value = TheRaster.GetSample(x, y, 0, Double.NaN);
				if (!Double.isNaN(Value)) {
					// Rounded, so a sample of 2.6 counts as category 3. The TreeSet drops repeats
					// and keeps the values sorted.
					TheValues.add((int) Math.round(Value));
				}
			}
		}
		int[] Result = new int[TheValues.size()];
		int Index = 0;
		for (Integer TheValue : TheValues) {
			Result[Index++] = TheValue;
		}
		return(Result);
	}

	public void SetPalette(STPalette New) {
		ThePalette = New;
	}

	public STPalette GetPalette() {
		return(ThePalette);
	}

	/**
	 * The categories, sorted; entry i of the palette colours category i.
	 */
	public void SetCategories(int[] New) {
		Categories = New;
	}

	public int[] GetCategories() {
		return(Categories);
	}

	/**
	 * The colour (0xAARRGGBB) of a value, 0 (clear) when it is no category or has no palette entry.
	 */
	public int GetColor(int Value) {
		int Result = 0;
		if (Categories != null && ThePalette != null && ThePalette.GetData() != null) {
			// Needs Categories sorted ascending, as FindCategories returns them. A value not in
			// the list gives a negative index and stays clear.
			int Index = Arrays.binarySearch(Categories, Value);
			byte[][] TheData = ThePalette.GetData();
			if (Index >= 0 && Index < TheData[0].length) {
				int Red = TheData[0][Index] & 0xff;
				// A palette with fewer than three rows is read as gray: row 0 gives all three
				// channels.
				int Green = TheData[TheData.length > 2 ? 1 : 0][Index] & 0xff;
				int Blue = TheData[TheData.length > 2 ? 2 : 0][Index] & 0xff;
				// Always opaque. Red 10, green 20 and blue 30 give 0xff0a141e.
				Result = 0xff000000 | (Red << 16) | (Green << 8) | Blue;
			}
		}
		return(Result);
	}

	/**
	 * Paints the layer's raster, one colour per category, over the raster's bounds.
	 */
	public void Paint(STLayerRaster TheLayer, STView TheView, STPainter ThePainter) throws Exception {
		STRaster TheRaster = TheLayer.GetRaster();
		if (TheRaster != null && TheRaster.GetWidthInPixels() > 0 && TheRaster.GetHeightInPixels() > 0) {
			// A new ARGB image is all transparent, so the pixels skipped below stay clear.
			BufferedImage TheImage = new BufferedImage(TheRaster.GetWidthInPixels(), TheRaster.GetHeightInPixels(), BufferedImage.TYPE_INT_ARGB);
			for (int y = 0; y < TheRaster.GetHeightInPixels(); y++) {
				for (int x = 0; x < TheRaster.GetWidthInPixels(); x++) {
					double Value = TheRaster.GetSample(x, y, 0, Double.NaN);
					if (!Double.isNaN(Value)) {
						TheImage.setRGB(x, y, GetColor((int) Math.round(Value)));
					}
				}
			}
			ThePainter.DrawImage(TheImage, TheRaster.GetBounds());
		}
	}
}

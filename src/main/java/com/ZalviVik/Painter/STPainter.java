package com.ZalviVik.Painter;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STView;

import java.awt.Graphics2D;
import java.awt.Image;

/**
 * What a view draws with: its Graphics and its reference-to-pixel transform. Pixel (0,0) is the
 * top-left corner of the view's bounds; pixels grow to the right and downwards.
 */
public class STPainter {

	private Graphics2D TheGraphics = null;
	private double RefLeft = 0;
	private double RefTop = 0;
	private double PixelSize = 1;

	public STPainter(Graphics2D NewGraphics, STView TheView) throws Exception {
		TheGraphics = NewGraphics;
		STBounds TheBounds = TheView.GetBounds();
		if (TheBounds != null) {
			RefLeft = TheBounds.GetXMin();
			RefTop = TheBounds.GetYMax();
		}
		if (TheView.GetPixelSize() > 0) {
			PixelSize = TheView.GetPixelSize();
		}
	}

	public Graphics2D GetGraphics() {
		return(TheGraphics);
	}

	/**
	 * Reference units per pixel.
	 */
	public double GetPixelSize() {
		return(PixelSize);
	}

	public int GetPixelX(double RefX) {
		return((int) Math.floor((RefX - RefLeft) / PixelSize));
	}

	public int GetPixelY(double RefY) {
		return((int) Math.floor((RefTop - RefY) / PixelSize));
	}

	/**
	 * The reference X of the left edge of a pixel column.
	 */
	public double GetRefX(int PixelX) {
		return(RefLeft + PixelX * PixelSize);
	}

	/**
	 * The reference Y of the top edge of a pixel row.
	 */
	public double GetRefY(int PixelY) {
		return(RefTop - PixelY * PixelSize);
	}

	/**
	 * Draws an image stretched over an area given in reference units.
	 */
	public void DrawImage(Image TheImage, STBounds TheBounds) {
		int Left = GetPixelX(TheBounds.GetXMin());
		int Top = GetPixelY(TheBounds.GetYMax());
		int Right = GetPixelX(TheBounds.GetXMax());
		int Bottom = GetPixelY(TheBounds.GetYMin());
		TheGraphics.drawImage(TheImage, Left, Top, Math.max(1, Right - Left), Math.max(1, Bottom - Top), null);
	}
}

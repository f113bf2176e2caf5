package com.ZalviVik.Painter;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STView;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Shape;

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
			// Reference Y grows upwards and pixel rows grow downwards, so the pixel origin is the
			// top edge, YMax. GetPixelY and GetRefY therefore subtract from it.
			RefTop = TheBounds.GetYMax();
		}
		// A zero or negative pixel size from the view leaves the default of 1, so the conversions
		// never divide by zero.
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
		// Floor rather than a cast, so points left of RefLeft fall in negative columns. With
		// RefLeft 10 and PixelSize 2, RefX 9 gives -0.5 and floor -1, where a cast would give 0
		// and draw it in column 0.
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
	 * Draws a feature's path in pixels as the view draws every feature: a closed one filled and
	 * outlined, an open one as a line.
	 */
	public void DrawFeature(Shape ThePath, boolean Closed) {
		if (Closed) {
			TheGraphics.setColor(new Color(180, 200, 230));
			TheGraphics.fill(ThePath);
			TheGraphics.setColor(Color.DARK_GRAY);
		}
		else {
			TheGraphics.setColor(Color.BLUE);
		}
		TheGraphics.draw(ThePath);
	}

	/**
	 * Draws a point as a small red dot.
	 */
	public void DrawPoint(double RefX, double RefY) {
		TheGraphics.setColor(Color.RED);
		TheGraphics.fillOval(GetPixelX(RefX) - 2, GetPixelY(RefY) - 2, 5, 5);
	}

	/**
	 * Draws an image stretched over an area given in reference units.
	 */
	public void DrawImage(Image TheImage, STBounds TheBounds) {
		int Left = GetPixelX(TheBounds.GetXMin());
		int Top = GetPixelY(TheBounds.GetYMax());
		int Right = GetPixelX(TheBounds.GetXMax());
		int Bottom = GetPixelY(TheBounds.GetYMin());
		// At least one pixel each way, so an area narrower than a pixel is still drawn.
		TheGraphics.drawImage(TheImage, Left, Top, Math.max(1, Right - Left), Math.max(1, Bottom - Top), null);
	}
}

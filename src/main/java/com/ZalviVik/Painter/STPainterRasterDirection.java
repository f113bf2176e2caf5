package com.ZalviVik.Painter;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.STLayerRaster;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * Paints a raster of D8 flow directions: a line from each pixel's centre towards the neighbour
 * its water flows to (codes 1 NE, 2 E, 3 SE, 4 S, 5 SW, 6 W, 7 NW, 8 N), a ring on pour points
 * (9) and a dot on pixels with no lower neighbour (0).
 */
public class STPainterRasterDirection extends STContent {

	// The step in pixels for code i+1, rows growing downwards
	private static final int[] DirectionXs = {1, 1, 1, 0, -1, -1, -1, 0};
	private static final int[] DirectionYs = {-1, 0, 1, 1, 1, 0, -1, -1};

	private Color TheColor = Color.BLUE;

	public STPainterRasterDirection() {
	}

	public void Paint(STLayerRaster TheLayer, STView TheView, STPainter ThePainter) throws Exception {
		STRaster TheRaster = TheLayer.GetRaster();
		STBounds TheViewBounds = TheView.GetBounds();
		if (TheRaster == null || TheRaster.GetWidthInPixels() == 0 || TheViewBounds == null) {
			return;
		}
		Graphics2D TheGraphics = ThePainter.GetGraphics();
		TheGraphics.setColor(TheColor);
		// Only the pixels inside the view are drawn
		int MinX = 0, MaxX = TheRaster.GetWidthInPixels() - 1, MinY = 0, MaxY = TheRaster.GetHeightInPixels() - 1;
		int X1 = TheRaster.GetPixelXFromRefX(TheViewBounds.GetXMin());
		int X2 = TheRaster.GetPixelXFromRefX(TheViewBounds.GetXMax());
		int Y1 = TheRaster.GetPixelYFromRefY(TheViewBounds.GetYMax());
		int Y2 = TheRaster.GetPixelYFromRefY(TheViewBounds.GetYMin());
		// Min and max put the range in order whichever way the conversion orders the view's
		// corners. The clamps keep it inside the raster, and a view off the raster leaves an empty
		// range.
		MinX = Math.max(MinX, Math.min(X1, X2));
		MaxX = Math.min(MaxX, Math.max(X1, X2));
		MinY = Math.max(MinY, Math.min(Y1, Y2));
		MaxY = Math.min(MaxY, Math.max(Y1, Y2));
		for (int y = MinY; y <= MaxY; y++) {
			for (int x = MinX; x <= MaxX; x++) {
				// The fallback -1 matches no code, so pixels without a value draw nothing. The
				// cast drops any fraction.
				int Code = (int) TheRaster.GetSample(x, y, 0, -1);
				int CentreX = ThePainter.GetPixelX(TheRaster.GetRefXFromPixelX(x));
				int CentreY = ThePainter.GetPixelY(TheRaster.GetRefYFromPixelY(y));
				if (Code >= 1 && Code <= 8) {
					// Halfway to the neighbour's centre
					int EndX = ThePainter.GetPixelX(TheRaster.GetRefXFromPixelX(x) + DirectionXs[Code - 1] * TheRaster.GetPixelWidth() / 2);
					// The row step becomes reference Y through GetPixelHeight, so the sign of that
					// height decides whether code 8 points up on screen.
					int EndY = ThePainter.GetPixelY(TheRaster.GetRefYFromPixelY(y) + DirectionYs[Code - 1] * TheRaster.GetPixelHeight() / 2);
					TheGraphics.drawLine(CentreX, CentreY, EndX, EndY);
				}
				else if (Code == 9) {
					// A ring 4 pixels across, centred on the pixel.
					TheGraphics.drawOval(CentreX - 2, CentreY - 2, 4, 4);
				}
				else if (Code == 0) {
					TheGraphics.fillRect(CentreX - 1, CentreY - 1, 2, 2);
				}
			}
		}
	}
}

/*
 * Holds one raster, makes itself its parent and takes its bounds from it. Painting first hands the
 * layer to each raster painter among its contents; when none is there it draws the raster itself,
 * stretched over its overall value range.
 */
package com.ZalviVik.Scene;

import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Painter.STPainter;
import com.ZalviVik.Painter.STPainterRasterCategory;
import com.ZalviVik.Painter.STPainterRasterDirection;
import com.ZalviVik.Raster.STRaster;

/**
 * A layer that shows a raster; its bounds are the raster's.
 */
public class STLayerRaster extends STLayer {

	private STRaster TheRaster = null;

	public STLayerRaster() {
	}

	@Override
	public Object clone() {
		// The copied raster is re-parented to the clone, so it does not point back at this layer;
		// clone throws nothing, so a failure there is reported instead.
		STLayerRaster TheClone = (STLayerRaster) super.clone();
		if (TheRaster != null) {
			TheClone.TheRaster = (STRaster) TheRaster.clone();
			try {
				TheClone.TheRaster.SetParent(TheClone);
			}
			catch (Exception TheException) {
				STReport.Error(TheException);
			}
		}
		return(TheClone);
	}

	public STRaster GetRaster() {
		return(TheRaster);
	}

	public void SetRaster(STRaster New) throws Exception {
		TheRaster = New;
		// A null raster is allowed and leaves the layer with null bounds.
		if (TheRaster != null) {
			TheRaster.SetParent(this);
		}
		SetBoundsDirty();
	}

	@Override
	protected void UpdateBounds() throws Exception {
		SetBounds(TheRaster != null ? TheRaster.GetBounds() : null);
	}

	/**
	 * Draws the layer: through its raster painters when it holds any, else its raster's drawing
	 * image stretched from its minimum to its maximum.
	 */
	public void Paint(STView TheView, STPainter ThePainter) throws Exception {
		boolean Painted = false;
		// Every category or direction painter draws in turn; Painted only records that at least
		// one did.
		for (int i = 0; i < GetNumContents(); i++) {
			STContent TheContent = GetContent(i);
			if (TheContent instanceof STPainterRasterCategory) {
				((STPainterRasterCategory) TheContent).Paint(this, TheView, ThePainter);
				Painted = true;
			}
			else if (TheContent instanceof STPainterRasterDirection) {
				((STPainterRasterDirection) TheContent).Paint(this, TheView, ThePainter);
				Painted = true;
			}
		}
		// The fallback needs a raster with at least one column of pixels.
		if (!Painted && TheRaster != null && TheRaster.GetWidthInPixels() > 0) {
			double[] MinMax = STRaster.GetOverallMinMaxes(TheRaster.GetMinMaxes());
			// A raster with no min/max falls back to the 0..255 range.
			if (MinMax == null) {
				MinMax = new double[] {0, 255};
			}
			// A three-band UINT8 raster is drawn over 0..255 whatever its actual range, so its
			// colours are not stretched.
			if (TheRaster.GetDataType() == STRaster.DATA_TYPE.UINT8 && TheRaster.GetNumBands() == 3) {
				MinMax = new double[] {0, 255};
			}
			ThePainter.DrawImage(TheRaster.GetDrawingImage(true, MinMax[0], MinMax[1], null, 255, 1.0, 1.0), TheRaster.GetBounds());
		}
	}
}

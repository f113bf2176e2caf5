package com.ZalviVik.Scene;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Painter.STPainter;
import com.ZalviVik.Pyramid.STPyramid;

/**
 * A layer that holds a tile pyramid; its bounds are the pyramid's and it paints the pyramid.
 */
public class STLayerPyramid extends STLayer {

	private STPyramid ThePyramid = null;

	public STLayerPyramid() {
	}

	@Override
	public Object clone() {
		STLayerPyramid TheClone = (STLayerPyramid) super.clone();
		if (ThePyramid != null) {
			// The clone gets its own pyramid.
			TheClone.ThePyramid = (STPyramid) ThePyramid.clone();
		}
		return(TheClone);
	}

	public STPyramid GetPyramid() {
		return(ThePyramid);
	}

	public void SetPyramid(STPyramid New) throws Exception {
		ThePyramid = New;
		SetBoundsDirty();
	}

	/**
	 * The pyramid is set up after it joins the layer, so the bounds are found anew.
	 */
	@Override
	public STBounds GetBounds() throws Exception {
		UpdateBounds();
		return(GetBoundsWithoutUpdate());
	}

	@Override
	protected void UpdateBounds() throws Exception {
		// With no pyramid the bounds are null.
		SetBounds(ThePyramid != null ? ThePyramid.GetBounds() : null);
	}

	/**
	 * Paints the pyramid's tiles that the view shows.
	 */
	public void Paint(STView TheView, STPainter ThePainter) throws Exception {
		// With no pyramid nothing is painted.
		if (ThePyramid != null) {
			ThePyramid.Paint(TheView, ThePainter);
		}
	}
}

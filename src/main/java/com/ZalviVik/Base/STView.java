package com.ZalviVik.Base;

/**
 * The area a view shows, in reference units, and its size in pixels; the view panel sets both.
 */
public class STView extends STContentBounded {

	private int WidthInPixels = 0;
	private int HeightInPixels = 0;

	public STView() {
	}

	@Override
	public void SetBounds(STBounds New) throws Exception {
		super.SetBounds(New);
	}

	public void SetSizeInPixels(int NewWidth, int NewHeight) {
		WidthInPixels = NewWidth;
		HeightInPixels = NewHeight;
	}

	public int GetWidthInPixels() {
		return(WidthInPixels);
	}

	public int GetHeightInPixels() {
		return(HeightInPixels);
	}

	/**
	 * Reference units per pixel.
	 */
	public double GetPixelSize() throws Exception {
		// Width alone is used, so pixels are taken as square: 1000 units over 500 pixels gives 2.
		return(GetBounds().GetWidth() / WidthInPixels);
	}
}

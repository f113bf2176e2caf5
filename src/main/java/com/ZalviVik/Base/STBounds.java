/*
 * Holds an axis-aligned rectangle as its top-left corner plus a width and a signed height, and
 * derives the other edges from these. Equality and hashing compare all four stored values exactly.
 */
package com.ZalviVik.Base;

/**
 * A rectangle in reference units, built from its top-left corner; the height is negative when Y grows upwards.
 */
public class STBounds implements Cloneable {

	private double XMin;
	private double YMax;
	private double Width;
	private double Height;

	public STBounds(double NewXMin, double NewYMax, double NewWidth, double NewHeight) {
		XMin = NewXMin;
		YMax = NewYMax;
		Width = NewWidth;
		Height = NewHeight;
	}

	@Override
	public Object clone() {
		return(new STBounds(XMin, YMax, Width, Height));
	}

	public double GetXMin() { return(XMin); }
	public double GetYMax() { return(YMax); }
	public double GetWidth() { return(Width); }
	public double GetHeight() { return(Height); }
	public double GetXMax() { return(XMin + Width); }
	/**
	 * Height is added to YMax, so with the negative height used when Y grows upwards, a YMax of 10
	 * and a Height of -4 give 6.
	 */
	public double GetYMin() { return(YMax + Height); }

	/**
	 * The comparisons are inclusive, so touching edges count as an overlap; this works only when
	 * Width and Height make XMin at most XMax and YMin at most YMax.
	 */
	public boolean Overlaps(STBounds TheTarget) {
		return(TheTarget.GetXMin() <= GetXMax() && GetXMin() <= TheTarget.GetXMax()
				&& TheTarget.GetYMin() <= GetYMax() && GetYMin() <= TheTarget.GetYMax());
	}

	@Override
	public boolean equals(Object TheTarget) {
		boolean Result = false;
		if (TheTarget instanceof STBounds) {
			STBounds TheBounds = (STBounds) TheTarget;
			Result = XMin == TheBounds.XMin && YMax == TheBounds.YMax && Width == TheBounds.Width && Height == TheBounds.Height;
		}
		return(Result);
	}

	@Override
	public int hashCode() {
		return(Double.hashCode(XMin) ^ Double.hashCode(YMax) ^ Double.hashCode(Width) ^ Double.hashCode(Height));
	}

	@Override
	public String toString() {
		return(XMin + "," + YMax + "," + Width + "," + Height);
	}
}

package com.ZalviVik.Scene;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Painter.STPainter;
import com.ZalviVik.Table.STTable;

import java.util.Arrays;

/**
 * A layer of points, each with an X, Y and Z and one row of the layer's table.
 */
public class STLayerPoint extends STLayer {

	private double[] Xs = new double[0];
	private double[] Ys = new double[0];
	private double[] Zs = new double[0];

	public STLayerPoint() {
	}

	@Override
	public Object clone() {
		STLayerPoint TheClone = (STLayerPoint) super.clone();
		// The arrays are cloned so the clone's coordinates are its own.
		TheClone.Xs = Xs.clone();
		TheClone.Ys = Ys.clone();
		TheClone.Zs = Zs.clone();
		return(TheClone);
	}

	public int GetNumFeatures() {
		return(Xs.length);
	}

	public double[] GetXs() {
		// This is the array itself. Writing to it changes the points without marking the bounds
		// dirty.
		return(Xs);
	}

	public double[] GetYs() {
		return(Ys);
	}

	public double[] GetZs() {
		return(Zs);
	}

	/**
	 * Appends a point and a row of the table (made when the layer has none).
	 * @return The index of the point, which is its row.
	 */
	public int AddPoint(double X, double Y, double Z) throws Exception {
		int Index = Xs.length;
		// All three arrays always keep one length, the number of features.
		Xs = Arrays.copyOf(Xs, Index + 1);
		Ys = Arrays.copyOf(Ys, Index + 1);
		Zs = Arrays.copyOf(Zs, Index + 1);
		Xs[Index] = X;
		Ys[Index] = Y;
		Zs[Index] = Z;
		if (GetTable() == null) {
			SetTable(new STTable());
		}
		// -1 appends, which keeps row i with point i.
		GetTable().InsertRow(-1);
		SetBoundsDirty();
		return(Index);
	}

	@Override
	protected void UpdateBounds() throws Exception {
		// No points gives null bounds.
		STBounds TheBounds = null;
		if (Xs.length > 0) {
			double MinX = Xs[0], MaxX = Xs[0], MinY = Ys[0], MaxY = Ys[0];
			for (int i = 1; i < Xs.length; i++) {
				MinX = Math.min(MinX, Xs[i]);
				MaxX = Math.max(MaxX, Xs[i]);
				MinY = Math.min(MinY, Ys[i]);
				MaxY = Math.max(MaxY, Ys[i]);
			}
			// Bounds are the top-left corner with a negative height. For example, Y from 10 to 30
			// gives top 30 and height -20.
			TheBounds = new STBounds(MinX, MaxY, MaxX - MinX, MinY - MaxY);
		}
		SetBounds(TheBounds);
	}

	/**
	 * Paints each point as a small dot, as the pyramid's tiles paint theirs.
	 */
	public void Paint(STView TheView, STPainter ThePainter) throws Exception {
		for (int i = 0; i < Xs.length; i++) {
			ThePainter.DrawPoint(Xs[i], Ys[i]);
		}
	}
}

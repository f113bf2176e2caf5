package com.ZalviVik.Vector;

import com.ZalviVik.Base.STBounds;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The list of edges (lines of coordinates) that the regions of one STRegions share. A closed
 * edge is a ring: its last coordinate joins back to its first, which is not repeated.
 */
public class STEdges implements Cloneable {

	/**
	 * Coordinates and Closed are parallel lists: entry i of each describes edge i, so they must
	 * always grow together.
	 */
	private ArrayList<double[][]> Coordinates = new ArrayList<double[][]>();
	private ArrayList<Boolean> Closed = new ArrayList<Boolean>();

	/**
	 * A deep copy.
	 */
	@Override
	public Object clone() {
		STEdges Result = new STEdges();
		for (int i = 0; i < Coordinates.size(); i++) {
			double[][] TheCoordinates = Coordinates.get(i);
			// A null edge stays null; otherwise both coordinate arrays are cloned, so the copy and
			// this list share no arrays.
			Result.Coordinates.add(TheCoordinates == null ? null : new double[][] {TheCoordinates[0].clone(), TheCoordinates[1].clone()});
			Result.Closed.add(Closed.get(i));
		}
		return (Result);
	}

	/**
	 * Adds an edge of the first NumCoordinates coordinates (copied) and returns its index.
	 */
	public int AddEdge(double[] Xs, double[] Ys, int NumCoordinates, boolean IsClosed) {
		double[][] TheCoordinates = new double[2][];
		// Arrays.copyOf pads with 0 when NumCoordinates is more than the arrays hold, and throws
		// when it is negative.
		TheCoordinates[0] = Arrays.copyOf(Xs, NumCoordinates);
		TheCoordinates[1] = Arrays.copyOf(Ys, NumCoordinates);
		Coordinates.add(TheCoordinates);
		Closed.add(IsClosed);
		return (Coordinates.size() - 1);
	}

	public int GetMaxEdges() {
		return (Coordinates.size());
	}

	/**
	 * The edge's coordinates as {Xs, Ys} (the live arrays), or null when the edge has none.
	 */
	public double[][] GetCoordinatesInEdge(int Index) {
		return (Coordinates.get(Index));
	}

	public boolean GetEdgeClosed(int Index) {
		return (Closed.get(Index));
	}

	/**
	 * The rectangle that holds the edge's coordinates, or null when it has none.
	 */
	public STBounds GetEdgeBounds(int Index) {
		STBounds Result = null;
		double[][] TheCoordinates = Coordinates.get(Index);
		if ((TheCoordinates != null) && (TheCoordinates[0].length > 0)) {
			double XMin = Double.POSITIVE_INFINITY;
			double XMax = Double.NEGATIVE_INFINITY;
			double YMin = Double.POSITIVE_INFINITY;
			double YMax = Double.NEGATIVE_INFINITY;
			for (int i = 0; i < TheCoordinates[0].length; i++) {
				XMin = Math.min(XMin, TheCoordinates[0][i]);
				XMax = Math.max(XMax, TheCoordinates[0][i]);
				YMin = Math.min(YMin, TheCoordinates[1][i]);
				YMax = Math.max(YMax, TheCoordinates[1][i]);
			}
			// Built from (XMin, YMax), the width and YMin - YMax, which is zero or negative: Y
			// from 2 to 5 gives a height of -3.
			Result = new STBounds(XMin, YMax, XMax - XMin, YMin - YMax);
		}
		return (Result);
	}
}

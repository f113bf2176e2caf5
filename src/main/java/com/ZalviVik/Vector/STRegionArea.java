package com.ZalviVik.Vector;

import java.util.ArrayList;

/**
 * One area (sub-area) of a region: its polys, the first the outer ring and the others holes. Each
 * poly is a chain of edges of the shared edge list, each followed forwards (true) or backwards.
 */
public class STRegionArea implements Cloneable {

	/**
	 * Parallel lists: poly i is EdgeIndexes[i] with EdgesDirections[i], and the two arrays of one
	 * poly must have the same length.
	 */
	private ArrayList<int[]> EdgeIndexes = new ArrayList<int[]>();
	private ArrayList<boolean[]> EdgesDirections = new ArrayList<boolean[]>();

	/**
	 * A deep copy.
	 */
	@Override
	public Object clone() {
		STRegionArea Result = new STRegionArea();
		for (int i = 0; i < EdgeIndexes.size(); i++) {
			Result.AddPoly(EdgeIndexes.get(i).clone(), EdgesDirections.get(i).clone());
		}
		return (Result);
	}

	/**
	 * Adds a poly from edge indexes and their directions (parallel arrays) and returns its index.
	 */
	public int AddPoly(int[] TheEdgeIndexes, boolean[] TheDirections) {
		// The arrays are stored as given; clone is what copies them.
		EdgeIndexes.add(TheEdgeIndexes);
		EdgesDirections.add(TheDirections);
		return (EdgeIndexes.size() - 1);
	}

	public int GetNumPolys() {
		return (EdgeIndexes.size());
	}

	public int[] GetEdgeIndexes(int Poly) {
		return (EdgeIndexes.get(Poly));
	}

	public boolean[] GetEdgesDirections(int Poly) {
		return (EdgesDirections.get(Poly));
	}
}

package com.ZalviVik.Vector;

import java.util.ArrayList;

/**
 * One feature of an STRegions: its areas, whose polys are edges of the regions' shared edge list.
 */
public class STRegion {

	/**
	 * ELEMENTS are closed polygons, LINESTRINGS open lines.
	 */
	public enum TYPE {NONE, ELEMENTS, LINESTRINGS}

	/**
	 * The owning regions, whose shared edge list receives every edge this region adds.
	 */
	private STRegions TheRegions;
	private TYPE Type = TYPE.NONE;
	private ArrayList<STRegionArea> Areas = new ArrayList<STRegionArea>();

	/**
	 * An empty region whose edges go into TheRegions' edge list.
	 */
	public STRegion(STRegions NewRegions) {
		TheRegions = NewRegions;
	}

	/**
	 * A deep copy of this region whose edges are in NewRegions' edge list (a copy of this one's).
	 */
	STRegion CloneInto(STRegions NewRegions) {
		// Only the areas are copied; their edge indexes stay valid because NewRegions' edge list
		// is a copy of this one's, in the same order.
		STRegion Result = new STRegion(NewRegions);
		Result.Type = Type;
		for (STRegionArea TheArea : Areas) {
			Result.Areas.add((STRegionArea) TheArea.clone());
		}
		return (Result);
	}

	public TYPE GetType() {
		return (Type);
	}

	public void SetType(TYPE New) {
		Type = New;
	}

	/**
	 * The region's geometry becomes one edge of the first NumCoordinates coordinates of {Xs, Ys}:
	 * one area with one poly, closed when the region's type is ELEMENTS.
	 */
	public void SetRegion(double[][] TheCoordinates, int NumCoordinates) throws Exception {
		// The old areas are dropped, but their edges stay in the shared edge list.
		Areas.clear();
		AddPoly(TheCoordinates, NumCoordinates);
	}

	/**
	 * Adds the coordinates as a new edge (closed when the type is ELEMENTS) and one more poly of
	 * area 0 (a hole after the outer ring), creating area 0 when there is none.
	 */
	public void AddPoly(double[][] TheCoordinates, int NumCoordinates) throws Exception {
		// The check comes before anything is added, so a rejected call changes nothing.
		if (NumCoordinates < 2) {
			throw new Exception("Sorry, a region's line needs at least two coordinates");
		}
		// Whether the edge is closed is fixed by the type at this moment; changing the type later
		// does not change existing edges.
		int EdgeIndex = TheRegions.GetEdges().AddEdge(TheCoordinates[0], TheCoordinates[1], NumCoordinates, Type == TYPE.ELEMENTS);
		if (Areas.isEmpty()) {
			AddArea();
		}
		// Each poly added here is a single edge followed forwards.
		Areas.get(0).AddPoly(new int[] {EdgeIndex}, new boolean[] {true});
	}

	/**
	 * Appends an empty area and returns it.
	 */
	public STRegionArea AddArea() {
		STRegionArea Result = new STRegionArea();
		Areas.add(Result);
		return (Result);
	}

	public int GetMaxSubareas() {
		return (Areas.size());
	}

	public STRegionArea GetArea(int Index) {
		return (Areas.get(Index));
	}
}

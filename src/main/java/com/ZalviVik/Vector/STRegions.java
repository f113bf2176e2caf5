package com.ZalviVik.Vector;

import java.util.ArrayList;

/**
 * The regions (features) of a regions layer, built on one shared edge list.
 */
public class STRegions implements Cloneable {

	private STEdges TheEdges = new STEdges();
	private ArrayList<STRegion> Regions = new ArrayList<STRegion>();

	public STRegions() {
	}

	/**
	 * A deep copy: the edges and the regions are copied, the copies built on the new edge list.
	 */
	@Override
	public Object clone() {
		STRegions Result = new STRegions();
		// The edge list is copied and set on Result before the regions are cloned, since each
		// cloned region is built on Result.
		Result.TheEdges = (STEdges) TheEdges.clone();
		for (STRegion TheRegion : Regions) {
			Result.Regions.add(TheRegion.CloneInto(Result));
		}
		return (Result);
	}

	/**
	 * Inserts a new empty region before Index (-1 appends) and returns its index.
	 */
	public int InsertRegion(int Index) {
		if (Index == -1) {
			Index = Regions.size();
		}
		// Index must lie from 0 to the region count; later regions' indexes move up by one.
		Regions.add(Index, new STRegion(this));
		return (Index);
	}

	public int GetMaxRegions() {
		return (Regions.size());
	}

	public STRegion GetRegion(int Index) {
		return (Regions.get(Index));
	}

	public STEdges GetEdges() {
		return (TheEdges);
	}

	/**
	 * The type its regions share (regions of type NONE are passed over); NONE when there is none
	 * or the types differ.
	 */
	public STRegion.TYPE GetType() {
		STRegion.TYPE Result = STRegion.TYPE.NONE;
		boolean Mixed = false;
		for (STRegion TheRegion : Regions) {
			STRegion.TYPE TheType = TheRegion.GetType();
			if (TheType != STRegion.TYPE.NONE) {
				if (Result == STRegion.TYPE.NONE) {
					Result = TheType;
				} else if (Result != TheType) {
					Mixed = true;
				}
			}
		}
		if (Mixed) {
			Result = STRegion.TYPE.NONE;
		}
		return (Result);
	}
}

package com.ZalviVik.Scene;

import com.ZalviVik.Base.STContentBounded;
import com.ZalviVik.Table.STTable;

/**
 * A layer of the project: bounded content with an attribute table (one row per feature).
 */
public class STLayer extends STContentBounded {

	private STTable TheTable = null;

	public STLayer() {
	}

	@Override
	public Object clone() {
		STLayer TheClone = (STLayer) super.clone();
		if (TheTable != null) {
			// The clone gets its own table rather than sharing this layer's.
			TheClone.TheTable = (STTable) TheTable.clone();
		}
		return(TheClone);
	}

	public STTable GetTable() {
		return(TheTable);
	}

	public void SetTable(STTable New) {
		TheTable = New;
	}
}

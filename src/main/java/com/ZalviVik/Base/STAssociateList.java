package com.ZalviVik.Base;

import java.util.ArrayList;
import java.util.List;

/**
 * The views that show a content; they repaint when its bounds change.
 */
public class STAssociateList {

	private List<Runnable> TheRepaints = new ArrayList<Runnable>();

	public void Add(Runnable NewRepaint) {
		TheRepaints.add(NewRepaint);
	}

	public void SetBoundsDirty() {
		// Runs every repaint in the order added. One added twice runs twice.
		for (Runnable TheRepaint : TheRepaints) {
			TheRepaint.run();
		}
	}
}

/*
 * Tests a raster layer's bounds, its selection by a bounds box and the read and write locks around
 * a bounds update. It also tests how STContent finds children of one class in tree order, with and
 * without descending, and how a child finds the top of its tree.
 */
package com.ZalviVik.Base;

import static org.junit.jupiter.api.Assertions.*;

import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.STLayerRaster;

import org.junit.jupiter.api.Test;

public class STContentBoundedTest {

	// A layer's bounds, selection in bounds, and the locks the bounds update takes
	@Test
	public void BoundsSelectionAndLocks() throws Exception {
		STRaster TheRaster = new STRaster();
		TheRaster.SetWidthInPixels(10);
		TheRaster.SetHeightInPixels(5);
		TheRaster.SetBounds(new STBounds(100, 50, 10, -5));
		STLayerRaster TheLayer = new STLayerRaster();
		TheLayer.SetRaster(TheRaster);

		assertEquals(new STBounds(100, 50, 10, -5), TheLayer.GetBounds());
		// Taking the bounds as a corner plus a signed size, as the 10 by 5 pixel raster suggests,
		// the layer spans X 100 to 110. A box starting at 111 misses it and leaves the layer
		// unselected.
		assertFalse(TheLayer.SelectInBounds(null, new STBounds(111, 50, 5, -5)));
		assertFalse(TheLayer.GetSelected());
		assertTrue(TheLayer.SelectInBounds(null, new STBounds(108, 47, 5, -5)));
		assertTrue(TheLayer.GetSelected());

		// The bounds update holds one read lock until UnlockFromUpdateBounds gives it back.
		assertTrue(TheLayer.LockForUpdateBounds());
		assertEquals(1, TheLayer.GetNumReadLocks());
		TheLayer.UnlockFromUpdateBounds();
		assertEquals(0, TheLayer.GetNumReadLocks());

		// A write lock makes the bounds update wait for the unlock
		assertTrue(TheLayer.Lock(0.0F, true));
		// While the write lock is held, LockForUpdateBounds returns false.
		assertFalse(TheLayer.LockForUpdateBounds());
		TheLayer.Unlock(false);
		assertTrue(TheLayer.LockForUpdateBounds());
		TheLayer.UnlockFromUpdateBounds();
	}

	@Test
	public void ChildrenAreFoundInOrderByClass() throws Exception {
		STContent TheRoot = new STContent();
		STContent TheFirst = new STContentBounded();
		STContent TheOther = new STContent();
		STContent TheInner = new STContentBounded();
		STContent TheLast = new STContentBounded();
		TheRoot.AddContent(TheFirst, false);
		TheRoot.AddContent(TheOther, false);
		TheOther.AddContent(TheInner, false);
		TheRoot.AddContent(TheLast, false);

		// TheOther is a plain STContent, so it is skipped. Without descending, the bounded child
		// after TheFirst is TheLast.
		assertSame(TheFirst, TheRoot.GetFirstContent(STContentBounded.class, false));
		assertSame(TheLast, TheRoot.GetNextContent(TheFirst, STContentBounded.class, false));
		// With descending, TheOther's child TheInner comes before TheLast, so the search is depth
		// first in insertion order.
		assertSame(TheInner, TheRoot.GetNextContent(TheFirst, STContentBounded.class, true));
		assertNull(TheRoot.GetNextContent(TheLast, STContentBounded.class, true));
		// GetProject returns the top of the tree, here TheRoot, although it is not an STProject.
		assertSame(TheRoot, TheInner.GetProject());
	}
}

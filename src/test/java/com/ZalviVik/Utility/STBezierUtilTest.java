package com.ZalviVik.Utility;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class STBezierUtilTest {

	// The curve starts on its first point, leaves out its last (the caller adds it) and returns
	// the next free index.
	@Test
	void WritesFromStartWithoutTheEndPoint() {
		double[] Xs = new double[10];
		double[] Ys = new double[10];
		// Four points are written from index 3, at t = 0, 0.25, 0.5 and 0.75, so 7 is next free.
		// At t = 0.5, x = 0.25*0 + 0.5*1 + 0.25*2 = 1 and y = 0.5*2 = 1.
		assertEquals(7, STBezierUtil.GetThreePointBezier(4, 0, 0, 1, 2, 2, 0, Xs, Ys, 3));
		assertEquals(0.0, Xs[3]);
		assertEquals(1.0, Xs[5], 1e-12);
		assertEquals(1.0, Ys[5], 1e-12);
		// Two points, at t = 0 and 0.5: x = (0 + 3 + 6 + 3) / 8 = 1.5 and y = (0 + 3 + 3 + 0) / 8
		// = 0.75.
		assertEquals(2, STBezierUtil.GetFourPointBezier(2, 0, 0, 1, 1, 2, 1, 3, 0, Xs, Ys, 0));
		assertEquals(1.5, Xs[1], 1e-12);
		assertEquals(0.75, Ys[1], 1e-12);
	}
}

package com.ZalviVik.Utility;

/**
 * Static helpers that approximate Bezier curves with points. Each call writes NumSegments points,
 * from the first control point (t = 0) up to but not including the last one, starting at index
 * Start, and returns the next free index; the caller adds the end point.
 */
public class STBezierUtil {

	/**
	 * A quadratic curve from (X0,Y0) to (X2,Y2) pulled towards (X1,Y1).
	 */
	public static int GetThreePointBezier(int NumSegments, double X0, double Y0, double X1, double Y1,
			double X2, double Y2, double[] Xs, double[] Ys, int Start) {
		int Index = Start;
		for (int i = 0; i < NumSegments; i++) {
			// T takes the values i / NumSegments and never reaches 1. With 4 segments T is 0,
			// 0.25, 0.5 and 0.75, and the caller adds the end point. The arrays need NumSegments
			// free places from Start. A NumSegments of 0 writes nothing and returns Start.
			double T = (double) i / NumSegments;
			double U = 1.0 - T;
			// At T = 0 this gives (X0,Y0) exactly.
			Xs[Index] = (U * U * X0) + (2 * U * T * X1) + (T * T * X2);
			Ys[Index] = (U * U * Y0) + (2 * U * T * Y1) + (T * T * Y2);
			Index++;
		}
		return (Index);
	}

	/**
	 * A cubic curve from (X0,Y0) to (X3,Y3) with the control points (X1,Y1) and (X2,Y2).
	 */
	public static int GetFourPointBezier(int NumSegments, double X0, double Y0, double X1, double Y1,
			double X2, double Y2, double X3, double Y3, double[] Xs, double[] Ys, int Start) {
		int Index = Start;
		for (int i = 0; i < NumSegments; i++) {
			double T = (double) i / NumSegments;
			double U = 1.0 - T;
			Xs[Index] = (U * U * U * X0) + (3 * U * U * T * X1) + (3 * U * T * T * X2) + (T * T * T * X3);
			Ys[Index] = (U * U * U * Y0) + (3 * U * U * T * Y1) + (3 * U * T * T * Y2) + (T * T * T * Y3);
			Index++;
		}
		return (Index);
	}
}

package com.ZalviVik.Scene;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Painter.STPainter;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Vector.STEdges;
import com.ZalviVik.Vector.STRegion;
import com.ZalviVik.Vector.STRegionArea;
import com.ZalviVik.Vector.STRegions;

import java.awt.geom.Path2D;

/**
 * A layer of regions (polygons or lines), each with one row of the layer's table.
 */
public class STLayerRegions extends STLayer {

	private STRegions TheRegions = new STRegions();

	public STLayerRegions() {
	}

	@Override
	public Object clone() {
		STLayerRegions TheClone = (STLayerRegions) super.clone();
		// The clone gets its own regions rather than sharing these.
		TheClone.TheRegions = (STRegions) TheRegions.clone();
		return(TheClone);
	}

	public STRegions GetRegions() {
		return(TheRegions);
	}

	public STRegion GetRegion(int Index) {
		return(TheRegions.GetRegion(Index));
	}

	/**
	 * Inserts an empty region and a table row (a table is made when the layer has none).
	 * @param Index	Where to insert them, -1 to append.
	 * @return The index of the new region and row.
	 */
	public int InsertRow(int Index) throws Exception {
		// A table is made first so the region about to be added always has a row to match.
		if (GetTable() == null) {
			SetTable(new STTable());
		}
		int Result = TheRegions.InsertRegion(Index);
		// The same Index keeps region i with row i.
		GetTable().InsertRow(Index);
		SetBoundsDirty();
		return(Result);
	}

	/**
	 * The regions' geometry changes without telling the layer, so the bounds are found anew.
	 */
	@Override
	public STBounds GetBounds() throws Exception {
		UpdateBounds();
		return(GetBoundsWithoutUpdate());
	}

	@Override
	protected void UpdateBounds() throws Exception {
		STBounds TheBounds = null;
		STEdges TheEdges = TheRegions.GetEdges();
		// Starting at the extremes lets the first coordinate set each bound. -MAX_VALUE is used,
		// not MIN_VALUE, which is the smallest positive double.
		double MinX = Double.MAX_VALUE, MaxX = -Double.MAX_VALUE, MinY = Double.MAX_VALUE, MaxY = -Double.MAX_VALUE;
		boolean HaveCoordinates = false;
		// Null edges, or edges with no coordinates, leave HaveCoordinates false and give null
		// bounds.
		for (int EdgeIndex = 0; TheEdges != null && EdgeIndex < TheEdges.GetMaxEdges(); EdgeIndex++) {
			double[][] TheCoordinates = TheEdges.GetCoordinatesInEdge(EdgeIndex);
			if (TheCoordinates != null) {
				// Row 0 holds the Xs and row 1 the Ys.
				for (int i = 0; i < TheCoordinates[0].length; i++) {
					MinX = Math.min(MinX, TheCoordinates[0][i]);
					MaxX = Math.max(MaxX, TheCoordinates[0][i]);
					MinY = Math.min(MinY, TheCoordinates[1][i]);
					MaxY = Math.max(MaxY, TheCoordinates[1][i]);
					HaveCoordinates = true;
				}
			}
		}
		if (HaveCoordinates) {
			// As with points, the bounds are the top-left corner with a negative height, e.g. Y
			// from 10 to 30 gives top 30 and height -20.
			TheBounds = new STBounds(MinX, MaxY, MaxX - MinX, MinY - MaxY);
		}
		SetBounds(TheBounds);
	}

	/**
	 * Paints each region's areas as the pyramid's tiles paint their features: a closed region
	 * (ELEMENTS) filled and outlined, its holes left open by the even-odd rule; an open line as a
	 * line. Each poly follows its edges in their directions.
	 */
	public void Paint(STView TheView, STPainter ThePainter) throws Exception {
		STEdges TheEdges = TheRegions.GetEdges();
		for (int RegionIndex = 0; RegionIndex < TheRegions.GetMaxRegions(); RegionIndex++) {
			STRegion TheRegion = TheRegions.GetRegion(RegionIndex);
			// Only ELEMENTS regions are closed and filled. Every other type is drawn as lines.
			boolean Closed = (TheRegion.GetType() == STRegion.TYPE.ELEMENTS);
			for (int AreaIndex = 0; AreaIndex < TheRegion.GetMaxSubareas(); AreaIndex++) {
				STRegionArea TheArea = TheRegion.GetArea(AreaIndex);
				// One path holds all of an area's polys. Under the even-odd rule, a poly inside
				// another is left open as a hole.
				Path2D.Double ThePath = new Path2D.Double(Path2D.WIND_EVEN_ODD);
				for (int PolyIndex = 0; PolyIndex < TheArea.GetNumPolys(); PolyIndex++) {
					int[] TheEdgeIndexes = TheArea.GetEdgeIndexes(PolyIndex);
					boolean[] TheDirections = TheArea.GetEdgesDirections(PolyIndex);
					// Started is reset for each poly, so each begins with moveTo and polys are not
					// joined to one another.
					boolean Started = false;
					for (int i = 0; i < TheEdgeIndexes.length; i++) {
						double[][] TheCoordinates = TheEdges.GetCoordinatesInEdge(TheEdgeIndexes[i]);
						// An edge without coordinates is skipped, and the poly carries on with its
						// next edge.
						if (TheCoordinates == null) continue;
						int NumCoordinates = TheCoordinates[0].length;
						for (int j = 0; j < NumCoordinates; j++) {
							// A false direction walks the edge backwards, so 4 coordinates are
							// read 3, 2, 1, 0.
							int Index = TheDirections[i] ? j : NumCoordinates - 1 - j;
							// Coordinates become pixels before they enter the path, so the path is
							// in screen space.
							int X = ThePainter.GetPixelX(TheCoordinates[0][Index]);
							int Y = ThePainter.GetPixelY(TheCoordinates[1][Index]);
							if (Started) {
								ThePath.lineTo(X, Y);
							}
							else {
								ThePath.moveTo(X, Y);
								Started = true;
							}
						}
					}
					// A poly that drew nothing is not closed.
					if (Closed && Started) {
						ThePath.closePath();
					}
				}
				// This draws once per area, even when the path is empty.
				ThePainter.DrawFeature(ThePath, Closed);
			}
		}
	}
}

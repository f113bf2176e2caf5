package com.ZalviVik.Water;

import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;

/**
 * Finds the pour points of a direction raster: the sinks (code 0) where water leaves the area,
 * that is on the raster's edge or beside a masked pixel. Each becomes a point at the pixel's
 * centre, numbered 1..N in its "Value" column.
 */
public class STPourPoint extends STTransformRaster
{
	@Override
	public int GetNumInputs()
	{
		return 1;
	}

	@Override
	public int GetNumOutputs()
	{
		return 1;
	}

	@Override
	public Class[] GetOutputClasses(int Index) throws Exception
	{
		return new Class[] {STLayerPoint.class};
	}

	@Override
	public String GetDefaultOutputName(int Index) throws Exception
	{
		return "Pour Points";
	}

	/**
	 * True when the pixel is on the raster's edge or has a masked neighbour.
	 */
	private boolean OnBoundary(byte[][] TheMask, int x, int y, int WidthPixels, int HeightPixels)
	{
		// Edge pixels return here, so the neighbour loop below never indexes outside the mask.
		if (x == 0 || y == 0 || x == WidthPixels - 1 || y == HeightPixels - 1) return true;

		if (TheMask != null)
		{
			for (int DirectionIndex = 0; DirectionIndex < 8; DirectionIndex++)
			{
				int NewX = x + STFlowDirection.DirectionXs[DirectionIndex];
				int NewY = y + STFlowDirection.DirectionYs[DirectionIndex];

				// Any masked neighbour, diagonals included, puts the pixel on the boundary.
				if (TheMask[NewY][NewX] == 0) return true;
			}
		}
		return false;
	}

	@Override
	public void Process() throws Exception
	{
		STLayerRaster DirectionLayer = (STLayerRaster)GetInput(0);
		STLayerPoint PourPointLayer = (STLayerPoint)GetOutput(0);

		STRaster TheDirections = GetMatchingInputRaster(DirectionLayer.GetRaster(), STRaster.DATA_TYPE.UINT8, true);

		int WidthPixels = TheDirections.GetWidthInPixels();
		int HeightPixels = TheDirections.GetHeightInPixels();
		byte[][] TheMask = TheDirections.GetMaskMatrix();
		byte[][] Directions = TheDirections.GetMatrixOfBytes();

		STTable TheTable = PourPointLayer.GetTable();
		if (TheTable == null)
		{
			TheTable = new STTable();
			PourPointLayer.SetTable(TheTable);
		}
		// An existing "Value" column is reused rather than added a second time.
		int ValueColumnIndex = TheTable.GetColumnIndexByName("Value");
		if (ValueColumnIndex == -1)
		{
			ValueColumnIndex = TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.INTEGER, "Value");
		}

		StartProgress("Finding pour points", "");
		try
		{
			int NumPourPoints = 0;

			for (int y = 0; y < HeightPixels; y++)
			{
				UpdateProgress("", 0, HeightPixels, y);

				for (int x = 0; x < WidthPixels; x++)
				{
					if (TheMask != null && TheMask[y][x] == 0) continue;

					// Only code 0 counts, so pixels already marked 9 are passed over, as are sinks
					// away from the boundary.
					if (Directions[y][x] == 0 && OnBoundary(TheMask, x, y, WidthPixels, HeightPixels))
					{
						// Numbers follow the scan order, row by row from the top, so the first
						// pour point found is 1.
						NumPourPoints++;

						// The index AddPoint returns is the table row that gets the point's value.
						int Index = PourPointLayer.AddPoint(TheDirections.GetRefXFromPixelX(x),
								TheDirections.GetRefYFromPixelY(y), 0);

						TheTable.SetCell(Index, ValueColumnIndex, NumPourPoints);
					}
				}
			}
		}
		finally
		{
			EndProgress();
		}
	}
}

package com.ZalviVik.Water;

import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Utility.STArrayUtil;

/**
 * D8 flow directions from a DEM: each pixel points at the neighbour with the steepest descent.
 * Codes: 1 NE, 2 E, 3 SE, 4 S, 5 SW, 6 W, 7 NW, 8 N (y grows downwards); 0 when no neighbour is
 * lower; 9 marks a pour point (written by STWatershedRaster).
 */
public class STFlowDirection extends STTransformRaster
{
	/**
	 * Pixel offsets of the eight directions; index i is direction code i + 1.
	 */
	public static int[] DirectionXs = {1, 1, 1, 0, -1, -1, -1, 0};
	/**
	 * These offsets, OppositeDirections and the codes listed above must stay in step.
	 */
	public static int[] DirectionYs = {-1, 0, 1, 1, 1, 0, -1, -1};
	/**
	 * The code that points back: index i holds the opposite of code i + 1.
	 */
	public static byte[] OppositeDirections = {5, 6, 7, 8, 1, 2, 3, 4};

	/**
	 * Returns a UINT8 raster of direction codes for the DEM, with the DEM's mask. Masked pixels
	 * and pixels with no lower unmasked neighbour get 0. When two neighbours fall equally steeply,
	 * the one with the lower code wins.
	 */
	public static STRaster GetDirections(STRaster TheDEM) throws Exception
	{
		int WidthPixels = TheDEM.GetWidthInPixels();
		int HeightPixels = TheDEM.GetHeightInPixels();
		byte[][] TheMask = TheDEM.GetMaskMatrix();

		double[][] Elevations = new double[HeightPixels][WidthPixels];
		for (int y = 0; y < HeightPixels; y++)
		{
			for (int x = 0; x < WidthPixels; x++)
			{
				Elevations[y][x] = TheDEM.GetSample(x, y, 0, 0.0);
			}
		}

		STRaster TheDirections = new STRaster();
		TheDirections.CopyPropertiesButNotData(TheDEM);
		TheDirections.SetDataType(STRaster.DATA_TYPE.UINT8);
		TheDirections.Allocate();
		byte[][] Directions = TheDirections.GetMatrixOfBytes();

		double Diagonal = Math.sqrt(2.0);

		for (int y = 0; y < HeightPixels; y++)
		{
			for (int x = 0; x < WidthPixels; x++)
			{
				if (TheMask != null && TheMask[y][x] == 0) continue;

				double Elevation = Elevations[y][x];
				// MaxDrop starts at 0, so only a strictly lower neighbour is chosen; pits and
				// flats keep code 0.
				double MaxDrop = 0;
				int Direction = 0;

				for (int DirectionIndex = 0; DirectionIndex < 8; DirectionIndex++)
				{
					int NewX = x + DirectionXs[DirectionIndex];
					int NewY = y + DirectionYs[DirectionIndex];

					if (NewX < 0 || NewX >= WidthPixels || NewY < 0 || NewY >= HeightPixels) continue;
					if (TheMask != null && TheMask[NewY][NewX] == 0) continue;

					double Distance = 1.0;
					// Diagonal neighbours are sqrt(2) pixel steps away, so their drop is divided
					// by about 1.414.
					if (DirectionXs[DirectionIndex] != 0 && DirectionYs[DirectionIndex] != 0) Distance = Diagonal;

					// Example: at 10, with an east neighbour at 9 and a north-east one at 8.5, the
					// drops are 1 and 1.5 / 1.414 ≈ 1.06, so NE (1) wins.
					double Drop = (Elevation - Elevations[NewY][NewX]) / Distance;

					// Strictly greater, so on a tie the earlier, lower code is kept.
					if (Drop > MaxDrop)
					{
						MaxDrop = Drop;
						Direction = DirectionIndex + 1;
					}
				}
				Directions[y][x] = (byte)Direction;
			}
		}

		if (TheMask != null) TheDirections.SetMaskMatrix(STArrayUtil.Clone(TheMask));

		return TheDirections;
	}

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
	public String GetDefaultOutputName(int Index) throws Exception
	{
		return "Directions";
	}

	@Override
	public void Process() throws Exception
	{
		STLayerRaster TheDEMLayer = (STLayerRaster)GetInput(0);
		STLayerRaster TheOutputLayer = (STLayerRaster)GetOutput(0);

		TheOutputLayer.SetRaster(GetDirections(TheDEMLayer.GetRaster()));
	}
}

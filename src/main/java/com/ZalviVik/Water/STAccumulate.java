/*
 * Turns one direction layer, read as UINT8, into an accumulation layer in two passes. The first
 * pass gives every unmasked pixel a count of 1, links it to the unmasked pixel its code points at,
 * and counts each pixel's inflows. The second pass walks pixels upstream first, adding each
 * finished total to its downstream pixel. Both passes share the Downstream and NumInflows arrays,
 * so the second needs the first to be complete.
 */
package com.ZalviVik.Water;

import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Utility.STArrayUtil;

/**
 * Flow accumulation from a direction raster: each pixel counts itself plus every pixel upstream
 * of it. The output is INT32 with the directions' mask; masked pixels hold 0.
 */
public class STAccumulate extends STTransformRaster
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
	public String GetDefaultOutputName(int Index) throws Exception
	{
		return "Accumulation";
	}

	@Override
	public void Process() throws Exception
	{
		STLayerRaster DirectionLayer = (STLayerRaster)GetInput(0);
		STLayerRaster AccumulationLayer = (STLayerRaster)GetOutput(0);

		STRaster TheDirections = GetMatchingInputRaster(DirectionLayer.GetRaster(), STRaster.DATA_TYPE.UINT8, true);

		int WidthPixels = TheDirections.GetWidthInPixels();
		int HeightPixels = TheDirections.GetHeightInPixels();
		byte[][] TheMask = TheDirections.GetMaskMatrix();
		byte[][] Directions = TheDirections.GetMatrixOfBytes();

		STRaster TheAccumulation = new STRaster();
		TheAccumulation.CopyPropertiesButNotData(TheDirections);
		TheAccumulation.SetDataType(STRaster.DATA_TYPE.INT32);
		TheAccumulation.Allocate();
		int[][] Accumulation = TheAccumulation.GetMatrixOfInts();

		// the downstream pixel of each pixel, as y * width + x, or -1 when it drains nowhere
		int NumPixels = WidthPixels * HeightPixels;
		int[] Downstream = new int[NumPixels];
		int[] NumInflows = new int[NumPixels];

		for (int y = 0; y < HeightPixels; y++)
		{
			for (int x = 0; x < WidthPixels; x++)
			{
				int Index = y * WidthPixels + x;
				Downstream[Index] = -1;

				// Masked pixels keep Downstream -1 and a total of 0, and the later mask check on
				// the target stops any pixel from draining into them.
				if (TheMask != null && TheMask[y][x] == 0) continue;

				Accumulation[y][x] = 1;

				int Direction = Directions[y][x];
				// Code 0, pour-point code 9 and any other value outside 1..8 leave the pixel
				// draining nowhere, though it still counts itself.
				if (Direction < 1 || Direction > 8) continue;

				// Code d uses offset index d - 1, so code 2 (east) at (4, 7) points at (5, 7).
				int NewX = x + STFlowDirection.DirectionXs[Direction - 1];
				int NewY = y + STFlowDirection.DirectionYs[Direction - 1];

				if (NewX < 0 || NewX >= WidthPixels || NewY < 0 || NewY >= HeightPixels) continue;
				if (TheMask != null && TheMask[NewY][NewX] == 0) continue;

				Downstream[Index] = NewY * WidthPixels + NewX;
				NumInflows[Downstream[Index]]++;
			}
		}

		StartProgress("Accumulating flow", "");
		try
		{
			// pixels are passed on downstream once all their inflows have been added, starting
			// from those with none
			int[] Ready = new int[NumPixels];
			int NumReady = 0;
			for (int Index = 0; Index < NumPixels; Index++)
			{
				if (NumInflows[Index] == 0) Ready[NumReady++] = Index;
			}

			int NumDone = 0;
			// Ready is a FIFO queue with NumDone as its head; pixels on a loop of directions never
			// reach zero inflows, so they are never queued.
			while (NumDone < NumReady)
			{
				if (NumDone % WidthPixels == 0) UpdateProgress("", 0, NumPixels, NumDone);

				int Index = Ready[NumDone++];
				int DownIndex = Downstream[Index];
				if (DownIndex == -1) continue;

				int x = Index % WidthPixels;
				int y = Index / WidthPixels;
				int DownX = DownIndex % WidthPixels;
				int DownY = DownIndex / WidthPixels;

				// E.g. two single pixels draining into C give C 1 + 1 + 1 = 3 once both are done.
				Accumulation[DownY][DownX] += Accumulation[y][x];

				NumInflows[DownIndex]--;
				if (NumInflows[DownIndex] == 0) Ready[NumReady++] = DownIndex;
			}
		}
		finally
		{
			EndProgress();
		}

		if (TheMask != null) TheAccumulation.SetMaskMatrix(STArrayUtil.Clone(TheMask));

		AccumulationLayer.SetRaster(TheAccumulation);
	}
}

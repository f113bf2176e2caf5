package com.ZalviVik.Water;

import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.RasterTransform.STDataType;
import com.ZalviVik.Scene.STLayerRaster;

/**
 * Joins every pixel left outside the watersheds (label 0 or below: pits, flats and the pixels
 * that drain into them) to a neighbouring watershed, and writes new directions that route it
 * there.
 *
 * Inputs: 0 the watershed raster (INT32 labels), 1 the directions whose codes (pour points as 9)
 * are copied to the output, 2 the directions followed to see where the outside pixels drain.
 * Output 0: the new UINT8 directions. The watershed layer (input 0) gets the raster with the joined
 * pixels labelled.
 *
 * The outside pixels form trees, each draining to a sink. The tree's pixel nearest its sink (in
 * flow steps) that touches a watershed is pointed at that watershed, and the flow path from it
 * down to the sink is reversed, so the whole tree drains there and only that path changes.
 * Trees that touch no watershed wait until a neighbouring tree has joined one.
 */
public class STAddToWatershed extends STTransformRaster
{
	private int WidthPixels = 0;
	private int HeightPixels = 0;
	private byte[][] TheMask = null;
	private int[][] Labels = null;
	/**
	 * Routing is a copy of input 2's directions that JoinTree rewrites; NewDirections is the
	 * output raster's matrix.
	 */
	private byte[][] Routing = null;
	private byte[][] NewDirections = null;
	// the pixels of the tree being joined (as y * width + x) and the pixel each drains into
	private int[] TreePixels = null;
	/**
	 * Downstream holds positions in TreePixels, not pixel indexes, with -1 for the sink.
	 */
	private int[] Downstream = null;

	@Override
	public int GetNumInputs()
	{
		return 3;
	}

	@Override
	public int GetNumOutputs()
	{
		return 1;
	}

	@Override
	public String GetDefaultOutputName(int Index) throws Exception
	{
		return "New Directions";
	}

	/**
	 * True when (x, y) is on the raster and not masked.
	 */
	private boolean IsInside(int x, int y)
	{
		if (x < 0 || x >= WidthPixels || y < 0 || y >= HeightPixels) return false;
		if (TheMask != null && TheMask[y][x] == 0) return false;
		return true;
	}

	/**
	 * True when the routing of (x, y) leads to no pixel of the area.
	 */
	private boolean IsSink(int x, int y)
	{
		// Codes 0 and 9 are outside 1..8, so sinks and pour points both count as sinks here.
		int Direction = Routing[y][x];
		if (Direction < 1 || Direction > 8) return true;

		return !IsInside(x + STFlowDirection.DirectionXs[Direction - 1], y + STFlowDirection.DirectionYs[Direction - 1]);
	}

	/**
	 * Gives each outside pixel the label of the pixel its routing points at, repeating until no
	 * label spreads. Returns the number of pixels labelled.
	 */
	private int FollowFlow()
	{
		int NumJoined = 0;
		boolean Changed = true;

		while (Changed)
		{
			Changed = false;
			for (int y = 0; y < HeightPixels; y++)
			{
				for (int x = 0; x < WidthPixels; x++)
				{
					// Pixels that are masked, already labelled or sinks are passed over.
					if (!IsInside(x, y) || Labels[y][x] > 0 || IsSink(x, y)) continue;

					int Direction = Routing[y][x];
					int NewX = x + STFlowDirection.DirectionXs[Direction - 1];
					int NewY = y + STFlowDirection.DirectionYs[Direction - 1];

					// A pixel takes a label only from its downstream neighbour, so a long path can
					// take several passes to label.
					if (Labels[NewY][NewX] > 0)
					{
						Labels[y][x] = Labels[NewY][NewX];
						// The pixel keeps its routing as its new direction.
						NewDirections[y][x] = (byte)Direction;
						NumJoined++;
						Changed = true;
					}
				}
			}
		}
		return NumJoined;
	}

	/**
	 * Joins the tree of outside pixels that drains to the sink (SinkX, SinkY) to a neighbouring
	 * watershed. Returns the number of pixels joined, 0 when the tree touches no watershed.
	 */
	private int JoinTree(int SinkX, int SinkY)
	{
		int NumTreePixels = 1;
		// The sink is entry 0 of the tree and has nothing downstream.
		TreePixels[0] = SinkY * WidthPixels + SinkX;
		Downstream[0] = -1;

		int Found = -1;
		int FoundDirection = 0;
		int FoundLabel = 0;

		// breadth first upstream, so the first pixel found beside a watershed is the nearest
		for (int Index = 0; Index < NumTreePixels; Index++)
		{
			int x = TreePixels[Index] % WidthPixels;
			int y = TreePixels[Index] / WidthPixels;

			for (int DirectionIndex = 0; DirectionIndex < 8; DirectionIndex++)
			{
				int NewX = x + STFlowDirection.DirectionXs[DirectionIndex];
				int NewY = y + STFlowDirection.DirectionYs[DirectionIndex];

				if (!IsInside(NewX, NewY)) continue;

				// Only the first watershed neighbour is recorded, but the search goes on, so the
				// whole tree is still gathered.
				if (Labels[NewY][NewX] > 0)
				{
					if (Found == -1)
					{
						Found = Index;
						FoundDirection = DirectionIndex + 1;
						FoundLabel = Labels[NewY][NewX];
					}
				}
				else if (Routing[NewY][NewX] == STFlowDirection.OppositeDirections[DirectionIndex])
				{
					// this neighbour drains into the pixel
					TreePixels[NumTreePixels] = NewY * WidthPixels + NewX;
					Downstream[NumTreePixels] = Index;
					NumTreePixels++;
				}
			}
		}

		// The tree is left unchanged, to be tried again in a later round once a neighbouring tree
		// has joined.
		if (Found == -1) return 0;

		// reverse the path from the found pixel down to the sink
		int Index = Found;
		int NewDirection = FoundDirection;
		while (Index != -1)
		{
			int x = TreePixels[Index] % WidthPixels;
			int y = TreePixels[Index] / WidthPixels;
			// Every pixel on the path except the sink drains into the next one, so its old code is
			// 1..8; the sink's old code is never used.
			int OldDirection = Routing[y][x];

			// Example, with F draining to A and A to the sink S: F now points at the watershed, A
			// at F and S at A.
			Routing[y][x] = (byte)NewDirection;

			Index = Downstream[Index];
			// the next pixel down points back up at this one
			if (Index != -1) NewDirection = STFlowDirection.OppositeDirections[OldDirection - 1];
		}

		for (Index = 0; Index < NumTreePixels; Index++)
		{
			int x = TreePixels[Index] % WidthPixels;
			int y = TreePixels[Index] / WidthPixels;

			Labels[y][x] = FoundLabel;
			// Pixels off the path keep their routing, which still leads down the tree to the
			// reversed path.
			NewDirections[y][x] = Routing[y][x];
		}
		return NumTreePixels;
	}

	private byte[][] CopyMatrix(byte[][] TheMatrix)
	{
		byte[][] Result = new byte[TheMatrix.length][];
		// Each row is cloned, so the copy shares no row with TheMatrix.
		for (int y = 0; y < TheMatrix.length; y++) Result[y] = TheMatrix[y].clone();
		return Result;
	}

	@Override
	public void Process() throws Exception
	{
		STLayerRaster WatershedLayer = (STLayerRaster)GetInput(0);
		STLayerRaster DirectionLayer = (STLayerRaster)GetInput(1);
		STLayerRaster FlowDirectionLayer = (STLayerRaster)GetInput(2);
		STLayerRaster NewDirectionLayer = (STLayerRaster)GetOutput(0);

		STRaster TheDirections = GetMatchingInputRaster(DirectionLayer.GetRaster(), STRaster.DATA_TYPE.UINT8, true);
		STRaster TheFlowDirections = GetMatchingInputRaster(FlowDirectionLayer.GetRaster(), STRaster.DATA_TYPE.UINT8, true);
		STRaster TheWatersheds = WatershedLayer.GetRaster();
		if (TheWatersheds.GetDataType() != STRaster.DATA_TYPE.INT32)
		{
			TheWatersheds = STDataType.ConvertToInt(TheWatersheds);
		}

		WidthPixels = TheDirections.GetWidthInPixels();
		HeightPixels = TheDirections.GetHeightInPixels();
		// All three rasters are read with the same x and y, so their sizes must agree.
		if (TheWatersheds.GetWidthInPixels() != WidthPixels || TheWatersheds.GetHeightInPixels() != HeightPixels ||
			TheFlowDirections.GetWidthInPixels() != WidthPixels || TheFlowDirections.GetHeightInPixels() != HeightPixels)
		{
			throw new Exception("Sorry, the watershed and direction rasters must be the same size");
		}
		// The directions' mask is the area; the watershed raster's own mask may only hold its pour
		// points.
		TheMask = TheDirections.GetMaskMatrix();

		// The output starts as input 1's codes, so watershed pixels and pour points keep theirs;
		// only joined pixels are overwritten.
		STRaster NewDirectionRaster = (STRaster)TheDirections.clone();
		NewDirections = NewDirectionRaster.GetMatrixOfBytes();
		// Routing is a copy, so rewriting it leaves input 2's raster as it was.
		Routing = CopyMatrix(TheFlowDirections.GetMatrixOfBytes());
		// Labels are written into a clone, which replaces input 0's raster only when the run
		// completes.
		STRaster NewWatershedRaster = (STRaster)TheWatersheds.clone();
		Labels = NewWatershedRaster.GetMatrixOfInts();
		// Sized for the whole raster, the most pixels one tree can hold.
		TreePixels = new int[WidthPixels * HeightPixels];
		Downstream = new int[WidthPixels * HeightPixels];

		StartProgress("Adding pixels to the watersheds", "");
		try
		{
			int NumOutside = 0;
			for (int y = 0; y < HeightPixels; y++)
			{
				for (int x = 0; x < WidthPixels; x++)
				{
					if (IsInside(x, y) && Labels[y][x] <= 0) NumOutside++;
				}
			}

			int NumJoined = FollowFlow();
			int NumMoved = 1;
			// NumMoved starts at 1 so that the loop is entered; a round that joins nothing ends
			// it, leaving the remaining pixels unlabelled.
			while (NumJoined < NumOutside && NumMoved > 0)
			{
				UpdateProgress("", 0, NumOutside, NumJoined);

				NumMoved = 0;
				for (int y = 0; y < HeightPixels; y++)
				{
					for (int x = 0; x < WidthPixels; x++)
					{
						// A tree joined here labels its sink, so later sinks in the same scan may
						// find a watershed beside them.
						if (IsInside(x, y) && Labels[y][x] <= 0 && IsSink(x, y)) NumMoved += JoinTree(x, y);
					}
				}
				NumJoined += NumMoved;
			}
		}
		finally
		{
			// The working arrays are dropped even when an exception ends the run.
			Labels = null;
			Routing = null;
			NewDirections = null;
			TreePixels = null;
			Downstream = null;
			EndProgress();
		}

		NewDirectionLayer.SetRaster(NewDirectionRaster);
		WatershedLayer.SetRaster(NewWatershedRaster);
	}
}

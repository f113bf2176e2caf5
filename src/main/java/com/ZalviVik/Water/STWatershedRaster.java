/*
 * Builds a watershed raster by labelling each cell that drains, through a UINT8 flow-direction
 * raster, into a cell carrying a positive pour-point label. Process first turns the pour points
 * into an INT32 raster. For a point layer it rasterizes the "Value" column; for a raster layer it
 * reads the raster. SetPourPointsToSinks then marks each pour point with code 9 in the matched
 * direction data. FindWatershedPixels spreads each label to neighbours whose direction code points
 * into an already labelled cell, until a pass adds nothing. The result is painted with a category
 * palette, and TotalPixels and ProcessedPixels carry the counts of the last run to the results
 * panel opened by ProcessEnd.
 */
package com.ZalviVik.Water;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Painter.STPainterRasterCategory;
import com.ZalviVik.Raster.STPalette;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.RasterTransform.STColorRamp;
import com.ZalviVik.RasterTransform.STDataType;
import com.ZalviVik.RasterTransform.STFiller;
import com.ZalviVik.Scene.STLayer;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STProcessPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Transform.STToRaster;
import com.ZalviVik.Utility.STArrayUtil;

/**
 * A transform with two inputs and one output in the WATER group. Inputs are read from the
 * framework by index: 0 is the pour points and 1 is the direction raster. The output layer given
 * as slot 0 is filled in place.
 */
@STScriptingClass
public class STWatershedRaster extends STTransformRaster
{
	/**
	 * Standard colour ramp, loaded by this name in Process to colour the watershed categories.
	 */
	private final String ColorRampFileName = "Red_Yellow_Blue2.stx";
	/**
	 * These counters are set again by each run of Process().
	 */
	private int TotalPixels = 0;
	/**
	 * Counts the pour points turned into sinks plus each pixel the flood fill labels. Masked and
	 * unreached cells are never counted, so it can stay below TotalPixels.
	 */
	private int ProcessedPixels = 0;

	/**
	 * Settings tab that binds input slots 0 and 1 and output slot 0 to controls, and copies the
	 * chosen layers back to the transform in GetSettingsFromUI.
	 */
	private class MySettingsPanel extends STControlPanel
	{
		private STInputControl PourPointControl = null;
		private STInputControl DirectionControl = null;
		private STOutputControl WatershedControl = null;

		@Override
		public void SetSettingsToUI() throws Exception
		{
			// These slot indices must match GetInput(0) and GetInput(1) in Process.
			PourPointControl = AddInputControl("Pour Points:", 0);
			DirectionControl = AddInputControl("Direction Raster:", 1);
			WatershedControl = AddOutputControl("Output:", 0);
			UpdateBounds();
		}

		@Override
		public void GetSettingsFromUI() throws Exception
		{
			SetInput(0, PourPointControl);
			SetInput(1, DirectionControl);
			SetOutput(0, WatershedControl);
		}
	}


	/**
	 * Read-only tab shown by ProcessEnd; the two values are captured when SetSettingsToUI builds
	 * the controls.
	 */
	private class ResultsPanel extends STProcessPanel
	{
		@Override
		public void SetSettingsToUI() throws Exception
		{
			AddValueControl("Processed Pixels:", ProcessedPixels);
			AddValueControl("Total Pixels:", TotalPixels);
			UpdateBounds();
		}
	}


	/**
	 * Marks each unmasked pixel with a positive pour-point label by writing direction code 9, and
	 * adds one to ProcessedPixels per mark. The pour-point matrix is indexed with the direction
	 * raster's width and height, so both rasters must share one grid. 9 is none of the codes 1 to
	 * 8 that FindWatershedPixels tests.
	 */
	private void SetPourPointsToSinks(STRaster ThePourPointRaster, STRaster TheDirectionRaster) throws Exception
	{
		TheDirectionRaster = GetMatchingInputRaster(TheDirectionRaster, STRaster.DATA_TYPE.UINT8, true);
		
		int WidthPixels = TheDirectionRaster.GetWidthInPixels();
		int HeightPixels = TheDirectionRaster.GetHeightInPixels();
		byte[][] TheMask = TheDirectionRaster.GetMaskMatrix();
		
		// Read as ints, matching the INT32 pour-point raster that Process passes in.
		int[][] PourPointData = ThePourPointRaster.GetMatrixOfInts();
		byte[][] DirectionData = TheDirectionRaster.GetMatrixOfBytes();
		
		for(int y = 0; y < HeightPixels; y++)
		{
			for(int x = 0; x < WidthPixels; x++)
			{
				if(TheMask != null)
				{
					// A mask byte of 0 skips the pixel even when a pour point lies on it.
					if(TheMask[y][x] == 0) continue;
				}
				
				// Zero and negative values are not pour points.
				if(PourPointData[y][x] > 0)
				{
					DirectionData[y][x] = 9;
					ProcessedPixels++;
				}
			}
		}			
	}
	

	/**
	 * Returns a new INT32 raster, cloned from the pour points, in which unlabelled pixels draining
	 * into a labelled one take that label. Each pass scans all pixels. For each labelled pixel,
	 * any of its eight neighbours that is unmasked, still 0 or less, and coded to flow back into
	 * it gets the same label. A pixel is labelled only while it is 0 or less, so each pixel
	 * changes at most once and the passes end.
	 */
	private STRaster FindWatershedPixels(STRaster ThePourPointRaster, STRaster TheDirectionRaster) throws Exception
	{
		STRaster WatershedRaster = null;
		
		TheDirectionRaster = GetMatchingInputRaster(TheDirectionRaster, STRaster.DATA_TYPE.UINT8, true);
		
		StartProgress("Finding the initial watersheds ", "");

		try
		{		
			int WidthPixels = TheDirectionRaster.GetWidthInPixels();
			int HeightPixels = TheDirectionRaster.GetHeightInPixels();
			byte[][] TheMask = TheDirectionRaster.GetMaskMatrix();
			int WatershedPixel = 0;
			
			switch(TheDirectionRaster.GetDataType())
			{
				case UINT8:
				{
					byte[][] Directions = TheDirectionRaster.GetMatrixOfBytes();
					// The clone keeps the caller's pour-point raster unchanged; labels are written
					// only into the copy.
					WatershedRaster = (STRaster)ThePourPointRaster.clone();
					if(WatershedRaster.GetDataType() != STRaster.DATA_TYPE.INT32)
					{
						WatershedRaster = STDataType.ConvertToInt(WatershedRaster);
					}
					int[][] Destin = WatershedRaster.GetMatrixOfInts();
					boolean FoundFlow = true;
					// The scan writes in place, so a label pushed to a later row spreads again in
					// the same pass. Example: a pour point at row 5 with cells at rows 6 and 7
					// coded 8 labels both in one pass. The same chain above it, coded 4, needs one
					// pass per cell.
					while(FoundFlow)
					{
						// Progress is reported once per pass, as ProcessedPixels out of
						// TotalPixels.
						UpdateProgress("", 0, TotalPixels, ProcessedPixels);
						FoundFlow = false;
						for(int y = 0; y < HeightPixels; y++)
						{
							for(int x = 0; x < WidthPixels; x++)
							{
								if(TheMask != null)
								{
									if(TheMask[y][x] == 0) continue;
								}
								
								WatershedPixel = Destin[y][x];
								// Only labelled pixels push their label outward; an unlabelled
								// pixel is reached from the neighbour it drains into.
								if(WatershedPixel > 0)
								{
									// process the northern adjacencies
									if(y != 0)
									{
										// directly above, 4
										if(TheMask != null)
										{
											// With a mask, a masked neighbour is never labelled;
											// apart from that test the two branches run the same
											// checks.
											if(TheMask[y-1][x] != 0) 
											{
												// Only cells at 0 or less are taken, so an existing
												// label, including another pour point's, is never
												// overwritten.
												if(Destin[y-1][x] <= 0)
												{
													// Code 4 on the pixel above is read as flowing down
													// into this one. By the same reading, the eight
													// checks treat 1 as north-east, 2 east, 3
													// south-east, 4 south, 5 south-west, 6 west, 7
													// north-west and 8 north.
													if(Directions[y-1][x] == 4)
													{
														Destin[y-1][x] = WatershedPixel;
														FoundFlow = true;
														ProcessedPixels++;
													}
												}
											}
										}
										else
										{
											if(Destin[y-1][x] <= 0)
											{
												if(Directions[y-1][x] == 4)
												{
													Destin[y-1][x] = WatershedPixel;
													FoundFlow = true;
													ProcessedPixels++;
												}
											}
										}
										// Column bounds are tested per neighbour, while the row
										// bound is tested once for each northern or southern
										// group.
										if(x!= 0) 
										{
											// above-left, 3
											if(TheMask != null)
											{
												if(TheMask[y-1][x-1] != 0) 
												{
													if(Destin[y-1][x-1] <= 0)
													{
														if(Directions[y-1][x-1] == 3)
														{
															Destin[y-1][x-1] = WatershedPixel;
															FoundFlow = true;
															ProcessedPixels++;
														}
													}
												}
											}
											else
											{
												if(Destin[y-1][x-1] <= 0)
												{
													if(Directions[y-1][x-1] == 3)
													{
														Destin[y-1][x-1] = WatershedPixel;
														FoundFlow = true;
														ProcessedPixels++;
													}
												}
											}
										}
										
										// Keeps x + 1 inside the row for the right-hand
										// neighbours.
										if(x + 1 != WidthPixels) 
										{
											// above-right, 5
											if(TheMask != null)
											{
												if(TheMask[y-1][x+1] != 0) 
												{
													if(Destin[y-1][x+1] <= 0)
													{
														if(Directions[y-1][x+1] == 5)
														{
															Destin[y-1][x+1] = WatershedPixel;
															FoundFlow = true;
															ProcessedPixels++;
														}
													}
												}
											}
											else
											{
												if(Destin[y-1][x+1] <= 0)
												{
													if(Directions[y-1][x+1] == 5)
													{
														Destin[y-1][x+1] = WatershedPixel;
														FoundFlow = true;
														ProcessedPixels++;
													}
												}
											}
										}
									}
									
									// process the southern adjacencies
									if(y + 1 != HeightPixels)
									{
										// directly below, 8
										if(TheMask != null)
										{
											if(TheMask[y+1][x] != 0) 
											{
												if(Destin[y+1][x] <= 0)
												{
													if(Directions[y+1][x] == 8)
													{
														Destin[y+1][x] = WatershedPixel;
														FoundFlow = true;
														ProcessedPixels++;
													}
												}
											}
										}
										else
										{
											if(Destin[y+1][x] <= 0)
											{
												if(Directions[y+1][x] == 8)
												{
													Destin[y+1][x] = WatershedPixel;
													FoundFlow = true;
													ProcessedPixels++;
												}
											}
										}
										if(x!= 0) 
										{
											// below-left, 1
											if(TheMask != null)
											{
												if(TheMask[y+1][x-1] != 0) 
												{
													if(Destin[y+1][x-1] <= 0)
													{
														if(Directions[y+1][x-1] == 1)
														{
															Destin[y+1][x-1] = WatershedPixel;
															FoundFlow = true;
															ProcessedPixels++;
														}
													}
												}
											}
											else
											{
												if(Destin[y+1][x-1] <= 0)
												{
													if(Directions[y+1][x-1] == 1)
													{
														Destin[y+1][x-1] = WatershedPixel;
														FoundFlow = true;
														ProcessedPixels++;
													}
												}
											}
										}
										
										if(x + 1 != WidthPixels) 
										{
											// below-right, 7
											if(TheMask != null)
											{
												if(TheMask[y+1][x+1] != 0) 
												{
													if(Destin[y+1][x+1] <= 0)
													{
														if(Directions[y+1][x+1] == 7)
														{
															Destin[y+1][x+1] = WatershedPixel;
															FoundFlow = true;
															ProcessedPixels++;
														}
													}
												}
											}
											else
											{
												if(Destin[y+1][x+1] <= 0)
												{
													if(Directions[y+1][x+1] == 7)
													{
														Destin[y+1][x+1] = WatershedPixel;
														FoundFlow = true;
														ProcessedPixels++;
													}
												}
											}
										}
									}
									
									// process the west direction, 2
									if(x != 0) 
									{
										if(TheMask != null)
										{
											if(TheMask[y][x-1] != 0) 
											{
												if(Destin[y][x-1] <= 0)
												{
													if(Directions[y][x-1] == 2)
													{
														Destin[y][x-1] = WatershedPixel;
														FoundFlow = true;
														ProcessedPixels++;
													}
												}
											}
										}
										else
										{
											if(Destin[y][x-1] <= 0)
											{
												if(Directions[y][x-1] == 2)
												{
													Destin[y][x-1] = WatershedPixel;
													FoundFlow = true;
													ProcessedPixels++;
												}
											}
										}
									}
									
									// process the east direction, 6
									if(x + 1 != WidthPixels) 
									{
										if(TheMask != null)
										{
											if(TheMask[y][x+1] != 0) 
											{
												if(Destin[y][x+1] <= 0)
												{
													if(Directions[y][x+1] == 6)
													{
														Destin[y][x+1] = WatershedPixel;
														FoundFlow = true;
														ProcessedPixels++;
													}
												}
											}
										}
										else
										{
											if(Destin[y][x+1] <= 0)
											{
												if(Directions[y][x+1] == 6)
												{
													Destin[y][x+1] = WatershedPixel;
													FoundFlow = true;
													ProcessedPixels++;
												}
											}
										}
									}
								}
							}
						}
					}
					
					// The output receives the direction raster's mask through STArrayUtil.Clone,
					// so masked cells stay masked in the result.
					if(TheMask != null) WatershedRaster.SetMaskMatrix(STArrayUtil.Clone(TheMask));
		
					break;
				}				
				default:
				{
					// Any direction data type other than UINT8 ends the run with an exception.
					throw new Exception("Sorry, unsupported data type");
				}
			}
		}
		catch(Exception e)
		{
			// On failure the partial raster is dropped and the exception is passed on; EndProgress
			// still runs in finally.
			WatershedRaster = null;
			throw e;
		}
		finally
		{
			EndProgress();
		}
		
		return WatershedRaster;
	}


	/**
	 * No settings of its own are added; only the base class properties are written and read.
	 */
	@Override
	public void GetProperties(STProperties TheSettings) throws Exception
	{
		super.GetProperties(TheSettings);
	}


	@Override
	public void SetProperties(STProperties TheSettings) throws Exception
	{
		super.SetProperties(TheSettings);
	}


	@Override
	public STBase.PHASE GetPhase() 
	{
		return STBase.PHASE.BETA;
	}
	
	
	@Override
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
	{
		super.AddSettingsPanels(TheDialog);
		
		TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
	}
	
	
	@Override
	public int GetNumInputs()
	{
		int Result = 2;
		return Result;
	}


	/**
	 * Input 0 (pour points) may be a raster or point layer, and any other index must be a raster
	 * layer. Process relies on this when it casts GetInput(1) to STLayerRaster.
	 */
	@Override
	public Class[] GetInputClasses(int Index) throws Exception
	{
		Class[] Result = {STLayerRaster.class};
		
		if(Index == 0)
		{
			Result = new Class[] {STLayerRaster.class, STLayerPoint.class};
		}
		
		return Result;
	}


	@Override
	public int GetNumOutputs()
	{
		return 1;
	}


	/**
	 * Each output index is a raster layer, which Process relies on when it casts GetOutput(0).
	 */
	@Override
	public Class[] GetOutputClasses(int Index) throws Exception
	{
		Class[] Result = null;
		
		Result = new Class[] {STLayerRaster.class};
			
		return Result;
	}


	@Override
	public String GetDefaultOutputName(int Index) throws Exception
	{
		String Result = "Watersheds";
		return Result;
	}


	/**
	 * Nothing is prepared here; Process resets ProcessedPixels itself and sets TotalPixels later
	 * in the same run.
	 */
	@Override
	public void ProcessStart()
	{
	}


	@Override
	public void Process() throws Exception
	{
		// Kept as STLayer because the pour points may be either kind of layer, checked below.
		STLayer PourPointLayer = (STLayer)GetInput(0);
		STLayerRaster DirectionLayer = (STLayerRaster)GetInput(1);
		STRaster DirectionRaster = DirectionLayer.GetRaster();
		STLayerRaster WatershedLayer = (STLayerRaster)GetOutput(0);
		STRaster PourPointRaster = null;
		
		StartProgress("Finding initial watersheds", "");
		
		try
		{
			UpdateProgress("Setting up data sets", 0, 4, 0);
			
			if(PourPointLayer instanceof STLayerPoint) // possible vector
			{
				// Working on a clone lets the "Value" column be added and rewritten without
				// changing the input layer's table.
				PourPointLayer = (STLayerPoint)PourPointLayer.clone();
				STTable TheTable = PourPointLayer.GetTable();
				int ColumnIndex = TheTable.GetColumnIndexByName("Value");
				STColumn TheColumn = null;
				
				if(ColumnIndex == -1) // no "Value" column
				{
					// add a column
					ColumnIndex = TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.INTEGER, "Value");
				}
				
				// now check to see what the "Value" column contains
				TheColumn = TheTable.GetColumn(ColumnIndex);
				double[] MinMax = TheColumn.GetMinMax();
				// Labels added for non-positive rows start above the largest existing value, or at
				// 1. For example, with values {3, 0, -1} the two empty rows become 4 and 5, which
				// keeps every pour point distinct and positive.
				int MaxWatershed = Math.max((int)MinMax[1], 0);
				for(int i = 0; i < TheColumn.GetNumRows(); i++)
				{
					// Rows read as 0 or less need new labels, because later steps treat only
					// positive values as pour points.
					if(TheColumn.GetIntegerCell(i) <= 0)
					{
						MaxWatershed++;
						TheColumn.SetCell(i, MaxWatershed);
					}
				}
				
				// convert to raster
				PourPointRaster = new STRaster();
				// The target copies the direction raster's properties, giving the grid match that
				// SetPourPointsToSinks and FindWatershedPixels need.
				PourPointRaster.CopyPropertiesButNotData(DirectionRaster);
				PourPointRaster.SetDataType(STRaster.DATA_TYPE.INT32);
				PourPointRaster.Allocate();
				// Zero-filling starts every cell as a non-pour-point.
				STFiller.Fill(PourPointRaster, 0);
				// An all-zero mask is attached before rasterizing. The direction raster's mask
				// (or none) replaces it afterwards.
				byte[][] TheMask = new byte[PourPointRaster.GetHeightInPixels()][PourPointRaster.GetWidthInPixels()];
				PourPointRaster.SetMaskMatrix(TheMask);
				
				// The prepared raster is passed as the target. The result is converted to int so
				// the later GetMatrixOfInts reads hold.
				PourPointRaster = STToRaster.FromAttribute(PourPointLayer, ColumnIndex, STToRaster.ATTRIBUTE_CALC.MIN, PourPointRaster);	
				PourPointRaster = STDataType.ConvertToInt(PourPointRaster);
				
				// now set the mask just like the direction raster (none when it has none)
				TheMask = null;
				if(DirectionRaster.GetMaskMatrix() != null)
				{
					TheMask = DirectionRaster.GetMaskMatrix().clone();
				}
				PourPointRaster.SetMaskMatrix(TheMask);
			}
			else // raster
			{
				PourPointRaster = ((STLayerRaster)PourPointLayer).GetRaster();
				// the labels are read as ints, as for the point layer
				PourPointRaster = GetMatchingInputRaster(PourPointRaster, STRaster.DATA_TYPE.INT32, true);
			}
			
			UpdateProgress("Adding pour points as sinks to direction raster", 0, 4 , 1);
			
			// Reset before the sinks step, because both it and the flood fill add to this counter.
			ProcessedPixels = 0;
			SetPourPointsToSinks(PourPointRaster, DirectionRaster);
			
			UpdateProgress("Finding the watershed pixels", 0, 4 , 2);
			
			// Counts masked cells too, so the progress ratio can stay below one when every
			// reachable cell is labelled.
			TotalPixels = PourPointRaster.GetHeightInPixels() * PourPointRaster.GetWidthInPixels();
			
			STRaster WatershedRaster = FindWatershedPixels(PourPointRaster, DirectionRaster);
			
			UpdateProgress("Setting up the output", 0, 4, 3);
			
			if(WatershedRaster != null)
			{
				WatershedLayer.SetRaster(WatershedRaster);
				
				// Categories -2 and -1 are placed ahead of those found. For example, if
				// FindCategories returns {1, 2, 3}, the painter gets {-2, -1, 1, 2, 3} and a
				// five-entry palette.
				int[] TheCategories = STPainterRasterCategory.FindCategories(WatershedRaster);
				int[] NewCategories = new int[TheCategories.length + 2];
				NewCategories[0] = -2;
				NewCategories[1] = -1;
				for(int i = 0; i < TheCategories.length; i++) NewCategories[i + 2] = TheCategories[i];
				
				// Existing content is removed before the new painter is inserted at the start.
				WatershedLayer.RemoveAllContent();
				STPainterRasterCategory ThePainter = new STPainterRasterCategory();
				STColorRamp TheColorRamp = STColorRamp.GetStandardColorRamp(ColorRampFileName);
				
				int NumEntries = NewCategories.length;
				// The palette is limited to 255 entries.
				if(NumEntries > 255) NumEntries = 255;
				// create the palette	
				byte[][]	PaletteData = TheColorRamp.GetBytePalette(0, 255, NumEntries);
				
				// now set colors -2 and -1 to be black
				PaletteData[0][0] = 0;
				// The palette is indexed [channel][entry]: these lines zero channels 0 to 2 of
				// entry 0, and the next three lines do the same for entry 1.
				PaletteData[1][0] = 0;
				PaletteData[2][0] = 0;

				PaletteData[0][1] = 0;
				PaletteData[1][1] = 0;
				PaletteData[2][1] = 0;
				
				STPalette OriginalPalette = new STPalette();
				OriginalPalette.SetData(PaletteData);		
				ThePainter.SetPalette(OriginalPalette);
				ThePainter.SetCategories(NewCategories);
				
				// insert the painter into the correct slot
				WatershedLayer.InsertContentAtStart(ThePainter, true);
			}
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			EndProgress();
		}
	}


	@Override
	public void ProcessEnd() throws Exception
	{
		// The results tab appears only when dialogs are enabled, and it shows the counters left by
		// the last Process.
		if(GetShowDialogs())
		{
			STSettingsDialog TheDialog = new STSettingsDialog(null, false, this, null, false);
			
			STContent TheInput0 = GetInput(0);
			TheDialog.setTitle("Results for " + TheInput0.GetName());
			TheDialog.AddTabPanel("Stats", new ResultsPanel(), true); 
			TheDialog.UpdateBounds();
			TheDialog.setVisible(true);
		}
	}


	@Override
	public String GetMenuItemText()
	{
		return "4. Find Initial Watershed Raster...";
	}
	
	
	@Override
	public STTransform.TYPE GetTransformType()
	{
		return STTransform.TYPE.WATER;
	}
}

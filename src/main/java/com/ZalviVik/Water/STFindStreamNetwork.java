/*
 * Traces a stream network from an INT32 flow-accumulation raster and an 8-bit flow-direction
 * raster. Each reach is written as a line string into a region layer, with Order, DownStream and
 * Accumulate columns. Process reads the two input layers and hands them to FindNetwork.
 * FindNetwork repeatedly picks the unvisited pixel with the highest accumulation at or above
 * MinAccumulation and calls FindReaches from it. FindReaches walks upstream through neighbours
 * whose direction points back at the current pixel, buffering the path in the shared Xs/Ys arrays
 * and calling AddEdge to write a row when a reach ends or meets a confluence. The matrices,
 * buffers and layer references are fields that FindNetwork sets before tracing, so FindReaches and
 * AddEdge work only inside that call.
 */
package com.ZalviVik.Water;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STProcessPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Utility.STArrayUtil;
import com.ZalviVik.Vector.STRegion;

@STScriptingClass
public class STFindStreamNetwork extends STTransformRaster
{
    /**
     * Single data type requested for the direction input when FindNetwork calls
     * GetMatchingInputRaster.
     */
    private final static STRaster.DATA_TYPE [] Direction_DataTypes = {
            STRaster.DATA_TYPE.UINT8
    };
    /**
     * Single data type requested for the accumulation input; FindNetwork later throws for any
     * accumulation raster that is not INT32.
     */
    private final static STRaster.DATA_TYPE [] Accumulation_DataTypes = {
            STRaster.DATA_TYPE.INT32
    };
    /**
     * Threshold used in two places: FindNetwork receives it as MinCount for choosing start pixels,
     * and FindReaches compares tributary accumulations against this field directly.
     */
    private int                   MinAccumulation = 100;
    /**
     * Target layer and sampling raster for AddEdge; FindNetwork assigns them and its finally block
     * resets them to null, so AddEdge can run only during a FindNetwork call.
     */
    private STLayerRegions        TheOutputVectorLayer = null;
    private STRaster              TheInputAccumulationRaster = null;
    /**
     * Column positions returned by InsertColumn in FindNetwork, -1 until then; every FindNetwork
     * call inserts a fresh set of three columns.
     */
    private int                   OrderColumnIndex = -1;
    private int                   DownStreamColumnIndex = -1;
    private int                   AccumulationColumnIndex = -1;
    private int                   WidthInPixels = 0;
    private int                   HeightInPixels = 0;
    /**
     * Width times height sizes Xs and Ys. A buffer holds its seed pixel plus pixels that were
     * unvisited when appended and marked at once, so no path can outgrow it.
     */
    private int                   LengthInPixels = 0;
    /**
     * Mask taken from the direction raster; null means every pixel is used, otherwise a zero entry
     * excludes the pixel from both the start-pixel scan and the neighbour search.
     */
    private byte[][]              TheMask;
    /**
     * Visit state per pixel: only 0 marks a candidate anywhere; FindReaches writes -127 on
     * reaching a pixel, and FindNetwork briefly writes -1 for a start pixel before that.
     */
    private byte[][]              StatusPixels;
    private byte[][]              TheDirectionBuffer;
    private int[][]               TheAccumulationBuffer;
    /**
     * Shared path buffer for the reach being built, with entry 0 at the reach's downstream end;
     * FindReaches and all its recursive calls write into these same arrays.
     */
    private int[]                 Xs;
    private int[]                 Ys;
    /**
     * Count of valid Xs/Ys entries; AddEdge writes a row only when it is at least two.
     */
    private int                   NumPixels = 0;

    private class MySettingsPanel extends STControlPanel
    {
        private STInputControl          AccumulationControl = null;
        private STInputControl          DirectionsControl = null;
        private STOutputControl         StreamNetworkControl = null;
        private STTextFieldControl      MinAccumulationControl = null;

        @Override
        public void SetSettingsToUI() throws Exception
        {
            // Input slot 0 is the accumulation layer and slot 1 the direction layer, matching the
            // GetInput indices read in Process.
            this.AccumulationControl = this.AddInputControl("Accumulation:",0);
            this.DirectionsControl = this.AddInputControl("Directions:",1);
            this.MinAccumulationControl = this.AddTextFieldControl("Min Accumulation:",STFindStreamNetwork.this.MinAccumulation);
            this.StreamNetworkControl = this.AddOutputControl("Stream Network:",0);

            this.UpdateBounds();
        }

        @Override
        public void GetSettingsFromUI() throws Exception
        {
            this.SetInput(0, this.AccumulationControl);
            this.SetInput(1, this.DirectionsControl);
            // Writes the typed value straight into the enclosing transform's threshold field.
            STFindStreamNetwork.this.MinAccumulation = this.MinAccumulationControl.GetInt();
            this.SetOutput(0, this.StreamNetworkControl);
        }
    }

    private class ResultsPanel extends STProcessPanel
    {
        @Override
        public void SetSettingsToUI() throws Exception
        {
            this.UpdateBounds();
        }
    }
    /************************************************************************
     *
     * Adds the given pixels as a line string to the output layer.
     * Returns the new row index, or -1 when there are fewer than two pixels.
     *******
     **/
    private int AddEdge(int[] Xs,int[] Ys, int OffsetToFirstPixel,int NumPixels,int ReachOrder,int DownStreamReach) throws Exception
    {
        // Stays -1 when NumPixels is 0 or 1, so a single pixel never yields a row.
        int                     Index = -1;

        if (NumPixels > 1)
        {
            double[]                RefXs = new double[NumPixels];
            double[]                RefYs = new double[NumPixels];
            double                  Accumulation;

            // Pixel columns and rows pass through the accumulation raster's georeferencing, so the
            // line is stored in its reference coordinates.
            for (int i = 0;i < NumPixels;i++)
            {
                RefXs[i] = this.TheInputAccumulationRaster.GetRefXFromPixelX(Xs[OffsetToFirstPixel + i]);
                RefYs[i] = this.TheInputAccumulationRaster.GetRefYFromPixelY(Ys[OffsetToFirstPixel + i]);
            }

            // The sample reads absolute index 1 rather than OffsetToFirstPixel + 1. A caller must
            // therefore pass offset 0 with at least two pixels, which the NumPixels > 1 check
            // guarantees.
            Accumulation = this.TheInputAccumulationRaster.GetSample(Xs[1],Ys[1],0,0.0);

            // InsertRow(-1) appends; the returned index is the reach id that upstream rows store
            // in their DownStream column.
            Index = this.TheOutputVectorLayer.InsertRow(-1);

            STRegion                TheRegion = this.TheOutputVectorLayer.GetRegion(Index);

            TheRegion.SetType(STRegion.TYPE.LINESTRINGS);
            TheRegion.SetRegion(new double[][]{RefXs,RefYs},NumPixels);

            STTable                 TheTable = this.TheOutputVectorLayer.GetTable();

            // Example: a tributary branching off a start reach written as row 0 gets Order 1 and
            // DownStream 0.
            TheTable.SetCell(Index,this.OrderColumnIndex,ReachOrder);
            TheTable.SetCell(Index,this.DownStreamColumnIndex,DownStreamReach);
            TheTable.SetCell(Index,this.AccumulationColumnIndex,Double.valueOf(Accumulation));
        }
        return(Index);
    }
    /************************************************************************
     *
     * Follows the stream upstream from the given pixel, adding a reach at
     * each confluence and recursing into the tributaries.
     *******
     **/
    private void FindReaches(int MaxX,int MaxY,int ReachOrder,int DownStreamReach) throws Exception
    {
        // Marks the entry pixel visited so neither this walk nor FindNetwork's later start-pixel
        // scans pick it again.
        this.StatusPixels[MaxY][MaxX] = (byte)-127;

        // Row the current reach drains into; starts as the caller's row and becomes each row this
        // call writes at a confluence.
        int                         CurrentReachIndex = DownStreamReach;
        int                         NumPossibleReaches = 1;

        // Each pass checks the eight neighbours of the current pixel, then extends the reach on
        // one inflow, splits it on several, or closes it on none.
        while (NumPossibleReaches > 0)
        {
            int                         NewMaxValue = 0;
            int                         NewMaxX = -1;
            int                         NewMaxY = -1;

            NumPossibleReaches = 0;

            int                         CurrentAccumulation = this.TheAccumulationBuffer[MaxY][MaxX];

            for (int DirectionIndex = 0;DirectionIndex < 8;DirectionIndex++)
            {
                // Ends the scan once a found inflow is exactly one below the current pixel.
                // Example: current 500 and a neighbour at index 2 holding 499 stop the scan before
                // indices 3 to 7, leaving NumPossibleReaches at 1. With a current value of 1 the
                // test matches at once, since NewMaxValue starts at 0, so no inflow is found.
                if (NewMaxValue == (CurrentAccumulation - 1)) break;

                // Neighbour offsets come from STFlowDirection and share their indexing with
                // OppositeDirections.
                int x = MaxX + STFlowDirection.DirectionXs[DirectionIndex];
                int y = MaxY + STFlowDirection.DirectionYs[DirectionIndex];

                if ((y < 0) || (y >= this.HeightInPixels) || (x < 0) || (x >= this.WidthInPixels)) continue;
                if ((this.TheMask != null) && (this.TheMask[y][x] == 0)) continue;

                byte                OppsiteDirection = STFlowDirection.OppositeDirections[DirectionIndex];
                    // determine if this pixel flows into the current pixel

                if ((this.StatusPixels[y][x] == 0) && (this.TheDirectionBuffer[y][x] == OppsiteDirection))
                {
                    int                 Temp = this.TheAccumulationBuffer[y][x];

                    if (Temp >= this.MinAccumulation)
                    {
                        // The first qualifying inflow is taken, and only a strictly larger one
                        // replaces it, so ties go to the lower direction index.
                        if ((NumPossibleReaches == 0) || (Temp > NewMaxValue))
                        {
                            NewMaxValue = Temp;
                            NewMaxX = x;
                            NewMaxY = y;
                        }
                        NumPossibleReaches++;
                    }
                }
            }
            if (NumPossibleReaches == 1)
            {
                // Guard so the buffer starts with the current pixel before an upstream pixel is
                // appended.
                if (this.NumPixels == 0)
                {
                    this.Xs[0] = MaxX;
                    this.Ys[0] = MaxY;
                    this.NumPixels = 1;
                }

                this.StatusPixels[NewMaxY][NewMaxX] = (byte)-127;
                    // indicate that this pixel has already been processed

                this.Xs[this.NumPixels]= NewMaxX;
                this.Ys[this.NumPixels] = NewMaxY;
                this.NumPixels++;

                // The walk moves to the single inflow, and the next pass continues from there.
                MaxX = NewMaxX;
                MaxY = NewMaxY;
            }
            else
            if (NumPossibleReaches > 1)
            {
                if (this.NumPixels > 1)
                {
                    // The reach drains into the last reach written in this call (DownStreamReach
                    // before any), and tributaries found after this point link to it. If fewer
                    // than two pixels were buffered, the previous link is kept.
                    CurrentReachIndex = this.AddEdge(Xs, Ys, 0, this.NumPixels, ReachOrder,CurrentReachIndex);
                    this.NumPixels = 0;
                }

                // The branch buffer starts at the confluence pixel, so the tributary line shares
                // its end point with the reach below it.
                this.Xs[0] = MaxX;
                this.Ys[0] = MaxY;
                this.NumPixels = 1;

                this.Xs[this.NumPixels] = NewMaxX;
                this.Ys[this.NumPixels] = NewMaxY;
                this.NumPixels++;

                // Only the largest inflow is traced here, one order higher, and the recursive call
                // marks it visited on entry. The other inflows stay unvisited, so the next pass
                // rescans them: with two inflows the smaller continues this walk at the same
                // order, with three or more the next largest is recursed into.
                this.FindReaches(NewMaxX,NewMaxY,ReachOrder + 1,CurrentReachIndex);

                // The recursive call reuses Xs, Ys and NumPixels, so the buffer is reseeded with
                // the confluence pixel before the next pass.
                this.Xs[0] = MaxX;
                this.Ys[0] = MaxY;
                this.NumPixels = 1;
            }
            else
            {
                // No inflow remains, so the reach ends here. AddEdge ignores a buffer of one
                // pixel, which means a lone pixel produces no row. A reach that goes on from a
                // confluence drains into the reach written there.
                this.AddEdge(Xs,Ys,0, this.NumPixels,ReachOrder,CurrentReachIndex);
                // NumPossibleReaches is 0 here, so the loop ends after this reset.
                this.NumPixels = 0;
            }
        }
    }
    /************************************************************************
     *
     * Repeatedly starts at the unprocessed pixel with the highest accumulation
     * and traces the stream network upstream from it.
     *******
     **/
    private void FindNetwork(STRaster TheAccumulation,STRaster TheDirections,int MinCount,STLayerRegions StreamRegionLayer) throws Exception
    {
        STRaster                    StatusRaster = null;

        // Inputs are exchanged for versions matching the single requested data type before any
        // matrix is read.
        TheAccumulation = this.GetMatchingInputRaster(TheAccumulation,Accumulation_DataTypes,true);
        TheDirections = this.GetMatchingInputRaster(TheDirections,Direction_DataTypes,true);

        STTable                     TheTable = StreamRegionLayer.GetTable();

        // A layer without a table gets a new one so the column inserts below have a target.
        if (TheTable == null)
        {
            TheTable = new STTable();
            StreamRegionLayer.SetTable(TheTable);
        }

        this.OrderColumnIndex = TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.INTEGER,"Order");

        this.DownStreamColumnIndex = TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.INTEGER,"DownStream");
        this.AccumulationColumnIndex = TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.INTEGER,"Accumulate");

        this.StartProgress("Creating the stream network","");

        try
        {
            // Copies the accumulation raster's properties but stores bytes, giving one visit flag
            // per accumulation pixel.
            StatusRaster = new STRaster();
            StatusRaster.CopyPropertiesButNotData(TheAccumulation);
            StatusRaster.SetDataType(STRaster.DATA_TYPE.UINT8);
            StatusRaster.Allocate();

            // Size comes from the accumulation raster alone, yet the direction and mask matrices
            // are indexed with the same bounds, so both rasters must share dimensions.
            this.WidthInPixels = TheAccumulation.GetWidthInPixels();
            this.HeightInPixels = TheAccumulation.GetHeightInPixels();
            this.LengthInPixels = this.WidthInPixels * this.HeightInPixels;
            this.Xs = new int[this.LengthInPixels];
            this.Ys = new int[this.LengthInPixels];

            this.TheOutputVectorLayer = StreamRegionLayer;
            this.TheInputAccumulationRaster = TheAccumulation;

            this.StatusPixels = StatusRaster.GetMatrixOfBytes();
            this.TheDirectionBuffer = TheDirections.GetMatrixOfBytes();
            this.TheMask = TheDirections.GetMaskMatrix();

                // make sure direction buffer contains byte values

            if (this.TheDirectionBuffer == null) throw new Exception("Sorry, the direction raster must be 8-bit");

            // Only INT32 accumulation is accepted; any other type throws before tracing starts.
            switch(TheAccumulation.GetDataType())
            {
                case INT32:
                    this.TheAccumulationBuffer = TheAccumulation.GetMatrixOfInts();
                    break;
                default:
                    throw new Exception("Sorry, unsupported data type");
            }

                // Loop until there are no cells available

            boolean HaveValue = true;

            // Each pass rescans the whole raster for the highest unvisited, unmasked accumulation
            // at or above MinCount and traces from it. The loop ends on the first pass that finds
            // none. Ties keep the first pixel in row-major order, since only a strictly larger
            // value replaces the current pick.
            while (HaveValue)
            {
                HaveValue = false;

                int             MaxValue = 0;
                int             MaxX = -1;
                int             MaxY = -1;

                for (int y = 0;y < this.HeightInPixels;y++)
                {
                    this.UpdateProgress("",0,this.HeightInPixels * 2,y);

                    for (int x = 0;x < this.WidthInPixels;x++)
                    {
                        if ((this.TheMask != null) && (this.TheMask[y][x] == 0)) continue;
                            // only process pixels which are not masked out

                        if (this.StatusPixels[y][x] == 0)
                            // this pixel has not been processed yet
                        {

                            if ((HaveValue == false) || (this.TheAccumulationBuffer[y][x] > MaxValue))
                            {
                                if (this.TheAccumulationBuffer[y][x] >= MinCount)
                                {
                                    MaxValue = this.TheAccumulationBuffer[y][x];
                                    MaxX = x;
                                    MaxY = y;
                                    HaveValue = true;
                                }
                            }
                        }
                    }
                }

                if (HaveValue)
                {
                    // The start pixel is flagged at once, and FindReaches overwrites the flag with
                    // -127.
                    this.StatusPixels[MaxY][MaxX] = (byte)-1;
                    this.Xs[0] = MaxX;
                    this.Ys[0] = MaxY;
                    this.NumPixels = 1;
                    // Order 0 and DownStream -1 mark the outermost reach of each traced network.
                    this.FindReaches(MaxX,MaxY,0,-1);
                }
            }
            // Copies the final visit flags into the status raster's mask.
            StatusRaster.SetMaskMatrix(STArrayUtil.Clone(this.StatusPixels));
        }
        catch (Exception E)
        {
            StatusRaster = null;
            throw E;
        }
        finally
        {
            // Layer and raster references are cleared on success and on failure alike; the pixel
            // matrices and Xs/Ys stay referenced by their fields.
            this.TheOutputVectorLayer = null;
            this.TheInputAccumulationRaster = null;
            this.EndProgress();
        }
    }

    /**
     * Delegates to the base class only; MinAccumulation is neither read nor written here.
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
        return(STBase.PHASE.BETA);
    }
    /********************************************************************
     *
     *	Name:		AddSettingsPanels
     *
     *	Purpose:	Called to add additional panels to the settings dialog
     *
     **********************************************************************
     */
    @Override
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
    {
        // Base panels come first, then a settings tab with the two inputs, the threshold and the
        // output.
        super.AddSettingsPanels(TheDialog);
        TheDialog.AddTabPanel("Settings", new STFindStreamNetwork.MySettingsPanel(), true);
    }

    /***********************************************************************
     *
     *	Name:		GetNumInputs
     *
     *	Purpose:	Returns the number of inputs which are required from the user
     *
     **********************************************************************
     */
    @Override
    public int GetNumInputs()
    {
        int Result = 2;

        return(Result);
    }
    /***********************************************************************
     *
     *	Name:		GetInputClasses
     *
     *	Purpose:	Returns the classes which this operation accepts as input
     *
     **********************************************************************
     */
    @Override
    public Class [] GetInputClasses(int Index) throws Exception
    {
        // The same class is returned for every Index, so both inputs must be raster layers, which
        // Process relies on when casting.
        Class [] Result = {STLayerRaster.class};

        return(Result);
    }
    /***********************************************************************
     *
     *	Name:		GetNumOutputs
     *
     *	Purpose:	Returns the number of objects which this operation
     *				generates.
     *
     **********************************************************************
     */
    @Override
    public int GetNumOutputs()
    {
        return(1);
    }
    /***********************************************************************
     *
     *	Name:		GetOutputClasses
     *
     *	Purpose:	Returns the classes which this operation creates
     *
     **********************************************************************
     */
    @Override
    public Class[] GetOutputClasses(int Index) throws Exception
    {
        Class []                Result = null;

        Result = new Class[]{STLayerRegions.class};

        return(Result);
    }
    /***********************************************************************
     *
     *	Name:		GetDefaultOutputName
     *
     *	Purpose:	Returns the default name of the item
     *
     **********************************************************************
     */
    @Override
    public String GetDefaultOutputName(int Index) throws Exception
    {
        String                  Result = null;

        Result = "Stream Network";

        return(Result);
    }

    /**
     * Nothing to prepare here; FindNetwork sets up all state it needs.
     */
    @Override
    public void ProcessStart()
    {
    }

    @Override
    public void Process() throws Exception
    {
        STLayerRaster           AccumulationLayer;
        STRaster                TheAccumulation;
        STLayerRaster           DirectionLayer;
        STRaster                TheDirections;
        STLayerRegions          TheOutputLayer;

        // A non-raster input fails this cast; slot 0 holds accumulation and slot 1 directions.
        AccumulationLayer = (STLayerRaster)this.GetInput(0);
        TheAccumulation = AccumulationLayer.GetRaster();

        DirectionLayer  = (STLayerRaster)this.GetInput(1);
        TheDirections = DirectionLayer.GetRaster();

        TheOutputLayer = (STLayerRegions)this.GetOutput(0);

        // The current threshold becomes the start-pixel minimum, while FindReaches reads the same
        // field for tributaries.
        this.FindNetwork(TheAccumulation,TheDirections,this.MinAccumulation,TheOutputLayer);
    }

    @Override
    public void ProcessEnd() throws Exception
    {
        if (this.GetShowDialogs()) {
        }
    }
    /********************************************************************************
     *
     *	Name:		GetMenuItemText
     *
     *	Purpose:	This is a basic STScripting method used for automatically building menu items.
     *				It returns the text of the menu item.
     *
     ***********************************************************************************
     */
    @Override
    public String GetMenuItemText()
    {
        String                  Result = null;

        Result = "7. Find Stream Network...";

        return(Result);
    }
    /***********************************************************************
     *
     *	Name:		GetTransformType
     *
     *	Purpose:	Used to categorize leverage items
     *
     ************************************************************************
     */
    @Override
    public STTransform.TYPE GetTransformType()
    {
        // Files this transform under the water category.
        STTransform.TYPE    Result = STTransform.TYPE.WATER;

        return(Result);
    }

    public void SetMinAccumulation(int New)
    {
        // No range check is applied; with 0, every pixel of non-negative accumulation qualifies
        // both as a start pixel and as a tributary.
        this.MinAccumulation = New;
    }

    public int GetMinAccumulation()
    {
        return(this.MinAccumulation);
    }
}

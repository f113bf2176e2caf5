/*
 * Raises single-pixel pits in an elevation raster. A pixel is filled when all eight of its
 * neighbours are present and strictly higher, and it is set to the mean of its two lowest
 * neighbours. Process runs FillSink once on the input, then again on each result while the
 * previous pass filled at least one pixel, up to MaxIterations further passes. FillSink asks
 * FindMinsSurroundingValue for each unmasked pixel's neighbour count and two lowest heights, and
 * adds every fill to the shared NumSinks total. ProcessEnd shows that total in a results tab when
 * dialogs are enabled.
 */
package com.ZalviVik.Water;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STProcessPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;

@STScriptingClass
public class STFillOnePixelSinks extends STTransformRaster {

    private static STRaster.DATA_TYPE[] DEM_DataTypes = new STRaster.DATA_TYPE[]
            { STRaster.DATA_TYPE.UINT8,
              STRaster.DATA_TYPE.UINT16,
              STRaster.DATA_TYPE.FLOAT64 };

    /**
     * Settings tab for this transform; SetSettingsToUI must run before GetSettingsFromUI, because
     * the controls read there stay null until they are built.
     */
    private class MySettingsPanel extends STControlPanel {

        private STInputControl DEMControl = null;
        private STOutputControl OutputControl = null;
        private STTextFieldControl MaxIterationsControl = null;

        public void SetSettingsToUI() throws Exception {

            DEMControl = this.AddInputControl("Elevation Raster:", 0);

            // The text field starts from the current MaxIterations value, so the dialog shows the
            // cap in force when it is built.
            MaxIterationsControl = AddTextFieldControl("Maximum Interations:",
            MaxIterations);

            OutputControl = this.AddOutputControl("Output:", 0);

            this.UpdateBounds();
        }

        public void GetSettingsFromUI() throws Exception {

            SetInput(0, DEMControl);
            // The parsed integer goes back into MaxIterations, which Process uses as the cap on
            // passes after the first.
            MaxIterations = MaxIterationsControl.GetInt();
            SetOutput(0, OutputControl);
        }
    }

    /**
     * Results tab added by ProcessEnd; it shows NumSinks as it stands when SetSettingsToUI runs,
     * after Process has added up every pass.
     */
    private class ResultsPanel extends STProcessPanel {
        public void SetSettingsToUI() throws Exception {

            AddValueControl("Number of sinks filled:",
            NumSinks);

            this.UpdateBounds();
        }
    }

    /**
     * Cap on passes after the first one; with the default of 1, Process runs FillSink at most
     * twice.
     */
    private int MaxIterations = 1;
    /**
     * Running total of filled pixels across all passes of one Process call; FillSink only ever
     * increments it.
     */
    private int NumSinks = 0;

    /**
     * One lowest neighbour height; HaveMin is false when no neighbour was in bounds and unmasked,
     * and Min is then left at 0.
     */
    private class SurroundingResults {
        boolean HaveMin;
        double Min;
    }

    /**
     * Visits the up to eight neighbours of (x, y) row by row, skips those off the raster or with a
     * zero mask byte, and keeps the lowest elevation seen. A null mask counts every in-bounds
     * neighbour. Width is read from row 0, so Elevations needs at least one row; y indexes rows
     * and x indexes columns.
     */
    private SurroundingResults FindMinSurroundingValue(
            byte[][] TheMask,
            double[][] Elevations,
            int x,
            int y) {

        boolean HaveMin = false;
        double Min = 0;

        int WidthPixels = Elevations[0].length;
        int HeightPixels = Elevations.length;

        // The row above exists only when y > 0; its middle cell needs no column test because x
        // itself is in range.
        if (y > 0)
        {
            if (x > 0 && (TheMask == null || TheMask[y - 1][x - 1] != 0)) {
                if (!HaveMin || Elevations[y - 1][x - 1] < Min) {
                    HaveMin = true;
                    Min = Elevations[y - 1][x - 1];
                }
            }
            if (TheMask == null || TheMask[y - 1][x] != 0) {
                if (!HaveMin || Elevations[y - 1][x] < Min) {
                    HaveMin = true;
                    Min = Elevations[y - 1][x];
                }
            }
            if (x + 1 < WidthPixels && (TheMask == null || TheMask[y - 1][x + 1] != 0)) {
                if (!HaveMin || Elevations[y - 1][x + 1] < Min) {
                    HaveMin = true;
                    Min = Elevations[y - 1][x + 1];
                }
            }
        }

        if (x > 0 && (TheMask == null || TheMask[y][x - 1] != 0)) {
            if (!HaveMin || Elevations[y][x - 1] < Min) {
                HaveMin = true;
                Min =Elevations[y][x - 1];
            }
        }
        if (x + 1 < WidthPixels && (TheMask == null || TheMask[y][x + 1] != 0)) {
            if (!HaveMin || Elevations[y][x + 1] < Min) {
                HaveMin = true;
                Min = Elevations[y][x + 1];
            }
        }

        if (y + 1 < HeightPixels) {
            if (x > 0 && (TheMask == null || TheMask[y + 1][x - 1] != 0)) {
                if (!HaveMin || Elevations[y + 1][x - 1] < Min) {
                    HaveMin = true;
                    Min = Elevations[y + 1][x - 1];
                }
            }
            if (TheMask == null || TheMask[y + 1][x] != 0) {
                if (!HaveMin || Elevations[y + 1][x] < Min) {
                    HaveMin = true;
                    Min = Elevations[y + 1][x];
                }
            }
            if (x + 1 < WidthPixels && (TheMask == null || TheMask[y + 1][x + 1] != 0)) {
                if (!HaveMin || Elevations[y + 1][x + 1] < Min) {
                    HaveMin = true;
                    Min = Elevations[y + 1][x + 1];
                }
            }
        }

        SurroundingResults Result = new SurroundingResults();
        Result.HaveMin = HaveMin;
        Result.Min = Min;

        return Result;
    }

    /**
     * The two lowest neighbour heights plus how many neighbours were kept; FillSink treats a pixel
     * as interior only when NumSurrounding is 8.
     */
    private class SurroundingResults2 {
        boolean HaveMin1;
        double Min1;
        boolean HaveMin2;
        double Min2;
        int NumSurrounding;
    }

    /**
     * Paired offsets walk the eight neighbours clockwise from the upper-left one, with y growing
     * down the rows: index 0 is (-1,-1), index 3 is (+1,0) and index 7 is (-1,0).
     */
    private int[] XDirections = { -1,0,1,1,1,0,-1,-1 };
    private int[] YDirections = { -1,-1,-1,0,1,1,1,0 };

    /**
     * Applies the same bounds and mask filtering as FindMinSurroundingValue, but walks the offset
     * tables and also counts the neighbours it keeps. Skipped neighbours are not counted, so an
     * edge pixel yields at most 5 and a corner pixel at most 3, and neither can be filled.
     */
    private SurroundingResults2 FindMinsSurroundingValue(
            byte[][] TheMask,
            double[][] Elevations,
            int CenterX,
            int CenterY) {

        boolean HaveMin1 = false;
        double Min1 = 0;
        boolean HaveMin2 = false;
        double Min2 = 0;

        int NumSurrounding = 0;

        int WidthPixels = Elevations[0].length;
        int HeightPixels = Elevations.length;

        for (int DirectionIndex = 0; DirectionIndex < XDirections.length; DirectionIndex++ )
        {
            int x = CenterX + XDirections[DirectionIndex];
            int y = CenterY + YDirections[DirectionIndex];

            if (y < 0 || y >= HeightPixels)
                continue;
            if (x < 0 || x >= WidthPixels)
                continue;

            if (TheMask != null && TheMask[y][x] == 0)
                continue;

            NumSurrounding++;

            double SurroundingElevation = Elevations[y][x];

            // Min1 and Min2 are the two lowest neighbours in any order. With neighbours seen in the
            // order 7, 5 and 6, Min1 = 5 and Min2 = 6.
            if (!HaveMin1) {
                HaveMin1 = true;
                Min1 = SurroundingElevation;
            }
            else if (SurroundingElevation < Min1) {
                if (!HaveMin2) {
                    HaveMin2 = true;
                }
                Min2 = Min1;
                Min1 = SurroundingElevation;
            }
            else if (!HaveMin2 || SurroundingElevation < Min2) {
                HaveMin2 = true;
                Min2 = SurroundingElevation;
            }
        }

        SurroundingResults2 Result = new SurroundingResults2();
        Result.NumSurrounding = NumSurrounding;
        Result.HaveMin1 = HaveMin1;
        Result.Min1 = Min1;
        Result.HaveMin2 = HaveMin2;
        Result.Min2 = Min2;

        return Result;
    }

    /**
     * Runs one filling pass and returns the new raster, adding each filled pixel to NumSinks. On
     * any exception the result is dropped and the exception rethrown, while the finally block
     * still ends the progress display.
     */
    private STRaster FillSink(STRaster TheDEM1) throws Exception {

        STRaster TheDEM2 = null;

        // The raster is requested as FLOAT64; the switch below handles only that type and throws
        // for any other.
        TheDEM1 = GetMatchingInputRaster(TheDEM1,
                STRaster.DATA_TYPE.FLOAT64,
                true);

        // Results are written into the clone, while TheDEM1 supplies the heights for every
        // neighbour test.
        TheDEM2 = (STRaster)TheDEM1.clone();

        StartProgress("Filling sinks in the elevation raster",
                "");
        try {

            int WidthPixels = TheDEM1.GetWidthInPixels();
            int HeightPixels = TheDEM1.GetHeightInPixels();
            byte[][] TheMask = TheDEM1.GetMaskMatrix();

            switch (TheDEM1.GetDataType())
            {
                case FLOAT64:
                {
                    double[][] Source = TheDEM1.GetMatrixOfDoubles();
                    double[][] Destin = TheDEM2.GetMatrixOfDoubles();

                    for (int y = 0; y < HeightPixels; y++) {

                        // Progress advances once per row, as y out of HeightPixels.
                        UpdateProgress("", 0, HeightPixels, y);

                        for (int x = 0; x < WidthPixels; x++) {

                            // Masked-out pixels are neither tested nor written, so their cells
                            // keep whatever the clone holds.
                            if (TheMask == null || TheMask[y][x] != 0) {

                                SurroundingResults2 Result = FindMinsSurroundingValue(TheMask,
                                Source,
                                x,
                                y);

                                int NumSurrounding = Result.NumSurrounding;
                                boolean HaveMin1 = Result.HaveMin1;
                                double Min1 = Result.Min1;
                                boolean HaveMin2 = Result.HaveMin2;
                                double Min2 = Result.Min2;

                                // Example: a pixel at 3 whose eight neighbours have 5 and 6 as
                                // their two lowest values is raised to 5.5. If its lowest
                                // neighbour is also 3, it stays, because the test below is strict.
                                double Elevation = Source[y][x];

                                // a sink: fully surrounded and lower than every neighbour
                                if (NumSurrounding == 8 &&
                                    Min1 > Elevation ) {

                                    if (HaveMin2) {
                                        // fill to the average of the two lowest neighbours found
                                        Elevation = (Min2 + Min1) / 2;
                                    }
                                    else {

                                        // only one minimum was found, so fill to it
                                        if (HaveMin1) {
                                            Elevation = Min1;
                                        }
                                    }
                                    // Counted once per filled pixel; Process compares the total
                                    // before and after a pass to decide whether to run another.
                                    NumSinks++;
                                }
                                // A pixel that is not a sink is copied through with its Source
                                // height.
                                Destin[y][x] = Elevation;
                            }
                        }
                    }
                    break;
                }
                default:throw new Exception("Sorry, unsupported data type");
            }

        }
        catch (Exception e) {
            TheDEM2 = null;
            throw e;
        }
        finally {
            EndProgress();
        }

        return TheDEM2;

    }

    public void GetProperties(STProperties TheSettings) throws Exception {

        super.GetProperties(TheSettings);
    }

    public void SetProperties(STProperties TheSettings) throws Exception {

        super.SetProperties(TheSettings);
    }

    public STBase.PHASE GetPhase() { return STBase.PHASE.BETA; }

    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {

        super.AddSettingsPanels(TheDialog);

        TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
    }

    /**
     * One raster layer goes in and one raster layer comes out; the Index argument is not
     * consulted.
     */
    public int GetNumInputs() { int Result = 1; return Result; }
    public Class[] GetInputClasses(int Index) throws Exception {

        Class[] Result = { STLayerRaster.class };

        return Result;
    }

    public int GetNumOutputs() { return 1; }
    public Class[] GetOutputClasses(int Index) throws Exception {

        Class[] Result = null;
        Result = new Class[] { STLayerRaster.class };
        return Result;
    }

    public String GetDefaultOutputName(int Index) throws Exception {

        String Result = "Filled Sinks";
        return Result;
    }

    /**
     * Zeroes the sink total before a run; Process also zeroes it before its first pass.
     */
    public void ProcessStart() {
        NumSinks = 0;
    }

    /**
     * Reads the raster of input layer 0, fills it over one or more passes, and gives the final
     * raster to output layer 0 only when a pass returned one.
     */
    public void Process() throws Exception {

        STLayerRaster TheSourceLayer = (STLayerRaster)GetInput(0);
        STRaster TheInput = TheSourceLayer.GetRaster();
        STLayerRaster TheOutputLayer = (STLayerRaster)GetOutput(0);
        STRaster TheOutput = null;

        // fills one pixel sinks repeatedly while new sinks are being filled,
        // up to the maximum number of iterations

        NumSinks = 0;

        // LastSinks holds the total from before the latest pass, so NumSinks > LastSinks means
        // that pass filled at least one pixel.
        int LastSinks = 0;
        TheOutput = FillSink(TheInput);

        int Count = 0;
        // Example with MaxIterations = 1: the first pass fills 4 (4 > 0), a second pass fills 1
        // more (total 5), and then Count = 1 ends the loop. With MaxIterations of 0 or less, only
        // the first pass runs.
        while (NumSinks > LastSinks &&
                Count < MaxIterations) {
            LastSinks = NumSinks;

            TheOutput = FillSink(TheOutput);

            Count++;
        }

        if (TheOutput != null) {
            TheOutputLayer.SetRaster(TheOutput);
        }
    }

    public void ProcessEnd() throws Exception {

        // A Stats tab showing NumSinks is added to a dialog titled with input 0's name.
        if (GetShowDialogs()) {

            STSettingsDialog TheDialog = new STSettingsDialog(null,
                    false,
                    this,
                    null,
                    false);

            STContent TheInput0 = GetInput(0);


            TheDialog.setTitle("Results for " + TheInput0.GetName());

            TheDialog.AddTabPanel("Stats", new ResultsPanel(), true);

            TheDialog.UpdateBounds();

            TheDialog.setVisible(true);
        }
    }

    public String GetMenuItemText() {
        return "1. Fill One Pixel Sinks...";
    }

    public STTransform.TYPE GetTransformType() { return STTransform.TYPE.WATER; }
}

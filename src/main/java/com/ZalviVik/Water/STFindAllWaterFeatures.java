/*
 * Runs a fixed chain of water transforms on one elevation raster and writes each stage to its own
 * output layer. Flow directions come from STFlowDirection, followed by pour points, a watershed
 * raster, new directions from STAddToWatershed, flow accumulation, and finally a stream network
 * filtered by MinAccumulation. Each stage reads layers filled by earlier stages, so the order in
 * Process must be kept. Output slots 0 to 5 must agree across the settings panel,
 * GetOutputClasses, DefaultOutputNames and the casts in Process.
 */
package com.ZalviVik.Water;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Painter.STPainterRasterDirection;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;

@STScriptingClass
public class STFindAllWaterFeatures extends STTransformRaster {


    /**
     * Binds input 0 and output slots 0 to 5; the slot numbers passed here decide which layer
     * Process casts each output to.
     */
    private class MySettingsPanel extends STControlPanel {

        private STInputControl DEMControl = null;
        private STOutputControl FlowDirectionControl = null;
        private STOutputControl PourPointControl = null;
        private STOutputControl WatershedControl = null;
        private STOutputControl AccumulationControl = null;
        private STOutputControl NewDirectionControl = null;
        private STOutputControl StreamNetworkControl = null;
        private STTextFieldControl MinAccumulationControl = null;

        public void SetSettingsToUI() throws Exception {

            DEMControl = this.AddInputControl("DEM:", 0);

            MinAccumulationControl = AddTextFieldControl("Min Accumulation:",
                    MinAccumulation);

            FlowDirectionControl = this.AddOutputControl("Flow Direction Output:", 0);

            PourPointControl = this.AddOutputControl("Pour Point Output:", 1);

            WatershedControl = this.AddOutputControl("Watershed Output:", 2);

            NewDirectionControl = this.AddOutputControl("New Direction Output:", 3);

            AccumulationControl = this.AddOutputControl("Accumulation Output:", 4);

            StreamNetworkControl = this.AddOutputControl("Stream Network Output:", 5);

            this.UpdateBounds();
        }

        public void GetSettingsFromUI() throws Exception {

            SetInput(0, DEMControl);
            // The integer from the text field is stored in MinAccumulation, which Process passes
            // to the stream network stage.
            MinAccumulation = MinAccumulationControl.GetInt();

            SetOutput(0, FlowDirectionControl);
            SetOutput(1, PourPointControl);
            SetOutput(2, WatershedControl);

            SetOutput(3, NewDirectionControl);
            SetOutput(4, AccumulationControl);
            SetOutput(5, StreamNetworkControl);
        }
    }

    /**
     * Minimum accumulation handed to STFindStreamNetwork; it stays 100 unless changed in the
     * settings tab.
     */
    private int MinAccumulation = 100;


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

    public int GetNumInputs() { int Result = 1; return Result; }
    public Class[] GetInputClasses(int Index) throws Exception {

        Class[] Result = { STLayerRaster.class };

        return Result;
    }

    public int GetNumOutputs() { return 6; }
    /**
     * Slot 1 must be a point layer and slot 5 a regions layer to match the casts in Process; every
     * other slot is a raster layer.
     */
    public Class[] GetOutputClasses(int Index) throws Exception {

        Class[] Result = null;
        Result = new Class[] { STLayerRaster.class };
        if (Index == 1)
        {
            Result = new Class[] { STLayerPoint.class };
        }
        if (Index == 5)
        {
            Result = new Class[] { STLayerRegions.class };
        }
        return Result;
    }

    /**
     * Indexed by output slot in the same order as GetOutputClasses; an Index outside 0 to 5 throws
     * ArrayIndexOutOfBoundsException.
     */
    private String[] DefaultOutputNames =
        { "Directions",
          "Pour Points" ,
          "Watershed",
          "New Directions",
          "Accumulation",
          "Stream Network" };

    public String GetDefaultOutputName(int Index) throws Exception {

        String Result = DefaultOutputNames[Index];
        return Result;
    }

    public void ProcessStart() {
    }

    public void Process() throws Exception {

        STLayerRaster DEMLayer = (STLayerRaster)GetInput(0);
        STRaster TheDEM = DEMLayer.GetRaster();

        STLayerRaster DirectionLayer = (STLayerRaster)GetOutput(0);
        STLayerPoint PourPointLayer = (STLayerPoint)GetOutput(1);
        STLayerRaster WatershedLayer = (STLayerRaster)GetOutput(2);
        STLayerRaster NewDirectionLayer = (STLayerRaster)GetOutput(3);
        STLayerRaster AccumulationLayer = (STLayerRaster)GetOutput(4);
        STLayerRegions StreamNetworkLayer = (STLayerRegions)GetOutput(5);

        // Directions are computed from the DEM raster and stored on output 0 before any later
        // stage reads that layer.
        STRaster TheDirectionRaster = STFlowDirection.GetDirections(TheDEM);

        DirectionLayer.SetRaster(TheDirectionRaster);

        // The direction layer's content is removed and an STPainterRasterDirection is inserted at
        // its start.
        DirectionLayer.RemoveAllContent();
        DirectionLayer.InsertContentAtStart(new STPainterRasterDirection(),
                true);

        // Each stage is a new transform object, wired by slot numbers and run by calling Process
        // alone.
        STPourPoint ThePourPointProcess = new STPourPoint();
        ThePourPointProcess.SetInput(0, DirectionLayer);
        ThePourPointProcess.SetOutput(0, PourPointLayer);

        ThePourPointProcess.Process();


        STWatershedRaster TheWatershedProcess = new STWatershedRaster();
        TheWatershedProcess.SetInput(0, PourPointLayer);
        // The watershed stage takes the pour points in slot 0 and the directions in slot 1.
        TheWatershedProcess.SetInput(1, DirectionLayer);
        TheWatershedProcess.SetOutput(0, WatershedLayer);

        TheWatershedProcess.Process();

        STAddToWatershed TheAddToWatershedProcess = new STAddToWatershed();
        TheAddToWatershedProcess.SetInput(0, WatershedLayer);
        TheAddToWatershedProcess.SetInput(1, DirectionLayer);
        // DirectionLayer fills both input slots 1 and 2 of this stage. Its output is the new
        // direction layer that the last two stages read.
        TheAddToWatershedProcess.SetInput(2, DirectionLayer);
        TheAddToWatershedProcess.SetOutput(0, NewDirectionLayer);

        TheAddToWatershedProcess.Process();

        STAccumulate TheAccumulateProcess = new STAccumulate();
        // Accumulation follows the new directions, not the original ones on output 0.
        TheAccumulateProcess.SetInput(0, NewDirectionLayer);
        TheAccumulateProcess.SetOutput(0, AccumulationLayer);

        TheAccumulateProcess.Process();

        STFindStreamNetwork TheStreamProcess = new STFindStreamNetwork();
        TheStreamProcess.SetInput(0, AccumulationLayer);
        TheStreamProcess.SetInput(1, NewDirectionLayer);
        // MinAccumulation must be set before Process runs, since the stage reads it while building
        // the network from accumulation and new directions.
        TheStreamProcess.SetMinAccumulation(MinAccumulation);
        TheStreamProcess.SetOutput(0, StreamNetworkLayer);

        TheStreamProcess.Process();
    }

    public void ProcessEnd() throws Exception {

        if (GetShowDialogs()) {
        }
    }

    public String GetMenuItemText() {
        return "0. Find All Water Features...";
    }

    public STTransform.TYPE GetTransformType() { return STTransform.TYPE.WATER; }
}

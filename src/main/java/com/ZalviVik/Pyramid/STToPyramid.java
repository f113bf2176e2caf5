/*
 * Builds a tile pyramid as a transform with one input and one output: a regions, point or raster
 * layer goes in, and a pyramid layer comes out. The settings dialog gets a Pyramid tab. Process
 * checks both layers, runs the held pyramid's Setup under a progress dialog, then gives the
 * pyramid to the output layer.
 */
package com.ZalviVik.Pyramid;

import com.ZalviVik.Base.STContentBounded;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerPyramid;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Settings.STSettingsDialog;

/**
 * Builds a tile pyramid from a regions, point or raster layer into a pyramid layer.
 */
public class STToPyramid extends STTransform
{
    /**
     * The pyramid that is set up (see STPyramidPanel) and built.
     */
    private STPyramid   ThePyramid = new STPyramid();
    
    
    public STToPyramid()
    {
    }
    
    
    /**
     * Gets the pyramid.
     * @return The pyramid.
     */
    public STPyramid GetPyramid() { return ThePyramid; }
    
    
    @Override
    public int GetNumInputs() { return 1; }
    
    @Override
    public int GetNumOutputs() { return 1; }
    
    /**
     * Index is ignored because there is only one input; any of the three layer classes may be
     * chosen.
     */
    @Override
    public Class[] GetInputClasses(int Index) throws Exception
    {
        return new Class[] {STLayerRegions.class, STLayerPoint.class, STLayerRaster.class};
    }
    
    @Override
    public Class[] GetOutputClasses(int Index) throws Exception
    {
        return new Class[] {STLayerPyramid.class};
    }
    
    @Override
    public String GetDefaultOutputName(int Index) throws Exception
    {
        return "Pyramid";
    }
    
    @Override
    public String GetMenuItemText() { return "To Tile Pyramid..."; }
    
    
    @Override
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
    {
        TheDialog.AddTabPanel("Pyramid", new STPyramidPanel(), true);
    }
    
    
    /**
     * Builds the pyramid from the input layer and gives it to the output pyramid layer.
     * 
     * @throws Exception 
     */
    @Override
    public void Process() throws Exception
    {
        STContentBounded    TheInput;
        STLayerPyramid      TheOutput;
        
        // Both checks run before StartProgress, so choosing the wrong layer fails with a message
        // and no progress dialog opens.
        if(!(GetInput(0) instanceof STContentBounded))
            throw new Exception("Sorry, please choose a layer to build the pyramid from");
        if(!(GetOutput(0) instanceof STLayerPyramid))
            throw new Exception("Sorry, the pyramid needs a pyramid layer for its output");
        
        TheInput = (STContentBounded) GetInput(0);
        TheOutput = (STLayerPyramid) GetOutput(0);
        
        StartProgress("Building the tile pyramid", "Building the tiles of " + TheInput.GetName());
        try
        {
            // Setup builds the tiles and reports to the progress dialog; SetPyramid is reached
            // only when Setup returns normally, so a failed build never hands its pyramid to the
            // output layer.
            ThePyramid.Setup(GetProgressDialog(), TheInput, TheOutput);
            TheOutput.SetPyramid(ThePyramid);
        }
        finally
        {
            // The finally block closes the progress dialog whether the build succeeds or throws.
            EndProgress();
        }
    }
}

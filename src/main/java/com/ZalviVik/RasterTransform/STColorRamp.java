package com.ZalviVik.RasterTransform;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STJSONReader;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STScriptingFunction;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Raster.STPalette;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Utility.STArrayUtil;
import com.ZalviVik.Utility.STBezierUtil;

import java.awt.Container;
import java.awt.Image;
import java.io.File;

/**
 * This class defines a set of control points. Which can take a value, and 'map'
 * it into either three colors (in a ColorRamp) or a single value, in a gray map.
 */
@STScriptingClass
public class STColorRamp extends STTransformRaster {

    // The number of segments used to approximate each curve.
    private static final int NUM_SEGMENTS = 20;

    /**
     * The output type of the color ramp.
     */
    public enum COLOR_RAMP_TYPE {
        RGB("RGB"), GRAY("GRAY");
        private String Name = "";

        COLOR_RAMP_TYPE(String NewName) {
            Name = NewName;
        }

        public String GetName() {
            return Name;
        }
    }
    // What type of color map will this be.
    private COLOR_RAMP_TYPE Type = COLOR_RAMP_TYPE.RGB;
    // How many control points do we have?
    private int NumControlPoints = 0;
    // The x, and y values...
    private double ControlXs[][];
    private double ControlYs[][];
    // The width of our palette in pixels.
    private int PaletteWidth = 256;
    // What we want our output minimum value to be.
    private double OutputMinValue = 0.0f;
    // What we want our output maximum value to be.
    private double OutputMaxValue = 255.0f;
    // The type of output that will be produced.
    private STRaster.PIXEL_TYPE PixelType = STRaster.PIXEL_TYPE.PALETTE;
    private STRaster.DATA_TYPE DataType = STRaster.DATA_TYPE.UINT8;
    // Just how much curvature do we have?
    private double CurvatureAmount = 0.333;
    private Image TheImage = null;
    // Points that will be displayed while editing.
    double CurveXs[][] = null;
    double CurveYs[][] = null;
    int NumCurvePoints = 0;

    /**
     * Reset any cached values used for display.
     */
    private void Reset() {
        CurveXs = null;
        CurveYs = null;
        NumCurvePoints = 0;
    }

    /**
     * Return our properties to the caller.
     * @param TheSettings The object to get the properties.
     */
    @Override
    public void GetProperties(STProperties TheSettings)
            throws Exception {
        super.GetProperties(TheSettings);
        TheSettings.Add(STColorRamp.class, "Type", Type);
        TheSettings.Add(STColorRamp.class, "NumPoints", NumControlPoints);
        int NumBands = GetNumBands();
        for (int Band = 0; Band < NumBands; Band++) {
            String Name = "X" + Band + "s";
            // Each band is stored under its own key, such as X0s and Y0s. SetProperties reads
            // these same keys back.
            TheSettings.Add(STColorRamp.class, Name, ControlXs[Band]);
            Name = "Y" + Band + "s";
            TheSettings.Add(STColorRamp.class, Name, ControlYs[Band]);
        }
    }

    /**
     * Set our properties to match the supplied settings.
     * @param TheSettings The object to use to get all our properties.
     */
    @Override
    public void SetProperties(STProperties TheSettings)
            throws Exception {
        super.SetProperties(TheSettings);
        // Type is read before SetNumPoints because it decides how many bands are allocated. The
        // count change also resets the points, so the per-band values are read afterwards.
        Type = (COLOR_RAMP_TYPE) TheSettings.Get(STColorRamp.class, "Type", Type);
        SetNumPoints(TheSettings.Get(STColorRamp.class, "NumPoints", NumControlPoints));
        int NumBands = GetNumBands();
        for (int Band = 0; Band < NumBands; Band++) {
            ControlXs[Band] = TheSettings.Get(STColorRamp.class, "X" + Band + "s", ControlXs[Band]);
            ControlYs[Band] = TheSettings.Get(STColorRamp.class, "Y" + Band + "s", ControlYs[Band]);
        }
        Reset();
    }

    /**
     * Write the properties to the JSON file.
     * @param TheWriter The object to handle writing our properties to the file.
     */
    @Override
    public void WriteProperties(STJSONWriter TheWriter)
            throws Exception {
        super.WriteProperties(TheWriter);
        TheWriter.OpenObject("STColorRamp");
        TheWriter.WriteValue("Type", Type);
        TheWriter.WriteValue("NumPoints", NumControlPoints);
        TheWriter.WriteValue("ControlXs", ControlXs);
        TheWriter.WriteValue("ControlYs", ControlYs);
        TheWriter.CloseObject();
    }

    /**
     * Read our properties from the file.
     * @param ParentNode The parent node that holds our key values.
     */
    @Override
    public void ReadProperties(STJSONReaderNode ParentNode)
            throws Exception {
        super.ReadProperties(ParentNode);
        STJSONReaderNode MyNode = 
                ParentNode.GetChildNode(STColorRamp.class);
        if (MyNode != null) {
            Type = (COLOR_RAMP_TYPE) MyNode.Get("Type", Type);
            // These values are assigned directly, without SetNumPoints or Reset, so cached curve
            // points and the icon are not rebuilt here.
            NumControlPoints = MyNode.Get("NumPoints", NumControlPoints);
            ControlXs = MyNode.Get("ControlXs", ControlXs);
            ControlYs = MyNode.Get("ControlYs", ControlYs);
        }
    }

    @Override
    public STBase.PHASE GetPhase() {
        return STBase.PHASE.RELEASED;
    }

    @Override
    protected void AddMenuItems(Container ThePopupMenu) throws Exception {
        ThePopupMenu.add(new STMenuItemSettings());
        ThePopupMenu.add(new STMenuItemExportToFile());

        super.AddMenuItems(ThePopupMenu);
    }

    @Override
    public void AddSettingsPanels(STSettingsDialog TheDialog,
            boolean OKRunsProcess) throws Exception {
        super.AddSettingsPanels(TheDialog, OKRunsProcess);
        if (OKRunsProcess) {
            // OK runs the process, just display the settings.
            TheDialog.AddTabPanel("Settings",
                    new STColorRampTransformPanel(), true);
        } else {
            TheDialog.AddTabPanel("Settings",
                    new STColorRampEditPanel(), true);
        }
    }

    /**
     * Get the image to draw in the tree. We overload this. If the image has not
     * been created, we will compute it.
     * @return The image to draw in the tree.
     */
    @Override
    public Image GetTreeIcon(int HeightInPixels) throws Exception {
        // The icon is built once and kept until ResetTreeIcon clears it.
        if (TheImage == null) {
            // Fill the raster.
            STRaster TheRaster = GetRaster(
                    STFiller.FILL_TYPE.FILL_TOP_TO_BOTTOM,
                    STContent.TREE_ICON_WIDTH, HeightInPixels);
            TheImage = TheRaster.GetDrawingImage(false, 0.0, 255.0, this,
                    255, 1.0, 1.0);
        }
        return TheImage;
    }

    /**
     * When the size of the layer in the scene changes, we need to be able to
     * change the icon in the tree.
     */
    @Override
    protected void ResetTreeIcon() {
        TheImage = null;
        super.ResetTreeIcon();
    }

    /**
     * Return the fact that we have one input.
     * @return The number of inputs.
     */
    @Override
    public int GetNumInputs() {
        return 1;
    }

    @Override
    public String GetMenuItemText() {
        return "Color Ramp...";
    }

    /**
     * Return the number of outputs we generate.
     * @return The number of outputs we will generate.
     */
    @Override
    public int GetNumOutputs() {
        return 1;
    }

    /**
     * Return the default name for each of the outputs.
     * @param Index The index of the output.
     * @return The name for that index.
     */
    @Override
    public String GetDefaultOutputName(int Index)
            throws Exception {
        return "Color Ramped";
    }

    /**
     * This will transform the inputs to generate the outputs.
     */
    @Override
    public void Process() throws Exception {
        // Get the input/output raster and read in the parameters as well.
        STLayerRaster TheInputLayer = (STLayerRaster) GetInput(0);
        STLayerRaster TheOutputLayer = (STLayerRaster) GetOutput(0);
        if (TheInputLayer != null && TheOutputLayer != null) {
            STRaster TheInputRaster = TheInputLayer.GetRaster();
            // The ramp maps one input value to colors, so multi-band inputs are rejected.
            if (TheInputRaster.GetNumBands() != 1) {
                throw new Exception("Sorry, rasters for color maps need to "
                        + "contain just 1 band. Please use the 'Band Map' "
                        + "process to conver this raster to just 1 band.");
            }
            // The input is cloned so that attaching a palette in ColorRamp does not alter the
            // input layer's raster.
            STRaster TheOutputRaster = (STRaster) TheInputRaster.clone();
            // Color ramp the raster.
            TheOutputRaster = ColorRamp(TheOutputRaster);
            TheOutputLayer.SetRaster(TheOutputRaster);
        }
    }

    @Override
    public STTransform.TYPE GetTransformType() {
        return STTransform.TYPE.GENERAL;
    }

    /**
     * Generate a raster to be displayed with the given width and height.
     * @param FillType The type of fill used to fill the raster.
     * @param WidthInPixels The width of the raster in pixels.
     * @param HeightInPixels The height of the raster in pixels.
     * @return The filled raster.
     */
    public final STRaster GetRaster(STFiller.FILL_TYPE FillType,
            int WidthInPixels, int HeightInPixels) throws Exception {
        STRaster TheRaster = new STRaster();
        TheRaster.SetWidthInPixels(WidthInPixels);
        TheRaster.SetHeightInPixels(HeightInPixels);
        TheRaster.SetDataType(STRaster.DATA_TYPE.UINT8);
        TheRaster.SetPixelType(STRaster.PIXEL_TYPE.GRAY);
        TheRaster.Allocate();
        STFiller.Fill(TheRaster, FillType, 0.0, 255.0);
        return TheRaster;
    }

    /**
     * Copy the properties from another color ramp.
     * @param OtherMap The map to get the properties from.
     */
    public final void CopyProperties(STColorRamp OtherMap) {
        Type = OtherMap.Type;
        NumControlPoints = OtherMap.NumControlPoints;
        ControlXs = STArrayUtil.Clone(OtherMap.ControlXs);
        ControlYs = STArrayUtil.Clone(OtherMap.ControlYs);
        Reset();
    }

    /**
     * SetNumPoints(5) runs while Type is still RGB, so three bands of five points are allocated.
     */
    public STColorRamp() throws Exception {
        SetName("Color Ramp");
        SetNumPoints(5);
    }

    public final void SetType(COLOR_RAMP_TYPE New) {
        Type = New;
        ResetTreeIcon();
    }

    public final COLOR_RAMP_TYPE GetType() {
        return Type;
    }

    /**
     * Changing the count, or a type whose band count the points do not have, throws away all
     * existing points and lays out an evenly spaced identity ramp in every band. With 5 points, X
     * and Y are both 0, 0.25, 0.5, 0.75 and 1. A count of 1 divides by zero, giving NaN. The band
     * count comes from the current Type, so Type must be set before this is called.
     */
    public final void SetNumPoints(int New) {
        int NumBands = GetNumBands();
        if ((New != NumControlPoints) || (ControlXs.length != NumBands)) {
            NumControlPoints = New;
            ControlXs = new double[NumBands][NumControlPoints];
            ControlYs = new double[NumBands][NumControlPoints];
            for (int i = 0; i < NumControlPoints; i++) {
                ControlXs[0][i] = (double) i / (NumControlPoints - 1);
                ControlYs[0][i] = (double) i / (NumControlPoints - 1);
                if (NumBands == 3) {
                    ControlXs[1][i] = (double) i / (NumControlPoints - 1);
                    ControlYs[1][i] = (double) i / (NumControlPoints - 1);
                    ControlXs[2][i] = (double) i / (NumControlPoints - 1);
                    ControlYs[2][i] = (double) i / (NumControlPoints - 1);
                }
            }
            Reset();
        }
        ResetTreeIcon();
    }

    /**
     * Return the number of control points.
     * @return The number of control points.
     */
    public final int GetNumControlPoints() {
        return NumControlPoints;
    }

    /**
     * Return the x positions of the control points.
     * @return The X positions of the points in an array.
     */
    public final double[][] GetControlXs() {
        return ControlXs;
    }

    /**
     * Return the y positions of the control points.
     * @return The Y positions of the points in an array.
     */
    public final double[][] GetControlYs() {
        return ControlYs;
    }

    public final void SetCurvatureAmount(double NewCurvatureAmount) {
        CurvatureAmount = NewCurvatureAmount;
        Reset();
    }

    public final double GetCurvatureAmount() {
        return CurvatureAmount;
    }

    /**
     * Set a color index's x,y value
     * @param Band The band to change.
     * @param Index The index to change.
     * @param NewX The new x value.
     * @param NewY The new y value.
     */
    public final void SetPoint(int Band, int Index,
            double NewX, double NewY)
            throws Exception {
        // Make sure the index is in bounds.
        int NumBands = GetNumBands();
        if (Band < 0 || Band >= NumBands) {
            throw new Exception("Sorry, the Band is out of bounds");
        }
        if (Index < 0 || Index >= NumControlPoints) {
            throw new Exception("Sorry, the Index is out of bounds");
        }
        ControlXs[Band][Index] = NewX;
        ControlYs[Band][Index] = NewY;
        Reset();
        ResetTreeIcon();
    }

    public final int GetNumBands() {
        int NumBands = 1;
        if (GetType() == COLOR_RAMP_TYPE.RGB) {
            NumBands = 3;
        }
        return NumBands;
    }

    /**
     * This function defines how the output palette will be generated.
     * @param NewMinValue The minimum value.
     * @param NewMaxValue The maximum value.
     * @param NewWidth The width of the palette in pixels.
     * @param NewDataType The output data type.
     * @param NewPixelType The output pixel type.
     */
    public final void SetOutput(
            double NewMinValue,
            double NewMaxValue,
            int NewWidth,
            STRaster.DATA_TYPE NewDataType,
            STRaster.PIXEL_TYPE NewPixelType) {
        // Just copy the values over, we need this when the raster is processed.
        OutputMinValue = NewMinValue;
        // Palette output is only allowed when DataType is UINT8. Any other data type makes
        // ColorRamp throw.
        OutputMaxValue = NewMaxValue;
        PaletteWidth = NewWidth;
        DataType = NewDataType;
        PixelType = NewPixelType;
    }

    public final void SetOutputMinMax(
            double NewMinValue,
            double NewMaxValue) {
        // Just copy the values over, we need this when the raster is processed.
        OutputMinValue = NewMinValue;
        OutputMaxValue = NewMaxValue;
    }

    /**
     * Reverse the colors.
     */
    public void Reverse() {
        // Mirrors each band around x = 0.5 and reverses the point order, so the Xs stay ascending.
        if (ControlXs != null) {
            int NumValues = ControlXs[0].length;
            for (int Band = 0; Band < ControlXs.length; Band++) {
                double Xs[] = new double[NumValues];
                double Ys[] = new double[NumValues];
                for (int Index = 0; Index < NumValues; Index++) {
                    Xs[Index] = 1.0 - ControlXs[Band][NumValues - Index - 1];
                    Ys[Index] = ControlYs[Band][NumValues - Index - 1];
                }
                ControlXs[Band] = Xs;
                ControlYs[Band] = Ys;
            }
            Reset();
            ResetTreeIcon();
        }
    }

    /**
     * Return the palette for the settings and the dialog box.
     * @param MinValue The minimum value.
     * @param MaxValue The maximum value.
     * @param NumPaletteEntries The number of palette entries.
     * @return An array or arrays. The first index is the band,
     * the second index is the palette entry.
     */
    public final double[][] GetDoublePalette(
            double MinValue,
            double MaxValue,
            int NumPaletteEntries) {
        // Allocate space for the colors.
        int NumBands = GetNumBands();
        double Colors[][] = new double[NumBands][NumPaletteEntries];

        // The palette is sampled from the line segments that approximate the curve, not from the
        // raw control points. GetNumCurvePoints rebuilds CurveXs/CurveYs first if Reset cleared
        // them, which is why it must run before those two arrays are read here.
        int NumPoints = GetNumCurvePoints();
        double PointXs[][] = CurveXs;
        double PointYs[][] = CurveYs;

        // Go through the palette entries
        for (int Band = 0; Band < NumBands; Band++) {
            int CurrentControlPoint = 0;
            double Value = PointYs[Band][CurrentControlPoint];
            for (int EntryIndex = 0; EntryIndex < NumPaletteEntries; EntryIndex++) {
                // Compute the position along the ramp.
                double Position = (double) EntryIndex / NumPaletteEntries;
                // We also need to advance the control point
                while ((CurrentControlPoint < (NumPoints - 1))
                        && (Position > PointXs[Band][CurrentControlPoint])) {
                    CurrentControlPoint++;
                }
                if (Position == PointXs[Band][CurrentControlPoint]) {
                    Value = PointYs[Band][CurrentControlPoint];
                } else if (CurrentControlPoint == 0) {
                    Value = PointYs[Band][CurrentControlPoint];
                } else {
                    double DeltaX = PointXs[Band][CurrentControlPoint]
                            - PointXs[Band][CurrentControlPoint - 1];
                    double DeltaY = PointYs[Band][CurrentControlPoint]
                            - PointYs[Band][CurrentControlPoint - 1];
                    // Linear interpolation inside the segment. Two curve points with the same X
                    // would give a zero DeltaX here.
                    double Slope = DeltaY / DeltaX;
                    double RelativePosition = Position - PointXs[Band][CurrentControlPoint - 1];
                    double RelativeDY = Slope * RelativePosition;
                    Value = PointYs[Band][CurrentControlPoint - 1] + RelativeDY;
                }
                // Now that we have the position, scale the value to match the finals.
                double ScaledValue = (Value * (MaxValue - MinValue)) + MinValue;
                if (ScaledValue < MinValue) {
                    ScaledValue = MinValue;
                }
                if (ScaledValue > MaxValue) {
                    ScaledValue = MaxValue;
                }
                Colors[Band][EntryIndex] = ScaledValue;
            }
        }
        return Colors;
    }

    /**
     * Return the palette for the settings and the dialog box.
     * @param MinValue The minimum value.
     * @param MaxValue The maximum value.
     * @param NumPaletteEntries The number of palette entries.
     * @return An array or arrays. The first index is the band,
     * the second index is the palette entry.
     */
    public final int[][] GetIntPalette(
            int MinValue,
            int MaxValue,
            int NumPaletteEntries) {
        int NumBands = GetNumBands();
        int Colors[][] = new int[NumBands][NumPaletteEntries];
        double ThePalette[][] = GetDoublePalette(MinValue, MaxValue, NumPaletteEntries);
        for (int Band = 0; Band < NumBands; Band++) {
            for (int EntryIndex = 0; EntryIndex < NumPaletteEntries; EntryIndex++) {
                // Rounds to the nearest integer, so 127.5 becomes 128.
                Colors[Band][EntryIndex] = (int) Math.round(ThePalette[Band][EntryIndex]);
            }
        }
        return Colors;
    }

    /**
     * Return the palette for the settings and the dialog box.
     * @param MinValue The minimum value.
     * @param MaxValue The maximum value.
     * @param NumPaletteEntries The number of palette entries.
     * @return An array or arrays. The first index is the band,
     * the second index is the palette entry.
     */
    public final byte[][] GetBytePalette(
            double MinValue,
            double MaxValue,
            int NumPaletteEntries) {
        // The min and max are truncated to int before the palette is built, so 0.9 becomes 0.
        int Palette[][] = GetIntPalette((int) MinValue, (int) MaxValue, NumPaletteEntries);
        int NumBands = GetNumBands();
        byte BytePalette[][] = new byte[NumBands][NumPaletteEntries];
        for (int Band = 0; Band < NumBands; Band++) {
            for (int i = 0; i < NumPaletteEntries; i++) {
                // Values from 128 to 255 wrap to negative bytes. Readers must mask with 0xFF, as
                // GetRGB does.
                BytePalette[Band][i] = (byte) Palette[Band][i];
            }
        }
        return BytePalette;
    }

    /**
     * This function will take an input greyscale raster and convert it to a color
     * map according to the specified Min/Max values and the color map defined in
     * the colormap control points.
     * @param TheInput - The raster to convert to a color map.
     * @return - A new raster that is the color mapped output
     * of the input.
     */
    public STRaster ColorRamp(STRaster TheInput) throws Exception {
        STRaster TheOutput = null;
        // If we are outputting a palette.
        if (PixelType == STRaster.PIXEL_TYPE.PALETTE) {
            // We can only have a palette if we are 8-bit.
            if (DataType == STRaster.DATA_TYPE.UINT8 && TheInput.GetNumBands() == 1) {
                // Generate the palette.
                byte ThePaletteData[][] = GetBytePalette(OutputMinValue, OutputMaxValue, PaletteWidth);

                // 1. Convert the incoming raster to 8-bit.
                if (TheInput.GetDataType() != STRaster.DATA_TYPE.UINT8) {
                    double MinMaxes[][] = TheInput.GetMinMaxes();
                    double OverallMinMax[] = STRasterHistogram.GetOverallMinMaxes(MinMaxes);
                    // Would converting it to 8-bit be valid??
                    if (MinMaxes != null) {
                        // The input's overall min and max are stretched onto 0..255 before the
                        // byte conversion. A range of 10..50 gives Factor 255/40 = 6.375, so 10
                        // maps to 0 and 50 maps to 255.
                        double Factor = 255.0 / (OverallMinMax[1] - OverallMinMax[0]);
                        TheInput = STCalculator.Subtract(TheInput, OverallMinMax[0]);
                        TheInput = STCalculator.Multiply(TheInput, Factor);
                        TheInput = STDataType.ConvertToByte(TheInput, false);
                    } else {
                        // With no min/max, TheInput becomes null and the SetPalette call below is
                        // reached with it.
                        TheInput = null;
                    }
                }
                // We need to associate the color map with this raster.
                STPalette ThePalette = new STPalette();
                ThePalette.SetData(ThePaletteData);
                TheInput.SetPalette(ThePalette);
                // Tell the raster that we changed something, so it can invalidate
                // the proxy and do any other corrections it needs to do.
                TheInput.RasterChanged();
                TheOutput = TheInput;
            } else {
                throw new Exception("Sorry, we can only apply palettes to 8-bit "
                        + "grayscale rasters at this time");
            }
        } else {
            // Determine the input ranges (one per band).
            double TheMinMaxes[][] = TheInput.GetMinMaxes();
            // Only band 0's min and max set the input range, even when there are several bands.
            double InputMinValue = TheMinMaxes[0][0];
            double InputMaxValue = TheMinMaxes[0][1];
            double InputRange = InputMaxValue - InputMinValue;
            // Get the palette.
            double ThePaletteData[][] =
                    GetDoublePalette(OutputMinValue, OutputMaxValue,
                    PaletteWidth);

            // A palette output is only possible in the 8-bit case above.
            if (PixelType == STRaster.PIXEL_TYPE.PALETTE) {
                throw new Exception("Sorry, you cannot create a palette raster "
                        + "that is not 8-bit");
            } else {
                TheOutput = new STRaster();
                TheOutput.CopyPropertiesButNotData(TheInput);
                TheOutput.SetDataType(DataType);
                TheOutput.SetPixelType(PixelType);
                TheOutput.Allocate();
                // See if we have any mask to copy over.
                if (TheInput.HasMask()) {
                    TheOutput.SetMaskMatrix(
                            STArrayUtil.Clone(TheInput.GetMaskMatrix()));
                }

                // Iterate over the output and do the mapping.
                int WidthInPixels = TheOutput.GetWidthInPixels();
                int HeightInPixels = TheOutput.GetHeightInPixels();
                int NumOutputBands = TheOutput.GetNumBands();
                int NumInputBands = TheInput.GetNumBands();
                byte TheInputMask[][] = TheInput.GetMaskMatrix();
                // Go through every row...
                for (int y = 0; y < HeightInPixels; y++) {
                    // Go through every column
                    for (int x = 0; x < WidthInPixels; x++) {
                        // Get the four (or three) output samples (one for each band).
                        if (TheInputMask == null || TheInputMask[y][x] != 0) {
                            for (int OutputBand = 0; OutputBand < NumOutputBands; OutputBand++) {
                                // Get the index for the input sample.
                                int InputBand = 0;
                                // With a single input band, every output band is driven from band
                                // 0. Process only accepts 1-band inputs.
                                if (NumInputBands > 1) {
                                    InputBand = OutputBand;
                                }
                                double InputValue = TheInput.GetSample(x, y, InputBand, -1.0);
                                // Now map that to a value within the range of the palette.
                                double OutputValue = 0;
                                // The input range is spread over PaletteWidth entries, and the
                                // result is clamped to 0..PaletteWidth-1 just below. With input
                                // range 0..1000 and width 256, a value of 500 gives index 128. A
                                // single-valued input (InputRange 0) makes this NaN or infinite,
                                // and the range checks below decide where it ends up.
                                double Index = (InputValue - InputMinValue) / InputRange
                                        * PaletteWidth;
                                // Check for out of range values.
                                if (Index <= 0.0f) {
                                    Index = 0.0f;
                                } else if (Index >= PaletteWidth - 1) {
                                    Index = PaletteWidth - 1;
                                }
                                // A whole-number index reads one entry directly. Out-of-range
                                // values were clamped to 0 or PaletteWidth-1 above, and both are
                                // whole numbers, so they always take this branch.
                                if (Index % 1.0f == 0.0f) {
                                    // It is a whole number, just return the color
                                    // at that location.
                                    int PaletteBand = 0;
                                    // A GRAY ramp has one palette band, so every output band reads
                                    // band 0. An RGB ramp reads the band matching the output band.
                                    if (ThePaletteData.length > 1) {
                                        PaletteBand = OutputBand;
                                    }
                                    OutputValue = (float) ThePaletteData[PaletteBand][(int) Index];
                                } else {
                                    // It is not a whole number, interpolate the values
                                    // between the two closest indexes.
                                    // Get the two closest color values.
                                    int Index1 = (int) Math.floor(Index);
                                    int Index2 = Index1 + 1;
                                    // How much of each value do we use (outside to
                                    // inside).
                                    double Factor = Index - Index1;
                                    // Interpolate with linear interpolation.
                                    int PaletteBand = 0;
                                    if (ThePaletteData.length > 1) {
                                        PaletteBand = OutputBand;
                                    }
                                    double Value1 = ThePaletteData[PaletteBand][Index1];
                                    double Value2 = ThePaletteData[PaletteBand][Index2];
                                    // Now determine how much of each color to use.
                                    OutputValue = (Value1 * (1.0f - Factor))
                                            + (Value2 * Factor);
                                }
                                TheOutput.SetSample(x, y, OutputBand, OutputValue);
                            }
                        }
                    }
                }
            }
        }

        return TheOutput;
    }

    /**
     * Build up an array of line segments that approximate each curve. We do this
     * so we can quickly find colors.
     */
    private void ComputeCurvePoints() {
        if (CurveXs == null) {
            int NumBands = GetNumBands();
            CurveXs = new double[NumBands][];
            CurveYs = new double[NumBands][];
            // Do this for each band.
            for (int Band = NumBands - 1; Band >= 0; Band--) {
                // Two control points give a straight line and no spline. With more than two, each
                // band is built as a quadratic piece up to the first interior point, cubic pieces
                // between interior points, and a quadratic piece to the last point. The array
                // holds NUM_SEGMENTS * NumControlPoints + 1 points, and the Bezier calls fill it
                // starting at NumCurvePoints. NumCurvePoints is shared by all bands, so bands of
                // the same layout end with the same count.
                if (NumControlPoints == 2) {
                    // Make an array of the correct size
                    CurveXs[Band] = new double[2];
                    CurveYs[Band] = new double[2];
                    CurveXs[Band][0] = ControlXs[Band][0];
                    CurveYs[Band][0] = ControlYs[Band][0];
                    CurveXs[Band][1] = ControlXs[Band][1];
                    CurveYs[Band][1] = ControlYs[Band][1];
                    NumCurvePoints = 2;
                } else {
                    // Make an array of the correct size
                    CurveXs[Band] = new double[NUM_SEGMENTS * NumControlPoints + 1];
                    CurveYs[Band] = new double[NUM_SEGMENTS * NumControlPoints + 1];
                    NumCurvePoints = 0;
                    // First, go through each set of three points, and compute two end
                    // control points.
                    double Slopes[] = new double[NumControlPoints - 2];
                    for (int i = 0; i < NumControlPoints - 2; i++) {
                        // Get the values for the three points
                        double X0 = ControlXs[Band][i];
                        double Y0 = ControlYs[Band][i];
                        double X1 = ControlXs[Band][i + 1];
                        double Y1 = ControlYs[Band][i + 1];
                        double X2 = ControlXs[Band][i + 2];
                        double Y2 = ControlYs[Band][i + 2];
                        // Compute the slope between point 1 and 3.
                        double Slope = (Y2 - Y0) / (X2 - X0);
                        double B = Y1 - (Slope * X1);
                        // Using this line, compute the left control point for the
                        // interior point.
                        double X = (X1 - ((X1 - X0) * CurvatureAmount));
                        double Y = (Slope * X) + B;
                        // Clamping the control point's Y to 0..1 keeps the curve inside the ramp
                        // range. The slope is then recomputed through the clamped point, so the
                        // tangent stays consistent.
                        if (Y < 0.0f) {
                            Y = 0.0f;
                            Slope = (Y - Y1) / (X - X1);
                        } else if (Y > 1.0f) {
                            Y = 1.0f;
                            Slope = (Y - Y1) / (X - X1);
                        }
                        // Using this line, compute the right control point for the
                        // interior point.
                        B = Y1 - (Slope * X1);
                        X = X1 + (X2 - X1) * CurvatureAmount;
                        Y = (Slope * X) + B;
                        if (Y < 0.0f) {
                            Y = 0.0f;
                            Slope = (Y - Y1) / (X - X1);
                        } else if (Y > 1.0f) {
                            Y = 1.0f;
                            Slope = (Y - Y1) / (X - X1);
                        }
                        // Save the slope, we will need it to compute the three
                        // point spline for the right point.
                        Slopes[i] = Slope;
                    }
                    // Now we need to display the curves. Draw a three point curve
                    // from the left to the first interior point.
                    // Get the values for the three points, the left point, the
                    // second or middle point, and its right control point.
                    double X0 = ControlXs[Band][0];
                    double Y0 = ControlYs[Band][0];
                    double X2 = ControlXs[Band][1];
                    double Y2 = ControlYs[Band][1];
                    // The slope between the leftmost point and its right control
                    // point is the same as the slope between the right control
                    // point and the middle point. Using this we can determine
                    // the right control point.
                    double S0 = Slopes[0];
                    double B0 = Y2 - (S0 * X2);
                    double XOffset = (X2 - X0) * CurvatureAmount;
                    double X1 = X2 - XOffset;
                    double Y1 = (S0 * X1) + B0;
                    // Now, generate the bezier curve.
                    NumCurvePoints =
                            STBezierUtil.GetThreePointBezier(
                            NUM_SEGMENTS, X0, Y0, X1, Y1, X2, Y2,
                            CurveXs[Band], CurveYs[Band], NumCurvePoints);
                    // Include the first interior point.
                    CurveXs[Band][NumCurvePoints] = X2;
                    CurveYs[Band][NumCurvePoints] = Y2;
                    NumCurvePoints++;
                    // Now draw a four point curve from the first interior point
                    // to each successive interior point.
                    for (int i = 1; i < NumControlPoints - 2; i++) {
                        // Get the values for the four points, the left point,
                        // its right control point, the right point, and its
                        // left control point.
                        X0 = ControlXs[Band][i];
                        Y0 = ControlYs[Band][i];
                        double X3 = ControlXs[Band][i + 1];
                        double Y3 = ControlYs[Band][i + 1];
                        // Determine the two control points from the slopes.
                        S0 = Slopes[i - 1];
                        B0 = Y0 - (S0 * X0);
                        double S3 = Slopes[i];
                        double B3 = Y3 - (S3 * X3);
                        // Both control points are offset by the same fraction of the whole span.
                        // With a span of 0.25 and CurvatureAmount 0.333, each offset is about
                        // 0.083.
                        XOffset = (X3 - X0) * CurvatureAmount;
                        X1 = X0 + XOffset;
                        X2 = X3 - XOffset;
                        Y1 = (S0 * X1) + B0;
                        Y2 = (S3 * X2) + B3;
                        // Generate the four point curve for the middle section.
                        NumCurvePoints =
                                STBezierUtil.GetFourPointBezier(
                                NUM_SEGMENTS / 2, X0, Y0, X1, Y1, X2, Y2,
                                X3, Y3, CurveXs[Band], CurveYs[Band], NumCurvePoints);
                        CurveXs[Band][NumCurvePoints] = X3;
                        CurveYs[Band][NumCurvePoints] = Y3;
                        NumCurvePoints++;
                    }
                    // Now draw from the second to the last interior points to
                    // the last point.
                    // Get the values for the three points, the left point, the
                    // second or middle point, and its right control point.
                    X0 = ControlXs[Band][NumControlPoints - 2];
                    Y0 = ControlYs[Band][NumControlPoints - 2];
                    X2 = ControlXs[Band][NumControlPoints - 1];
                    Y2 = ControlYs[Band][NumControlPoints - 1];
                    // The slope between the leftmost point and its right control
                    // point is the same as the slope between the right control
                    // point and the middle point. Using this we can determine
                    // the right control point.
                    S0 = Slopes[Slopes.length - 1];
                    B0 = Y0 - (S0 * X0);
                    XOffset = (X2 - X0) * CurvatureAmount;
                    X1 = X0 + XOffset;
                    Y1 = (S0 * X1) + B0;
                    // Compute the three point bezier curve.
                    NumCurvePoints =
                            STBezierUtil.GetThreePointBezier(
                            NUM_SEGMENTS / 2, X0, Y0, X1, Y1, X2, Y2,
                            CurveXs[Band], CurveYs[Band], NumCurvePoints);
                    // Make sure to include the last point to draw.
                    CurveXs[Band][NumCurvePoints] = X2;
                    CurveYs[Band][NumCurvePoints] = Y2;
                    NumCurvePoints++;
                }
            }
        }
    }

    /**
     * Return the number of curve points.
     * @return The number of curve points.
     */
    public int GetNumCurvePoints() {
        // We work with the curve points, always remember to gererate these.
        ComputeCurvePoints();
        return NumCurvePoints;
    }

    /**
     * Return the x positions of the curve points.
     * @return The X positions of the points in an array.
     */
    public double[][] GetCurveXs() {
        // We work with the curve points, always remember to gererate these.
        ComputeCurvePoints();
        return CurveXs;
    }

    /**
     * Return the y positions of the curve points.
     * @return The Y positions of the points in an array.
     */
    public double[][] GetCurveYs() {
        // We work with the curve points, always remember to gererate these.
        ComputeCurvePoints();
        return CurveYs;
    }

    /**
     * Take the input and convert it to a RGB image.
     * @param TheInput The input palette image.
     * @param ThePalette The palette to use.
     * @param SwapRedBlue Swap Red and Blue.
     * @return The output rgb image with colors from the palette.
     */
    public static STRaster GetRGB(
            STRaster TheInput,
            byte ThePalette[][],
            boolean SwapRedBlue)
            throws Exception {
        int WidthInPixels = TheInput.GetWidthInPixels();
        int HeightInPixels = TheInput.GetHeightInPixels();
        STRaster TheOutput = new STRaster();
        TheOutput.CopyPropertiesButNotData(TheInput);
        TheOutput.SetPixelType(STRaster.PIXEL_TYPE.RGB);
        TheOutput.SetNumBands(3);
        TheOutput.Allocate();
        byte TheOutputBuffer[][] = TheOutput.GetMatrixOfBytes();
        byte TheInputBuffer[][] = TheInput.GetMatrixOfBytes();
        for (int y = 0; y < HeightInPixels; y++) {
            int SourceIndex = 0;
            int DestinIndex = 0;
            for (int x = 0; x < WidthInPixels; x++) {
                // Mask off the correct index in this byte.
                int Index = TheInputBuffer[y][SourceIndex] & 0XFF;
                if (SwapRedBlue) {
                    // Each input byte is a palette index, and three bytes are written per pixel.
                    // The red/blue order is reversed when SwapRedBlue is set.
                    TheOutputBuffer[y][DestinIndex++] = ThePalette[2][Index];
                    TheOutputBuffer[y][DestinIndex++] = ThePalette[1][Index];
                    TheOutputBuffer[y][DestinIndex++] = ThePalette[0][Index];
                } else {
                    TheOutputBuffer[y][DestinIndex++] = ThePalette[0][Index];
                    TheOutputBuffer[y][DestinIndex++] = ThePalette[1][Index];
                    TheOutputBuffer[y][DestinIndex++] = ThePalette[2][Index];
                }
                SourceIndex++;
            }
        }
        return TheOutput;
    }

    /**
     * Load a standard color ramp from its file.
     * @param FileName The name of the file that holds the color ramp.
     * @return The loaded color ramp.
     */
    public static STColorRamp GetStandardColorRamp(String FileName) throws Exception {
        String Temp = System.getProperty("user.dir");
        STColorRamp TheColorRamp = new STColorRamp();
        TheColorRamp.LoadFromSTXFile(Temp + "/STSettings/ColorRamps/" + FileName);
        return TheColorRamp;
    }

    /**
     * Get the palette data for a given standard color ramp file.
     * @param FileName The name of the file that holds the palette data.
     * @return The palette as bytes, indexed by band and then entry.
     */
    public static byte[][] GetBytePaletteFromStandardFile(String FileName) throws Exception {
        byte[][] ThePalette = null;
        String Temp = System.getProperty("user.dir");
        STColorRamp TheColorRamp = new STColorRamp();
        TheColorRamp.LoadFromSTXFile(Temp + "/STSettings/ColorRamps/" + FileName);
        // Builds a 256-entry palette covering 0..255.
        ThePalette = TheColorRamp.GetBytePalette(0, 255, 256);
        return ThePalette;
    }

    /**
     * Take the raster and apply the colormap to it.
     * @param TheInput The raster to colormap.
     * @param TheColorRamp The colormap to apply.
     * @return The raster with the colormap applied to it.
     */
    @STScriptingFunction(ReturnName = "OutputRaster", Parameters = "InputFile,ColorRamp")
    public static STRaster ColorRamp(STRaster TheInput, STColorRamp TheColorRamp)
            throws Exception {
        STRaster TheOutput = TheColorRamp.ColorRamp(TheInput);
        return TheOutput;
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        try {
            File TheFile = new File("%appdata%");
            TheFile.list();
            System.getProperty("user.home");
            System.getProperty("user.dir");
            System.getenv("APPDATA");
            String TheFilePath = "C:/Temp/test.sjs";
            STJSONWriter TheWriter = new STJSONWriter();
            TheWriter.Open(TheFilePath);
            TheWriter.OpenObject();
            STColorRamp TheRamp = new STColorRamp();
            TheRamp.WriteProperties(TheWriter);
            TheWriter.CloseObject();
            TheWriter.Close();
            STJSONReader TheReader = new STJSONReader();
            TheReader.Read(TheFilePath);
            TheRamp = new STColorRamp();
            TheRamp.ReadProperties(TheReader.GetFirstNode());
        } catch (Exception e) {
            STReport.Error(e);
        }
    }
}

package com.ZalviVik.RasterTransform;

import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;

/**
 * The settings of a colour ramp run as a transform: the raster layer it ramps and the layer it makes.
 */
public class STColorRampTransformPanel extends STControlPanel {

	private STInputControl InputControl = null;
	private STOutputControl OutputControl = null;

	public STColorRampTransformPanel() {
	}

	@Override
	public void SetSettingsToUI() throws Exception {
		// Both controls use index 0, the transform's one input and one output. They are made here,
		// so they exist only after this has run.
		InputControl = AddInputControl("Input:", 0);
		OutputControl = AddOutputControl("Output:", 0);
		UpdateBounds();
	}

	@Override
	public void GetSettingsFromUI() throws Exception {
		// This reads back the controls made in SetSettingsToUI, so that must run first. Otherwise
		// the fields are still null.
		SetInput(0, InputControl);
		SetOutput(0, OutputControl);
	}
}

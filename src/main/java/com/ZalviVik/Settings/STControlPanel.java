package com.ZalviVik.Settings;

import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STProcess;

/**
 * A process panel of input, output and value controls stacked one under another.
 */
public class STControlPanel extends STProcessPanel {

	public STControlPanel() {
	}

	/**
	 * Adds a list of the project's layers that the input takes.
	 */
	public STInputControl AddInputControl(String Label, int Index) throws Exception {
		STInputControl TheControl = new STInputControl(Label);
		SetupInputComboBox(Index, TheControl.GetComboBox());
		// The lambda holds this control, so each browse button loads into its own list.
		TheControl.GetBrowseButton().addActionListener(e -> Browse(TheControl.GetComboBox(), STIO.MODE.LOAD));
		AddControl(TheControl);
		return(TheControl);
	}

	/**
	 * Adds a field for the name of the output's layer: the current output's name, else the default name.
	 */
	public STOutputControl AddOutputControl(String Label, int Index) throws Exception {
		// The panel's object must be an STProcess, or the cast throws ClassCastException.
		STProcess TheProcess = (STProcess) GetObject();
		STContent TheOutput = TheProcess.GetOutput(Index);
		// An existing output keeps its name. Otherwise the process supplies one for that index.
		String TheName = (TheOutput != null) ? TheOutput.GetName() : TheProcess.GetDefaultOutputName(Index);
		STOutputControl TheControl = new STOutputControl(Label, TheName);
		AddControl(TheControl);
		return(TheControl);
	}

	/**
	 * Adds a field holding a whole number.
	 */
	public STTextFieldControl AddTextFieldControl(String Label, int Value) {
		STTextFieldControl TheControl = new STTextFieldControl(Label, Integer.toString(Value));
		AddControl(TheControl);
		return(TheControl);
	}

	public void SetInput(int Index, STInputControl TheControl) throws Exception {
		SetInputFromComboBox(Index, TheControl.GetComboBox());
	}

	public void SetOutput(int Index, STOutputControl TheControl) throws Exception {
		SetOutput(Index, TheControl.GetTextField());
	}
}

package com.ZalviVik.Base;

import com.ZalviVik.Settings.STSettingsDialog;

/**
 * A process that makes its outputs from its inputs. Transforms with menu text are listed in the
 * program's menu for their type.
 */
public class STTransform extends STProcess {

	public enum TYPE {GENERAL, WATER}

	public STTransform() {
	}

	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
	}

	public void AddSettingsPanels(STSettingsDialog TheDialog, boolean OKRunsProcess) throws Exception {
		// The default ignores OKRunsProcess.
		AddSettingsPanels(TheDialog);
	}

	public void ProcessStart() {
	}

	public void Process() throws Exception {
	}

	public void ProcessEnd() throws Exception {
	}

	/**
	 * Runs the transform from start to end.
	 */
	public void Run() throws Exception {
		// If Process throws, ProcessEnd is not called.
		ProcessStart();
		Process();
		ProcessEnd();
	}

	public String GetMenuItemText() {
		// Null means the transform is not listed in a menu.
		return(null);
	}

	public TYPE GetTransformType() {
		return(TYPE.GENERAL);
	}
}

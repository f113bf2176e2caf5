/*
 * Keeps a process's numbered input and output slots and the state of one progress run, which is
 * shown in a progress dialog only while dialogs are switched on. Subclasses report their slot
 * counts and classes. SetInput and SetOutput grow the slot arrays when needed. StartProgress,
 * UpdateProgress and EndProgress are meant to be called in that order.
 */
package com.ZalviVik.Base;

import com.ZalviVik.App.STProgressDialog;

/**
 * The common base of transforms and file handlers: numbered inputs and outputs, and the progress
 * of a run, shown in a progress dialog when dialogs are shown.
 */
public class STProcess extends STContent {

	private STContent[] TheInputs = new STContent[0];
	private STContent[] TheOutputs = new STContent[0];
	private boolean ShowDialogs = false;

	// Progress
	private STProgressDialog TheProgressDialog = null;
	private String ProgressTitle = null;
	private String ProgressMessage = null;
	private int ProgressMin = 0;
	private int ProgressMax = 0;
	private int ProgressValue = 0;

	@Override
	public Object clone() {
		STProcess TheClone = (STProcess) super.clone();
		// Array clone is shallow: the clone gets its own slot arrays, but both processes point to
		// the same content objects.
		TheClone.TheInputs = TheInputs.clone();
		TheClone.TheOutputs = TheOutputs.clone();
		// A clone starts with no dialog, so it never updates or disposes the original's dialog.
		TheClone.TheProgressDialog = null;
		return(TheClone);
	}

	//**	Inputs and outputs

	public int GetNumInputs() {
		return(0);
	}

	public int GetNumOutputs() {
		return(0);
	}

	public Class[] GetInputClasses(int Index) throws Exception {
		return(null);
	}

	public Class[] GetOutputClasses(int Index) throws Exception {
		return(null);
	}

	public String GetDefaultOutputName(int Index) throws Exception {
		return(null);
	}

	public STContent GetInput(int Index) {
		return(Index < TheInputs.length ? TheInputs[Index] : null);
	}

	public void SetInput(int Index, STContent New) {
		// For example, with empty slots and GetNumInputs() returning 1, SetInput(0, x) makes one
		// slot, and SetInput(3, x) makes four slots, with the new ones null.
		if (Index >= TheInputs.length) {
			TheInputs = java.util.Arrays.copyOf(TheInputs, Math.max(Index + 1, GetNumInputs()));
		}
		TheInputs[Index] = New;
	}

	public STContent GetOutput(int Index) {
		return(Index < TheOutputs.length ? TheOutputs[Index] : null);
	}

	public void SetOutput(int Index, STContent New) {
		if (Index >= TheOutputs.length) {
			TheOutputs = java.util.Arrays.copyOf(TheOutputs, Math.max(Index + 1, GetNumOutputs()));
		}
		TheOutputs[Index] = New;
	}

	public boolean GetShowDialogs() {
		return(ShowDialogs);
	}

	public void SetShowDialogs(boolean New) {
		ShowDialogs = New;
	}

	//**	Progress

	public void StartProgress(String Title, String Message) {
		ProgressTitle = Title;
		ProgressMessage = Message;
		ProgressMin = 0;
		ProgressMax = 0;
		ProgressValue = 0;
		// A dialog that already exists is kept, so its title and message stay those of the earlier
		// start until UpdateProgress sets a message.
		if (ShowDialogs && TheProgressDialog == null) {
			TheProgressDialog = new STProgressDialog(Title, Message);
		}
	}

	public void UpdateProgress(String Message, int Min, int Max, int Value) {
		// A null or empty message keeps the last one, so callers can update just the numbers.
		if (Message != null && !Message.equals("")) {
			ProgressMessage = Message;
		}
		ProgressMin = Min;
		ProgressMax = Max;
		ProgressValue = Value;
		if (TheProgressDialog != null) {
			TheProgressDialog.SetMessage(ProgressMessage);
			TheProgressDialog.SetProgress(Min, Max, Value);
		}
	}

	public void EndProgress() {
		if (TheProgressDialog != null) {
			TheProgressDialog.dispose();
			// Clearing the field lets the next StartProgress open a new dialog.
			TheProgressDialog = null;
		}
	}

	public STProgressDialog GetProgressDialog() {
		return(TheProgressDialog);
	}
}

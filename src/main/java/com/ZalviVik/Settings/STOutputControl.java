package com.ZalviVik.Settings;

/**
 * A labelled field with the name of the layer an output makes.
 */
public class STOutputControl extends STTextFieldControl {

	public STOutputControl(String Label, String Name) {
		// The field starts out holding Name, the name of the layer the output makes.
		super(Label, Name);
	}
}

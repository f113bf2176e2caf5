package com.ZalviVik.Base;

/**
 * Input and output modes.
 */
public class STIO {
	/**
	 * STFileChooser shows a save dialog for SAVE and an open dialog for anything else.
	 */
	public enum MODE {LOAD, SAVE}
}

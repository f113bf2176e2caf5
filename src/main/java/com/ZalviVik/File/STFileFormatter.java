package com.ZalviVik.File;

/**
 * Describes one file format a file handler writes (and perhaps reads): the handler's class, the
 * format's name and file extension (without the dot, "" for none), whether the format is a folder
 * rather than a file (its path is chosen as a folder), and whether the handler can save content to
 * it (so it is offered for export).
 */
public class STFileFormatter {

	/**
	 * Set once in the constructor; there are no setters, so a formatter never changes.
	 */
	private Class Handler;
	private String Name;
	private String Extension;
	private boolean IsFolder;
	private boolean CanSave;

	public STFileFormatter(Class NewHandler, String NewName, String NewExtension, boolean NewIsFolder, boolean NewCanSave) {
		Handler = NewHandler;
		Name = NewName;
		Extension = NewExtension;
		IsFolder = NewIsFolder;
		CanSave = NewCanSave;
	}

	public Class GetHandlerClass() {
		return (Handler);
	}

	public String GetName() {
		return (Name);
	}

	public String GetExtension() {
		return (Extension);
	}

	public boolean GetIsFolder() {
		return (IsFolder);
	}

	public boolean GetCanSave() {
		return (CanSave);
	}
}

package com.ZalviVik.File;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STProcess;
import com.ZalviVik.SRS.STSRS;

/**
 * The base of the handlers that load and save the program's objects from and to files in other
 * formats. The handler's input is what it saves, its output what it loads; the path is the file.
 */
public class STFileHandler extends STProcess {

	private String ThePath = null;

	/**
	 * The formats this handler offers for objects of the class, null when it takes none.
	 */
	public STFileFormatter[] GetFileFormats(Class TheClass) throws Exception {
		return(null);
	}

	public void SaveToFile(STBase TheObject) throws Exception {
		// The defaults throw, so a handler supports only the operations it overrides.
		throw new Exception("Sorry, " + GetName() + " can't save to files");
	}

	public void SaveToFile(STSRS TheRefSystem) throws Exception {
		throw new Exception("Sorry, " + GetName() + " can't save reference systems");
	}

	public STBase LoadFromFile() throws Exception {
		throw new Exception("Sorry, " + GetName() + " can't load files");
	}

	public String GetPath() {
		return(ThePath);
	}

	public void SetPath(String New) {
		ThePath = New;
	}
}

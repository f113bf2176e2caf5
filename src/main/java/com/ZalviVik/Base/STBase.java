package com.ZalviVik.Base;

import com.ZalviVik.File.STFileChooser;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.Utility.STFileUtil;
import com.ZalviVik.Utility.STStringUtil;
import com.ZalviVik.Utility.STXMLParser;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Abstract class from which all sbeObjects must extend
 * <p>
 * This is the abstract class from which all sbeObject must extend. GetName(), GetShortClassName() and GetClassName()
 * are helper functions for the child classes.
 * <P>
 *
 */
@STScriptingClass
public abstract class STBase implements Cloneable {

	// Values for testing and development
	private static boolean CompletedDateCheck = false;
	private static boolean DateValid = false;

    /**
     * DateValid is set to true before the check, so this method always returns true and every
     * guarded body below always runs.
     */
    public static boolean DateIsOK() {
        DateValid = true;
        if (!CompletedDateCheck) {
        }
        return (DateValid);
    }    

	/**
	 * Each phase carries a display name and a postfix appended to file names; RELEASED has both
	 * empty, so released objects get no postfix.
	 */
	public enum PHASE {
		INVESTIGATION("Investigating", " (Unfinished)"),
		DEVELOPMENT("Developing", " (Prototyped)"),
		ALPHA("Alpha Testing", " (Alpha)"),
		BETA("Beta Testing", " (Beta)"),
		RELEASED("", "");

		//Values
		private final String Name;
		private final String Postfix;
		@Override public String toString() {return Name;}
		public String GetPostfix() {return Postfix;}

		/**
		 * Enum constructors are implicitly private; only the five constants above ever exist.
		 */
		PHASE(String NewName, String NewPostfix) {
			Name = NewName;
			Postfix = NewPostfix;
		}
	}

	/**
	 * Sets up various values from an opening XML tag
	 * <p>
	 * Sets up the object's properties from the attributes of an opening XML tag.
	 * Also verifies that the object being created is consistent with the type of object defined in the
	 * XML.
	 * @param	TheString	The XML string
	 * @param	IndexStart	The index to begin parsing
	 * @returns				The index after all parsing
	 * @throws Exception
	 */
	private int SetupFromXML(String TheString, int IndexStart) throws Exception {
		int Result = 0;
        try {
            // Leading white space is skipped first so that the tag lookup starts on the '<' of
            // this object's opening tag.
            IndexStart = STStringUtil.SkipWhiteSpace(TheString, IndexStart);
            String Tag = STXMLParser.GetTagFromXML(TheString, IndexStart);
            String ClassName = STXMLParser.GetNameFromXMLTag(Tag);
            // The tag name must match this object's simple class name exactly, so a file saved
            // from one class cannot be loaded into another, including a subclass.
            if (!ClassName.equals(this.GetShortClassName())) {
                throw new Exception(
                        "Sorry, ths file is for a '"
                        + ClassName
                        + "' object and you're attempting to load it into a '"
                        + this.GetShortClassName() + "' object."
                );
            }
			// Then properties
			{
				// Get the attributes from the XML
                String[] Attributes = new String[1000];
				// Only the first NumAttributes entries are filled; a tag with no attributes leaves
				// the object's current properties untouched.
				int NumAttributes = STXMLParser.GetAttributesFromXMLTag(Tag, Attributes);
				// If we have any
				if (NumAttributes > 0) {
					// Setup the Properties
					STProperties TheSettings = new STProperties(Attributes, NumAttributes);
					// Pass them to the object
					SetProperties(TheSettings);
				}
			}
            // The returned index is just past the opening tag, where any child content begins.
            IndexStart+= Tag.length();
            Result = IndexStart;
		}
		catch (Exception TheException) {
			// Result is never returned on failure because the exception is rethrown.
			Result = -1;
			throw TheException;
		}
		return (Result);
	}

	/**
	 * Writes the contents of the object to the string parameter
	 * <p>
	 * Writes the contents of the object to the string parameter in XML format. Calls GetContainedObjectsProperties()
	 * to create additional segments for other objects contained in this object.  Calls GetShortClassName() and WriteXMLTag().
	 * @param	TheXML		The XML to append the new XML to
	 * @param	TheLevel	The 'depth' of the XML for formatting purposes
	 * @returns 			The new XML string
	 * @throws Exception
	 */
	private String WriteToSTX(String TheXML, int TheLevel) throws Exception {
        if (STBase.DateIsOK()) {
			// Get the name
			STProperties TheAttributes = new STProperties();
			String TheAttributeString = "";
			String TheContent = "";
            String ClassName = GetShortClassName();
			// Get the properties
			GetProperties(TheAttributes);
			// Get the attributes
			TheAttributeString = TheAttributes.Get();
			// Write the new string
			TheLevel++;
			// The level is raised only while children are written, so they are indented one space
			// deeper than this tag.
			TheContent = GetContainedObjectsProperties(TheLevel);
			TheLevel--;
            // With no child content the tag is self-closing, for example "<STFoo a='1' />";
            // otherwise an opening tag, the content and "</STFoo>" are written.
            if (TheContent == null || TheContent.equals("")) {
                TheXML = WriteXMLTag(TheXML, TheLevel, ClassName + " "+ TheAttributeString + " /");
            } else {
                TheXML = WriteXMLTag(TheXML, TheLevel, ClassName + " "+ TheAttributeString + " ");
				TheXML = TheXML + TheContent;
                TheXML = WriteXMLTag(TheXML, TheLevel, "/" + ClassName);
            }
		}	
		return (TheXML);
	}

	/**
	 * Writes the object to an stx string, using the XML declaration as a prefix
	 * <p>
	 * Writes the object to an stx string, using the XML declaration as a prefix. Calls WriteToSTX() to do the saving.
	 * @returns 		The new stx file as a string
	 * @throws Exception
	 */	
	private String SaveToSTXString() throws Exception {
		// The declaration is written first so that LoadFromSTXString can skip it with
		// SkipFirstTag.
		String TheOutput = "<?xml version='1.0'?>" + STStringUtil.GetNewLine();
		// StartSave and EndSave bracket the whole write; an exception from WriteToSTX skips
		// EndSave.
		STAssociateIO.StartSave();
		TheOutput = WriteToSTX(TheOutput, 0);
		STAssociateIO.EndSave();	
		return (TheOutput);
	}

	/**
	 * Only this object's own properties are written as JSON; contained objects are not visited
	 * here.
	 */
	private void SaveToJSON(STJSONWriter TheWriter) throws Exception {
        STAssociateIO.StartSave();
		STProperties TheProperties = new STProperties();
        GetProperties(TheProperties);
        TheWriter.OpenObject();
        TheProperties.WritePropertiesToJSON(TheWriter);
        TheWriter.CloseObject();
		STAssociateIO.EndSave();
	}

	//**	Contructors, Initializers, Deallocaters

	@Override
	@STScriptingFunction(ReturnName = "", Parameters = "")
    public Object clone() {
        STBase Result = null;
		try {
			// Cloneable is implemented, so super.clone() makes a shallow copy; subclasses copy
			// their mutable fields themselves.
			Result = (STBase) super.clone();
		}
		catch (Exception TheException) {
			// On failure the error is reported and null is returned rather than thrown.
			STReport.Error(TheException);
		}
        return(Result);
    }

	@Override
    protected void finalize() throws Throwable {
        try {
			// Deallocate runs when the object is finalized; super.finalize() runs even if
			// Deallocate throws.
			Deallocate();
        } finally { 
        	super.finalize();
        }
    }

	@Override
	@STScriptingFunction(ReturnName = "", Parameters = "")
    public String toString() {
		return(this.GetName());
	}

    public String GetClassName() {
        String ClassName = this.getClass().getName();
        return(ClassName);
    }

    /**
     * The simple name, without package, is the tag name used in stx files, so renaming a class
     * breaks loading of files saved under the old name.
     */
    public String GetShortClassName() {
        String ClassName = this.getClass().getSimpleName();
        return(ClassName);
    }

	//**	File IO

    /**
     * Load the contents of the object from an stx file
     * <p>
     * Load the contents of the object from an stx file, including all child objects
	 * It calls GetFileExtension() to verify that the filename extension is valid for loading.
	 * It then calls LoadString() to load the file into memory.  Finally, calls LoadFromSTXString() to do the actual loading.
     * @param 	{string}	TheFilePath	The file (including path) to read the XML from
     * @throws 	Exception
     */    
    public void LoadFromSTXFile(String TheFilePath) throws Exception {
		if (STBase.DateIsOK()) {
			String Extension = STFileUtil.GetFileExtension(TheFilePath);
			// The extension test is case-sensitive; "STX" is rejected.
			if (Extension == null || !Extension.equals("stx")) {
				throw new Exception("Sorry, we can only load from files with an 'stx' (ZalviVik XML file) format");
			}
	        // The file is read as ASCII, matching SaveToSTX, which writes one byte per character
	        // with writeBytes.
	        String Text = STFileText.LoadString(TheFilePath, STFileText.CHARSET.ASCII);
			LoadFromSTXString(Text);
		}
	}

    /**
     * Load the contents of the object from an XML string
     * <p>
     * Load the contents of the object from an XML string, including all child objects
	 * It calls SkipFirstTag() to skip the XML declaration and position the parsing.  Finally, calls LoadFromString() to do 
	 * the actual loading.
     * @param 	{string}	TheString	The XML to read the object's contents from
     * @throws 	Exception
     */
	public final void LoadFromSTXString(String TheString) throws Exception {	
		if (STBase.DateIsOK()) {
			// StartLoad and EndLoad bracket the whole load; an exception skips EndLoad.
			STAssociateIO.StartLoad();

			// Skip the header
			int IndexStart = STXMLParser.SkipFirstTag(TheString);
		
			IndexStart = LoadFromString(TheString, IndexStart);

			STAssociateIO.EndLoad();	
		}
	}

    /**
     * Load the contents of the object from an XML string
     * <p>
     * Load the contents of the object from an XML string, including all child objects
	 * Calls HaveContentInXMLTag() to see if we have to recurse for this object
	 * Calls SetupFromXML() to pull the properties from the opening tag of the XML
	 * Calls FindNextTagInContent() to find the next XML tag, if we found that we have content in the object then it
	 * loops until we have processed all of that content, passing each child tag to SetContainedObjectProperties()
     * @param 	{string}	TheString	The XML to read the object's contents from
     * @param	{int}		IndexStart	The XML index to begin parsing from
     * @throws 	Exception
     */
	public int LoadFromString(String TheString, int IndexStart) throws Exception {
		if (STBase.DateIsOK()) {
			// Does this tag have content (other than just the properties)
			boolean HaveContent = STXMLParser.HaveContentInXMLTag(TheString, IndexStart);
            IndexStart = this.SetupFromXML(TheString, IndexStart);
			try {
				if (HaveContent) {
					// Loop untill we run out of child tags
					for (;;) {
						// Do we have an end XML tag for our class if so we're done
						if (STXMLParser.HaveEndXMLTag(TheString, IndexStart)) {
							break;
						}						
						// If we have another XML tag in the object
						int ChildStart = STXMLParser.FindNextTagInContent(TheString, IndexStart);
						if (ChildStart != -1) {
							// Get the name of the tag
							String ChildTag = STXMLParser.GetTagFromXML(TheString, ChildStart);
							String ContainedObjectClassName = STXMLParser.GetNameFromXMLTag(ChildTag);
							
							String ObjectName = null;
							String ContainerClassName = null;
							String[] Attributes = new String[1000];
							STXMLParser.GetAttributesFromXMLTag(ChildTag, Attributes);
							
							int NameIndex = -1;
							int ContainerClassNameIndex = -1;
							// The search stops at the first attribute containing "Name", so a
							// ContainerClass attribute after it is not seen. Because
							// "ContainerClass" contains no "Name", the two tests are independent.
							for (int i = 0; (i<1000) && (Attributes[i] != null) && (NameIndex == -1); i++) {
								if (Attributes[i].contains("Name")) {
									NameIndex = i;
								}
								if (Attributes[i].contains("ContainerClass")) {
									ContainerClassNameIndex = i;
								}
							}
							if (NameIndex != -1) {
								// The value is everything after the first '=' with all single
								// quotes removed, so name='Box' gives Box.
								int Index = Attributes[NameIndex].indexOf("=");
								ObjectName = Attributes[NameIndex].substring(Index+1);
								ObjectName = ObjectName.replace("'", "");
							}
							if (ContainerClassNameIndex != -1) {
								int Index = Attributes[ContainerClassNameIndex].indexOf("=");
								ContainerClassName = Attributes[ContainerClassNameIndex].substring(Index+1);
								ContainerClassName = ContainerClassName.replace("'", "");
							}
							// Every child tag must carry a ContainerClass attribute, written by
							// the WriteToSTX overload that takes a class, so the right level of
							// the class chain can claim it.
							if ((ContainerClassName == null) || ContainerClassName.equals("")) {
								throw new Exception("Sorry, ContainerClassName is missing from this stx file");
							}
							
							int NewIndexStart = SetContainedObjectProperties(ContainedObjectClassName, ContainerClassName, ObjectName, TheString, IndexStart);
							
							// An unchanged index means no subclass consumed the child, which would
							// otherwise loop forever.
							if (NewIndexStart == IndexStart) {
								// jjg - not sure if this could ever happen in normal usage
								throw new Exception("Sorry, Base.LoadFromString() is stuck");
							}
							IndexStart = NewIndexStart;
						}
					}
					// After the loop the index points at this object's end tag; it is moved past
					// it so the caller resumes after this object.
					IndexStart = STXMLParser.MovePastTagEnd(TheString, IndexStart);
				}
			}
			catch (Exception TheException) {
				throw TheException;
			}
		}
		return(IndexStart);
	}

	/**
	 * Returns null when the tag has no attributes, and the object is not checked against the tag
	 * name.
	 */
	public static STProperties GetPropertiesFromSTX(String TheString, int IndexStart) throws Exception {	
		STProperties TheSettings = null;
		if (STBase.DateIsOK()) {
			IndexStart = STStringUtil.SkipWhiteSpace(TheString, IndexStart);
			String Tag = STXMLParser.GetTagFromXML(TheString, IndexStart);
			String[] Attributes = new String[1000];
			int NumAttributes = STXMLParser.GetAttributesFromXMLTag(Tag, Attributes);
			if (NumAttributes > 0) {
				// Setup the Properties
				TheSettings = new STProperties(Attributes, NumAttributes);
			}
		}
		return (TheSettings);
	}

	public final void SaveAsToSTX(String FileName) throws Exception {
		if (STBase.DateIsOK()) {
			//	Ask for a file path, and get back a the file
			String TheFilePath = STFileChooser.GetSTXFilePath(null, STIO.MODE.SAVE, null);
			if (TheFilePath != null) {
				SaveToSTX(TheFilePath);
			}
		}
	}

    /**
     * Saves the object and its contents to the given file
     * <p>
     * Saves the object and its contents to the given file, including all child objects
	 * It calls GetFileExtension() to verify that the filename extension is valid for saving.
	 * Files with an 'sjs' extension (or none) are saved as JSON, files with an 'stx' extension as XML.
     * @param 	{string} 	TheFilePath	The file (including path) to save to
     * @throws 	Exception
     */    
	public void SaveToSTX(String TheFilePath) throws Exception {
		String Extension = STFileUtil.GetFileExtension(TheFilePath);
		// A path without an extension is saved as JSON with ".sjs" appended.
		if (Extension == null) {
			TheFilePath += ".sjs";
			Extension = "sjs";
		}
		// If it's in json format
		if (Extension.equals("sjs")) {
			if (STBase.DateIsOK()) {
				// If the extension isn't correct, throw an exception
				if (!Extension.equals("sjs")) {
					throw new Exception("Sorry, settings can only be saved to a file with an 'stx' extension");
				}
				try {
					STFileUtil.MakeSureFilePathExists(TheFilePath);
					STJSONWriter TheWriter = new STJSONWriter();
					TheWriter.Open(TheFilePath);
					try {
						SaveToJSON(TheWriter);
					}
					finally {
						TheWriter.Close();
					}
				}
				catch (IOException TheException) {
					throw TheException;
				}
			}
		}
		else {
			if (STBase.DateIsOK()) {
				// If the extension isn't correct, throw an exception
				if (Extension == null) {
					TheFilePath += ".stx";
					Extension = "stx";
				}
				// Any extension other than "sjs" or "stx" is rejected here.
				if (!Extension.equals("stx")) {
					throw new Exception("Sorry, settings can only be saved to a file with an 'stx' extension");
				}
				// The whole document is built in memory before the file is opened, so a failure
				// while building leaves any existing file untouched.
				String TheOutput = SaveToSTXString();
				try {
					STFileUtil.MakeSureFilePathExists(TheFilePath);
					FileOutputStream TheFileStream = new FileOutputStream(TheFilePath);
					DataOutputStream TheDataStream = new DataOutputStream(TheFileStream);
					try {
						// Save the output to the file
						TheDataStream.writeBytes(TheOutput);
					}
					finally {
						TheDataStream.close();
						TheFileStream.close();
					}
				}
				catch (IOException TheException) {
					throw TheException;
				}
			}
		}
	}

	/**
	 * Writes the contents of the object to the string parameter, tagged with its container's class
	 * <p>
	 * Writes the contents of the object to the string parameter in XML format, adding a ContainerClass attribute
	 * so the container can recognise the object when loading.
	 * @param	ContainerClass	The class of the containing object, may be null
	 * @param	TheXML			The XML to append the new XML to
	 * @param	TheLevel		The 'depth' of the XML for formatting purposes
	 * @returns 				The new XML string
	 * @throws Exception
	 */
	public final String WriteToSTX(Class ContainerClass, String TheXML, int TheLevel) throws Exception {
        if (STBase.DateIsOK()) {
			STProperties TheAttributes = new STProperties();
			String TheAttributeString = "";
			String TheContent = "";
            String ClassName = GetShortClassName();
			// Get the properties
			GetProperties(TheAttributes);
			// Get the attributes
			TheAttributeString = TheAttributes.Get();
			// Write the new string
			TheLevel++;
			TheContent = GetContainedObjectsProperties(TheLevel);
			TheLevel--;
			// A null container writes ContainerClass='', which LoadFromString rejects on load.
			String ContainerClassName = "";
			if (ContainerClass != null) {
				ContainerClassName = ContainerClass.getSimpleName();
			}
            if (TheContent == null || TheContent.equals("")) {
                TheXML = WriteXMLTag(TheXML, TheLevel, ClassName + " ContainerClass='" + ContainerClassName + "' " + TheAttributeString + " /");
            } else {
                TheXML = WriteXMLTag(TheXML, TheLevel, ClassName + " ContainerClass='" + ContainerClassName + "' " + TheAttributeString + " ");
				TheXML = TheXML + TheContent;
                TheXML = WriteXMLTag(TheXML, TheLevel, "/" + ClassName);
            }
		}	
		return (TheXML);
	}

	//**	Super class Functions

	@STExtensionFunction(ReturnName = "", Parameters = "", Default = "")
	public void Deallocate() throws Exception {	
	}

	/**
	 * By default the object's name is its short class name, which toString also returns.
	 */
	@STExtensionFunction(ReturnName = "", Parameters = "", Default = "ShortClassName")
    public String GetName() {
		return(GetShortClassName());
	};

	/**
	 * Subclasses that can be renamed must override this; the base class always throws.
	 */
	public void SetName(String New) throws Exception {
		throw new Exception("Sorry, SetName() must be overriden in " + GetShortClassName());
	};

	@STExtensionFunction(ReturnName = "", Parameters = "TheSettings", Default = "")
	public abstract void GetProperties(STProperties TheSettings) throws Exception;

	@STExtensionFunction(ReturnName = "Content", Parameters = "TheLevel", Default = "")
	public String GetContainedObjectsProperties(int TheLevel) throws Exception {
		return("");
	};

	@STExtensionFunction(ReturnName = "", Parameters = "TheProperties", Default = "")
	public abstract void SetProperties(STProperties TheProperties) throws Exception;

	@STExtensionFunction(ReturnName = "", Parameters = "TheContentsClassName,ObjectName,TheString,StartIndex", Default = "")
	public int SetContainedObjectProperties(String ContainedObjectClassName, String ContainerClassName, String ObjectName, String TheString, int StartIndex) throws Exception {
		// Any class whose stx files contain child tags must override this and return the index
		// after the child.
		throw new Exception("STBase.SetContainedObjectProperties() needs to be overriden");
	}

	public void WriteProperties(STJSONWriter TheWriter) throws Exception {
		TheWriter.OpenObject("STBase");
		TheWriter.CloseObject();
	}

	public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {

	}

	public void SetParent(STBase TheParent) throws Exception {

	}
	public STBase GetParent() {
		return(null);
	}

//**	Statics

	public static int Round(double Value)	{
		// Casting to int saturates values outside the int range, for example 3e10 gives
		// Integer.MAX_VALUE.
		int Result = (int) Math.round(Value);
		return(Result);
	}

	public static int Ceil(double Value)	{
		int Result = (int) Math.ceil(Value);
		return(Result);
	}

	public static int Floor(double Value)	{
		int Result = (int) Math.floor(Value);
		return(Result);
	}

	// New STXML Call used to contain an objects class name and all the objects it contains
    public static String WriteXMLTag(String TheXML, int TheLevel, String TagContents) {
        if (STBase.DateIsOK()) {
            // Indent by the level
            if (TheXML == null) {
                TheXML = "";
            }
            // One space per level, so level 2 is indented by two spaces.
            for (int i = 0; i<TheLevel; i++) {
                TheXML += " ";
            }
            // Then the tag
            TheXML+= "<" + TagContents + ">" + STStringUtil.GetNewLine();
        }
        return(TheXML);
    }	

	//**	Unsorted (needs reviewed)

	public STCodeChange[] GetChanges() {
		return(null);
	}

	public String[] GetToDos() {
		return(null);
	}

    public PHASE GetPhase() {
		// Subclasses report INVESTIGATION, and so the " (Unfinished)" postfix, unless they
		// override this.
		return(PHASE.INVESTIGATION);
    }

	// Used in file names
	public String GetPhasePostfix() {
		String PhasePostfix = this.GetPhase().GetPostfix();	
		return(PhasePostfix);
	}

	/**
	 * A one-off source rewrite: in every .java file it adds "<ClassName>.class," as the first
	 * argument of each TheSettings.Get( call on a line that has no ".class" yet.
	 */
	public static void main(String[] args) {
		List<String> ListOfFolders = new ArrayList<String>();
		List<String> ListOfFiles = new ArrayList<String>();
		try {
			String FolderPath = "C:\\Temp\\ZalviVik";
			STFileUtil.GetAllFilesAndFolders(ListOfFiles, ListOfFolders, FolderPath); 
			int NumFiles = ListOfFiles.size();
			for (int i = 0; i<NumFiles; i++) {
				String TheFilePath = ListOfFiles.get(i);
				String TheFileName = STFileUtil.GetFileNameFromPath(TheFilePath, true);
				String Extension = STFileUtil.GetFileExtension(TheFileName);
				// The class name is taken from the file name, so it matches the public class only
				// if that class shares the file's name.
				String TheClassName = STFileUtil.GetFilePathWithoutExtension(TheFileName);
				// If it's a java file
				if (Extension != null && Extension.equals("java")) {

					// At most 10000 lines are read per file; a file is rewritten only if a line
					// changed.
					String[] Text = STFileText.LoadLines(TheFilePath, 10000, STFileText.CHARSET.ASCII);
					boolean MadeChange = false;
					// Add the class to every TheSettings.Get() call that doesn't have one
					for (int j = 0; j < Text.length; j++) {
						if (Text[j] != null) {
							String TheLine = Text[j];
							if (TheLine.contains("TheSettings.Get") && !TheLine.contains(".class")) {
								TheLine = TheLine.replace("TheSettings.Get(", "TheSettings.Get(" + TheClassName + ".class,");
								Text[j] = TheLine;
								MadeChange = true;
							}
						}
					}
					if (MadeChange) {
						STFileText.SaveLines(TheFilePath, Text, STFileText.CHARSET.ASCII);
					}
				}
			}
		}
		catch (Exception TheException) {
			STReport.Error(TheException);
		}
        // Exits even after an error, which is only reported.
        System.exit(0);
	}
}

package com.ZalviVik.Settings;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STProcess;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.BlueSpray.STClasses;
import com.ZalviVik.File.STFileFormatter;
import com.ZalviVik.File.STFileHandler;
import com.ZalviVik.Utility.STFileUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A panel of a settings dialog for one object, usually a process. The panel has no layout manager:
 * subclasses place their own components, or stack controls one under another with AddControl.
 * The dialog gives the panel its object and project (SetObject), then calls SetSettingsToUI; on OK it
 * calls GetSettingsFromUI.
 */
public class STProcessPanel extends JPanel {

	// Sizes of the stacked controls, in pixels
	static final int MARGIN = 10;
	static final int LABEL_WIDTH = 170;
	static final int FIELD_WIDTH = 300;
	static final int BUTTON_WIDTH = 30;
	static final int ROW_HEIGHT = 30;
	/**
	 * 170 + 5 + 300 + 5 + 30 = 510 pixels: the label, a gap, the field, a gap, then room for a
	 * button.
	 */
	static final int CONTROL_WIDTH = LABEL_WIDTH + 5 + FIELD_WIDTH + 5 + BUTTON_WIDTH;

	private STBase TheObject = null;
	private STContent TheProject = null;

	// Where the next stacked control goes
	private int NextY = MARGIN;

	// For each input combo box: the input's index and the contents listed, in the order of its items
	private Map<JComboBox<String>, Integer> InputIndexes = new HashMap<JComboBox<String>, Integer>();
	/**
	 * Both maps use the same combo boxes as keys and are filled together. A list's positions match
	 * the box's item indexes, so a selected index reads straight into the list.
	 */
	private Map<JComboBox<String>, List<STContent>> InputContents = new HashMap<JComboBox<String>, List<STContent>>();

	public STProcessPanel() {
		// With no layout manager, every component keeps a zero size until setBounds is called, as
		// AddControl does.
		setLayout(null);
	}

	//**	The object and project

	/**
	 * Gives the panel the object it edits and the project whose layers it offers (null when there is none).
	 */
	public void SetObject(STBase NewObject, STContent NewProject) {
		TheObject = NewObject;
		TheProject = NewProject;
	}

	public STBase GetObject() {
		return(TheObject);
	}

	public STContent GetProject() {
		return(TheProject);
	}

	private STProcess GetProcess() throws Exception {
		if ((TheObject instanceof STProcess) == false) {
			throw new Exception("Sorry, this panel's object is not a process");
		}
		return((STProcess) TheObject);
	}

	//**	Settings

	/**
	 * Shows the object's settings; subclasses add and fill their controls here.
	 */
	public void SetSettingsToUI() throws Exception {
	}

	/**
	 * Writes the settings shown back to the object; subclasses read their controls here.
	 */
	public void GetSettingsFromUI() throws Exception {
	}

	//**	Controls

	/**
	 * Places a control under the ones already stacked.
	 */
	protected void AddControl(JComponent TheControl) {
		TheControl.setBounds(MARGIN, NextY, CONTROL_WIDTH, ROW_HEIGHT);
		add(TheControl);
		// NextY only ever grows. Removing a control does not free its row for the next one.
		NextY += ROW_HEIGHT;
	}

	/**
	 * Adds a labelled value that can't be edited (results).
	 */
	public void AddValueControl(String Label, int Value) {
		STTextFieldControl TheControl = new STTextFieldControl(Label, Integer.toString(Value));
		TheControl.GetTextField().setEditable(false);
		AddControl(TheControl);
	}

	/**
	 * Sets the panel's preferred size to hold all its components.
	 */
	public void UpdateBounds() {
		int Width = 0;
		int Height = 0;
		for (Component TheComponent : getComponents()) {
			Width = Math.max(Width, TheComponent.getX() + TheComponent.getWidth());
			Height = Math.max(Height, TheComponent.getY() + TheComponent.getHeight());
		}
		// Example: one stacked control has x 10, width 510, y 10 and height 30. That gives a
		// preferred size of 520 + 10 by 40 + 10, i.e. 530 by 50.
		setPreferredSize(new Dimension(Width + MARGIN, Height + MARGIN));
		revalidate();
	}

	//**	Inputs and outputs

	/**
	 * Adds the contents under TheContent that are of one of the classes, depth first, in order.
	 */
	private static void AddContents(STContent TheContent, Class[] TheClasses, List<STContent> TheList) {
		for (int i = 0; i < TheContent.GetNumContents(); i++) {
			STContent TheChild = TheContent.GetContent(i);
			for (Class TheClass : TheClasses) {
				if (TheClass.isInstance(TheChild)) {
					TheList.add(TheChild);
					break;
				}
			}
			// This recurses into every child, including ones of no listed class, so layers nested
			// inside groups are found. A parent is always listed before its children.
			AddContents(TheChild, TheClasses, TheList);
		}
	}

	/**
	 * Fills the combo box with the project's layers of the input's classes, the process's current input
	 * chosen (it is listed even when the project doesn't hold it), else the first layer.
	 */
	public void SetupInputComboBox(int Index, JComboBox<String> TheComboBox) throws Exception {
		STProcess TheProcess = GetProcess();
		Class[] TheClasses = TheProcess.GetInputClasses(Index);
		if (TheClasses == null) {
			throw new Exception("Sorry, " + TheProcess.GetName() + " doesn't say what input " + (Index + 1) + " takes");
		}
		List<STContent> TheList = new ArrayList<STContent>();
		if (TheProject != null) {
			AddContents(TheProject, TheClasses, TheList);
		}
		STContent TheInput = TheProcess.GetInput(Index);
		// An input the project doesn't hold goes last so it can still be chosen. This also makes
		// indexOf below never -1.
		if (TheInput != null && TheList.contains(TheInput) == false) {
			TheList.add(TheInput);
		}
		// The maps are set before any items are added. Adding the first item selects it and
		// notifies listeners, and those listeners should read the new list.
		InputIndexes.put(TheComboBox, Index);
		InputContents.put(TheComboBox, TheList);

		TheComboBox.removeAllItems();
		for (STContent TheContent : TheList) {
			TheComboBox.addItem(TheContent.GetName());
		}
		if (TheList.isEmpty() == false) {
			TheComboBox.setSelectedIndex(TheInput != null ? TheList.indexOf(TheInput) : 0);
		}
	}

	/**
	 * The layer now chosen for the input (in its combo box when it has one, else the process's input).
	 */
	public STContent GetInput(int Index) {
		for (Map.Entry<JComboBox<String>, Integer> TheEntry : InputIndexes.entrySet()) {
			// The Integer unboxes, so this compares values. If two boxes share an index, the
			// HashMap order decides which one answers.
			if (TheEntry.getValue() == Index) {
				return(GetChosenContent(TheEntry.getKey()));
			}
		}
		return((TheObject instanceof STProcess) ? ((STProcess) TheObject).GetInput(Index) : null);
	}

	private STContent GetChosenContent(JComboBox<String> TheComboBox) {
		List<STContent> TheList = InputContents.get(TheComboBox);
		int Selected = TheComboBox.getSelectedIndex();
		// Null when the box was never set up, nothing is selected (-1), or the selection is past
		// the list.
		return((TheList != null && Selected >= 0 && Selected < TheList.size()) ? TheList.get(Selected) : null);
	}

	/**
	 * Sets the process's input to the layer chosen in the combo box.
	 */
	public void SetInputFromComboBox(int Index, JComboBox<String> TheComboBox) throws Exception {
		STContent TheInput = GetChosenContent(TheComboBox);
		if (TheInput == null) {
			throw new Exception("Sorry, please choose a layer for input " + (Index + 1));
		}
		GetProcess().SetInput(Index, TheInput);
	}

	/**
	 * Sets the process's output to a new layer of the output's class, named by the field (the default
	 * name when it is empty). An output of that class and name that the process already has is kept.
	 */
	public void SetOutput(int Index, JTextField TheField) throws Exception {
		STProcess TheProcess = GetProcess();
		String TheName = TheField.getText().trim();
		// A field that is blank after trimming takes the process's default output name.
		if (TheName.equals("")) {
			TheName = TheProcess.GetDefaultOutputName(Index);
		}
		Class[] TheClasses = TheProcess.GetOutputClasses(Index);
		if (TheClasses == null || TheClasses.length == 0) {
			throw new Exception("Sorry, " + TheProcess.GetName() + " doesn't say what output " + (Index + 1) + " is");
		}
		STContent TheOutput = TheProcess.GetOutput(Index);
		// A new layer is made when there is no output, it is of another class, or its name
		// differs. Only the first output class is made, through its no-argument constructor.
		if (TheOutput == null || TheClasses[0].isInstance(TheOutput) == false || TheOutput.GetName().equals(TheName) == false) {
			TheOutput = (STContent) TheClasses[0].getDeclaredConstructor().newInstance();
			// When the default name is null, the new layer keeps the name its constructor gave it.
			if (TheName != null) {
				TheOutput.SetName(TheName);
			}
		}
		TheProcess.SetOutput(Index, TheOutput);
	}

	/**
	 * Lets the user choose a file, loads it as a layer through the file handlers, adds it to the project
	 * and chooses it in the input's combo box. Errors are reported.
	 */
	public void Browse(JComboBox<String> TheComboBox, STIO.MODE TheMode) {
		try {
			if (TheMode != STIO.MODE.LOAD) {
				throw new Exception("Sorry, a layer can only be loaded here");
			}
			Integer Index = InputIndexes.get(TheComboBox);
			if (Index == null) {
				throw new Exception("Sorry, this list is not an input of the process");
			}
			if (TheProject == null) {
				throw new Exception("Sorry, there is no project to add the layer to");
			}
			JFileChooser TheChooser = new JFileChooser();
			if (TheChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				STContent TheLayer = LoadLayer(TheChooser.getSelectedFile().getAbsolutePath(), GetProcess().GetInputClasses(Index));
				TheProject.AddContent(TheLayer, true);

				// This rebuilds the list so the layer just added appears. LoadLayer only returns a
				// layer of one of the input classes, so indexOf finds it.
				SetupInputComboBox(Index, TheComboBox);
				TheComboBox.setSelectedIndex(InputContents.get(TheComboBox).indexOf(TheLayer));
			}
		}
		catch (Exception e) {
			STReport.Error(e);
		}
	}

	/**
	 * Loads the file with the first file handler that has a format with the file's extension for one of
	 * the classes.
	 */
	private static STContent LoadLayer(String ThePath, Class[] TheClasses) throws Exception {
		// A path with no extension gives null, matches no format, and ends in the exception below.
		String TheExtension = STFileUtil.GetFileExtension(ThePath);
		for (String TheClassName : STClasses.FileHandlerClassFullNames) {
			Class TheHandlerClass = null;
			try {
				TheHandlerClass = Class.forName(TheClassName);
			}
			catch (ClassNotFoundException e) {
				// Handler classes that are not on the classpath are skipped, not reported.
				continue;
			}
			// Classes that are not handlers, or are abstract, cannot be made into a handler here
			// and are passed over.
			if (STFileHandler.class.isAssignableFrom(TheHandlerClass) == false || Modifier.isAbstract(TheHandlerClass.getModifiers())) {
				continue;
			}
			STFileHandler TheHandler = (STFileHandler) TheHandlerClass.getDeclaredConstructor().newInstance();
			for (Class TheClass : TheClasses) {
				STFileFormatter[] TheFormats = TheHandler.GetFileFormats(TheClass);
				if (TheFormats == null) {
					continue;
				}
				for (STFileFormatter TheFormat : TheFormats) {
					if (TheExtension != null && TheExtension.equalsIgnoreCase(TheFormat.GetExtension())) {
						TheHandler.SetPath(ThePath);
						// The file is read again for each matching format. A result of the wrong
						// class just moves on to the next format or handler.
						STBase TheResult = TheHandler.LoadFromFile();
						if (TheClass.isInstance(TheResult)) {
							return((STContent) TheResult);
						}
					}
				}
			}
		}
		throw new Exception("Sorry, no file handler loads " + ThePath + " as a layer this process takes");
	}
}

/*
 * Builds the main window around one project: a content tree on the left and, on the right, the
 * view panel above a read-only info area. A click in the view chooses the tree node of the first
 * layer hit and shows the info gathered for it, and choosing a tree node marks only that layer as
 * selected. Each menu action runs through MenuAction, which reports any exception and then calls
 * Refresh, so the tree and view are rebuilt even after a failure. Regaining window focus also
 * refreshes.
 */
package com.ZalviVik.App;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STContentBounded;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.BlueSpray.STClasses;
import com.ZalviVik.File.STFileFormatter;
import com.ZalviVik.File.STFileHandler;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Utility.STFileUtil;

/**
 * The main window: the project's tree, the map view with an info area under it, the File menu
 * and one menu of transforms per transform type.
 */
public class STAppView extends JFrame
{
	private STProject TheProject;
	private STContentTree TheTree;
	private STViewPanel TheViewPanel;
	private JTextArea TheInfoArea = new JTextArea(4, 40);

	public STAppView(STProject NewProject) throws Exception
	{
		super("ZalviVik");
		TheProject = NewProject;
		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

		TheTree = new STContentTree(TheProject);
		// Selection changes made in code, such as those from Rebuild or SetSelectedContent, also
		// reach SelectFromTree, so the layers' Selected flags follow the tree.
		TheTree.addTreeSelectionListener(e -> SelectFromTree());

		TheViewPanel = new STViewPanel(TheProject);
		TheViewPanel.SetClickListener((TheLayers, TheInfo) ->
		{
			// An empty hit list clears the tree selection. Otherwise the first layer hit in tree
			// order, the bottom-most one drawn, is chosen, and SelectFromTree then leaves only
			// that layer selected even when the click hit several.
			TheTree.SetSelectedContent(TheLayers.isEmpty() ? null : TheLayers.get(0));
			TheInfoArea.setText(TheInfo);
			// The caret goes back to the start so that a long info text shows from its first line.
			TheInfoArea.setCaretPosition(0);
		});
		TheInfoArea.setEditable(false);

		JSplitPane TheViewSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, TheViewPanel, new JScrollPane(TheInfoArea));
		// A weight of 1.0 gives all extra height to the view on resize, and the info area keeps
		// its size.
		TheViewSplit.setResizeWeight(1.0);
		JSplitPane TheSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(TheTree), TheViewSplit);
		TheSplit.setDividerLocation(240);
		getContentPane().add(TheSplit, BorderLayout.CENTER);

		setJMenuBar(CreateMenuBar());
		// The contents' own menu items (settings, export) change the tree behind a dialog
		addWindowFocusListener(new WindowAdapter()
		{
			@Override
			public void windowGainedFocus(WindowEvent TheEvent)
			{
				Refresh();
			}
		});
		// The preferred size is set before pack so that the window opens at 1000 by 700; a null
		// argument to setLocationRelativeTo centres it on the screen.
		setPreferredSize(new Dimension(1000, 700));
		pack();
		setLocationRelativeTo(null);
	}

	/**
	 * Shows the project's current contents.
	 */
	public void Refresh()
	{
		// Rebuild keeps the chosen content by identity, and repaint makes the panel work out the
		// view bounds again from the current layers.
		TheTree.Rebuild();
		TheViewPanel.repaint();
	}

	private JMenuBar CreateMenuBar()
	{
		JMenuBar TheMenuBar = new JMenuBar();

		JMenu TheFileMenu = new JMenu("File");
		AddMenuItem(TheFileMenu, "Open...", () -> Open());
		AddMenuItem(TheFileMenu, "Export...", () -> Export());
		TheFileMenu.addSeparator();
		AddMenuItem(TheFileMenu, "Exit", () -> { dispose(); System.exit(0); });
		TheMenuBar.add(TheFileMenu);

		// One menu is added for each TYPE constant in declaration order, even when no transform
		// fills it.
		for (STTransform.TYPE TheType : STTransform.TYPE.values())
		{
			// A chosen item creates a fresh transform of its class, going through MenuAction so
			// that errors are reported and the window refreshes.
			TheMenuBar.add(CreateTransformMenu(TheType, TheClass -> MenuAction(() -> RunTransform(TheClass))));
		}
		return TheMenuBar;
	}

	/**
	 * The menu of one transform type: an item for each listed transform class of that type that
	 * loads and has menu text, labelled with its menu text and phase.
	 */
	static JMenu CreateTransformMenu(STTransform.TYPE TheType, Function<Class<? extends STTransform>, ActionListener> TheActions)
	{
		String TheName = TheType.name();
		// Only the first letter of the constant's name stays upper-case, so a constant FILTER
		// would read "Filter".
		JMenu TheMenu = new JMenu(TheName.charAt(0) + TheName.substring(1).toLowerCase());

		for (Class<? extends STTransform> TheClass : STApp.GetClasses(STClasses.TransformClassFullNames, STTransform.class))
		{
			try
			{
				// This instance is made only to read its menu text, type and phase, and is then
				// dropped; a class whose constructor throws is left out.
				STTransform TheTransform = TheClass.getDeclaredConstructor().newInstance();
				if (TheTransform.GetMenuItemText() != null && TheTransform.GetTransformType() == TheType)
				{
					JMenuItem TheItem = new JMenuItem(TheTransform.GetMenuItemText() + TheTransform.GetPhasePostfix());
					TheItem.addActionListener(TheActions.apply(TheClass));
					TheMenu.add(TheItem);
				}
			}
			catch (Throwable e)
			{
				// A transform that can't be made is not offered
			}
		}
		return TheMenu;
	}

	/**
	 * Exists so that menu actions can throw checked exceptions, which ActionListener does not
	 * allow.
	 */
	private interface STAction
	{
		void Run() throws Exception;
	}

	private void AddMenuItem(JMenu TheMenu, String TheText, STAction TheAction)
	{
		JMenuItem TheItem = new JMenuItem(TheText);
		TheItem.addActionListener(MenuAction(TheAction));
		TheMenu.add(TheItem);
	}

	/**
	 * Runs a menu's action, reports its error, and shows the project as it then is.
	 */
	private ActionListener MenuAction(STAction TheAction)
	{
		return e ->
		{
			try
			{
				TheAction.Run();
			}
			catch (Exception TheException)
			{
				STReport.Error(TheException);
			}
			// This runs after a failed action too, so any partial change still shows.
			Refresh();
		};
	}

	/**
	 * Marks the layer chosen in the tree as the selected one.
	 */
	private void SelectFromTree()
	{
		STContent TheChosen = TheTree.GetSelectedContent();
		// Contents are compared by identity. With nothing chosen, or with the project node chosen,
		// every layer is unselected. Only the project's direct children are touched.
		for (int Index = 0; Index < TheProject.GetNumContents(); Index++)
		{
			TheProject.GetContent(Index).SetSelected(TheProject.GetContent(Index) == TheChosen);
		}
		TheViewPanel.repaint();
	}

	/**
	 * A new transform of the class, its settings dialog with OK running it.
	 */
	private void RunTransform(Class<? extends STTransform> TheClass) throws Exception
	{
		STTransform TheTransform = TheClass.getDeclaredConstructor().newInstance();
		TheTransform.SetShowDialogs(true);

		STSettingsDialog TheDialog = new STSettingsDialog(this, true, TheTransform, TheProject, true);
		// Any "..." is removed from the menu text, so "Resample..." would give the title
		// "Resample".
		TheDialog.setTitle(TheTransform.GetMenuItemText().replace("...", ""));
		TheTransform.AddSettingsPanels(TheDialog, true);
		TheDialog.UpdateBounds();
		TheDialog.setVisible(true);
	}

	private void Open() throws Exception
	{
		// The chooser starts in the working directory, which STApp expects to be the project root.
		JFileChooser TheChooser = new JFileChooser(System.getProperty("user.dir"));
		if (TheChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
		{
			// LoadFile throws when no handler matches the extension or the result is not a layer;
			// MenuAction reports this and nothing is added.
			TheProject.AddContent(STApp.LoadFile(TheChooser.getSelectedFile().getPath()), true);
		}
	}

	/**
	 * Saves the selected layer through a handler that takes its class, in the format the user
	 * picks; a folder format gets the folder made.
	 */
	private void Export() throws Exception
	{
		STContent TheLayer = TheTree.GetSelectedContent();
		// Only bounded layers directly under the project can be exported; a nested content or the
		// project itself throws.
		if (!(TheLayer instanceof STContentBounded) || TheLayer.GetParent() != TheProject)
		{
			throw new Exception("Sorry, please select a layer in the tree to export.");
		}
		// These are parallel lists: entry i of TheHandlers saves in format i of TheFormats, so a
		// handler appears once for each format it offers for the layer's class.
		List<STFileHandler> TheHandlers = new ArrayList<STFileHandler>();
		List<STFileFormatter> TheFormats = new ArrayList<STFileFormatter>();
		for (STFileHandler TheHandler : STApp.GetFileHandlers())
		{
			STFileFormatter[] TheHandlerFormats = TheHandler.GetFileFormats(TheLayer.getClass());
			for (int Index = 0; TheHandlerFormats != null && Index < TheHandlerFormats.length; Index++)
			{
				TheHandlers.add(TheHandler);
				TheFormats.add(TheHandlerFormats[Index]);
			}
		}
		if (TheFormats.isEmpty())
		{
			throw new Exception("Sorry, no file handler exports " + TheLayer.GetName());
		}
		String[] TheNames = new String[TheFormats.size()];
		for (int Index = 0; Index < TheNames.length; Index++)
		{
			TheNames[Index] = TheFormats.get(Index).GetName();
		}
		// The names are offered with the first as the default; the dialog returns null on cancel.
		Object TheChoice = JOptionPane.showInputDialog(this, "Format:", "Export " + TheLayer.GetName(), JOptionPane.QUESTION_MESSAGE, null, TheNames, TheNames[0]);
		if (TheChoice != null)
		{
			// indexOf returns the first equal name, so when formats share a name, the first such
			// entry's format and handler are used.
			int Chosen = java.util.Arrays.asList(TheNames).indexOf(TheChoice);
			STFileFormatter TheFormat = TheFormats.get(Chosen);

			JFileChooser TheChooser = new JFileChooser(System.getProperty("user.dir"));
			TheChooser.setSelectedFile(new File(TheLayer.GetName()));
			if (TheChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
			{
				String ThePath = TheChooser.getSelectedFile().getPath();
				// A folder format gets the path made as a directory and no extension. Otherwise
				// the extension is added unless already present, ignoring case: "roads" with
				// extension shp becomes "roads.shp", while "roads.SHP" stays as it is.
				if (TheFormat.GetIsFolder())
				{
					new File(ThePath).mkdirs();
				}
				else if (!TheFormat.GetExtension().equalsIgnoreCase(STFileUtil.GetFileExtension(ThePath)))
				{
					ThePath += "." + TheFormat.GetExtension();
				}
				STFileHandler TheHandler = TheHandlers.get(Chosen);
				// This is the same handler instance that listed the format, so the save uses the
				// path set here.
				TheHandler.SetPath(ThePath);
				TheHandler.SaveToFile(TheLayer);
			}
		}
	}
}

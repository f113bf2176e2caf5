package com.ZalviVik.Settings;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STTransform;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The settings of an object, one tab per panel. The caller adds the panels (a transform through its
 * AddSettingsPanels), calls UpdateBounds and shows the dialog. On OK every process panel's
 * GetSettingsFromUI runs; with OKRunsProcess the transform then runs and its outputs join the project.
 */
public class STSettingsDialog extends JDialog {

	private STBase TheObject;
	private STContent TheProject;
	private boolean OKRunsProcess;

	private List<JPanel> ThePanels = new ArrayList<JPanel>();
	private JTabbedPane TheTabbedPane = new JTabbedPane();

	public STSettingsDialog(Frame TheFrame, boolean Modal, STBase NewObject, STContent NewProject, boolean NewOKRunsProcess) {
		super(TheFrame, Modal);
		TheObject = NewObject;
		TheProject = NewProject;
		OKRunsProcess = NewOKRunsProcess;

		setTitle(NewObject.GetName());
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		JButton OKButton = new JButton("OK");
		// The dialog closes only when ApplyOK succeeds. After an error it stays open with the
		// user's entries so they can be corrected.
		OKButton.addActionListener(e -> {
			try {
				ApplyOK();
				dispose();
			}
			catch (Exception TheException) {
				STReport.Error(TheException);
			}
		});
		JButton CancelButton = new JButton("Cancel");
		CancelButton.addActionListener(e -> dispose());

		JPanel ButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		ButtonPanel.add(OKButton);
		ButtonPanel.add(CancelButton);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(TheTabbedPane, BorderLayout.CENTER);
		getContentPane().add(ButtonPanel, BorderLayout.SOUTH);
		// Pressing Enter in the dialog triggers OK.
		getRootPane().setDefaultButton(OKButton);
	}

	/**
	 * Adds a tab; a process panel first gets the dialog's object and project and shows its settings.
	 * With Selected the new tab is the one shown.
	 */
	public void AddTabPanel(String Title, JPanel ThePanel, boolean Selected) throws Exception {
		// The panel is set up before it is added. If SetSettingsToUI throws, the panel never
		// becomes a tab and is never written back.
		SetupPanel(ThePanel, TheObject, TheProject);
		ThePanels.add(ThePanel);
		TheTabbedPane.addTab(Title, ThePanel);
		if (Selected) {
			TheTabbedPane.setSelectedComponent(ThePanel);
		}
	}

	/**
	 * Sizes the panels and the dialog to their contents.
	 */
	public void UpdateBounds() {
		for (JPanel ThePanel : ThePanels) {
			if (ThePanel instanceof STProcessPanel) {
				((STProcessPanel) ThePanel).UpdateBounds();
			}
		}
		pack();
		// This runs after pack so the dialog is centred at its final size.
		setLocationRelativeTo(getOwner());
	}

	/**
	 * What OK does: each panel's settings are written back and, with OKRunsProcess, the transform runs
	 * and its outputs join the project.
	 */
	public void ApplyOK() throws Exception {
		// Panels write back in tab order. The first exception stops the loop, so later panels are
		// not written and the transform does not run.
		for (JPanel ThePanel : ThePanels) {
			if (ThePanel instanceof STProcessPanel) {
				((STProcessPanel) ThePanel).GetSettingsFromUI();
			}
		}
		if (OKRunsProcess) {
			if ((TheObject instanceof STTransform) == false) {
				throw new Exception("Sorry, " + TheObject.GetName() + " is not a transform that can run");
			}
			RunProcess((STTransform) TheObject, TheProject);
		}
	}

	/**
	 * Gives a process panel its object and project and shows the object's settings in it, as the
	 * dialog does for each tab.
	 */
	public static void SetupPanel(JPanel ThePanel, STBase TheObject, STContent TheProject) throws Exception {
		if (ThePanel instanceof STProcessPanel) {
			STProcessPanel TheProcessPanel = (STProcessPanel) ThePanel;
			TheProcessPanel.SetObject(TheObject, TheProject);
			TheProcessPanel.SetSettingsToUI();
		}
	}

	/**
	 * Runs the transform (ProcessStart, Process, ProcessEnd), adds each output that is not yet in a tree
	 * to the project, and adds the transform to each output's contents.
	 */
	public static void RunProcess(STTransform TheTransform, STContent TheProject) throws Exception {
		// This is checked before Run so a transform never runs with nowhere to put its outputs.
		if (TheProject == null) {
			throw new Exception("Sorry, there is no project for the outputs of " + TheTransform.GetName());
		}
		TheTransform.Run();

		for (int i = 0; i < TheTransform.GetNumOutputs(); i++) {
			STContent TheOutput = TheTransform.GetOutput(i);
			if (TheOutput == null) {
				continue;
			}
			// An output already in a tree, such as one SetOutput kept from an earlier run, is not
			// added a second time.
			if (TheOutput.GetParent() == null) {
				TheProject.AddContent(TheOutput, true);
			}
			boolean HaveTransform = false;
			for (int j = 0; j < TheOutput.GetNumContents(); j++) {
				// The identity comparison keeps a rerun from linking the same transform under an
				// output twice.
				if (TheOutput.GetContent(j) == TheTransform) {
					HaveTransform = true;
				}
			}
			if (HaveTransform == false) {
				TheOutput.AddContent(TheTransform, true);
			}
		}
	}
}

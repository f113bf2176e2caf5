/*
 * Drives settings panels the way the settings dialog does, without showing a window. Panels are
 * built and set up with STSettingsDialog.SetupPanel; their Swing fields are found by walking the
 * component tree and filled in; then GetSettingsFromUI writes the values into the transform. For
 * STFillOnePixelSinks the panels are private nested classes reached by reflection. The tests check
 * the input choice, iteration count and output name, the run that adds the output to the project,
 * the results panel, a refused count, and a colour-ramp editor.
 */
package com.ZalviVik.Settings;

import static org.junit.jupiter.api.Assertions.*;

import com.ZalviVik.App.STProject;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.STColorRamp;
import com.ZalviVik.RasterTransform.STColorRampEditPanel;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Water.STFillOnePixelSinks;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import org.junit.jupiter.api.Test;

class STSettingsPanelTest {

	/**
	 * Walks the tree depth-first, adding each component before its descendants. Index 0 of the
	 * result is therefore the first match in that order, and the tests rely on that order to pick
	 * fields.
	 */
	private static <T> List<T> Find(Container TheContainer, Class<T> TheClass) {
		List<T> TheList = new ArrayList<T>();
		for (Component TheComponent : TheContainer.getComponents()) {
			if (TheClass.isInstance(TheComponent)) TheList.add(TheClass.cast(TheComponent));
			if (TheComponent instanceof Container) TheList.addAll(Find((Container) TheComponent, TheClass));
		}
		return TheList;
	}

	/** The transform's own settings panel, set up as the dialog sets up a tab. */
	private static STProcessPanel FillSinksPanel(STFillOnePixelSinks TheTransform, STProject TheProject) throws Exception {
		return Panel("MySettingsPanel", TheTransform, TheProject);
	}

	private static STProcessPanel Panel(String Name, STFillOnePixelSinks TheTransform, STProject TheProject) throws Exception {
		// A non-static nested class's constructor takes the enclosing instance as a parameter,
		// hence the STFillOnePixelSinks argument. setAccessible lets the test call the private
		// constructor from outside.
		Constructor<?> TheConstructor = Class.forName("com.ZalviVik.Water.STFillOnePixelSinks$" + Name)
				.getDeclaredConstructor(STFillOnePixelSinks.class);
		TheConstructor.setAccessible(true);
		STProcessPanel ThePanel = (STProcessPanel) TheConstructor.newInstance(TheTransform);
		STSettingsDialog.SetupPanel(ThePanel, TheTransform, TheProject);
		return ThePanel;
	}

	/** A 5x5 DEM of 9s with B = 5 at (2,2) and A = 3 at (3,2): the first pass raises A to 7, only a second fills B. */
	private static STProject ProjectWithDEM() throws Exception {
		STRaster TheRaster = new STRaster();
		TheRaster.SetWidthInPixels(5);
		TheRaster.SetHeightInPixels(5);
		TheRaster.SetDataType(STRaster.DATA_TYPE.FLOAT64);
		TheRaster.SetPixelType(STRaster.PIXEL_TYPE.GRAY);
		TheRaster.Allocate();
		double[][] Values = TheRaster.GetMatrixOfDoubles();
		for (double[] Row : Values) java.util.Arrays.fill(Row, 9);
		Values[2][2] = 5;
		Values[2][3] = 3;
		STLayerRaster TheLayer = new STLayerRaster();
		TheLayer.SetName("DEM");
		TheLayer.SetRaster(TheRaster);

		STProject TheProject = new STProject();
		STLayerPoint ThePoints = new STLayerPoint();
		ThePoints.SetName("Points");
		// The points layer at content 0 lets the input list be shown to leave out non-raster
		// layers; the DEM is content 1.
		TheProject.AddContent(ThePoints, false);
		TheProject.AddContent(TheLayer, false);
		return TheProject;
	}

	@Test
	void FillSinksPanelSetsInputIterationsAndOutputThenRuns() throws Exception {
		STProject TheProject = ProjectWithDEM();
		STFillOnePixelSinks TheTransform = new STFillOnePixelSinks();
		STProcessPanel ThePanel = FillSinksPanel(TheTransform, TheProject);

		JComboBox<?> TheInputs = Find(ThePanel, JComboBox.class).get(0);
		assertEquals(1, TheInputs.getItemCount(), "only raster layers are offered");
		List<JTextField> TheFields = Find(ThePanel, JTextField.class);
		// Field 0 takes the iteration count and field 1 the output name, in the order Find returns
		// them.
		TheFields.get(0).setText("0");
		TheFields.get(1).setText("Filled");
		ThePanel.GetSettingsFromUI();

		assertSame(TheProject.GetContent(1), TheTransform.GetInput(0));
		STLayerRaster TheOutput = (STLayerRaster) TheTransform.GetOutput(0);
		assertEquals("Filled", TheOutput.GetName());

		// RunProcess adds the output after the two layers, at index 2, and appends the transform
		// to the output's contents.
		STSettingsDialog.RunProcess(TheTransform, TheProject);
		assertSame(TheOutput, TheProject.GetContent(2));
		assertSame(TheTransform, TheOutput.GetContent(TheOutput.GetNumContents() - 1));
		double[][] Filled = TheOutput.GetRaster().GetMatrixOfDoubles();
		// A, at column 3 and row 2, was lower than all its neighbours, and 7 equals the mean of
		// its two lowest, B's 5 and a 9. B had A's 3 beside it, so it was no sink in that pass.
		assertEquals(7, Filled[2][3]);
		assertEquals(5, Filled[2][2], "0 iterations: the one pass that A's fill would need for B is not run");

		// the results dialog's panel (the dialog is given no project) shows the count
		STProcessPanel TheResults = Panel("ResultsPanel", TheTransform, null);
		// One sink, A, was filled.
		assertEquals("1", Find(TheResults, JTextField.class).get(0).getText());
	}

	@Test
	void NonNumericIterationCountIsRefused() throws Exception {
		STFillOnePixelSinks TheTransform = new STFillOnePixelSinks();
		STProcessPanel ThePanel = FillSinksPanel(TheTransform, ProjectWithDEM());
		// Field 0 is the iteration count.
		Find(ThePanel, JTextField.class).get(0).setText("many");

		Exception TheException = assertThrows(Exception.class, ThePanel::GetSettingsFromUI);
		assertTrue(TheException.getMessage().startsWith("Sorry"));
		// The refusal comes before any output layer is made.
		assertNull(TheTransform.GetOutput(0));
	}

	@Test
	void ColorRampEditPanelChangesTypePointsAndAPoint() throws Exception {
		STColorRamp TheRamp = new STColorRamp();
		STColorRampEditPanel ThePanel = new STColorRampEditPanel();
		STSettingsDialog.SetupPanel(ThePanel, TheRamp, null);

		Find(ThePanel, JComboBox.class).get(0).setSelectedItem(STColorRamp.COLOR_RAMP_TYPE.GRAY);
		JTextField NumPoints = Find(ThePanel, JTextField.class).get(0);
		NumPoints.setText("3");
		// postActionEvent fires the field's action listeners as Enter would, and that is what
		// resizes the table to three rows.
		NumPoints.postActionEvent();
		JTable TheTable = Find(ThePanel, JTable.class).get(0);
		assertEquals(3, TheTable.getRowCount());
		// Row 1 is the middle control point, and columns 1 and 2 take its X and Y; the end points
		// stay at 0 and 1.
		TheTable.setValueAt(0.4, 1, 1);
		TheTable.setValueAt(0.9, 1, 2);
		ThePanel.GetSettingsFromUI();

		assertEquals(STColorRamp.COLOR_RAMP_TYPE.GRAY, TheRamp.GetType());
		assertEquals(3, TheRamp.GetNumControlPoints());
		// A gray ramp has a single set of control points.
		assertEquals(1, TheRamp.GetControlXs().length);
		assertArrayEquals(new double[] {0, 0.4, 1}, TheRamp.GetControlXs()[0]);
		assertArrayEquals(new double[] {0, 0.9, 1}, TheRamp.GetControlYs()[0]);
	}
}

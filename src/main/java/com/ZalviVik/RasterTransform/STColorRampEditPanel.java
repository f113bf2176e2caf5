package com.ZalviVik.RasterTransform;

import com.ZalviVik.Base.STReport;
import com.ZalviVik.Settings.STProcessPanel;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

/**
 * Edits a colour ramp: its type, its number of control points and each band's points (X and Y from 0
 * to 1). A new type or number of points lays the points out evenly again, as the ramp itself does;
 * on OK the table is written to the ramp with SetType, SetNumPoints and SetPoint.
 */
public class STColorRampEditPanel extends STProcessPanel {

	private static final String[] RGB_BAND_NAMES = {"Red", "Green", "Blue"};
	private static final String[] GRAY_BAND_NAMES = {"Gray"};

	private JComboBox<STColorRamp.COLOR_RAMP_TYPE> TypeComboBox = new JComboBox<STColorRamp.COLOR_RAMP_TYPE>(STColorRamp.COLOR_RAMP_TYPE.values());
	private JTextField NumPointsTextField = new JTextField();
	private JButton SetNumPointsButton = new JButton("Set");
	private PointsTableModel TheTableModel = new PointsTableModel();
	private JTable PointsTable = new JTable(TheTableModel);

	// The type and number of points the table holds
	private STColorRamp.COLOR_RAMP_TYPE TableType = null;
	private int TableNumPoints = 0;

	// Nonzero while the panel writes to its own controls, so their listeners do nothing
	private int NumUpdateBlocks = 0;

	/**
	 * One row per control point: its number, then X and Y for each band.
	 */
	private class PointsTableModel extends DefaultTableModel {
		@Override
		public Class<?> getColumnClass(int Column) {
			return(Column == 0 ? Integer.class : Double.class);
		}

		@Override
		public boolean isCellEditable(int Row, int Column) {
			return(Column > 0);
		}
	}

	public STColorRampEditPanel() {
		JLabel TypeLabel = new JLabel("Type:");
		TypeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		add(TypeLabel);
		TypeLabel.setBounds(10, 10, 120, 20);
		// All three controls call ResetPoints. While the panel writes to them itself,
		// NumUpdateBlocks makes those calls do nothing.
		TypeComboBox.addActionListener(e -> ResetPoints());
		add(TypeComboBox);
		TypeComboBox.setBounds(135, 10, 120, 20);

		JLabel NumPointsLabel = new JLabel("Number of Points:");
		NumPointsLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		add(NumPointsLabel);
		NumPointsLabel.setBounds(10, 40, 120, 20);
		NumPointsTextField.addActionListener(e -> ResetPoints());
		add(NumPointsTextField);
		NumPointsTextField.setBounds(135, 40, 60, 20);
		SetNumPointsButton.addActionListener(e -> ResetPoints());
		add(SetNumPointsButton);
		SetNumPointsButton.setBounds(200, 40, 60, 20);

		JScrollPane TheScrollPane = new JScrollPane(PointsTable);
		add(TheScrollPane);
		TheScrollPane.setBounds(10, 70, 540, 200);
	}

	@Override
	public void SetSettingsToUI() throws Exception {
		STColorRamp TheRamp = (STColorRamp) GetObject();

		// setSelectedItem fires the combo box's listener. Without the block, the ramp's own points
		// would be replaced by evenly spaced ones.
		NumUpdateBlocks++;
		try {
			TypeComboBox.setSelectedItem(TheRamp.GetType());
			NumPointsTextField.setText(Integer.toString(TheRamp.GetNumControlPoints()));
			FillTable(TheRamp.GetType(), TheRamp.GetNumControlPoints(), TheRamp.GetControlXs(), TheRamp.GetControlYs());
		}
		finally {
			NumUpdateBlocks--;
		}
		UpdateBounds();
	}

	@Override
	public void GetSettingsFromUI() throws Exception {
		STColorRamp TheRamp = (STColorRamp) GetObject();

		// A cell still being edited is not yet in the model, so without this the last typed value
		// would be lost.
		if (PointsTable.isEditing()) {
			PointsTable.getCellEditor().stopCellEditing();
		}
		STColorRamp.COLOR_RAMP_TYPE NewType = (STColorRamp.COLOR_RAMP_TYPE) TypeComboBox.getSelectedItem();
		int NewNumPoints = GetNumPointsFromUI();
		// A type or number typed but not yet set lays the points out evenly
		if (NewType != TableType || NewNumPoints != TableNumPoints) {
			FillTable(NewType, NewNumPoints, null, null);
		}

		// All values are read before the ramp changes
		int NumBands = GetBandNames(NewType).length;
		double[][] Xs = new double[NumBands][NewNumPoints];
		double[][] Ys = new double[NumBands][NewNumPoints];
		for (int Band = 0; Band < NumBands; Band++) {
			for (int Index = 0; Index < NewNumPoints; Index++) {
				// Column 0 holds the point number. Band b's X is at 1 + 2b and its Y at 2 + 2b, so
				// Green X is column 3 and Green Y is column 4.
				Xs[Band][Index] = GetTableValue(Index, 1 + 2 * Band);
				Ys[Band][Index] = GetTableValue(Index, 2 + 2 * Band);
			}
		}

		// SetType and SetNumPoints lay the ramp's points out again, so SetPoint has to come after
		// them.
		TheRamp.SetType(NewType);
		TheRamp.SetNumPoints(NewNumPoints);
		for (int Band = 0; Band < NumBands; Band++) {
			for (int Index = 0; Index < NewNumPoints; Index++) {
				TheRamp.SetPoint(Band, Index, Xs[Band][Index], Ys[Band][Index]);
			}
		}
	}

	private static String[] GetBandNames(STColorRamp.COLOR_RAMP_TYPE TheType) {
		return(TheType == STColorRamp.COLOR_RAMP_TYPE.RGB ? RGB_BAND_NAMES : GRAY_BAND_NAMES);
	}

	private int GetNumPointsFromUI() throws Exception {
		String Text = NumPointsTextField.getText().trim();
		int NumPoints;
		try {
			NumPoints = Integer.parseInt(Text);
		}
		catch (NumberFormatException e) {
			throw new Exception("Sorry, '" + Text + "' is not a whole number of points");
		}
		// At least 2 points are needed, because the even spacing divides by NumPoints - 1.
		if (NumPoints < 2) {
			throw new Exception("Sorry, a colour ramp needs at least 2 points");
		}
		return(NumPoints);
	}

	private double GetTableValue(int Row, int Column) throws Exception {
		Object TheValue = TheTableModel.getValueAt(Row, Column);
		// An emptied cell holds no Number and is reported rather than read as 0.
		if ((TheValue instanceof Number) == false) {
			throw new Exception("Sorry, " + TheTableModel.getColumnName(Column) + " of point " + (Row + 1) + " is not a number");
		}
		return(((Number) TheValue).doubleValue());
	}

	/**
	 * Shows the points; without Xs and Ys they are spaced evenly from 0 to 1 in every band.
	 */
	private void FillTable(STColorRamp.COLOR_RAMP_TYPE TheType, int NumPoints, double[][] Xs, double[][] Ys) {
		String[] BandNames = GetBandNames(TheType);

		Object[] ColumnNames = new Object[1 + 2 * BandNames.length];
		ColumnNames[0] = "Point";
		for (int Band = 0; Band < BandNames.length; Band++) {
			ColumnNames[1 + 2 * Band] = BandNames[Band] + " X";
			ColumnNames[2 + 2 * Band] = BandNames[Band] + " Y";
		}

		Object[][] Rows = new Object[NumPoints][ColumnNames.length];
		for (int Index = 0; Index < NumPoints; Index++) {
			Rows[Index][0] = Index + 1;
			for (int Band = 0; Band < BandNames.length; Band++) {
				// Example: 5 points give 0, 0.25, 0.5, 0.75 and 1.
				double Even = (double) Index / (NumPoints - 1);
				Rows[Index][1 + 2 * Band] = (Xs != null) ? Xs[Band][Index] : Even;
				Rows[Index][2 + 2 * Band] = (Ys != null) ? Ys[Band][Index] : Even;
			}
		}
		// setDataVector replaces both rows and columns. TableType and TableNumPoints then record
		// what the table holds.
		TheTableModel.setDataVector(Rows, ColumnNames);
		TableType = TheType;
		TableNumPoints = NumPoints;
	}

	/**
	 * Lays the points out again when the type or number of points shown has changed.
	 */
	private void ResetPoints() {
		if (NumUpdateBlocks == 0) {
			NumUpdateBlocks++;
			try {
				STColorRamp.COLOR_RAMP_TYPE NewType = (STColorRamp.COLOR_RAMP_TYPE) TypeComboBox.getSelectedItem();
				int NewNumPoints = GetNumPointsFromUI();
				// An unchanged type and count keep the points already edited in the table.
				if (NewType != TableType || NewNumPoints != TableNumPoints) {
					FillTable(NewType, NewNumPoints, null, null);
				}
			}
			catch (Exception e) {
				// A listener cannot throw, so the error is reported and the table keeps its
				// points.
				STReport.Error(e);
			}
			finally {
				NumUpdateBlocks--;
			}
		}
	}
}

package com.ZalviVik.Table;

import java.util.ArrayList;

/**
 * A table of attributes: named, typed columns that all hold the same number of rows.
 */
public class STTable implements Cloneable {

	private ArrayList<STColumn> Columns = new ArrayList<STColumn>();
	/**
	 * The row count is kept apart from the columns so a table with no columns still has rows. A
	 * new column gets this many cells.
	 */
	private int NumRows = 0;

	public STTable() {
	}

	/**
	 * A deep copy: the columns and their cells are copied.
	 */
	@Override
	public Object clone() {
		STTable Result = null;
		try {
			Result = (STTable) super.clone();
			// A fresh list is needed, or the copy would share the column list with this table.
			Result.Columns = new ArrayList<STColumn>();
			for (STColumn TheColumn : Columns) {
				Result.Columns.add((STColumn) TheColumn.clone());
			}
		}
		catch (CloneNotSupportedException TheException) {
			throw new RuntimeException(TheException);
		}
		return (Result);
	}

	public int GetNumColumns() {
		return (Columns.size());
	}

	public int GetNumRows() {
		return (NumRows);
	}

	public STColumn GetColumn(int Index) {
		return (Columns.get(Index));
	}

	/**
	 * The index of the first column with this name, or -1.
	 */
	public int GetColumnIndexByName(String TheName) {
		int Result = -1;
		// The loop stops at the first match, so duplicate names after it are never returned.
		for (int i = 0; (i < Columns.size()) && (Result == -1); i++) {
			if (Columns.get(i).GetName().equals(TheName)) {
				Result = i;
			}
		}
		return (Result);
	}

	/**
	 * Inserts a column of new cells, one per row, before Index (-1 appends) and returns its index.
	 */
	public int InsertColumn(int Index, STColumn.COLUMN_TYPE TheType, String TheName) {
		// Only -1 is turned into an index. Any other index out of range makes ArrayList.add throw.
		if (Index == -1) {
			Index = Columns.size();
		}
		Columns.add(Index, new STColumn(TheType, TheName, NumRows));
		return (Index);
	}

	/**
	 * Inserts a row of new cells before Index (-1 appends) and returns its index.
	 */
	public int InsertRow(int Index) {
		if (Index == -1) {
			Index = NumRows;
		}
		// The range is checked before any column changes, so a bad index leaves every column the
		// same length.
		if ((Index < 0) || (Index > NumRows)) {
			throw new IndexOutOfBoundsException("Sorry, row " + Index + " is outside the table's " + NumRows + " rows");
		}
		for (STColumn TheColumn : Columns) {
			TheColumn.InsertRow(Index);
		}
		NumRows++;
		return (Index);
	}

	public void SetCell(int Row, int Column, Object Value) throws Exception {
		Columns.get(Column).SetCell(Row, Value);
	}

	/**
	 * The columns' names, in order.
	 */
	public String[] GetHeadings() {
		String[] Result = new String[Columns.size()];
		for (int i = 0; i < Result.length; i++) {
			Result[i] = Columns.get(i).GetName();
		}
		return (Result);
	}
}

package com.ZalviVik.Table;

import java.util.ArrayList;

/**
 * One named column of a table. INTEGER cells hold Integers, DOUBLE cells Doubles (new cells 0),
 * the other types hold text (new cells "").
 */
public class STColumn implements Cloneable {

	/**
	 * The type only decides how cells are converted: INTEGER and DOUBLE hold numbers, every other
	 * type holds text.
	 */
	public enum COLUMN_TYPE {UNKNOWN, STRING, DATE, BLOB, DOUBLE, INTEGER}

	private COLUMN_TYPE Type;
	private String Name;
	private ArrayList<Object> Cells = new ArrayList<Object>();

	/**
	 * A column of NumRows new cells.
	 */
	public STColumn(COLUMN_TYPE NewType, String NewName, int NumRows) {
		Type = NewType;
		Name = NewName;
		for (int i = 0; i < NumRows; i++) {
			Cells.add(GetNewCell());
		}
	}

	private Object GetNewCell() {
		Object Result = "";
		if (Type == COLUMN_TYPE.INTEGER) {
			Result = Integer.valueOf(0);
		} else if (Type == COLUMN_TYPE.DOUBLE) {
			Result = Double.valueOf(0);
		}
		return (Result);
	}

	private boolean IsNumeric() {
		return ((Type == COLUMN_TYPE.INTEGER) || (Type == COLUMN_TYPE.DOUBLE));
	}

	@Override
	public Object clone() {
		STColumn Result = null;
		try {
			Result = (STColumn) super.clone();
			// The cells are Integers, Doubles and Strings, which never change, so a new list of
			// the same cells is a deep copy.
			Result.Cells = new ArrayList<Object>(Cells);
		}
		catch (CloneNotSupportedException TheException) {
			throw new RuntimeException(TheException);
		}
		return (Result);
	}

	public String GetName() {
		return (Name);
	}

	public COLUMN_TYPE GetType() {
		return (Type);
	}

	public int GetNumRows() {
		return (Cells.size());
	}

	/**
	 * Inserts a new cell before Row (Row equal to the number of rows appends).
	 */
	void InsertRow(int Row) {
		Cells.add(Row, GetNewCell());
	}

	/**
	 * Sets a cell, converting the value to the column's type: numbers are rounded into INTEGER
	 * cells, text is parsed into numeric cells, anything goes into text cells as its text. A null
	 * value gives a new (0 or "") cell.
	 */
	public void SetCell(int Row, Object Value) throws Exception {
		Object TheCell = GetNewCell();
		if (Value != null) {
			if (Type == COLUMN_TYPE.INTEGER) {
				if (Value instanceof Number) {
					// Math.round rounds halves up (2.5 gives 3, -2.5 gives -2). The cast to int
					// wraps values outside the int range.
					TheCell = Integer.valueOf((int) Math.round(((Number) Value).doubleValue()));
				} else {
					TheCell = Integer.valueOf((int) Math.round(ParseNumber(Value.toString())));
				}
			} else if (Type == COLUMN_TYPE.DOUBLE) {
				if (Value instanceof Number) {
					TheCell = Double.valueOf(((Number) Value).doubleValue());
				} else {
					TheCell = Double.valueOf(ParseNumber(Value.toString()));
				}
			} else {
				// A number stored in a text column keeps its toString form, e.g. 3.0 becomes
				// "3.0".
				TheCell = Value.toString();
			}
		}
		// Row must already exist. This replaces a cell and throws for an index outside the rows.
		Cells.set(Row, TheCell);
	}

	public void SetCell(int Row, int Value) throws Exception {
		SetCell(Row, Integer.valueOf(Value));
	}

	private double ParseNumber(String Text) throws Exception {
		try {
			return (Double.parseDouble(Text.trim()));
		}
		catch (NumberFormatException TheException) {
			throw new Exception("Sorry, '" + Text + "' in column '" + Name + "' is not a number");
		}
	}

	public double GetDoubleCell(int Row) throws Exception {
		Object TheCell = Cells.get(Row);
		double Result;
		if (TheCell instanceof Number) {
			Result = ((Number) TheCell).doubleValue();
		} else {
			// Text cells are parsed on every read, and text that is not a number throws.
			Result = ParseNumber(TheCell.toString());
		}
		return (Result);
	}

	public int GetIntegerCell(int Row) throws Exception {
		// This rounds half up: 2.5 gives 3.
		return ((int) Math.round(GetDoubleCell(Row)));
	}

	/**
	 * The cell as text; numbers as JSON number text ("null" for a double that is not finite).
	 */
	public String GetStringCell(int Row) {
		Object TheCell = Cells.get(Row);
		String Result = TheCell.toString();
		// NaN and the infinities become "null", since JSON has no number text for them.
		if ((TheCell instanceof Double) && !Double.isFinite((Double) TheCell)) {
			Result = "null";
		}
		return (Result);
	}

	public String[] GetStringArray() {
		String[] Result = new String[Cells.size()];
		for (int i = 0; i < Result.length; i++) {
			Result[i] = GetStringCell(i);
		}
		return (Result);
	}

	/**
	 * The smallest and largest value, {min, max}, of the cells that are numbers (text cells that
	 * read as numbers count); NaN for both when there are none.
	 */
	public double[] GetMinMax() {
		double[] Result = {Double.NaN, Double.NaN};
		for (Object TheCell : Cells) {
			double Value = Double.NaN;
			if (TheCell instanceof Number) {
				Value = ((Number) TheCell).doubleValue();
			} else if (!IsNumeric()) {
				try {
					Value = Double.parseDouble(TheCell.toString().trim());
				}
				catch (NumberFormatException TheException) {
					// Text that is not a number is left out
				}
			}
			if (!Double.isNaN(Value)) {
				// The first number found sets both min and max.
				if (Double.isNaN(Result[0]) || (Value < Result[0])) {
					Result[0] = Value;
				}
				if (Double.isNaN(Result[1]) || (Value > Result[1])) {
					Result[1] = Value;
				}
			}
		}
		return (Result);
	}
}

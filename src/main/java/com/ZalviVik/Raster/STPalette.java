package com.ZalviVik.Raster;

/**
 * The colours of a palette raster: rows red, green and blue (one row for gray), one column per
 * palette entry. Bytes are unsigned.
 */
public class STPalette {

	private byte[][] Data = null;

	public STPalette() {
	}

	public STPalette(byte[][] NewData) {
		SetData(NewData);
	}

	/**
	 * Keeps a copy of the rows, so later changes to the caller's array don't reach the palette.
	 */
	public void SetData(byte[][] NewData) {
		Data = null;
		if (NewData != null) {
			Data = new byte[NewData.length][];
			for (int Row = 0; Row < NewData.length; Row++) {
				// Each row is copied on its own, because cloning the outer array alone would still
				// share the rows.
				Data[Row] = NewData[Row].clone();
			}
		}
	}

	public byte[][] GetData() {
		// This returns the held rows, not a copy.
		return(Data);
	}

	public int GetNumEntries() {
		int Result = 0;
		if (Data != null && Data.length > 0) {
			// The entry count comes from the first row, so all rows are taken to be the same
			// length.
			Result = Data[0].length;
		}
		return(Result);
	}
}

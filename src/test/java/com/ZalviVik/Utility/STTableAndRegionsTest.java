package com.ZalviVik.Utility;

import static org.junit.jupiter.api.Assertions.*;

import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Vector.STRegion;
import com.ZalviVik.Vector.STRegions;
import org.junit.jupiter.api.Test;

class STTableAndRegionsTest {

	// A row inserted in the middle shifts every column; a column added later gets a cell per row;
	// a clone does not share cells.
	@Test
	void InsertRowShiftsCellsAndCloneIsDeep() throws Exception {
		STTable TheTable = new STTable();
		// Index -1 appends, and the return is the new column's index.
		int Value = TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.INTEGER, "Value");
		TheTable.InsertRow(-1);
		TheTable.InsertRow(-1);
		TheTable.SetCell(0, Value, 4);
		// A Double in an INTEGER column is stored rounded, so 6.6 reads back as 7.
		TheTable.SetCell(1, Value, Double.valueOf(6.6));
		// The new row takes index 1 with a 0, which pushes the 7 to row 2.
		assertEquals(1, TheTable.InsertRow(1));
		// A column inserted at 0 moves Value to Value + 1.
		int Name = TheTable.InsertColumn(0, STColumn.COLUMN_TYPE.STRING, "Name");
		assertArrayEquals(new String[] {"4", "0", "7"}, TheTable.GetColumn(Value + 1).GetStringArray());
		assertEquals(3, TheTable.GetColumn(Name).GetNumRows());
		STTable TheClone = (STTable) TheTable.clone();
		// Column 1 is Value after the insert. Changing it in the clone must leave the original's
		// 4.
		TheClone.SetCell(0, 1, 9);
		assertEquals(4, TheTable.GetColumn(1).GetIntegerCell(0));
	}

	// A polygon with a hole: both rings are closed edges of area 0; a clone's edges are its own.
	@Test
	void PolygonHoleAndDeepClone() throws Exception {
		STRegions TheRegions = new STRegions();
		STRegion TheRegion = TheRegions.GetRegion(TheRegions.InsertRegion(-1));
		TheRegion.SetType(STRegion.TYPE.ELEMENTS);
		TheRegion.SetRegion(new double[][] {{0, 4, 4, 0}, {0, 0, 4, 4}}, 4);
		TheRegion.AddPoly(new double[][] {{1, 2, 2, 1}, {1, 1, 2, 2}}, 4);
		assertEquals(2, TheRegion.GetArea(0).GetNumPolys());
		int Hole = TheRegion.GetArea(0).GetEdgeIndexes(1)[0];
		assertTrue(TheRegions.GetEdges().GetEdgeClosed(Hole));
		assertEquals(STRegion.TYPE.ELEMENTS, TheRegions.GetType());
		STRegions TheClone = (STRegions) TheRegions.clone();
		// Writing into the clone's hole must not reach the original's, whose first x is 1.
		TheClone.GetEdges().GetCoordinatesInEdge(Hole)[0][0] = 99;
		assertEquals(1.0, TheRegions.GetEdges().GetCoordinatesInEdge(Hole)[0][0]);
	}
}

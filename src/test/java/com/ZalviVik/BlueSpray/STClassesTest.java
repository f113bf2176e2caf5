/*
 * Checks that the four short-name arrays of STClasses match their full-name arrays in length and,
 * entry by entry, that each full name ends with a dot followed by the short name.
 */
package com.ZalviVik.BlueSpray;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * Each short-name array pairs by index with its fully qualified array.
 */
public class STClassesTest
{
	@Test
	public void ShortNamesPairWithFullNames()
	{
		String[][][] ThePairs = {{STClasses.AllClassNames, STClasses.AllClassFullNames},
				{STClasses.PainterClassNames, STClasses.PainterClassFullNames},
				{STClasses.FileHandlerClassNames, STClasses.FileHandlerClassFullNames},
				{STClasses.TransformClassNames, STClasses.TransformClassFullNames}};
		for (String[][] ThePair : ThePairs)
		{
			assertEquals(ThePair[1].length, ThePair[0].length);
			for (int i = 0; i < ThePair[0].length; i++)
			{
				// The leading dot stops a short name from matching only the tail of a longer class
				// name. The full name is the message on failure.
				assertTrue(ThePair[1][i].endsWith("." + ThePair[0][i]), ThePair[1][i]);
			}
		}
	}
}

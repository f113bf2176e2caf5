package com.ZalviVik.App;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;

import org.junit.jupiter.api.Test;

import com.ZalviVik.Base.STTransform;

/**
 * The transform menus come from the class registry: every first-commit transform with menu
 * text is offered under its type, labelled with its phase.
 */
public class STAppViewTest
{
	private static List<String> GetLabels(STTransform.TYPE TheType)
	{
		JMenu TheMenu = STAppView.CreateTransformMenu(TheType, TheClass -> null);
		List<String> Result = new ArrayList<String>();
		for (int Index = 0; Index < TheMenu.getItemCount(); Index++)
		{
			Result.add(TheMenu.getItem(Index).getText());
		}
		return Result;
	}

	@Test
	public void EveryTransformIsInItsMenuWithItsPhase()
	{
		List<String> General = GetLabels(STTransform.TYPE.GENERAL);
		List<String> Water = GetLabels(STTransform.TYPE.WATER);

		assertTrue(General.contains("Color Ramp..."), General.toString());
		assertTrue(General.contains("Raster to Polygon... (Prototyped)"), General.toString());
		assertTrue(General.contains("Convert to palette..."), General.toString());
		assertTrue(General.stream().anyMatch(TheLabel -> TheLabel.startsWith("To Tile Pyramid...")), General.toString());
		assertEquals(List.of("1. Fill One Pixel Sinks... (Beta)", "0. Find All Water Features... (Beta)",
				"7. Find Stream Network... (Beta)", "4. Find Initial Watershed Raster... (Beta)"), Water);
	}
}

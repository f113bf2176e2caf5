/*
 * Tests the transform menus built by STAppView and the painting of a holed region by STViewPanel.
 * GetLabels builds one menu per transform type and reads back its item texts, which the first test
 * checks for the GENERAL and WATER types. The second test puts a regions layer holding one square
 * with a square hole into a project, paints the panel into an offscreen image and samples one
 * pixel inside the fill and one in the hole.
 */
package com.ZalviVik.App;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;

import org.junit.jupiter.api.Test;

import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Vector.STRegion;

/**
 * The transform menus come from the class registry: every listed transform with menu
 * text is offered under its type, labelled with its phase.
 */
public class STAppViewTest
{
	/**
	 * Returns each item's text in menu order. The class-to-object function passed to
	 * CreateTransformMenu always gives null, because only the labels are read here.
	 */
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
		// Only the start of this label is matched, so any text the menu appends after it still
		// passes.
		assertTrue(General.stream().anyMatch(TheLabel -> TheLabel.startsWith("To Tile Pyramid...")), General.toString());
		// assertEquals on lists checks count and order, so the WATER menu must hold exactly these
		// four labels in this order. The leading numbers are part of the text and are not sorted.
		assertEquals(List.of("1. Fill One Pixel Sinks... (Beta)", "0. Find All Water Features... (Beta)",
				"7. Find Stream Network... (Beta)", "4. Find Initial Watershed Raster... (Beta)"), Water);
	}

	@Test
	public void ViewFillsARegionButNotItsHole() throws Exception
	{
		STLayerRegions TheLayer = new STLayerRegions();
		STRegion TheRegion = TheLayer.GetRegion(TheLayer.InsertRow(-1));
		TheRegion.SetType(STRegion.TYPE.ELEMENTS);
		// Outer ring: the square from 0 to 10 on both axes, given as an array of Xs and an array
		// of Ys with 4 points.
		TheRegion.SetRegion(new double[][] {{0, 10, 10, 0}, {0, 0, 10, 10}}, 4);
		// Adds the square from 4 to 6 as a second poly of the same region; the test expects the
		// view to leave it unfilled.
		TheRegion.AddPoly(new double[][] {{4, 6, 6, 4}, {4, 4, 6, 6}}, 4);
		STProject TheProject = new STProject();
		TheProject.AddContent(TheLayer, false);

		STViewPanel ThePanel = new STViewPanel(TheProject);
		ThePanel.setSize(100, 100); // 0.1 units a pixel, Y upwards
		BufferedImage TheImage = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		// Paints straight into the image's graphics, so no window has to be shown.
		ThePanel.paint(TheImage.getGraphics());

		// The mask drops the alpha byte, so only the colour is compared.
		assertEquals(0xB4C8E6, TheImage.getRGB(20, 80) & 0xFFFFFF); // inside, at (2, 2)
		// White here means the fill skipped the hole, and the image shows what the panel paints
		// behind the region.
		assertEquals(0xFFFFFF, TheImage.getRGB(50, 50) & 0xFFFFFF); // in the hole, at (5, 5)
	}
}

package com.ZalviVik.App;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STContentBounded;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Painter.STPainter;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerPyramid;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STLayerRegions;

/**
 * Draws the project's layers through an STView that holds all of them, in tree order (the
 * last on top). A click selects the layers under it.
 */
public class STViewPanel extends JPanel
{
	/**
	 * Half the size of the area a click selects, in pixels.
	 */
	private static final int CLICK_TOLERANCE = 2;

	/**
	 * Only the project's direct children that are bounded are drawn and clicked.
	 */
	private STContent TheProject;
	private STView TheView;

	/**
	 * Told of the layers a click selected and the info found for them.
	 */
	public interface STClickListener
	{
		void LayersClicked(List<STContentBounded> TheLayers, String TheInfo);
	}

	private STClickListener TheClickListener = null;

	public STViewPanel(STContent NewProject) throws Exception
	{
		TheProject = NewProject;
		TheView = new STView();
		setBackground(Color.WHITE);

		addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent TheEvent)
			{
				try
				{
					Select(TheEvent.getX(), TheEvent.getY());
				}
				catch (Exception e)
				{
					STReport.Error(e);
				}
			}
		});
	}

	public STView GetView()
	{
		return TheView;
	}

	public void SetClickListener(STClickListener NewListener)
	{
		TheClickListener = NewListener;
	}

	/**
	 * The project's bounded children, in tree order.
	 */
	private List<STContentBounded> GetLayers()
	{
		List<STContentBounded> Result = new ArrayList<STContentBounded>();
		for (int Index = 0; Index < TheProject.GetNumContents(); Index++)
		{
			if (TheProject.GetContent(Index) instanceof STContentBounded)
			{
				Result.add((STContentBounded) TheProject.GetContent(Index));
			}
		}
		return Result;
	}

	/**
	 * Sets the view to hold every layer's bounds, with square pixels, at the panel's size.
	 * Returns false when there is nothing to show.
	 */
	private boolean UpdateView() throws Exception
	{
		// The extremes start inverted so that the first bounds replace them. With no bounded
		// layers they stay inverted, and nothing is shown.
		double XMin = Double.MAX_VALUE, XMax = -Double.MAX_VALUE, YMin = Double.MAX_VALUE, YMax = -Double.MAX_VALUE;

		for (STContentBounded TheLayer : GetLayers())
		{
			STBounds TheBounds = TheLayer.GetBounds();
			if (TheBounds != null)
			{
				XMin = Math.min(XMin, TheBounds.GetXMin());
				XMax = Math.max(XMax, TheBounds.GetXMax());
				YMin = Math.min(YMin, TheBounds.GetYMin());
				YMax = Math.max(YMax, TheBounds.GetYMax());
			}
		}
		int Width = getWidth();
		int Height = getHeight();
		// A layer set with no extent in X or Y, such as a single point, shows nothing. So does a
		// panel that is not yet sized.
		boolean Result = (XMin < XMax && YMin < YMax && Width > 0 && Height > 0);

		if (Result)
		{
			// The larger of the two ratios keeps both extents in view with square pixels. For
			// example, 1000 by 500 units in a 500 by 500 panel gives max(2, 1) = 2 units per
			// pixel, and the Y extent fills the middle 250 pixels.
			double PixelSize = Math.max((XMax - XMin) / Width, (YMax - YMin) / Height);
			double CenterX = (XMin + XMax) / 2;
			double CenterY = (YMin + YMax) / 2;

			TheView.SetSizeInPixels(Width, Height);
			// The view is given its top-left corner with a negative height, since reference Y
			// grows upwards and pixel Y grows downwards.
			TheView.SetBounds(new STBounds(CenterX - PixelSize * Width / 2, CenterY + PixelSize * Height / 2, PixelSize * Width, -PixelSize * Height));
		}
		return Result;
	}

	@Override
	protected void paintComponent(Graphics TheGraphics)
	{
		super.paintComponent(TheGraphics);
		try
		{
			if (UpdateView())
			{
				// Drawing goes to a copy so that colour changes don't reach the panel's own
				// graphics. The copy is disposed below.
				Graphics2D TheGraphics2D = (Graphics2D) TheGraphics.create();
				STPainter ThePainter = new STPainter(TheGraphics2D, TheView);

				List<STContentBounded> TheLayers = GetLayers();
				for (STContentBounded TheLayer : TheLayers)
				{
					PaintLayer(TheLayer, ThePainter);
				}
				// Outlines are drawn in a second pass so that no layer covers another's outline.
				for (STContentBounded TheLayer : TheLayers)
				{
					if (TheLayer.GetSelected() && TheLayer.GetBounds() != null)
					{
						STBounds TheBounds = TheLayer.GetBounds();
						int Left = ThePainter.GetPixelX(TheBounds.GetXMin());
						// Pixel Y grows downwards, so the top edge comes from YMax.
						int Top = ThePainter.GetPixelY(TheBounds.GetYMax());
						TheGraphics2D.setColor(Color.CYAN);
						TheGraphics2D.drawRect(Left, Top, ThePainter.GetPixelX(TheBounds.GetXMax()) - Left, ThePainter.GetPixelY(TheBounds.GetYMin()) - Top);
					}
				}
				TheGraphics2D.dispose();
			}
		}
		catch (Exception e)
		{
			STReport.Error(e);
		}
	}

	/**
	 * Raster layers (through their painters or their raster's image), pyramid, regions and point
	 * layers draw themselves.
	 */
	private void PaintLayer(STContentBounded TheLayer, STPainter ThePainter) throws Exception
	{
		// Raster is checked first. Bounded layers of other classes are not drawn.
		if (TheLayer instanceof STLayerRaster)
		{
			((STLayerRaster) TheLayer).Paint(TheView, ThePainter);
		}
		else if (TheLayer instanceof STLayerPyramid)
		{
			((STLayerPyramid) TheLayer).Paint(TheView, ThePainter);
		}
		else if (TheLayer instanceof STLayerRegions)
		{
			((STLayerRegions) TheLayer).Paint(TheView, ThePainter);
		}
		else if (TheLayer instanceof STLayerPoint)
		{
			((STLayerPoint) TheLayer).Paint(TheView, ThePainter);
		}
	}

	/**
	 * Selects the layers under a pixel (and unselects the others), and gathers the tile info of
	 * the pyramid layers among them.
	 */
	private void Select(int PixelX, int PixelY) throws Exception
	{
		if (UpdateView())
		{
			// A painter with no graphics is used only to turn pixels into reference units.
			STPainter ThePainter = new STPainter(null, TheView);
			double Tolerance = CLICK_TOLERANCE * TheView.GetPixelSize();
			// A box of twice the tolerance, centred on the click. For example, with a pixel size
			// of 0.5 and a tolerance of 2 pixels, the box spans 1 unit on each side, 2 by 2 units
			// in all.
			STBounds TheClickBounds = new STBounds(ThePainter.GetRefX(PixelX) - Tolerance, ThePainter.GetRefY(PixelY) + Tolerance, 2 * Tolerance, -2 * Tolerance);

			List<STContentBounded> TheSelected = new ArrayList<STContentBounded>();
			String TheInfo = "";
			for (STContentBounded TheLayer : GetLayers())
			{
				// Every layer is unselected first, and only the layers the click hits are selected
				// again.
				TheLayer.SetSelected(false);
				if (TheLayer.SelectInBounds(TheView, TheClickBounds))
				{
					TheSelected.add(TheLayer);
					if (TheLayer instanceof STLayerPyramid && ((STLayerPyramid) TheLayer).GetPyramid() != null)
					{
						// Info from several pyramid layers is joined in tree order with no
						// separator.
						TheInfo += ((STLayerPyramid) TheLayer).GetPyramid().GetInfo(TheView, TheClickBounds);
					}
				}
			}
			if (TheClickListener != null)
			{
				TheClickListener.LayersClicked(TheSelected, TheInfo);
			}
			repaint();
		}
	}
}

package com.ZalviVik.Symbol;

import java.awt.Color;

/**
 * How a feature is drawn: the colour of its lines and of its fill.
 */
public class STStyle {

	private Color LineColor = Color.BLACK;
	/**
	 * The constructor sets both colours, so these defaults are always replaced, null included.
	 */
	private Color FillColor = null;

	public STStyle(Color NewLineColor, Color NewFillColor) {
		LineColor = NewLineColor;
		FillColor = NewFillColor;
	}

	public Color GetLineColor() {
		return(LineColor);
	}

	public Color GetFillColor() {
		return(FillColor);
	}
}

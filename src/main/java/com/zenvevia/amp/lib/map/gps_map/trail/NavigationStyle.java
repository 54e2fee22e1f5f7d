/*
 * Pairs a KML style's line colour with its fill colour, each of which is null when TrailManager
 * finds no usable colour.
 */
package com.zenvevia.amp.lib.map.gps_map.trail;

/**
 * A KML style: its line and fill colours as AARRGGBB hex, without "#".
 */
public class NavigationStyle
{
	private final Style lineStyle;
	private final Style polyStyle;

	public NavigationStyle(String lineColor, String polyColor)
	{
		lineStyle = new Style(lineColor);
		polyStyle = new Style(polyColor);
	}

	public Style getLineStyle()
	{
		return lineStyle;
	}

	public Style getPolyStyle()
	{
		return polyStyle;
	}

	/**
	 * Holds one colour string as given; no parsing is done here.
	 */
	public static class Style
	{
		private final String color;

		Style(String color)
		{
			this.color = color;
		}

		public String getColor()
		{
			return color;
		}
	}
}

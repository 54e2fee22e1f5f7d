/*
 * Turns the content's comma-separated colour strings into Android colour ints or six-digit hex
 * text.
 */
package com.zenvevia.amp.lib.color;

import android.graphics.Color;

/**
 * Colours as the content gives them: "r,g,b,a" with a 0-1 alpha, as in "51,51,51,1".
 */
public class ColorService
{
	public static int getColorInt(String rgba)
	{
		String[] parts = rgba.split(",");
		// Alpha is optional; "255,0,0,0.5" gives alpha round(127.5) = 128, and with only three
		// parts it is 255.
		int alpha = parts.length > 3 ? Math.round(Float.parseFloat(parts[3].trim()) * 255) : 255;
		// Needs at least three integer parts; fewer throws.
		return Color.argb(alpha, Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
				Integer.parseInt(parts[2].trim()));
	}

	/** @return the colour's red, green and blue as six hex digits, as HTML's font colour takes them */
	public static String getColorHex(String rgba)
	{
		// The mask drops alpha, e.g. "51,51,51,1" gives "333333".
		return String.format("%06X", getColorInt(rgba) & 0xFFFFFF);
	}
}

/*
 * Reads a tile menu's layout from its root item's extra properties, converting dp to pixels and
 * "r,g,b,a" strings to colour ints, with fixed defaults when a property is absent. Subclasses add
 * their own settings through getPixels.
 */
package com.zenvevia.amp.lib.menu.tile;

import android.graphics.Color;

import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.color.ColorService;
import com.zenvevia.amp.lib.item.Item;

/**
 * How a tile menu draws its tiles, from its root item's extra properties: TitleHeight,
 * TileHeight, TileSpacing (dp), TitleColor and TitleBackgroundColor ("r,g,b,a"), AlignTitleTop.
 * Tiles take a fixed height when TileHeight is set, else their image's.
 */
public abstract class AbstractTileFormatter
{
	private final Item root;

	protected AbstractTileFormatter(Item root)
	{
		this.root = root;
	}

	protected int getPixels(String name, int defaultDp)
	{
		String value = root.getItemExtraProperty(name);
		int dp = value == null ? defaultDp : Integer.parseInt(value.trim());
		// dp are scaled by screen density and rounded: 32 dp at density 2.0 gives 64 px.
		// Item.UNSET passes through unscaled so callers can still test for it.
		return dp == Item.UNSET ? Item.UNSET : Math.round(dp * LibraryApplication.context.getResources().getDisplayMetrics().density);
	}

	private int getColor(String name, int defaultColor)
	{
		String value = root.getItemExtraProperty(name);
		return value == null ? defaultColor : ColorService.getColorInt(value);
	}

	public int getTitleHeight()
	{
		return getPixels("TitleHeight", 32);
	}

	public boolean alignTitleTop()
	{
		// A missing or unrecognised value reads as false.
		return Boolean.parseBoolean(root.getItemExtraProperty("AlignTitleTop"));
	}

	public int getTitleBackgroundColor()
	{
		// Default is black at alpha 160 of 255.
		return getColor("TitleBackgroundColor", Color.argb(160, 0, 0, 0));
	}

	public int getTitleColor()
	{
		return getColor("TitleColor", Color.WHITE);
	}

	public int getTileHeight()
	{
		return getPixels("TileHeight", Item.UNSET);
	}

	public boolean useFixedHeight()
	{
		return getTileHeight() != Item.UNSET;
	}

	public int getTileSpacing()
	{
		return getPixels("TileSpacing", 4);
	}
}

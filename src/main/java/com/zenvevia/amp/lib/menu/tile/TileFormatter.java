/*
 * Adds a staggered grid's Offset to the base tile settings, in pixels; absent gives 0.
 */
package com.zenvevia.amp.lib.menu.tile;

import com.zenvevia.amp.lib.item.Item;

/**
 * Tiles of a staggered grid, whose first tile is shortened by Offset (dp) so the columns start
 * out of step.
 */
public class TileFormatter extends AbstractTileFormatter
{
	public TileFormatter(Item root)
	{
		super(root);
	}

	public int getOffset()
	{
		return getPixels("Offset", 0);
	}
}

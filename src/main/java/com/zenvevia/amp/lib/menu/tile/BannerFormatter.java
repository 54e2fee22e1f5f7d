/*
 * Uses the base tile settings as they are and adds none of its own.
 */
package com.zenvevia.amp.lib.menu.tile;

import com.zenvevia.amp.lib.item.Item;

/**
 * Tiles of a tile or banner menu: two a row, or one in a banner menu.
 */
public class BannerFormatter extends AbstractTileFormatter
{
	public BannerFormatter(Item root)
	{
		super(root);
	}
}

package com.zenvevia.amp.pbn.map.gps_map.tile;

import com.zenvevia.amp.lib.map.gps_map.tile.TileMapPlugin;

/**
 * The tile layer of the saved-map chooser: the library's tile layer.
 */
public class CycleTilePlugin extends TileMapPlugin
{
}

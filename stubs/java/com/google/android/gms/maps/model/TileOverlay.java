/* Stand-in for the Google Maps Android API v2 (not served): keeps what the app gives the map, no drawing. */
package com.google.android.gms.maps.model;

import java.util.List;

/** A tile layer; getTile asks its provider, as the map would for each tile it shows. */
public final class TileOverlay {
	private final List<TileOverlay> map;
	private final TileProvider provider;

	public TileOverlay(List<TileOverlay> map, TileOverlayOptions options) {
		this.map = map;
		// The options' visible flag is dropped here.
		provider = options.tileProvider;
	}

	public Tile getTile(int x, int y, int zoom) { return provider.getTile(x, y, zoom); }
	public void remove() { map.remove(this); }
}

/* Stand-in for the Google Maps Android API v2 (not served): keeps what the app gives the map, no drawing. */
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {
	TileProvider tileProvider;
	boolean visible = true;

	public TileOverlayOptions tileProvider(TileProvider provider) { tileProvider = provider; return this; }
	public TileOverlayOptions visible(boolean visible) { this.visible = visible; return this; }
}

/* Stand-in for the Google Maps Android API v2 (not served): keeps what the app gives the map, no drawing. */
package com.google.android.gms.maps;

public final class GoogleMapOptions {
	int mapType = GoogleMap.MAP_TYPE_NORMAL;

	/**
	 * Only mapType is kept here; Google's class keeps every option.
	 */
	public GoogleMapOptions compassEnabled(boolean enabled) { return this; }
	public GoogleMapOptions mapType(int mapType) { this.mapType = mapType; return this; }
	public GoogleMapOptions rotateGesturesEnabled(boolean enabled) { return this; }
	public GoogleMapOptions tiltGesturesEnabled(boolean enabled) { return this; }
	public GoogleMapOptions scrollGesturesEnabled(boolean enabled) { return this; }
}

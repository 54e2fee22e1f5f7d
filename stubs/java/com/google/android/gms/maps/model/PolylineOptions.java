/* Stand-in for the Google Maps Android API v2 (not served): keeps what the app gives the map, no drawing. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
	final List<LatLng> points = new ArrayList<LatLng>();
	/**
	 * Default 0 here; Google's line is black and 10 wide.
	 */
	int color;
	float width;
	float zIndex;

	public PolylineOptions color(int color) { this.color = color; return this; }
	public PolylineOptions width(float width) { this.width = width; return this; }
	public PolylineOptions zIndex(float zIndex) { this.zIndex = zIndex; return this; }
	public PolylineOptions add(LatLng point) { points.add(point); return this; }
}

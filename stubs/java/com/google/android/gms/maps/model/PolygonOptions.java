/* Stand-in for the Google Maps Android API v2 (not served): keeps what the app gives the map, no drawing. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {
	final List<LatLng> points = new ArrayList<LatLng>();
	boolean visible = true;
	/**
	 * Default 0 here; Google's stroke is 10 wide and black.
	 */
	float strokeWidth;
	int strokeColor;
	int fillColor;
	float zIndex;

	public PolygonOptions visible(boolean visible) { this.visible = visible; return this; }
	public PolygonOptions strokeWidth(float width) { strokeWidth = width; return this; }
	public PolygonOptions strokeColor(int color) { strokeColor = color; return this; }
	public PolygonOptions fillColor(int color) { fillColor = color; return this; }
	public PolygonOptions zIndex(float zIndex) { this.zIndex = zIndex; return this; }
	public PolygonOptions add(LatLng point) { points.add(point); return this; }
}

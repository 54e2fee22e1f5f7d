/* Stand-in for the Google Maps Android API v2 (not served): keeps what the app gives the map, no drawing. */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polygon {
	private final List<Polygon> map;
	public final List<LatLng> points;
	public final int fillColor;
	public final float zIndex;
	private boolean visible;

	/**
	 * The options' stroke width and color are dropped here.
	 */
	public Polygon(List<Polygon> map, PolygonOptions options) {
		this.map = map;
		points = options.points;
		fillColor = options.fillColor;
		zIndex = options.zIndex;
		visible = options.visible;
	}

	public boolean isVisible() { return visible; }
	public void setVisible(boolean visible) { this.visible = visible; }
	public void remove() { map.remove(this); }
}

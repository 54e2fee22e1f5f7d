/* Stand-in for the Google Maps Android API v2 (not served): keeps what the app gives the map, no drawing. */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {
	private final List<Polyline> map;
	public final List<LatLng> points;
	private int color;
	private float width;
	private float zIndex;
	/**
	 * Always starts visible: these options have no visible flag, unlike Google's.
	 */
	private boolean visible = true;

	public Polyline(List<Polyline> map, PolylineOptions options) {
		this.map = map;
		points = options.points;
		color = options.color;
		width = options.width;
		zIndex = options.zIndex;
	}

	public int getColor() { return color; }
	public void setColor(int color) { this.color = color; }
	public float getWidth() { return width; }
	public void setWidth(float width) { this.width = width; }
	public float getZIndex() { return zIndex; }
	public void setZIndex(float zIndex) { this.zIndex = zIndex; }
	public boolean isVisible() { return visible; }
	public void setVisible(boolean visible) { this.visible = visible; }
	public void remove() { map.remove(this); }
}

/* Stand-in for the Google Maps Android API v2 (not served): keeps what the app gives the map, no drawing. */
package com.google.android.gms.maps.model;

import java.util.List;

/** A marker on the map; it stays in the map's list until removed. Identity equality. */
public final class Marker {
	private final List<Marker> map;
	private LatLng position;
	private String title;
	private String snippet;
	private boolean visible;
	private boolean infoWindowShown;
	public final BitmapDescriptor icon;
	public final boolean draggable;

	public Marker(List<Marker> map, MarkerOptions options) {
		this.map = map;
		position = options.position;
		title = options.title;
		snippet = options.snippet;
		visible = options.visible;
		icon = options.icon;
		draggable = options.draggable;
	}

	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public LatLng getPosition() { return position; }
	public void setPosition(LatLng position) { this.position = position; }
	public boolean isVisible() { return visible; }
	public void setVisible(boolean visible) { this.visible = visible; }
	public String getSnippet() { return snippet; }
	public void setSnippet(String snippet) { this.snippet = snippet; }
	public boolean isInfoWindowShown() { return infoWindowShown; }
	/**
	 * Never cleared here, as there is no hideInfoWindow; Google's shows only one info window at a
	 * time.
	 */
	public void showInfoWindow() { infoWindowShown = true; }
	public void remove() { map.remove(this); }
}

/* Stand-in for the Google Maps Android API v2 (not served): keeps what the app gives the map, no drawing. */
package com.google.android.gms.maps.model;

public final class CircleOptions {
	LatLng center;
	double radius;
	int fillColor;
	/**
	 * Default 0 here; Google's stroke is 10 wide and black.
	 */
	float strokeWidth;
	int strokeColor;

	public CircleOptions center(LatLng center) { this.center = center; return this; }
	public CircleOptions radius(double radius) { this.radius = radius; return this; }
	public CircleOptions fillColor(int color) { fillColor = color; return this; }
	public CircleOptions strokeWidth(float width) { strokeWidth = width; return this; }
	public CircleOptions strokeColor(int color) { strokeColor = color; return this; }
}

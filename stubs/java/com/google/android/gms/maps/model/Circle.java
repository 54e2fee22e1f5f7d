/* Stand-in for the Google Maps Android API v2 (not served): keeps what the app gives the map, no drawing. */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
	private final List<Circle> map;
	private LatLng center;
	private double radius;

	/**
	 * The options' colors and stroke width are dropped here.
	 */
	public Circle(List<Circle> map, CircleOptions options) {
		this.map = map;
		center = options.center;
		radius = options.radius;
	}

	public LatLng getCenter() { return center; }
	public void setCenter(LatLng center) { this.center = center; }
	public double getRadius() { return radius; }
	public void setRadius(double radius) { this.radius = radius; }
	public void remove() { map.remove(this); }
}

/*
 * Handle that addCircle returns, to move, resize or remove the circle.
 */
package com.zenvevia.amp.lib.map.gps_map.model;

public interface MapCircle
{
	void remove();
	void setCenter(LatLngPair center);
	void setRadius(double radius);
}

/*
 * Handle that every addMarker overload returns; callers keep it to show the info window, move the
 * marker or remove it.
 */
package com.zenvevia.amp.lib.map.gps_map.model;

public interface MapMarker
{
	void setPosition(double latitude, double longitude);
	void setVisible(boolean visible);
	void setSnippet(String snippet);
	String getSnippet();
	void remove();
	/** Lets go of the marker without taking it off the map. */
	void destroy();
	void showInfoWindow();
	String getTitle();
	LatLngPair getPosition();
}

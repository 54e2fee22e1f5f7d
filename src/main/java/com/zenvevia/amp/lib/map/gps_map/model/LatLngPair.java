/*
 * Mutable coordinate pair with public fields that callers read directly, as KmlUiManager does.
 */
package com.zenvevia.amp.lib.map.gps_map.model;

public class LatLngPair
{
	public double latitude;
	public double longitude;

	public LatLngPair(double latitude, double longitude)
	{
		this.latitude = latitude;
		this.longitude = longitude;
	}
}

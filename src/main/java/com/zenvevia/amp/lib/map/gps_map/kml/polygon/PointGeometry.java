/*
 * Fixed coordinate pair whose package-private fields PolygonGeometry reads directly.
 */
package com.zenvevia.amp.lib.map.gps_map.kml.polygon;

public class PointGeometry
{
	final double latitude;
	final double longitude;

	public PointGeometry(double latitude, double longitude)
	{
		this.latitude = latitude;
		this.longitude = longitude;
	}
}

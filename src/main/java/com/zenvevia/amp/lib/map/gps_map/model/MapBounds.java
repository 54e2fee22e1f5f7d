/*
 * Stores the four edges as two corner pairs; the getters read them back.
 */
package com.zenvevia.amp.lib.map.gps_map.model;

/**
 * The part of the map in view, by its north-east and south-west corners.
 */
public class MapBounds
{
	public LatLngPair northeast;
	public LatLngPair southwest;

	public MapBounds(double north, double south, double east, double west)
	{
		northeast = new LatLngPair(north, east);
		southwest = new LatLngPair(south, west);
	}

	public double getNorthBound()
	{
		return northeast.latitude;
	}

	public double getSouthBound()
	{
		return southwest.latitude;
	}

	public double getEastBound()
	{
		return northeast.longitude;
	}

	public double getWestBound()
	{
		return southwest.longitude;
	}

	/**
	 * All edges are inclusive and west must not exceed east: with west 170 and east -170 no
	 * longitude passes, so no point is contained.
	 */
	public boolean contains(LatLngPair point)
	{
		return point.latitude >= southwest.latitude && point.latitude <= northeast.latitude
				&& point.longitude >= southwest.longitude && point.longitude <= northeast.longitude;
	}
}

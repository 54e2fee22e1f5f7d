/*
 * Immutable value for one challenge; distance comes from the platform's distance computation, and
 * reach compares that distance with the radius.
 */
package com.zenvevia.amp.pbn.map.gps_map.geocache;

import android.location.Location;

/**
 * A geo-challenge: a place of a game that counts as found within its radius (meters).
 */
public class GeoLocation
{
	private final int id;
	private final String name;
	private final String game;
	private final double latitude;
	private final double longitude;
	private final float radius;

	public GeoLocation(int id, String name, String game, double latitude, double longitude, float radius)
	{
		this.id = id;
		this.name = name;
		this.game = game;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
	}

	public int getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public String getGame()
	{
		return game;
	}

	/** @return the distance to the position in meters */
	public float distanceTo(double latitude, double longitude)
	{
		float[] meters = new float[1];
		// distanceBetween writes the distance into the first array slot, so a one-element array is
		// enough.
		Location.distanceBetween(this.latitude, this.longitude, latitude, longitude, meters);
		return meters[0];
	}

	public boolean isInReach(double latitude, double longitude)
	{
		// Inclusive: with radius 50, a position exactly 50 m away counts, and a radius of 0 needs
		// an exact match.
		return distanceTo(latitude, longitude) <= radius;
	}
}

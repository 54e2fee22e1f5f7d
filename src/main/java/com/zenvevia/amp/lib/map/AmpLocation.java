/*
 * Holds one map location's fixed place and item id, plus mutable extras: an icon path, a keyword
 * list and a cached distance. Callers set that distance after measuring with
 * getDistanceToLocation.
 */
package com.zenvevia.amp.lib.map;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * A place on the map: an item's location, with its keywords and, once worked out, its distance
 * from the user in miles.
 */
public class AmpLocation
{
	private static final double METERS_PER_MILE = 1609.344;
	private final String name;
	private final double latitude;
	private final double longitude;
	private final int itemId;
	private String iconPath;
	private final List<String> keywords = new ArrayList<String>();
	/**
	 * 0 until setDistance is called; LocationsActivity sorts its rows on it.
	 */
	private float distance;

	public AmpLocation(String name, double latitude, double longitude, int itemId)
	{
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;
		this.itemId = itemId;
	}

	public String getName()
	{
		return name;
	}

	public double getLatitude()
	{
		return latitude;
	}

	public double getLongitude()
	{
		return longitude;
	}

	public int getItemId()
	{
		return itemId;
	}

	public String getIconPath()
	{
		return iconPath;
	}

	public void setIconPath(String iconPath)
	{
		this.iconPath = iconPath;
	}

	/**
	 * Returns the live list, so changes made by callers show up here.
	 */
	public List<String> getKeywords()
	{
		return keywords;
	}

	public void addKeyword(String keyword)
	{
		keywords.add(keyword);
	}

	public float getDistance()
	{
		return distance;
	}

	public void setDistance(float distance)
	{
		this.distance = distance;
	}

	/** @return the distance to the location in miles */
	public double getDistanceToLocation(Location location)
	{
		float[] meters = new float[1];
		Location.distanceBetween(latitude, longitude, location.getLatitude(), location.getLongitude(), meters);
		// Location.distanceBetween writes meters into meters[0], and dividing converts them, so
		// 3218.688 m gives 2.0 miles.
		return meters[0] / METERS_PER_MILE;
	}
}

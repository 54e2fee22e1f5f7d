/*
 * Holds one KML placemark as TrailManager fills it through its package-private fields.
 */
package com.zenvevia.amp.lib.map.gps_map.trail;

import com.zenvevia.amp.lib.map.gps_map.model.LatLngPair;

import java.util.ArrayList;
import java.util.List;

/**
 * One feature of a KML document: its name, id, style, the item it stands for, its drawing order
 * and its outlines.
 */
public class Trail
{
	String name;
	String featureId;
	String styleId;
	/**
	 * Stays 0 when the placemark has no "ItemId" data.
	 */
	int itemId;
	int zIndex = Integer.MIN_VALUE;
	/**
	 * One list per coordinates element of the placemark, so a polygon with holes gives several
	 * paths.
	 */
	final List<List<LatLngPair>> paths = new ArrayList<List<LatLngPair>>();

	public String getName()
	{
		return name;
	}

	public String getFeatureId()
	{
		return featureId;
	}

	public String getStyleId()
	{
		return styleId;
	}

	public int getItemId()
	{
		return itemId;
	}

	/** @return the drawing order, or Integer.MIN_VALUE when the feature has none */
	public int getzIndex()
	{
		return zIndex;
	}

	public List<List<LatLngPair>> getPaths()
	{
		return paths;
	}
}

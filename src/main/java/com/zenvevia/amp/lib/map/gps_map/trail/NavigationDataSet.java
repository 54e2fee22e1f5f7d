/*
 * Holds the features TrailManager reads from one KML document, which fills the list directly.
 */
package com.zenvevia.amp.lib.map.gps_map.trail;

import java.util.ArrayList;
import java.util.List;

/**
 * The features of one KML document.
 */
public class NavigationDataSet
{
	final List<Trail> trails = new ArrayList<Trail>();

	public List<Trail> getTrails()
	{
		return trails;
	}
}

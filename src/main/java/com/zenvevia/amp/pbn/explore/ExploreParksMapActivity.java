/*
 * Plugs the explore map fragment into the library's Google map screen through the newMapFragment
 * hook; everything else comes from the base activity.
 */
package com.zenvevia.amp.pbn.explore;

import android.support.v4.app.Fragment;

import com.zenvevia.amp.lib.map.gps_map.GoogleMapActivity;

/**
 * The explore map: its layout is the intent's "LayoutId"; a search's arguments come with the
 * intent's extras.
 */
public class ExploreParksMapActivity extends GoogleMapActivity
{
	@Override
	protected Fragment newMapFragment()
	{
		return new ExploreParksMapFragment();
	}
}

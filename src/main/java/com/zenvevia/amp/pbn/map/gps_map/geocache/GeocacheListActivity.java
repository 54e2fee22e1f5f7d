/*
 * Copies the loaded challenges, sorts them by distance from the last fix and shows each with its
 * distance in miles. Without a fix the rows keep name order and show names only.
 */
package com.zenvevia.amp.pbn.map.gps_map.geocache;

import android.location.Location;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenvevia.amp.pbn.lib.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The geo-challenges nearest the user first, with their distance.
 */
public class GeocacheListActivity extends OcnActivity
{
	private static final double METERS_PER_MILE = 1609.344;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		onCreate(savedInstanceState, R.layout.activity_locations);
		final Location here = getLocationManager().getLastLocation();
		// Works on a copy, because sorting the shared list in place would change which challenge
		// findGeoLocation meets first.
		List<GeoLocation> nearest = new ArrayList<GeoLocation>(GeoLocationManager.getGeoLocations());
		List<String> rows = new ArrayList<String>();
		if(here != null)
		{
			Collections.sort(nearest, new Comparator<GeoLocation>()
			{
				@Override
				public int compare(GeoLocation a, GeoLocation b)
				{
					// Each comparison recomputes both distances from the fix captured at creation.
					return Float.compare(a.distanceTo(here.getLatitude(), here.getLongitude()), b.distanceTo(here.getLatitude(), here.getLongitude()));
				}
			});
		}
		for(GeoLocation geoLocation : nearest)
		{
			// Meters are divided by METERS_PER_MILE, so 3218.688 m shows as 2 miles in the
			// location_distance format.
			rows.add(here == null ? geoLocation.getName() : getString(R.string.location_distance, geoLocation.getName(),
					geoLocation.distanceTo(here.getLatitude(), here.getLongitude()) / METERS_PER_MILE));
		}
		ListView list = (ListView)findViewById(R.id.locations_list);
		list.setEmptyView(findViewById(R.id.empty_list));
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}
}

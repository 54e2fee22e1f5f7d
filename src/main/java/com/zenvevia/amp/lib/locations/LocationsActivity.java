/*
 * Lists one map's locations, taken from LocationInfoManager by the "mapId" extra, in a plain list
 * view. A name filter from "query" and an origin from "currLocation" or the near-me coordinates
 * decide which rows appear and what they measure. The one list, shown, backs both the row text and
 * the tap handler, so a row's position is its index in shown.
 */
package com.zenvevia.amp.lib.locations;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenvevia.amp.lib.Factory;
import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.base.AMPActivity;
import com.zenvevia.amp.lib.map.AmpLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * A map's locations as a list: those near the user ("nearMe", from nearMeLat/nearMeLon), nearest
 * first, or those whose name holds the "query", from "currLocation". Tapping one opens its item.
 */
public class LocationsActivity extends AMPActivity
{
	private final List<AmpLocation> shown = new ArrayList<AmpLocation>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		onCreate(savedInstanceState, R.layout.activity_locations);
		Intent intent = getIntent();
		Location from = intent.getParcelableExtra("currLocation");
		// Near-me coordinates take the place of currLocation; a missing coordinate reads as 0.
		if(intent.hasExtra("nearMeLat"))
		{
			from = new Location("nearMe");
			from.setLatitude(intent.getDoubleExtra("nearMeLat", 0));
			from.setLongitude(intent.getDoubleExtra("nearMeLon", 0));
		}
		String query = intent.getStringExtra("query");
		for(AmpLocation location : LocationInfoManager.getLocationsForMap(intent.getIntExtra("mapId", 0)))
		{
			// The match ignores case, using US rules, so the query "bar" keeps "Harbor Bar". With
			// no query every location is kept.
			if(query == null || location.getName().toLowerCase(Locale.US).contains(query.toLowerCase(Locale.US)))
			{
				if(from != null)
				{
					// The distance, in miles, is written onto the location object itself; without
					// an origin it is left as it was.
					location.setDistance((float)location.getDistanceToLocation(from));
				}
				shown.add(location);
			}
		}
		// Collections.sort is stable, so locations at equal distance keep the order the map gave
		// them.
		Collections.sort(shown, new Comparator<AmpLocation>()
		{
			@Override
			public int compare(AmpLocation a, AmpLocation b)
			{
				return Float.compare(a.getDistance(), b.getDistance());
			}
		});
		List<String> rows = new ArrayList<String>();
		for(AmpLocation location : shown)
		{
			// With an origin, each row formats the name and the distance through
			// location_distance; otherwise the row is the bare name.
			rows.add(from == null ? location.getName() : getString(R.string.location_distance, location.getName(), location.getDistance()));
		}
		ListView list = (ListView)findViewById(R.id.locations_list);
		list.setEmptyView(findViewById(R.id.empty_list));
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent item = Factory.getNavigationManager().getIntentForItem(shown.get(position).getItemId());
				// An item with no screen gives null, and the tap then does nothing.
				if(item != null)
				{
					startActivity(item);
				}
			}
		});
	}
}

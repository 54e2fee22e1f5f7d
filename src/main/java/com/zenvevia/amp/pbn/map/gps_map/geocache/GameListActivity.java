/*
 * Lists each distinct game named by the loaded geo-challenges, in the order first met, which
 * follows the challenges' name order. Until loadGeoLocations has run the list is empty and the
 * empty view shows.
 */
package com.zenvevia.amp.pbn.map.gps_map.geocache;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenvevia.amp.pbn.lib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The games the geo-challenges belong to.
 */
public class GameListActivity extends OcnActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		onCreate(savedInstanceState, R.layout.activity_locations);
		List<String> games = new ArrayList<String>();
		for(GeoLocation geoLocation : GeoLocationManager.getGeoLocations())
		{
			// Null games are skipped, and the contains check keeps each game once: challenges in
			// games A, B, A give two rows.
			if(geoLocation.getGame() != null && !games.contains(geoLocation.getGame()))
			{
				games.add(geoLocation.getGame());
			}
		}
		ListView list = (ListView)findViewById(R.id.locations_list);
		list.setEmptyView(findViewById(R.id.empty_list));
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, games));
	}
}

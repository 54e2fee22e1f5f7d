/*
 * init parses the destination and travel mode from the arguments, mapLoaded drops the pin and
 * centres the camera there, and the menu item launches navigation with an ACTION_VIEW intent. init
 * must come before mapLoaded, or the destination array is still null.
 */
package com.zenvevia.amp.lib.map.gps_map.directions;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.map.gps_map.MapSettings;
import com.zenvevia.amp.lib.map.gps_map.controller.MapController;
import com.zenvevia.amp.lib.map.gps_map.locations.LocationDelegate;
import com.zenvevia.amp.lib.map.gps_map.toolbar.ToolbarPlugin;

/**
 * The toolbar of a map opened for directions ("traveldestinationvalue" lat,lng,
 * "traveldestinationname", "travelmode" driving, biking or walking): it marks the destination
 * and "Directions" asks the device's navigation for the way there.
 */
public class DirectionToolbarPlugin extends ToolbarPlugin
{
	public static final int DIRECTIONS_ID = 109;
	private double[] destination;
	private String destinationName;
	private String travelMode;

	@Override
	public void init(Bundle arguments, MapController mapController, Activity activity, View view, MapSettings settings, int mapId,
			LocationDelegate locationDelegate)
	{
		super.init(arguments, mapController, activity, view, settings, mapId, locationDelegate);
		// The value must hold two comma-separated numbers: " 40.5, -3.7" gives 40.5 and -3.7 after
		// trimming. A missing key makes split throw NullPointerException, and fewer parts or
		// non-numbers throw on indexing or parsing.
		String[] latLng = arguments.getString("traveldestinationvalue").split(",");
		destination = new double[] {Double.parseDouble(latLng[0].trim()), Double.parseDouble(latLng[1].trim())};
		destinationName = arguments.getString("traveldestinationname");
		travelMode = arguments.getString("travelmode");
	}

	@Override
	public void mapLoaded()
	{
		getMapController().addMarker(destination[0], destination[1], destinationName, R.drawable.map_pin);
		getMapController().moveCamera(destination[0], destination[1]);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		// Id 109 lets onOptionsItemSelected tell this item from those the superclass adds.
		menu.add(Menu.NONE, DIRECTIONS_ID, Menu.NONE, R.string.directions).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(item.getItemId() != DIRECTIONS_ID)
		{
			return super.onOptionsItemSelected(item);
		}
		// Any mode but "biking" or "walking", null included, falls back to d; walking to 40.5,-3.7
		// gives google.navigation:q=40.5,-3.7&mode=w.
		String mode = "biking".equals(travelMode) ? "b" : "walking".equals(travelMode) ? "w" : "d";
		getActivity().startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("google.navigation:q=" + destination[0] + "," + destination[1] + "&mode=" + mode)));
		return true;
	}
}

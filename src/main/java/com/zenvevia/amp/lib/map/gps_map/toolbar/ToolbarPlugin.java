/*
 * Adds a "My Location" entry to the map screen's action bar and, when it is tapped, moves the
 * camera to the last position the location manager knows. The plugin keeps only the map controller
 * from init and does nothing of its own when the map loads.
 */
package com.zenvevia.amp.lib.map.gps_map.toolbar;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.inject.Inject;
import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.locations.AmpLocationManager;
import com.zenvevia.amp.lib.map.AmpMapPlugin;
import com.zenvevia.amp.lib.map.gps_map.MapSettings;
import com.zenvevia.amp.lib.map.gps_map.controller.MapController;
import com.zenvevia.amp.lib.map.gps_map.locations.LocationDelegate;
import com.zenvevia.amp.lib.map.gps_map.model.LatLngPair;

/**
 * The map screen's action bar entries: "My Location" moves the map to the user's position.
 */
public class ToolbarPlugin extends AmpMapPlugin
{
	/**
	 * Menu id of the entry; onOptionsItemSelected claims only this id, so other items fall through
	 * to other handlers.
	 */
	public static final int MY_LOCATION_ID = 108;
	@Inject
	private AmpLocationManager locationManager;
	private MapController mapController;

	/**
	 * Only the activity and the controller are kept; the other arguments are ignored.
	 */
	public void init(Bundle arguments, MapController mapController, Activity activity, View view, MapSettings settings, int mapId,
			LocationDelegate locationDelegate)
	{
		super.init(activity);
		this.mapController = mapController;
	}

	public void loadMap()
	{
	}

	public void mapLoaded()
	{
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		menu.add(Menu.NONE, MY_LOCATION_ID, Menu.NONE, R.string.my_location).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	}

	/** @return whether the item was one of the toolbar's */
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Any other id returns false so other handlers can take it.
		if(item.getItemId() != MY_LOCATION_ID)
		{
			return false;
		}
		Location location = locationManager.getLastLocation();
		// With no known fix, or before the map is ready, nothing moves, yet the tap still counts
		// as handled.
		if(location != null && mapController.isMapInitialized())
		{
			mapController.animateCamera(new LatLngPair(location.getLatitude(), location.getLongitude()));
		}
		return true;
	}

	protected MapController getMapController()
	{
		return mapController;
	}
}

/*
 * Draws a tour on the map and opens its stops' pages. loadMap fetches the stops by the "TourId"
 * argument, and mapLoaded then places each one through the location delegate and joins them with a
 * line, so loadMap must run first. If it has not, the list is still empty and nothing is drawn.
 * showLocationActivity looks up a tapped item among the same list.
 */
package com.zenvevia.amp.lib.map.gps_map.tour;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.zenvevia.amp.lib.Factory;
import com.zenvevia.amp.lib.locations.LocationInfoManager;
import com.zenvevia.amp.lib.map.AmpLocation;
import com.zenvevia.amp.lib.map.AmpMapPlugin;
import com.zenvevia.amp.lib.map.gps_map.controller.MapController;
import com.zenvevia.amp.lib.map.gps_map.locations.LocationDelegate;
import com.zenvevia.amp.lib.map.gps_map.model.LatLngPair;

import java.util.ArrayList;
import java.util.List;

/**
 * A tour on the map ("TourId"): its stops, the children of the tour item, marked in order and
 * joined by a line. A stop's page opens with the tour's id and the stop's number.
 */
public class TourPlugin extends AmpMapPlugin
{
	private Bundle arguments;
	private MapController mapController;
	private LocationDelegate locationDelegate;
	/**
	 * Starts empty so mapLoaded and showLocationActivity work on an empty tour if loadMap never
	 * ran.
	 */
	private List<AmpLocation> stops = new ArrayList<AmpLocation>();

	public void init(Bundle arguments, Activity activity, View view, MapController mapController, LocationDelegate locationDelegate)
	{
		super.init(activity);
		this.arguments = arguments;
		this.mapController = mapController;
		this.locationDelegate = locationDelegate;
	}

	public void loadMap()
	{
		// A missing "TourId" reads as 0, as Bundle.getInt defaults.
		stops = LocationInfoManager.getLocationsForMap(arguments.getInt("TourId"));
	}

	public void mapLoaded()
	{
		List<LatLngPair> route = new ArrayList<LatLngPair>();
		for(AmpLocation stop : stops)
		{
			locationDelegate.setupLocation(stop);
			route.add(new LatLngPair(stop.getLatitude(), stop.getLongitude()));
		}
		// A line needs two points, so a one-stop tour gets only its marker.
		if(route.size() > 1)
		{
			mapController.addLine(route, Color.BLUE, 4, 1);
		}
	}

	/** @return whether the item is a stop of the tour, whose page was opened */
	public boolean showLocationActivity(int itemId, String title)
	{
		// The index is kept so the stop's number can be sent; the first match wins.
		for(int i = 0; i < stops.size(); i++)
		{
			if(stops.get(i).getItemId() == itemId)
			{
				Intent intent = Factory.getNavigationManager().getIntentForItem(itemId);
				if(intent == null)
				{
					// A stop whose item has no screen is reported as not handled.
					return false;
				}
				intent.putExtra("TourId", arguments.getInt("TourId"));
				// Stop numbers are 1-based: the third stop in the list sends 3.
				intent.putExtra("TourStop", i + 1);
				getActivity().startActivity(intent);
				return true;
			}
		}
		return false;
	}
}

/*
 * Calls come in order: init, then loadMap to fetch the map's locations, then mapLoaded to pin each
 * lot and tag the pin with the lot's item id as LOCATION. infoWindowClicked counts a selection by
 * title, but only for pins this plugin added.
 */
package com.zenvevia.amp.lib.map.gps_map.parking;

import android.app.Activity;

import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.analytics.AnalyticsManager;
import com.zenvevia.amp.lib.locations.LocationInfoManager;
import com.zenvevia.amp.lib.map.AmpLocation;
import com.zenvevia.amp.lib.map.AmpMapPlugin;
import com.zenvevia.amp.lib.map.gps_map.MapSettings;
import com.zenvevia.amp.lib.map.gps_map.MarkerInfoMap;
import com.zenvevia.amp.lib.map.gps_map.controller.MapController;
import com.zenvevia.amp.lib.map.gps_map.model.MapMarker;

import java.util.ArrayList;
import java.util.List;

/**
 * A parking map: its lots, the map's locations, marked with the parking pin; choosing a lot is
 * counted.
 */
public class AdvancedParkingMapPlugin extends AmpMapPlugin
{
	private MapController mapController;
	private MapSettings settings;
	/**
	 * Empty until loadMap replaces it, so calling mapLoaded before loadMap adds nothing.
	 */
	private List<AmpLocation> lots = new ArrayList<AmpLocation>();
	/**
	 * Kept so infoWindowClicked can tell this plugin's own pins from others.
	 */
	private final List<MapMarker> markers = new ArrayList<MapMarker>();

	public void init(MapController mapController, MapSettings settings, Activity activity)
	{
		super.init(activity);
		this.mapController = mapController;
		this.settings = settings;
	}

	public void loadMap()
	{
		lots = LocationInfoManager.getLocationsForMap(settings.getMapId());
	}

	public void mapLoaded()
	{
		for(AmpLocation lot : lots)
		{
			MapMarker marker = mapController.addMarker(lot.getLatitude(), lot.getLongitude(), lot.getName(), R.drawable.parking_pin);
			mapController.saveMarkerInfo(marker, lot.getItemId(), MarkerInfoMap.MarkerType.LOCATION);
			markers.add(marker);
		}
	}

	public void onDestroyView()
	{
		// Only forgets the handles, without calling remove; from then on infoWindowClicked returns
		// false for every marker.
		markers.clear();
	}

	/** @return whether the marker is one of the lots */
	public boolean infoWindowClicked(MapMarker marker, MarkerInfoMap.MarkerInfo info)
	{
		if(!markers.contains(marker))
		{
			return false;
		}
		AnalyticsManager.selectParkingLot(marker.getTitle());
		return true;
	}
}

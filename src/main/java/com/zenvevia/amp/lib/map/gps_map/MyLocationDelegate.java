/*
 * Feeds GPS fixes to the map's my-location layer through a CustomMapSource. onMapInitialized
 * installs the source and starts the updates, each fix goes to whatever listener the map has
 * activated, and pauseMap stops the updates.
 */
package com.zenvevia.amp.lib.map.gps_map;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.zenvevia.amp.lib.map.gps_map.controller.MapController;

/**
 * Shows the user's position on the map: the GPS fixes go to the map's location layer while the
 * map is shown.
 */
public class MyLocationDelegate implements LocationListener
{
	private final CustomMapSource locationSource = new CustomMapSource();
	private MapController mapController;
	private Activity activity;

	public void init(MapController mapController, Activity activity, MapStateDelegate stateDelegate)
	{
		this.mapController = mapController;
		this.activity = activity;
	}

	public void onMapInitialized()
	{
		// The source is installed before my-location is turned on.
		mapController.setLocationSource(locationSource);
		mapController.setMyLocationEnabled(true);
		LocationManager manager = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
		if(manager.isProviderEnabled(LocationManager.GPS_PROVIDER))
		{
			// Requests at most one fix every 5000 ms and every 10 m; with GPS off, no updates are
			// requested.
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 10, this);
		}
	}

	public void pauseMap()
	{
		((LocationManager)activity.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location)
	{
		// Fixes that arrive before activation or after deactivation are dropped.
		if(locationSource.getListener() != null)
		{
			locationSource.getListener().onLocationChanged(location);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}

	@Override
	public void onProviderEnabled(String provider)
	{
	}

	@Override
	public void onProviderDisabled(String provider)
	{
	}
}

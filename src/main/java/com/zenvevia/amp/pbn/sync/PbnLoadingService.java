/*
 * Opens the parks user database without keeping a reference to it, then loads geo locations from
 * the parks main database into GeoLocationManager.
 */
package com.zenvevia.amp.pbn.sync;

import com.zenvevia.amp.pbn.map.gps_map.geocache.GeoLocationManager;
import com.zenvevia.amp.pbn.persistance.PbnDatabaseManager;

/**
 * The parks app's part of loading: opens its two databases for the app domain and reads the
 * geo-challenges into memory for the location checks.
 */
public class PbnLoadingService
{
	public void load()
	{
		PbnDatabaseManager.getPbnUserDatabase();
		GeoLocationManager.loadGeoLocations(PbnDatabaseManager.getPbnMainDatabase());
	}
}

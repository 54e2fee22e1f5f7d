package com.zenvevia.amp.lib.locations;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.inject.Singleton;
import com.zenvevia.amp.lib.LibraryApplication;

/**
 * Where the device is: the latest fix of its location providers.
 */
@Singleton
public class AmpLocationManager
{
	/** @return the newest known fix, or null when there is none */
	public Location getLastLocation()
	{
		LocationManager manager = (LocationManager)LibraryApplication.context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for(String provider : manager.getProviders(true))
		{
			Location location = manager.getLastKnownLocation(provider);
			if(location != null && (best == null || location.getTime() > best.getTime()))
			{
				best = location;
			}
		}
		return best;
	}
}

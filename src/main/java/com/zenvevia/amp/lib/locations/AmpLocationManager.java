/*
 * Registers itself with the system LocationManager on behalf of every subscriber and fans each
 * callback out to its own listener list. Updates start on the first request and stop only when the
 * last listener is removed. The list is guarded by the instance lock, and callbacks go to a copy
 * taken under that lock.
 */
package com.zenvevia.amp.lib.locations;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.inject.Singleton;
import com.zenvevia.amp.lib.LibraryApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Where the device is: the latest fix of its location providers, and fixes as they come for
 * the listeners that ask for them.
 */
@Singleton
public class AmpLocationManager implements LocationListener
{
	private final List<AmpLocationListener> listeners = new ArrayList<AmpLocationListener>();

	/** @return the newest known fix, or null when there is none */
	public Location getLastLocation()
	{
		LocationManager manager = getManager();
		Location best = null;
		// Only enabled providers are asked, and the fix with the newest timestamp wins, whichever
		// provider gave it.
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

	public synchronized void requestLocationUpdates(AmpLocationListener listener, boolean useGps, boolean useNetwork)
	{
		if(!listeners.contains(listener))
		{
			listeners.add(listener);
		}
		LocationManager manager = getManager();
		if(useGps && manager.isProviderEnabled(LocationManager.GPS_PROVIDER))
		{
			// Fixes come at most every 5000 ms and after at least 5 m of movement. A disabled
			// provider is skipped without telling the caller.
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 5, this);
		}
		if(useNetwork && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
		{
			manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 5, this);
		}
	}

	public synchronized void removeUpdates(AmpLocationListener listener)
	{
		listeners.remove(listener);
		// The system updates stay on while any listener remains, since all listeners share this
		// one registration.
		if(listeners.isEmpty())
		{
			getManager().removeUpdates(this);
		}
	}

	@Override
	public void onLocationChanged(Location location)
	{
		for(AmpLocationListener listener : currentListeners())
		{
			listener.onLocationChanged(location);
		}
	}

	@Override
	public void onProviderDisabled(String provider)
	{
		for(AmpLocationListener listener : currentListeners())
		{
			// Any provider going off is reported, even one the listener did not ask for, and
			// without naming it.
			listener.onLocationSourceUnavailable();
		}
	}

	@Override
	public void onProviderEnabled(String provider)
	{
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}

	private synchronized List<AmpLocationListener> currentListeners()
	{
		// The copy lets listeners subscribe or unsubscribe from inside a callback without
		// disturbing the loop in progress.
		return new ArrayList<AmpLocationListener>(listeners);
	}

	private static LocationManager getManager()
	{
		return (LocationManager)LibraryApplication.context.getSystemService(Context.LOCATION_SERVICE);
	}
}

/*
 * Extends the shared location manager so that each position fix, after the base handling, is
 * matched against the geo-challenges. Only one listener is held at a time. Registering,
 * unregistering and the read in onLocationChanged all use the object's lock. A match goes to the
 * listener as found when the user is logged in; otherwise the listener is asked to show login.
 * With no listener or no match, nothing happens.
 */
package com.zenvevia.amp.pbn;

import android.location.Location;

import com.google.inject.Singleton;
import com.zenvevia.amp.lib.locations.AmpLocationManager;
import com.zenvevia.amp.pbn.map.gps_map.geocache.GeoLocation;
import com.zenvevia.amp.pbn.map.gps_map.geocache.GeoLocationManager;
import com.zenvevia.amp.pbn.map.gps_map.geocache.GeoLocationUserService;

/**
 * The device's position for the parks app's screens. Each fix also goes to the geo-challenge
 * listener: a challenge in reach is reported as found, or the user is asked to log in first.
 */
@Singleton
public class PbnLocationManager extends AmpLocationManager
{
	/**
	 * Guarded by this object's lock; null while no screen listens.
	 */
	private AmpGeoLocationListener geoLocationListener;

	public interface AmpGeoLocationListener
	{
		void foundGeoLocation(GeoLocation geoLocation);
		void showLoginActivity();
	}

	public synchronized void registerGeoLocationListener(AmpGeoLocationListener listener)
	{
		geoLocationListener = listener;
	}

	public synchronized void unregisterGeoLocationListener()
	{
		geoLocationListener = null;
	}

	/** Unregisters the listener only while it is still the registered one. */
	public synchronized void unregisterGeoLocationListener(AmpGeoLocationListener listener)
	{
		// The identity check stops a screen that has since been replaced from clearing its
		// successor's registration.
		if(geoLocationListener == listener)
		{
			geoLocationListener = null;
		}
	}

	@Override
	public void onLocationChanged(Location location)
	{
		super.onLocationChanged(location);
		AmpGeoLocationListener listener;
		// Copies the listener under the lock so the callbacks run outside it, and a concurrent
		// unregister cannot null the reference mid-use.
		synchronized(this)
		{
			listener = geoLocationListener;
		}
		GeoLocation found = GeoLocationManager.findGeoLocation(location);
		if(listener != null && found != null)
		{
			if(GeoLocationUserService.getInstance().isUserLoggedIn())
			{
				listener.foundGeoLocation(found);
			}
			else
			{
				listener.showLoginActivity();
			}
		}
	}
}

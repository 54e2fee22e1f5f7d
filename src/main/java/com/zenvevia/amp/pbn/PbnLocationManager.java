package com.zenvevia.amp.pbn;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.inject.Singleton;
import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.locations.AmpLocationListener;
import com.zenvevia.amp.lib.locations.AmpLocationManager;
import com.zenvevia.amp.pbn.map.gps_map.geocache.GeoLocation;
import com.zenvevia.amp.pbn.map.gps_map.geocache.GeoLocationManager;
import com.zenvevia.amp.pbn.map.gps_map.geocache.GeoLocationUserService;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's position for the parks app's screens. Each fix also goes to the geo-challenge
 * listener: a challenge in reach is reported as found, or the user is asked to log in first.
 */
@Singleton
public class PbnLocationManager extends AmpLocationManager implements LocationListener
{
	private final List<AmpLocationListener> listeners = new ArrayList<AmpLocationListener>();
	private AmpGeoLocationListener geoLocationListener;

	public interface AmpGeoLocationListener
	{
		void foundGeoLocation(GeoLocation geoLocation);
		void showLoginActivity();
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
		if(listeners.isEmpty())
		{
			getManager().removeUpdates(this);
		}
	}

	public synchronized void registerGeoLocationListener(AmpGeoLocationListener listener)
	{
		geoLocationListener = listener;
	}

	public synchronized void unregisterGeoLocationListener()
	{
		geoLocationListener = null;
	}

	@Override
	public void onLocationChanged(Location location)
	{
		List<AmpLocationListener> current;
		AmpGeoLocationListener geoListener;
		synchronized(this)
		{
			current = new ArrayList<AmpLocationListener>(listeners);
			geoListener = geoLocationListener;
		}
		for(AmpLocationListener listener : current)
		{
			listener.onLocationChanged(location);
		}
		GeoLocation found = GeoLocationManager.findGeoLocation(location);
		if(geoListener != null && found != null)
		{
			if(GeoLocationUserService.getInstance().isUserLoggedIn())
			{
				geoListener.foundGeoLocation(found);
			}
			else
			{
				geoListener.showLoginActivity();
			}
		}
	}

	@Override
	public void onProviderDisabled(String provider)
	{
		for(AmpLocationListener listener : new ArrayList<AmpLocationListener>(listeners))
		{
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

	private static LocationManager getManager()
	{
		return (LocationManager)LibraryApplication.context.getSystemService(Context.LOCATION_SERVICE);
	}
}

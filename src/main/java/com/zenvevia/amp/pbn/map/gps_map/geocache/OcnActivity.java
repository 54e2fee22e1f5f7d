/*
 * Base screen for the geocache flow that wires in the sponsor bar, the injected services and
 * location updates. onResume shows the sponsor bar, binds services, starts location updates and
 * registers for found-geolocation events. onPause releases the sponsor bar and services, but it
 * stops location updates only while GeoLocationManager reports no active user. onDestroy always
 * drops the listener and updates. A found location opens the found dialog, and a login request
 * opens the login screen for a result.
 */
package com.zenvevia.amp.pbn.map.gps_map.geocache;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.zenvevia.amp.lib.ServiceManager;
import com.zenvevia.amp.lib.base.AMPActivity;
import com.zenvevia.amp.lib.locations.AmpLocationListener;
import com.zenvevia.amp.lib.sponsor.SponsorService;
import com.zenvevia.amp.pbn.PbnLocationManager;
import com.zenvevia.amp.pbn.lib.R;
import com.google.inject.Inject;

public abstract class OcnActivity extends AMPActivity implements AmpLocationListener, PbnLocationManager.AmpGeoLocationListener
{

	private final String TAG = OcnActivity.class.getSimpleName();

	@Inject
	private ServiceManager serviceManager;

	@Inject SponsorService sponsorService;
	@Inject
	private PbnLocationManager locationManager;

	/**
	 * Request code passed to startActivityForResult when showLoginActivity opens the login screen.
	 */
	public final int OCN_LOGIN_REQUEST = 56446;

	@Override
	protected void onCreate(Bundle savedInstanceState, int layout)
	{
		// The two-argument form never shows the sponsor bar on create; onResume still checks it.
		onCreate(savedInstanceState, layout, false);
	}
	protected void onCreate(Bundle savedInstanceState, int layout, boolean showSponsorBar)
	{
		super.onCreate(savedInstanceState, layout);
		if(showSponsorBar) sponsorService.checkSponsorBarAndShow(findViewById(R.id.sponsor_bar), this, getRootId());
	}

	public PbnLocationManager getLocationManager()
	{
		return locationManager;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The sponsor bar is re-checked on each resume using the intent's "Id" extra, defaulting
		// to 0.
		sponsorService.checkSponsorBarAndShow(findViewById(R.id.sponsor_bar), this, getIntent().getIntExtra("Id", 0));
		serviceManager.bindServices(this);
		locationManager.requestLocationUpdates(this, true, true);
		locationManager.registerGeoLocationListener(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		sponsorService.pauseSponsorBar();
		serviceManager.unbindServices(this);
		serviceManager.pauseServices(this);
		// While the user is active, location updates and the geolocation listener stay registered
		// across pauses; onDestroy removes them in either case.
		if (GeoLocationManager.userIsActive() == false)
		{
			Log.d(TAG, "removing location updates and unregistering " + "geocache listener");
			locationManager.unregisterGeoLocationListener();
			locationManager.removeUpdates(this);

		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		locationManager.unregisterGeoLocationListener(this);
		locationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location)
	{
	}

	@Override
	public void onLocationSourceUnavailable()
	{
	}

	@Override
	public void foundGeoLocation(GeoLocation geoLocation) {
		GeoLocationManager.showFoundDialog(geoLocation, OcnActivity.this);
	}

	@Override
	public void showLoginActivity()
	{
		Intent intent = new Intent(this, GeocacheLoginMenuActivity.class);
		intent.putExtra("Name", "geocache");
		startActivityForResult(intent, OCN_LOGIN_REQUEST);
	}
}

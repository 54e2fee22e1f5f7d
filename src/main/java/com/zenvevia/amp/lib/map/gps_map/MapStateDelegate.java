/*
 * Keeps a map screen's camera and area state on top of the MapController and MapSettings handed to
 * init, which must run before the other methods. loadMap prepares the zoom that
 * zoomToActualInitialZoom then applies. pauseMap records the camera so that resumeMap can put it
 * back. The user's position comes from the injected AmpLocationManager.
 */
package com.zenvevia.amp.lib.map.gps_map;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;

import com.google.inject.Inject;
import com.zenvevia.amp.lib.SettingsManager;
import com.zenvevia.amp.lib.locations.AmpLocationManager;
import com.zenvevia.amp.lib.map.AmpLocation;
import com.zenvevia.amp.lib.map.gps_map.controller.MapController;
import com.zenvevia.amp.lib.map.gps_map.model.LatLngPair;
import com.zenvevia.amp.lib.map.gps_map.model.MapBounds;

/**
 * The state of a map screen: where its camera is (kept while the screen is paused), the user's
 * position, and the map's area (setting "mapbounds": north,south,east,west).
 */
public class MapStateDelegate
{
	/**
	 * Injected, not passed in through init.
	 */
	@Inject
	private AmpLocationManager locationManager;
	private Bundle arguments;
	private MapController mapController;
	private MapSettings mapSettings;
	private Activity activity;
	/**
	 * When set, this location wins over the settings' center.
	 */
	private AmpLocation landmarkLocation;
	private LatLngPair pausedCenter;
	private float pausedZoom;

	public void init(Bundle arguments, MapController mapController, MapSettings mapSettings, Activity activity)
	{
		this.arguments = arguments;
		this.mapController = mapController;
		this.mapSettings = mapSettings;
		this.activity = activity;
	}

	public void onAttach(Activity activity)
	{
		this.activity = activity;
	}

	public void loadMap()
	{
		// Must run before zoomToActualInitialZoom, or the map opens at the default 12 rather than
		// at its initialzoom.
		mapSettings.setupInitialZoom();
	}

	/** Opens the map on its landmark, else where its settings say, at its initial zoom. */
	public void zoomToActualInitialZoom()
	{
		LatLngPair center = landmarkLocation != null
				? new LatLngPair(landmarkLocation.getLatitude(), landmarkLocation.getLongitude())
				: mapSettings.getInitialMapCenter();
		// With neither a landmark nor a center, the camera stays where it is.
		if(center != null)
		{
			mapController.moveCamera(center.latitude, center.longitude, mapSettings.getInitialZoom());
		}
	}

	/** A tiled map shows only its own tiles. */
	public void setMapType()
	{
		mapController.setMapType(mapSettings.isTiledMap() ? 0 : 1);
	}

	public void pauseMap()
	{
		// Nothing is recorded for a map that isn't ready, and resumeMap then leaves the camera
		// alone.
		if(mapController.isMapInitialized())
		{
			pausedCenter = mapController.getMapCenter();
			pausedZoom = mapController.getMapZoomLevel();
		}
	}

	public void resumeMap()
	{
		// pausedCenter stays null until a pause has seen a ready map.
		if(pausedCenter != null && mapController.isMapInitialized())
		{
			mapController.moveCamera(pausedCenter.latitude, pausedCenter.longitude, pausedZoom);
		}
	}

	/** @return the latest known position, or null */
	public Location getLastLocation()
	{
		return locationManager.getLastLocation();
	}

	public Location getCurrentLocation()
	{
		return getLastLocation();
	}

	public MapSettings getMapSettings()
	{
		return mapSettings;
	}

	public Bundle getArguments()
	{
		return arguments;
	}

	public Activity getActivity()
	{
		return activity;
	}

	/** @return the map's area, or the whole world when it has none */
	public MapBounds getMapCorners()
	{
		String bounds = SettingsManager.getStringSetting(arguments, "mapbounds");
		if(bounds == null)
		{
			return new MapBounds(85, -85, 180, -180);
		}
		// Expects four numbers, north,south,east,west, for example "40.9, 40.5, -73.7, -74.3";
		// surrounding spaces are trimmed. Fewer than four parts throws
		// ArrayIndexOutOfBoundsException, and a non-number throws NumberFormatException.
		String[] sides = bounds.split(",");
		return new MapBounds(Double.parseDouble(sides[0].trim()), Double.parseDouble(sides[1].trim()),
				Double.parseDouble(sides[2].trim()), Double.parseDouble(sides[3].trim()));
	}

	public void setLandmarkLocation(AmpLocation landmarkLocation)
	{
		this.landmarkLocation = landmarkLocation;
	}
}

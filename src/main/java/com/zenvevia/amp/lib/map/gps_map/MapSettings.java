/*
 * Reads a map screen's options from the arguments set by init, which must run before any getter
 * that uses them. loadMap works out the opening center once and caches it. setupInitialZoom clamps
 * the requested zoom into the min and max range, so setMinZoom and setMaxZoom must come before it
 * to take effect. Boolean options default to false, the pin width to 32 dp and the zoom to 12.
 */
package com.zenvevia.amp.lib.map.gps_map;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.SettingsManager;
import com.zenvevia.amp.lib.locations.LocationInfoManager;
import com.zenvevia.amp.lib.map.AmpLocation;
import com.zenvevia.amp.lib.map.gps_map.model.LatLngPair;
import com.zenvevia.amp.lib.util.PxConverter;

import java.util.List;

/**
 * What a map screen shows, from its arguments (the map item's extra properties): "LayoutId",
 * "TourId", "mappath" (a tiled map's package), "parkingmap", "enablemapcard", "friendfinder",
 * "showslidermenu", "shownearme", "mappinwidth" (dp), "initialzoom"; the app domain's
 * "disablenearme". A map opens on its item's location, else on the middle of its locations.
 */
public class MapSettings
{
	/**
	 * Public and not final. NearMeTask also falls back to it, so changing it changes the default
	 * pin everywhere.
	 */
	public static int LOCATION_DRAWABLE = R.drawable.map_pin;
	private static final float DEFAULT_INITIAL_ZOOM = 12;
	private Bundle arguments;
	private int mapId;
	private LatLngPair initialMapCenter;
	private float initialZoom = DEFAULT_INITIAL_ZOOM;
	/**
	 * The zoom range that the initial zoom is clamped to; it is 2 to 21 until set.
	 */
	private float minZoom = 2;
	private float maxZoom = 21;

	public void init(Bundle arguments, int mapId)
	{
		this.arguments = arguments;
		this.mapId = mapId;
	}

	/** Finds where the map opens; runs off the main thread. */
	public void loadMap()
	{
		// A center already set, by setInitialMapCenter or an earlier call, is kept.
		if(initialMapCenter != null)
		{
			return;
		}
		// A map that is itself a located item opens on that location.
		AmpLocation location = LocationInfoManager.getLocationForItem(mapId);
		if(location != null)
		{
			initialMapCenter = new LatLngPair(location.getLatitude(), location.getLongitude());
			return;
		}
		List<AmpLocation> locations = LocationInfoManager.getLocationsForMap(mapId);
		if(!locations.isEmpty())
		{
			// The start values lie past any real coordinate, so the first location sets all four
			// sides.
			double north = -90, south = 90, east = -180, west = 180;
			for(AmpLocation each : locations)
			{
				north = Math.max(north, each.getLatitude());
				south = Math.min(south, each.getLatitude());
				east = Math.max(east, each.getLongitude());
				west = Math.min(west, each.getLongitude());
			}
			// Takes the midpoint of the box: locations at (40, -74) and (42, -70) give (41, -72).
			// With no locations the center stays null.
			initialMapCenter = new LatLngPair((north + south) / 2, (east + west) / 2);
		}
	}

	public void mapLoaded()
	{
	}

	public Bundle getArguments()
	{
		return arguments;
	}

	public int getMapId()
	{
		return mapId;
	}

	/** @return the layout of the screen, or 0 for the default one */
	public int getLayoutId()
	{
		return arguments.getInt("LayoutId", 0);
	}

	public boolean isTour()
	{
		// Any nonzero TourId makes the map a tour.
		return arguments.getInt("TourId", 0) != 0;
	}

	public boolean isTiledMap()
	{
		// Having a mappath is what makes the map tiled.
		return getMapPath() != null;
	}

	public String getMapPath()
	{
		return SettingsManager.getStringSetting(arguments, "mappath");
	}

	public boolean isParkingMap()
	{
		return SettingsManager.getBooleanSetting(arguments, "parkingmap", false);
	}

	public boolean enableMapCard()
	{
		return SettingsManager.getBooleanSetting(arguments, "enablemapcard", false);
	}

	public boolean friendfinderAllowed()
	{
		return SettingsManager.getBooleanSetting(arguments, "friendfinder", false);
	}

	public boolean showSliderMenu()
	{
		return SettingsManager.getBooleanSetting(arguments, "showslidermenu", false);
	}

	public boolean showNearMe()
	{
		return SettingsManager.getBooleanSetting(arguments, "shownearme", false);
	}

	public boolean isNearMeDisabled()
	{
		return LibraryApplication.getAppDomainSettingBoolean("disablenearme", false);
	}

	public int getMapPinWidth()
	{
		// Defaults to 32 dp, converted to pixels for the screen's density.
		return (int)PxConverter.convertDpToPixel(SettingsManager.getIntegerSetting(arguments, "mappinwidth", 32));
	}

	public Drawable getDefaultLocationMarker()
	{
		return LibraryApplication.context.getResources().getDrawable(LOCATION_DRAWABLE);
	}

	public float getMinZoom()
	{
		return minZoom;
	}

	public float getMaxZoom()
	{
		return maxZoom;
	}

	public void setMinZoom(int minZoom)
	{
		this.minZoom = minZoom;
	}

	public void setMaxZoom(int maxZoom)
	{
		this.maxZoom = maxZoom;
	}

	/** The map opens at its "initialzoom", kept within its zoom range. */
	public void setupInitialZoom()
	{
		// Example: initialzoom 25 with the default range gives 21, 0 gives 2, and a missing value
		// gives 12.
		float zoom = SettingsManager.getIntegerSetting(arguments, "initialzoom", (int)DEFAULT_INITIAL_ZOOM);
		initialZoom = Math.max(minZoom, Math.min(maxZoom, zoom));
	}

	public float getInitialZoom()
	{
		return initialZoom;
	}

	/** @return where the map opens, or null when the map has no place */
	public LatLngPair getInitialMapCenter()
	{
		return initialMapCenter;
	}

	public void setInitialMapCenter(LatLngPair initialMapCenter)
	{
		this.initialMapCenter = initialMapCenter;
	}
}

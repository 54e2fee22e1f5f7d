/*
 * Runs with the user's position as its single parameter. In the background it loads the pin image
 * and keeps the map's locations that lie within the delegate's radius. On the main thread it puts
 * them on the map as a new LocationMarkers group and hands that group to the delegate.
 */
package com.zenvevia.amp.lib.map.gps_map;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;

import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.image.ImageFinder;
import com.zenvevia.amp.lib.locations.LocationInfoManager;
import com.zenvevia.amp.lib.map.AmpLocation;
import com.zenvevia.amp.lib.map.gps_map.controller.MapController;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the map's locations within the near-me radius (miles; 0 for all) of a position and marks
 * them, with the given pin image or the default pin.
 */
public class NearMeTask extends AsyncTask<Location, Void, List<AmpLocation>>
{
	private final NearMeDelegate delegate;
	private final MapController mapController;
	private final int mapId;
	private final String mapPinPath;
	private Bitmap pin;

	public interface NearMeDelegate
	{
		int getNearMeRadius();
		void finishedNearMeUpdate(LocationMarkers markers);
		int getMapPinWidth();
	}

	public NearMeTask(NearMeDelegate delegate, MapController mapController, int mapId, String mapPinPath)
	{
		this.delegate = delegate;
		this.mapController = mapController;
		this.mapId = mapId;
		this.mapPinPath = mapPinPath;
	}

	@Override
	protected List<AmpLocation> doInBackground(Location... positions)
	{
		Drawable pinImage = null;
		if(mapPinPath != null)
		{
			// The image is named by the path's last segment: "pins/red.png" gives "red.png".
			pinImage = ImageFinder.getDrawable(mapPinPath.substring(mapPinPath.lastIndexOf('/') + 1), mapPinPath, delegate.getMapPinWidth());
		}
		if(pinImage == null)
		{
			// Falls back to the map's custom marker, built from the default pin drawable.
			pinImage = LocationInfoManager.getCustomMapMarker(mapId, LibraryApplication.context.getResources().getDrawable(MapSettings.LOCATION_DRAWABLE),
					delegate.getMapPinWidth());
		}
		// The image must be a BitmapDrawable, or the cast throws.
		pin = ((BitmapDrawable)pinImage).getBitmap();
		List<AmpLocation> near = new ArrayList<AmpLocation>();
		for(AmpLocation location : LocationInfoManager.getLocationsForMap(mapId))
		{
			// Radius and distance are both in miles. With radius 5, a location 3.2 miles away is
			// kept and one 6 miles away is not; a radius of 0 or less keeps every location.
			if(delegate.getNearMeRadius() <= 0 || location.getDistanceToLocation(positions[0]) <= delegate.getNearMeRadius())
			{
				near.add(location);
			}
		}
		return near;
	}

	@Override
	protected void onPostExecute(List<AmpLocation> near)
	{
		// The markers are made here, on the main thread, using the pin loaded in doInBackground.
		LocationMarkers markers = new LocationMarkers(mapController, pin);
		markers.addMarkers(near);
		delegate.finishedNearMeUpdate(markers);
	}
}

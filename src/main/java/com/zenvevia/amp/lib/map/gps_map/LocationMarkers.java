/*
 * Adds markers through the MapController and keeps the ones it added, so the group can be shown,
 * hidden or removed together. Location markers are registered with the controller as LOCATION,
 * with their item id. Plain title markers are not registered unless a type is given, and then
 * their id is 0.
 */
package com.zenvevia.amp.lib.map.gps_map;

import android.graphics.Bitmap;

import com.zenvevia.amp.lib.map.AmpLocation;
import com.zenvevia.amp.lib.map.gps_map.controller.MapController;
import com.zenvevia.amp.lib.map.gps_map.model.LatLngPair;
import com.zenvevia.amp.lib.map.gps_map.model.MapMarker;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of markers with one pin image. Location markers are registered with their item's id,
 * so tapping their window opens the item.
 */
public class LocationMarkers
{
	private final MapController mapController;
	private final Bitmap pin;
	/**
	 * Holds only the markers added here; removeMarker and the bulk methods act on this list alone.
	 */
	private final List<MapMarker> markers = new ArrayList<MapMarker>();

	public LocationMarkers(MapController mapController, Bitmap pin)
	{
		this.mapController = mapController;
		this.pin = pin;
	}

	public MapMarker addMarker(String title, int itemId, LatLngPair position)
	{
		return addMarker(title, itemId, position, true);
	}

	/**
	 * Uses the group's pin, unlike the AmpLocation overload, which takes its own image.
	 */
	public MapMarker addMarker(String title, int itemId, LatLngPair position, boolean visible)
	{
		return addLocationMarker(title, itemId, position, pin, visible);
	}

	public MapMarker addMarker(AmpLocation location, Bitmap locationPin, boolean visible)
	{
		return addLocationMarker(location.getName(), location.getItemId(),
				new LatLngPair(location.getLatitude(), location.getLongitude()), locationPin, visible);
	}

	/** A marker that stands for no item. */
	public MapMarker addMarker(String title, LatLngPair position)
	{
		MapMarker marker = mapController.addMarker(position.latitude, position.longitude, title, pin);
		markers.add(marker);
		return marker;
	}

	public void addMarker(String title, LatLngPair position, MarkerInfoMap.MarkerType markerType)
	{
		// Registers the new marker under the given type with item id 0.
		mapController.saveMarkerInfo(addMarker(title, position), 0, markerType);
	}

	public void addMarkers(List<AmpLocation> locations)
	{
		addMarkers(locations, true);
	}

	public void addMarkers(List<AmpLocation> locations, boolean visible)
	{
		for(AmpLocation location : locations)
		{
			// Every location in the list gets the group's pin.
			addMarker(location, pin, visible);
		}
	}

	private MapMarker addLocationMarker(String title, int itemId, LatLngPair position, Bitmap image, boolean visible)
	{
		MapMarker marker = mapController.addMarker(position.latitude, position.longitude, title, null, 0.5f, 1f, visible, image);
		// The controller keeps this type and item id for the marker; this group keeps only the
		// marker.
		mapController.saveMarkerInfo(marker, itemId, MarkerInfoMap.MarkerType.LOCATION);
		markers.add(marker);
		return marker;
	}

	/** Takes one of this group's markers off the map; any other marker is left alone. */
	public void removeMarker(MapMarker marker)
	{
		// List.remove returns false for a marker outside the group, so a foreign or
		// already-removed marker is not touched.
		if(marker != null && markers.remove(marker))
		{
			marker.remove();
		}
	}

	public void removeMarkers()
	{
		for(MapMarker marker : markers)
		{
			marker.remove();
		}
		// Cleared after the loop, because removing inside the for-each would throw
		// ConcurrentModificationException.
		markers.clear();
	}

	public void setAllVisible()
	{
		for(MapMarker marker : markers)
		{
			marker.setVisible(true);
		}
	}

	public void setAllInvisible()
	{
		for(MapMarker marker : markers)
		{
			marker.setVisible(false);
		}
	}

	public boolean isEmpty()
	{
		return markers.isEmpty();
	}
}

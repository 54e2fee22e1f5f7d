/*
 * Holds the listener the map hands over in activate and drops it in deactivate. getListener is
 * null before activation and after deactivation, so callers check it before they forward fixes.
 */
package com.zenvevia.amp.lib.map.gps_map;

import com.zenvevia.amp.lib.map.gps_map.controller.MapController;

/**
 * The app's own locations as the map's "my location" source: the map hands in the listener it
 * wants fixes on.
 */
public class CustomMapSource implements MapController.MapLocationSource
{
	private MapController.OnLocationChangedListener listener;

	@Override
	public void activate(MapController.OnLocationChangedListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void deactivate()
	{
		listener = null;
	}

	@Override
	public MapController.OnLocationChangedListener getListener()
	{
		return listener;
	}
}

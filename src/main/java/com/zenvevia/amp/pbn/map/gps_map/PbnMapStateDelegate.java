/*
 * After the base load, fills in a starting centre from the app domain setting when the map has
 * none.
 */
package com.zenvevia.amp.pbn.map.gps_map;

import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.map.gps_map.MapStateDelegate;
import com.zenvevia.amp.lib.map.gps_map.model.LatLngPair;

/**
 * A parks map with no place of its own opens on the app domain's DefaultMapCenter ("lat,lng").
 */
public class PbnMapStateDelegate extends MapStateDelegate
{
	@Override
	public void loadMap()
	{
		super.loadMap();
		String center = LibraryApplication.getAppDomainSetting("DefaultMapCenter");
		// Runs after super.loadMap, so a centre set by the base load wins over the default.
		if(getMapSettings().getInitialMapCenter() == null && center != null)
		{
			String[] latLng = center.split(",");
			// "10.5, -20.25" splits into 10.5 and -20.25; a value without a comma or with a
			// non-number throws here.
			getMapSettings().setInitialMapCenter(new LatLngPair(Double.parseDouble(latLng[0].trim()), Double.parseDouble(latLng[1].trim())));
		}
	}
}

/*
 * KmlUiManager draws each shape once until isDrawn is true, clears it when its tile leaves view,
 * and hit-tests it with containsPoint before setSelected.
 */
package com.zenvevia.amp.lib.map.gps_map.kml;

import com.zenvevia.amp.lib.map.gps_map.model.LatLngPair;
import com.zenvevia.amp.lib.map.gps_map.trail.Trail;

/**
 * A KML feature drawn on the map.
 */
public interface KmlMapShape
{
	void draw();
	void clear();
	boolean containsPoint(LatLngPair point);
	String getTitle();
	void setSelected(boolean selected);
	String getId();
	Trail getTrail();
	void setTrail(Trail trail);
	void setDrawn(boolean drawn);
	boolean isDrawn();
	void setVisibility(boolean shown);
	int getZIndex();
}

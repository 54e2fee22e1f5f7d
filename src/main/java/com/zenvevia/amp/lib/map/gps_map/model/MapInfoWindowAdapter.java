/*
 * Installed with MapController.setInfoWindowAdapter; each method gets the marker along with the
 * MarkerInfo attached to it by saveMarkerInfo.
 */
package com.zenvevia.amp.lib.map.gps_map.model;

import android.view.View;

import com.zenvevia.amp.lib.map.gps_map.MarkerInfoMap;

/**
 * The window shown over a tapped marker. The marker and its info may be null.
 */
public interface MapInfoWindowAdapter
{
	View getInfoWindow(MapMarker marker, MarkerInfoMap.MarkerInfo info);
	View getInfoContents(MapMarker marker, MarkerInfoMap.MarkerInfo info);
	/** @return whether the adapter draws the whole window itself */
	boolean handleInfoWindow(MapMarker marker, MarkerInfoMap.MarkerInfo info);
}

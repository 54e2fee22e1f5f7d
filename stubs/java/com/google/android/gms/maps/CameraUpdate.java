/* Stand-in for the Google Maps Android API v2 (not served): keeps what the app gives the map, no drawing. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A camera change, worked out against the current camera and the map's size in pixels. */
public interface CameraUpdate {
	/**
	 * The real CameraUpdate has no public methods; apply exists only in this stub.
	 */
	CameraPosition apply(CameraPosition current, int width, int height);
}

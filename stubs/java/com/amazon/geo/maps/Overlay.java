/* Stand-in for the Amazon Maps API v1 (not served): the few members the app calls; it draws no map. */
package com.amazon.geo.maps;

import android.graphics.Canvas;

public abstract class Overlay {
	/** @return whether the overlay wants to be drawn again at once */
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		return false;
	}
}

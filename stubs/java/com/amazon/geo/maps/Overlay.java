/* Stand-in for the Amazon Maps API v1 (not served): the members the app calls. */
package com.amazon.geo.maps;

import android.graphics.Canvas;

public abstract class Overlay {
	/** @return whether the overlay wants to be drawn again at once */
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		// The real base calls the three-argument draw; this stub has none and draws nothing.
		return false;
	}
}

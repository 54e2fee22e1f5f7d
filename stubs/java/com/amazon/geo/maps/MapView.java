/* Stand-in for the Amazon Maps API v1 (not served): the few members the app calls; it draws no map. */
package com.amazon.geo.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
	public GeoPoint center = new GeoPoint(0, 0);
	public int latitudeSpanE6 = 1000000;
	public int longitudeSpanE6 = 1000000;
	public int zoomLevel = 10;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GeoPoint getMapCenter() { return center; }
	public int getLatitudeSpan() { return latitudeSpanE6; }
	public int getLongitudeSpan() { return longitudeSpanE6; }
	public int getZoomLevel() { return zoomLevel; }
	public Projection getProjection() { return new Projection(this); }
}

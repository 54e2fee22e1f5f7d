/* Stand-in for the Amazon Maps API v1 (not served): the few members the app calls; it draws no map. */
package com.amazon.geo.maps;

import android.graphics.Point;

/** Plain linear projection of the map view's span onto its pixels. */
public class Projection {
	private final MapView view;

	Projection(MapView view) {
		this.view = view;
	}

	public Point toPixels(GeoPoint point, Point out) {
		Point result = out != null ? out : new Point();
		GeoPoint center = view.getMapCenter();
		result.x = (int) Math.round(view.getWidth() / 2.0 + (point.getLongitudeE6() - center.getLongitudeE6()) * (double) view.getWidth() / view.getLongitudeSpan());
		result.y = (int) Math.round(view.getHeight() / 2.0 - (point.getLatitudeE6() - center.getLatitudeE6()) * (double) view.getHeight() / view.getLatitudeSpan());
		return result;
	}
}

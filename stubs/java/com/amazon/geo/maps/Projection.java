/* Stand-in for the Amazon Maps API v1 (not served): the members the app calls. */
package com.amazon.geo.maps;

import android.graphics.Point;

/** Web Mercator on 256-pixel tiles at the map view's zoom, centred on its centre. */
public class Projection {
	private final MapView view;

	Projection(MapView view) {
		this.view = view;
	}

	static double worldSize(int zoom) {
		return 256 * Math.pow(2, zoom);
	}

	static double x(double longitude, int zoom) {
		return (longitude + 180) / 360 * worldSize(zoom);
	}

	static double y(double latitude, int zoom) {
		double sin = Math.sin(Math.toRadians(latitude));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize(zoom);
	}

	static double latitude(double y, int zoom) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldSize(zoom)))));
	}

	public Point toPixels(GeoPoint point, Point out) {
		Point result = out != null ? out : new Point();
		GeoPoint center = view.getMapCenter();
		int zoom = view.getZoomLevel();
		result.x = (int) Math.round(view.getWidth() / 2.0 + x(point.getLongitudeE6() / 1e6, zoom) - x(center.getLongitudeE6() / 1e6, zoom));
		result.y = (int) Math.round(view.getHeight() / 2.0 + y(point.getLatitudeE6() / 1e6, zoom) - y(center.getLatitudeE6() / 1e6, zoom));
		return result;
	}
}

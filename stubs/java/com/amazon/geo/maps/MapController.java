/* Stand-in for the Amazon Maps API v1 (not served): moves the stand-in map view. */
package com.amazon.geo.maps;

public class MapController {
	private final MapView view;

	MapController(MapView view) {
		this.view = view;
	}

	public void setCenter(GeoPoint point) {
		view.center = point;
		view.invalidate();
	}

	/**
	 * Any level is stored and returned as given, whereas the real controller clamps it to the
	 * map's valid range.
	 */
	public int setZoom(int zoomLevel) {
		view.zoomLevel = zoomLevel;
		view.invalidate();
		return zoomLevel;
	}
}

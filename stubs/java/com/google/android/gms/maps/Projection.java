/* Stand-in for the Google Maps Android API v2 (not served): keeps what the app gives the map, no drawing. */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/** Web Mercator on 256-pixel tiles, centred on the camera. */
public final class Projection {
	private final CameraPosition camera;
	private final int width;
	private final int height;

	Projection(CameraPosition camera, int width, int height) {
		this.camera = camera;
		this.width = width;
		this.height = height;
	}

	static double worldX(double longitude, float zoom) {
		return (longitude + 180) / 360 * 256 * Math.pow(2, zoom);
	}

	static double worldY(double latitude, float zoom) {
		double sin = Math.sin(Math.toRadians(latitude));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * 256 * Math.pow(2, zoom);
	}

	static double longitude(double x, float zoom) {
		return x / (256 * Math.pow(2, zoom)) * 360 - 180;
	}

	static double latitude(double y, float zoom) {
		double n = Math.PI * (1 - 2 * y / (256 * Math.pow(2, zoom)));
		return Math.toDegrees(Math.atan(Math.sinh(n)));
	}

	/**
	 * Points here follow the camera's target and zoom alone; Google's projection also follows the
	 * map's bearing and tilt.
	 */
	public Point toScreenLocation(LatLng point) {
		double x = worldX(point.longitude, camera.zoom) - worldX(camera.target.longitude, camera.zoom) + width / 2.0;
		double y = worldY(point.latitude, camera.zoom) - worldY(camera.target.latitude, camera.zoom) + height / 2.0;
		return new Point((int) Math.round(x), (int) Math.round(y));
	}

	public LatLng fromScreenLocation(Point point) {
		double x = worldX(camera.target.longitude, camera.zoom) + point.x - width / 2.0;
		double y = worldY(camera.target.latitude, camera.zoom) + point.y - height / 2.0;
		return new LatLng(latitude(y, camera.zoom), longitude(x, camera.zoom));
	}

	public VisibleRegion getVisibleRegion() {
		LatLng northwest = fromScreenLocation(new Point(0, 0));
		LatLng southeast = fromScreenLocation(new Point(width, height));
		return new VisibleRegion(new LatLngBounds(new LatLng(southeast.latitude, northwest.longitude),
				new LatLng(northwest.latitude, southeast.longitude)));
	}
}

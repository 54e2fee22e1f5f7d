/* Stand-in for the Google Maps Android API v2 (not served): keeps what the app gives the map, no drawing. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Makes camera updates that compute the new position from the current one and the map's size,
 * unlike Google's opaque CameraUpdate objects, which expose no such method to the app.
 */
public final class CameraUpdateFactory {
	public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
		return new CameraUpdate() {
			@Override
			public CameraPosition apply(CameraPosition current, int width, int height) {
				return new CameraPosition(target, zoom);
			}
		};
	}

	public static CameraUpdate newLatLng(final LatLng target) {
		return new CameraUpdate() {
			@Override
			public CameraPosition apply(CameraPosition current, int width, int height) {
				return new CameraPosition(target, current.zoom);
			}
		};
	}

	public static CameraUpdate zoomTo(final float zoom) {
		return new CameraUpdate() {
			@Override
			public CameraPosition apply(CameraPosition current, int width, int height) {
				return new CameraPosition(current.target, zoom);
			}
		};
	}

	/** The largest zoom at which the bounds fit inside the map less the padding on each side. */
	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
		return new CameraUpdate() {
			@Override
			public CameraPosition apply(CameraPosition current, int width, int height) {
				double west = Projection.worldX(bounds.southwest.longitude, 0), east = Projection.worldX(bounds.northeast.longitude, 0);
				double north = Projection.worldY(bounds.northeast.latitude, 0), south = Projection.worldY(bounds.southwest.latitude, 0);
				double scale = Math.min((width - 2.0 * padding) / Math.max(east - west, 1e-9), (height - 2.0 * padding) / Math.max(south - north, 1e-9));
				float zoom = (float) Math.max(0, Math.min(21, Math.log(scale) / Math.log(2)));
				LatLng center = new LatLng(Projection.latitude((north + south) / 2, 0), Projection.longitude((west + east) / 2, 0));
				return new CameraPosition(center, zoom);
			}
		};
	}
}

/* Stand-in for the Google Maps Android API v2 (not served): keeps what the app gives the map, no drawing. */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

/** The map's state, public so that what the app put on it can be read back. */
public final class GoogleMap {
	public static final int MAP_TYPE_NONE = 0;
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_TERRAIN = 3;
	public static final int MAP_TYPE_HYBRID = 4;

	private final View view;
	private final Handler mainThread = new Handler(Looper.getMainLooper());
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
	public final List<Marker> markers = new ArrayList<Marker>();
	public final List<Polyline> polylines = new ArrayList<Polyline>();
	public final List<Polygon> polygons = new ArrayList<Polygon>();
	public final List<Circle> circles = new ArrayList<Circle>();
	public final List<TileOverlay> tileOverlays = new ArrayList<TileOverlay>();
	public int mapType;
	public boolean myLocationEnabled;
	public android.location.Location myLocation;
	public LocationSource locationSource;
	public OnCameraChangeListener cameraChangeListener;
	public OnMapClickListener mapClickListener;
	public OnInfoWindowClickListener infoWindowClickListener;
	public InfoWindowAdapter infoWindowAdapter;
	public OnMarkerDragListener markerDragListener;

	GoogleMap(View view, int mapType) {
		this.view = view;
		this.mapType = mapType;
	}

	/**
	 * An unmeasured view counts as 256 pixels a side here, so a bounds update works before layout;
	 * the real map throws IllegalStateException for one before layout.
	 */
	private int width() { return view.getWidth() > 0 ? view.getWidth() : 256; }
	private int height() { return view.getHeight() > 0 ? view.getHeight() : 256; }

	public void setMapType(int mapType) { this.mapType = mapType; }
	public UiSettings getUiSettings() { return uiSettings; }
	public void setLocationSource(LocationSource source) { locationSource = source; }

	/** With its location layer on, the map asks its location source for fixes and keeps the latest. */
	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		// With no location source set, nothing is activated and myLocation stays null; the real
		// map falls back to its own location provider.
		if (enabled && locationSource != null) {
			locationSource.activate(new LocationSource.OnLocationChangedListener() {
				@Override
				public void onLocationChanged(android.location.Location location) {
					myLocation = location;
				}
			});
		}
	}
	public Projection getProjection() { return new Projection(camera, width(), height()); }
	public CameraPosition getCameraPosition() { return camera; }

	/** Moves the camera; the change listener hears of it on the main thread once the move is done. */
	public void moveCamera(CameraUpdate update) {
		camera = update.apply(camera, width(), height());
		final CameraPosition moved = camera;
		mainThread.post(new Runnable() {
			@Override
			public void run() {
				if (cameraChangeListener != null) {
					cameraChangeListener.onCameraChange(moved);
				}
			}
		});
	}

	public void animateCamera(CameraUpdate update) { moveCamera(update); }

	public void animateCamera(CameraUpdate update, CancelableCallback callback) {
		moveCamera(update);
		// onFinish runs at once and onCancel never does; the real map calls onFinish only after
		// the animation ends, or onCancel if the animation is interrupted.
		callback.onFinish();
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) { cameraChangeListener = listener; }
	public void setOnMapClickListener(OnMapClickListener listener) { mapClickListener = listener; }
	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) { infoWindowClickListener = listener; }
	public void setInfoWindowAdapter(InfoWindowAdapter adapter) { infoWindowAdapter = adapter; }
	public void setOnMarkerDragListener(OnMarkerDragListener listener) { markerDragListener = listener; }

	public Marker addMarker(MarkerOptions options) { return add(markers, new Marker(markers, options)); }
	public Polyline addPolyline(PolylineOptions options) { return add(polylines, new Polyline(polylines, options)); }
	public Polygon addPolygon(PolygonOptions options) { return add(polygons, new Polygon(polygons, options)); }
	public Circle addCircle(CircleOptions options) { return add(circles, new Circle(circles, options)); }
	public TileOverlay addTileOverlay(TileOverlayOptions options) { return add(tileOverlays, new TileOverlay(tileOverlays, options)); }

	private static <T> T add(List<T> list, T shape) {
		list.add(shape);
		return shape;
	}

	public interface OnCameraChangeListener { void onCameraChange(CameraPosition position); }
	public interface OnMapClickListener { void onMapClick(LatLng point); }
	public interface CancelableCallback { void onCancel(); void onFinish(); }
	public interface OnInfoWindowClickListener { void onInfoWindowClick(Marker marker); }
	public interface InfoWindowAdapter { View getInfoWindow(Marker marker); View getInfoContents(Marker marker); }

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);
		void onMarkerDragEnd(Marker marker);
		void onMarkerDrag(Marker marker);
	}
}

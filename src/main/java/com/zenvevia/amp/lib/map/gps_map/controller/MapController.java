/*
 * Declares every map operation the app's features need, so the directions toolbar, friend markers,
 * parking lots and KML layer all call the same methods whichever library draws the map. A host
 * forwards its lifecycle calls here and passes the container view and activity on resume. Drawing
 * calls hand back small handles (MapMarker, MapLine, MapPolygon, MapCircle, MapTileLayer) that
 * callers keep and later remove. Events come back through the nested listener interfaces, whose
 * marker callbacks take the MarkerInfo that saveMarkerInfo attached alongside the marker.
 */
package com.zenvevia.amp.lib.map.gps_map.controller;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.view.ViewGroup;

import com.zenvevia.amp.lib.map.gps_map.CustomMapSource;
import com.zenvevia.amp.lib.map.gps_map.MarkerInfoMap;
import com.zenvevia.amp.lib.map.gps_map.model.LatLngPair;
import com.zenvevia.amp.lib.map.gps_map.model.MapBounds;
import com.zenvevia.amp.lib.map.gps_map.model.MapCircle;
import com.zenvevia.amp.lib.map.gps_map.model.MapInfoWindowAdapter;
import com.zenvevia.amp.lib.map.gps_map.model.MapLine;
import com.zenvevia.amp.lib.map.gps_map.model.MapMarker;
import com.zenvevia.amp.lib.map.gps_map.model.MapPolygon;
import com.zenvevia.amp.lib.map.gps_map.model.MapTileLayer;

import java.util.List;

/**
 * A map the app draws on, whatever maps library shows it. Map types: 0 none, 1 normal,
 * 3 terrain, 4 hybrid.
 */
public interface MapController
{
	void onCreate(Bundle savedInstanceState);
	void setListener(MapControllerListener listener);
	void addMapCameraChangeListener(MapCameraChangeListener listener);
	void setOnMapClickListener(OnMapClickListener listener);
	void mapIsVisible(ViewGroup v, Activity activity);
	void onResume(ViewGroup v, Activity activity);
	void onPause();
	void onDestroyView();
	void onDestroy();
	void onLowMemory();
	void onSaveInstanceState(Bundle outState);
	void setLocationSource(CustomMapSource source);
	void setMyLocationEnabled(boolean locationEnabled);
	void setMapType(int mapType);
	void setZoomControlsEnabled(boolean enabled);
	void setScrollGesturesEnabled(boolean enabled);
	void setAllGesturesEnabled(boolean enabled);
	void setTiltEnabled(boolean enabled);
	MapBounds getMapBounds();
	/**
	 * DirectionToolbarPlugin calls the two-argument form right after adding its destination pin,
	 * giving no zoom of its own.
	 */
	void moveCamera(double latitude, double longitude, float zoom);
	void moveCamera(double latitude, double longitude);
	void moveCamera(float zoom);
	void moveCamera(LatLngPair bounds1, LatLngPair bounds2, int padding);
	void animateCamera(LatLngPair bounds1, LatLngPair bounds2, int padding);
	void animateCamera(LatLngPair center, CancelableCallback callback);
	void animateCamera(LatLngPair center, float zoom);
	void animateCamera(LatLngPair center);
	/**
	 * Converts a map position to a screen point; getCameraScreenLocation below converts a point
	 * the other way.
	 */
	Point getCameraScreenLocationPoint(LatLngPair pair);
	LatLngPair getCameraScreenLocation(Point point);
	LatLngPair getMapCenter();
	float getMapZoomLevel();
	void setInfoWindowAdapter(MapInfoWindowAdapter adapter);
	void setOnMarkerDragListener(MarkerDragListener listener);
	boolean isMapInitialized();
	boolean isGoogleMaps();
	/**
	 * KmlUiManager uses the eight-argument form with a null snippet and image, u 0.5, v 1 and
	 * visible false; FriendMarkers, the parking plugin and the directions toolbar use the
	 * resource-id form with a drawable pin.
	 */
	MapMarker addMarker(double latitude, double longitude, String title, Bitmap image);
	MapMarker addMarker(double latitude, double longitude, String title, float u, float v, Bitmap image);
	MapMarker addMarker(double latitude, double longitude, String title, Bitmap image, boolean visible, boolean draggable);
	MapMarker addMarker(double latitude, double longitude, String title, String snippet, float u, float v, int resourceId);
	MapMarker addMarker(double latitude, double longitude, String title, String snippet, float u, float v, boolean visible, Bitmap image);
	MapMarker addMarker(double latitude, double longitude, String title, int resourceId);
	MapMarker addMarker(double latitude, double longitude, float u, float v, boolean draggable, int resourceId);
	/**
	 * Called right after addMarker: the parking plugin stores each lot's item id as LOCATION, and
	 * KmlUiManager stores the tapped trail's item id as KML_FEATURE.
	 */
	void saveMarkerInfo(MapMarker marker, int itemId, MarkerInfoMap.MarkerType markerType);
	MarkerInfoMap.MarkerType getMarkerType(MapMarker marker);
	MarkerInfoMap.MarkerInfo getMarkerInfo(MapMarker marker);
	MapLine addLine(List<LatLngPair> points, int color, float width, int zIndex);
	MapPolygon addPolygon(List<LatLngPair> points, boolean visible, float strokeWidth, int strokeColor, int fillColor);
	MapPolygon addPolygon(List<LatLngPair> points, boolean visible, float strokeWidth, int strokeColor, int fillColor, int zIndex);
	MapCircle addCircle(LatLngPair center, double radius, int fillColor, float strokeWidth, int strokeColor);
	MapCircle addCircle(LatLngPair center, double radius, float strokeWidth, int strokeColor);
	/**
	 * The listener is asked for a tile file by column, row and zoom and returns null for a tile it
	 * lacks; the returned layer's remove takes the tiles off again.
	 */
	MapTileLayer setupTileLayer(TileListener listener);
	/**
	 * KmlUiManager shows the bar when a tile download starts and hides it when one ends or is
	 * cancelled, always posting the call to the main thread.
	 */
	void showProgressBar();
	void hideProgressBar();

	interface MapControllerListener
	{
		void onMapInitialized();
		void infoWindowClicked(MapMarker marker, MarkerInfoMap.MarkerInfo info);
	}

	interface MapCameraChangeListener
	{
		void onCameraChange(double latitude, double longitude, float zoom);
	}

	interface OnMapClickListener
	{
		void onMapClick(LatLngPair point);
	}

	interface CancelableCallback
	{
		void onCancel();
		void onFinish();
	}

	interface MarkerDragListener
	{
		void onMarkerDragStart(MapMarker marker, MarkerInfoMap.MarkerInfo info);
		void onMarkerDragEnd(MapMarker marker, MarkerInfoMap.MarkerInfo info);
		void onMarkerDrag(MapMarker marker, MarkerInfoMap.MarkerInfo info);
	}

	interface TileListener
	{
		/** @return the file of the tile, or null when there is none */
		String loadTileFilename(int x, int y, int zoom, boolean reverseY);
	}

	interface MapLocationSource
	{
		void activate(OnLocationChangedListener listener);
		void deactivate();
		OnLocationChangedListener getListener();
	}

	interface OnLocationChangedListener
	{
		void onLocationChanged(Location location);
	}
}

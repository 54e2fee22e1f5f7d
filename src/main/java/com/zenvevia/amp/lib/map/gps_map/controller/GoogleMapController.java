/*
 * Adapts the Google Maps Android view to the app's MapController interface, so callers work with
 * LatLngPair, MapMarker, MapLine and the other wrapper types instead of Maps API classes. The host
 * forwards lifecycle calls, and the controller builds a MapView inside the given ViewGroup the
 * first time the map becomes visible, then reports readiness through the MapControllerListener.
 * Most other methods use the GoogleMap field directly, so they must wait until initialization has
 * produced a map. Markers made through createGoogleMarker are recorded in a lookup from API marker
 * to wrapper. Together with the MarkerInfoMap, this lets the click, drag and info-window callbacks
 * hand back the app's wrapper and its saved item data.
 */
package com.zenvevia.amp.lib.map.gps_map.controller;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.zenvevia.amp.lib.FileService;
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
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class GoogleMapController implements MapController{

	/**
	 * Set true only when initializeMap obtains a non-null map, and cleared again by onDestroyView;
	 * isMapInitialized reports it.
	 */
	private boolean mapInitialized;
	/**
	 * Becomes true on the first mapIsVisible call and is never reset here, so once the map has
	 * been seen, onResume rebuilds it after onDestroyView.
	 */
	private boolean userVisible;
	/**
	 * The Bundle from onCreate, kept because the MapView may be built much later, on first
	 * visibility, and needs it then.
	 */
	private Bundle savedInstanceState;
	private MapView mapView;
	private GoogleMap map;	
	private ProgressBar loadingSpinner;
	/**
	 * Null until the first addMapCameraChangeListener call, and reset to null each time a map is
	 * built so the next registration hooks the new map.
	 */
	private List<MapCameraChangeListener> cameraChangeListeners;
	
	/**
	 * Holds the item id and type saved for each wrapper marker; saveMarkerInfo fills it and the
	 * marker callbacks read from it.
	 */
	private MarkerInfoMap markerInfo = new MarkerInfoMap();		
	/**
	 * Callbacks receive only the API Marker, so this lookup turns it back into the app's wrapper;
	 * createGoogleMarker adds entries and GoogleMarker.remove deletes them.
	 */
	private Map<Marker, MapMarker> markers = new WeakHashMap<Marker, MapMarker>();
	private MapControllerListener listener;
		
	/**
	 * Width and height in pixels given to every Tile built by the tile provider.
	 */
	public static final int TILE_SIZE = 256;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		this.savedInstanceState = savedInstanceState;
	}
	
	@Override
	public void setListener(MapControllerListener listener){
		this.listener = listener;
	}
	
	@Override
	public void addMapCameraChangeListener(final MapCameraChangeListener listener) {
		// Only the first registration installs a Maps callback, which fans each camera change out
		// to every listener in the list with the target latitude, longitude and zoom. For example,
		// adding A and then B installs one Maps listener, and both A and B receive each change in
		// that order. This needs a non-null map.
		if(cameraChangeListeners == null){
			cameraChangeListeners = new ArrayList<MapController.MapCameraChangeListener>();
			
			map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {				
				@Override
				public void onCameraChange(CameraPosition position) {
					// Guards against the list having been reset to null by initializeMap.
					if(cameraChangeListeners != null){
						for(MapCameraChangeListener listener : cameraChangeListeners){
							listener.onCameraChange(position.target.latitude, position.target.longitude, position.zoom);	
						}
					}					
				}
			});
		}
		cameraChangeListeners.add(listener);
	}

	@Override
	public void setOnMapClickListener(final OnMapClickListener listener) {
		// Each call replaces any earlier click listener on the map; the tapped LatLng reaches the
		// caller as a LatLngPair.
		map.setOnMapClickListener(new GoogleMap.OnMapClickListener(){

			@Override
			public void onMapClick(LatLng point) {
				listener.onMapClick(new LatLngPair(point.latitude, point.longitude));
			}
		});
	}
	
	/**
	 * Builds the MapView inside v, lays a hidden spinner over it and fetches the GoogleMap. If
	 * getMap returns null, the map stays uninitialized and the listener is not notified.
	 */
	private void initializeMap(ViewGroup v, Activity activity){
		GoogleMapOptions options = new GoogleMapOptions();
		// The normal map type given here is replaced with MAP_TYPE_NONE once the map is obtained.
		options.compassEnabled(false).mapType(GoogleMap.MAP_TYPE_NORMAL).rotateGesturesEnabled(true).tiltGesturesEnabled(true).scrollGesturesEnabled(true);		
		
		mapView = new MapView(activity,options);
		v.addView(mapView);
		
		// MapView needs onCreate before any other lifecycle call; passing the Bundle kept from
		// onCreate lets it restore saved map state, so the host's onCreate must come first.
		mapView.onCreate(savedInstanceState);
				
		createProgressSpinner(activity, v);
				
		// Prepares the Maps factories, such as BitmapDescriptorFactory and CameraUpdateFactory,
		// that marker icons and camera moves rely on.
		MapsInitializer.initialize(activity);
		
		map = mapView.getMap();		
		if(null != map){			
			// The info-window click handler is installed before the listener hears of the map, so
			// it is in place for any marker the listener adds.
			setupLocationClickHandler();
			
			mapInitialized = true;	
			
			// Starts with no base map; setMapType picks a visible one later, and tile layers from
			// setupTileLayer can draw on the blank map.
			map.setMapType(GoogleMap.MAP_TYPE_NONE);
			
			map.getUiSettings().setMyLocationButtonEnabled(false);
			
			// Called without a null check, so setListener must run before the map is first shown.
			listener.onMapInitialized();
		}
		
		//restart camera change listeners
		cameraChangeListeners = null;
	}
	
	/**
	 * Builds a large indeterminate spinner, centred through FrameLayout params and initially
	 * hidden. It is added after the MapView, so in a FrameLayout it draws above the map;
	 * showProgressBar and hideProgressBar toggle it.
	 */
	private void createProgressSpinner(Activity activity, ViewGroup v){
		
		loadingSpinner = new ProgressBar(activity, null, android.R.attr.progressBarStyleLarge);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT
		);
	      
		params.gravity = Gravity.CENTER;
		loadingSpinner.setLayoutParams(params);
	    loadingSpinner.setVisibility(View.GONE);
		v.addView(loadingSpinner);
	}
		
	/**
	 * Only the first call, while no view exists, builds the map; later calls just keep userVisible
	 * true.
	 */
	@Override
	public void mapIsVisible(ViewGroup v, Activity activity) {
		//if the map is null and the user can see it
		if(mapView == null){
			//create it
			initializeMap(v, activity);
		}
		
		//keep track of the user being able to see the map
		userVisible = true;
	}

	/**
	 * Rebuilds the map only if the user has already seen it, so a map that was never shown stays
	 * unbuilt. It then forwards onResume, which the MapView needs before it draws.
	 */
	@Override
	public void onResume(ViewGroup v, Activity activity){
		//if the map is null and the user can see it
		if(mapView == null && this.userVisible){
			//create it
			initializeMap(v, activity);
		}
		
		if(mapView != null) mapView.onResume();
	}
	
	/**
	 * The forwarding lifecycle calls each skip the call when no view has been built yet.
	 */
	@Override
	public void onPause(){
		if(mapView != null) mapView.onPause();
	}
		
	@Override
	public void onDestroyView(){
		mapInitialized = false;
		// Clearing mapView makes the next mapIsVisible or onResume build a new view and map.
		// The view is destroyed here, so a later onDestroy skips it.
		if(mapView != null) mapView.onDestroy();
		mapView = null;
	}
	
	@Override
	public void onDestroy(){
		if(mapView != null) mapView.onDestroy();
	}
	
	@Override
	public void onLowMemory(){
		if(mapView != null) mapView.onLowMemory();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState){
		if(mapView != null) mapView.onSaveInstanceState(outState);
	}
	
	/**
	 * Bridges the app's MapLocationSource to the Maps LocationSource. In activate, the Maps
	 * listener is wrapped in the app's listener type, so each location the source reports goes
	 * straight to the map.
	 */
	private class GoogleMapSource implements LocationSource{

		private MapLocationSource source;

		public GoogleMapSource(MapLocationSource source){
			this.source = source;
		}

		@Override
		public void activate(final LocationSource.OnLocationChangedListener listener) {
			source.activate(new MapController.OnLocationChangedListener(){

				@Override
				public void onLocationChanged(Location location) {
					listener.onLocationChanged(location);
				}								
			});
		}

		@Override
		public void deactivate() {
			source.deactivate();
		}		
	}
	
	@Override 
	public void setLocationSource(final CustomMapSource source){
		// Replaces any earlier source; the map activates it while the my-location layer is enabled
		// through setMyLocationEnabled.
		map.setLocationSource(new GoogleMapSource(source));
	}
	
	@Override
	public void setMyLocationEnabled(boolean locationEnabled){
		map.setMyLocationEnabled(locationEnabled);
	}
	
	/**
	 * Maps the app's type codes to Maps constants: 0 none, 1 normal, 3 terrain and 4 hybrid. Any
	 * other value leaves the current type unchanged.
	 */
	@Override
	public void setMapType(int mapType){
		if(mapType == 0){
			map.setMapType(GoogleMap.MAP_TYPE_NONE);
		}else if (mapType == 1){
			map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		}else if (mapType == 4){
			map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		}else if (mapType == 3){
			map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
		}		
	}
	
	@Override 
	public void setZoomControlsEnabled(boolean enabled){
		map.getUiSettings().setZoomControlsEnabled(enabled);
	}
	
	@Override 
	public void setScrollGesturesEnabled(boolean enabled){
		map.getUiSettings().setScrollGesturesEnabled(enabled);
	}
	
	@Override 
	public void setAllGesturesEnabled(boolean enabled){
		map.getUiSettings().setAllGesturesEnabled(enabled);
	}
	
	@Override 
	public void setTiltEnabled(boolean enabled){
		map.getUiSettings().setTiltGesturesEnabled(enabled);
	}
	
	@Override
	public MapBounds getMapBounds(){
		// Uses the bounding box of the visible region, passed to MapBounds as north, south, east
		// and west. For example, northeast (10,30) and southwest (5,20) give (10, 5, 30, 20).
		LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;		
		return new MapBounds(bounds.northeast.latitude, bounds.southwest.latitude, bounds.northeast.longitude, bounds.southwest.longitude);
	}
	
	@Override
	public void moveCamera(double latitude, double longitude, float zoom){
		Log.d("GoogleMapController", "move camera:" + latitude + "," + longitude + " zoom:" + zoom);
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoom));
	}
	
	@Override
	public void moveCamera(double latitude, double longitude){
		Log.d("GoogleMapController", "move camera:" + latitude + "," + longitude + " No zoom");
		map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude)));
	}
	
	@Override
	public void moveCamera(float zoom){
		Log.d("GoogleMapController", "move camera zoom:" + zoom);
		map.moveCamera(CameraUpdateFactory.zoomTo(zoom));
	}
	
	@Override
	public void moveCamera(LatLngPair bounds1Pair, LatLngPair bounds2Pair, int padding){
		Log.d("GoogleMapController", "move camera bounds:" + bounds1Pair.latitude + "," + bounds1Pair.longitude + " and " + bounds2Pair.latitude + "," + bounds2Pair.longitude);
		// The two corners may come in either order; padding is the pixel margin newLatLngBounds
		// keeps around the box.
		LatLngBounds bounds = getBounds(bounds1Pair,bounds2Pair,padding);
		map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds,padding));
	}
	
	@Override
	public void animateCamera(LatLngPair bounds1Pair, LatLngPair bounds2Pair, int padding){
		Log.d("GoogleMapController", "animate camera bounds:" + bounds1Pair.latitude + "," + bounds1Pair.longitude + " and " + bounds2Pair.latitude + "," + bounds2Pair.longitude);
		LatLngBounds bounds = getBounds(bounds1Pair,bounds2Pair,padding);
		map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
	}
	
	@Override
	public void animateCamera(LatLngPair center, final CancelableCallback callback){
		Log.d("GoogleMapController", "move camera bound");		
		
		// The Maps animation's finish or cancel is passed on to the app's callback; cancel comes
		// when another camera change interrupts the animation.
		map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(center.latitude,center.longitude)), new GoogleMap.CancelableCallback(){
			@Override
			public void onCancel() {
				callback.onCancel();				
			}

			@Override
			public void onFinish() {
				callback.onFinish();
			}			
		});
	}
	
	/**
	 * Builds the smallest box holding both points. For example, (10,20) and (5,30) give southwest
	 * (5,20) and northeast (10,30).
	 */
	private LatLngBounds getBounds(LatLngPair bounds1Pair, LatLngPair bounds2Pair, int padding){
		LatLng bounds1 = new LatLng(bounds1Pair.latitude,bounds1Pair.longitude);
		LatLng bounds2 = new LatLng(bounds2Pair.latitude,bounds2Pair.longitude);
		return new LatLngBounds.Builder().include(bounds1).include(bounds2).build();
	}
	
	@Override
	public void animateCamera(LatLngPair centerPair, float zoom) {		
		LatLng center = new LatLng(centerPair.latitude,centerPair.longitude);
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(center, zoom));
	}
	
	@Override
	public void animateCamera(LatLngPair centerPair) {		
		LatLng center = new LatLng(centerPair.latitude,centerPair.longitude);
		map.animateCamera(CameraUpdateFactory.newLatLng(center));
	}
	
	@Override
	public MapMarker addMarker(double latitude, double longitude, String title, Bitmap image){
		MarkerOptions options = getMarkerOptions(latitude, longitude, title, image);
		Marker marker = map.addMarker(options);
		return new GoogleMarker(marker);
	}
	
	@Override
	public MapMarker addMarker(double latitude, double longitude, String title, float u, float v, Bitmap image){
		MarkerOptions options = getMarkerOptions(latitude, longitude, title, image);
		// u and v are fractions of the icon's width and height; (0.5, 1) puts the icon's bottom
		// centre on the position.
		options.anchor(u, v);
		Marker marker = map.addMarker(options);
		return new GoogleMarker(marker);
	}
	
	@Override
	public Point getCameraScreenLocationPoint(LatLngPair pair){
		// The projection reflects the current camera, so the same LatLng maps to a different point
		// after any camera move.
		Projection proj = map.getProjection();
		return proj.toScreenLocation(new LatLng(pair.latitude, pair.longitude));
	}
	
	@Override
	public LatLngPair getCameraScreenLocation(Point point){
		Projection proj = map.getProjection();
		LatLng latLng = proj.fromScreenLocation(point);
		return new LatLngPair(latLng.latitude, latLng.longitude);
	}
	
	@Override
	public LatLngPair getMapCenter(){
		// Reads the camera target, which during an animation is the current position, not the
		// destination.
		LatLng latLng = map.getCameraPosition().target;
		return new LatLngPair(latLng.latitude, latLng.longitude);
	}
	
	@Override
	public float getMapZoomLevel(){
		return map.getCameraPosition().zoom;
	}
	
	/**
	 * Shared by the two bitmap addMarker overloads: position, title and a bitmap icon.
	 */
	private MarkerOptions getMarkerOptions(double latitude, double longitude, String title, Bitmap image){
		BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(image);
		return new MarkerOptions().position(new LatLng(latitude, longitude)).title(title).icon(descriptor);
	}
	
	/**
	 * An info-window tap is resolved to the wrapper and its saved info. Taps on markers missing
	 * from the lookup, or made while no listener is set, are ignored.
	 */
	private void setupLocationClickHandler(){

		map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				
				MapMarker newMarker = markers.get(marker);
				if (newMarker != null) {
					MarkerInfoMap.MarkerInfo info = markerInfo.getMarkerInfo(newMarker);
					if (listener != null) {
						listener.infoWindowClicked(newMarker, info);
					}
				}
			}
		});		
	}
		
	@Override
	public void setInfoWindowAdapter(final MapInfoWindowAdapter adapter){
		// For each marker the adapter first decides whether it handles the window; if it does, the
		// API marker's title is cleared. GoogleMarker.getTitle still returns the title captured at
		// creation. When getInfoWindow returns null, the Maps library asks getInfoContents for
		// content inside its default frame.
		map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
			
			@Override
			public View getInfoWindow(Marker marker) {
				MapMarker newMarker = markers.get(marker);
				if(adapter.handleInfoWindow(markers.get(marker), markerInfo.getMarkerInfo(newMarker))){
					marker.setTitle(null);
				}
				
				return adapter.getInfoWindow(markers.get(marker), markerInfo.getMarkerInfo(newMarker));
			}
			
			@Override
			public View getInfoContents(Marker marker) {
				MapMarker newMarker = markers.get(marker);				
				return adapter.getInfoContents(markers.get(marker), markerInfo.getMarkerInfo(newMarker));
			}
		});
	}

	@Override
	public void setOnMarkerDragListener(final MarkerDragListener listener) {
		// Each drag phase looks up the wrapper and its saved info the same way, so the listener
		// sees the app's objects rather than the API marker.
		map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
			
			@Override
			public void onMarkerDragStart(Marker marker) {
				MapMarker newMarker = markers.get(marker);
				MarkerInfoMap.MarkerInfo info = markerInfo.getMarkerInfo(newMarker);
				listener.onMarkerDragStart(newMarker, info);
			}
			
			@Override
			public void onMarkerDragEnd(Marker marker) {
				MapMarker newMarker = markers.get(marker);
				MarkerInfoMap.MarkerInfo info = markerInfo.getMarkerInfo(newMarker);
				listener.onMarkerDragEnd(newMarker, info);
			}
			
			@Override
			public void onMarkerDrag(Marker marker) {
				MapMarker newMarker = markers.get(marker);
				MarkerInfoMap.MarkerInfo info = markerInfo.getMarkerInfo(newMarker);
				listener.onMarkerDrag(newMarker, info);
			}
		});
	}

	@Override
	public boolean isMapInitialized(){
		return mapInitialized;		
	}

	@Override
	public boolean isGoogleMaps() {
		return true;
	}
	
	/**
	 * Registered through createGoogleMarker so the click, drag and info-window callbacks can find
	 * this marker.
	 */
	@Override
	public MapMarker addMarker(double latitude, double longitude, String title, Bitmap image, boolean visible, boolean draggable){
		LatLng position = new LatLng(latitude,longitude);
		BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(image);
		Marker marker = map.addMarker(new MarkerOptions().position(position).title(title).icon(icon).visible(visible).draggable(draggable));
		return createGoogleMarker(marker);
	
	}
	
	@Override
	public MapMarker addMarker(double latitude, double longitude, String title, String snippet, float u, float v, int resourceId){
		
		LatLng position = new LatLng(latitude,longitude);
		// Icon comes from a drawable resource id; the snippet is the second text line shown in the
		// default info window.
		Marker marker = map.addMarker(new MarkerOptions().position(position).title(title).snippet(snippet).anchor(u, v).icon(BitmapDescriptorFactory.fromResource(resourceId)));		
		return createGoogleMarker(marker);
	}
	
	@Override
	public MapMarker addMarker(double latitude, double longitude, String title, String snippet, float u, float v, boolean visible, Bitmap image){
		
		LatLng position = new LatLng(latitude,longitude);
		Marker marker = map.addMarker(new MarkerOptions().position(position).title(title).snippet(snippet).anchor(u, v).visible(visible).icon(BitmapDescriptorFactory.fromBitmap(image)));		
		return createGoogleMarker(marker);
	}
	
	@Override
	public MapMarker addMarker(double latitude, double longitude, String title, int resourceId){
		
		LatLng position = new LatLng(latitude,longitude);		
		Marker marker = map.addMarker(new MarkerOptions().position(position).title(title).icon(BitmapDescriptorFactory.fromResource(resourceId)));		
		return createGoogleMarker(marker);
	}
	
	@Override
	public MapMarker addMarker(double latitude, double longitude, float u, float v, boolean draggable, int resourceId){
		
		LatLng position = new LatLng(latitude,longitude);
		Marker marker = map.addMarker(new MarkerOptions().position(position).anchor(u,v).draggable(draggable).icon(BitmapDescriptorFactory.fromResource(resourceId)));	
		return createGoogleMarker(marker);
	}
	
	/**
	 * Wraps the API marker and records the pair in the lookup; the wrapper's title is read from
	 * the API marker at this moment.
	 */
	private GoogleMarker createGoogleMarker(Marker marker){
		GoogleMarker m = new GoogleMarker(marker);
		markers.put(marker, m);
		
		return m;
	}
	
	@Override
	public void saveMarkerInfo(MapMarker marker, int itemId, MarkerInfoMap.MarkerType markerType){
		markerInfo.addMarker(marker, itemId, markerType);		
	}

	@Override
	public MarkerInfoMap.MarkerType getMarkerType(MapMarker marker) {
		return markerInfo.getMarkerInfo(marker).getMarkerType();
	}	
	
	@Override
	public MarkerInfoMap.MarkerInfo getMarkerInfo(MapMarker marker) {
		return markerInfo.getMarkerInfo(marker);
	}
	
	@Override
	public MapLine addLine(List<LatLngPair> pts, int color, float width, int zIndex){
		// Points are joined in list order, so three pairs give a line of two segments; a higher
		// zIndex draws above lower overlays.
		PolylineOptions options = new PolylineOptions().color(color).width(width).zIndex(zIndex);
		
		for(LatLngPair pair : pts){
			LatLng latLng = new LatLng(pair.latitude,pair.longitude);
			options.add(latLng);
		}
		
		Polyline polyline = map.addPolyline(options);
		return new GoogleMapLine(polyline);
	}
	
	/**
	 * Each call acts directly on the live polyline on the map.
	 */
	private class GoogleMapLine implements MapLine{

		private Polyline polyline;
		
		public GoogleMapLine(Polyline polyline) {
			this.polyline = polyline;
		}

		@Override
		public void zIndex(int zIndex) {
			polyline.setZIndex(zIndex);
		}

		@Override
		public void remove() {
			polyline.remove();
		}

		@Override
		public void setColor(int color) {
			polyline.setColor(color);
		}

		@Override
		public void setWidth(float width) {
			polyline.setWidth(width);
		}

		@Override
		public void setVisibility(boolean visible) {
			polyline.setVisible(visible);			
		}
	}
	
	@Override
	public MapPolygon addPolygon(List<LatLngPair> points, boolean visible, float strokeWidth, int strokeColor, int fillColor){
		
		// Points form the outline in list order; the Maps library closes the shape, so the first
		// point need not be repeated at the end.
		PolygonOptions options = new PolygonOptions().visible(visible).strokeWidth(strokeWidth).strokeColor(strokeColor).fillColor(fillColor);
		
		for(LatLngPair pair : points){
			options.add(new LatLng(pair.latitude, pair.longitude));
		}
		
		return new GooglePolygon(map.addPolygon(options));
	}
	
	@Override
	public MapPolygon addPolygon(List<LatLngPair> points, boolean visible, float strokeWidth, int strokeColor, int fillColor, int zIndex){
		
		PolygonOptions options = new PolygonOptions().visible(visible).strokeWidth(strokeWidth).strokeColor(strokeColor).fillColor(fillColor).zIndex(zIndex);
		
		for(LatLngPair pair : points){
			options.add(new LatLng(pair.latitude, pair.longitude));
		}
		
		return new GooglePolygon(map.addPolygon(options));
	}
	
	@Override
	public MapCircle addCircle(LatLngPair center, double radius, int fillColor, float strokeWidth, int strokeColor){
		
		// Radius is in metres on the ground, so the circle's on-screen size changes with zoom.
		return new GoogleCircle(map.addCircle(new CircleOptions().center(new LatLng(center.latitude,center.longitude)).radius(radius).fillColor(fillColor).strokeWidth(strokeWidth).strokeColor(strokeColor)));
	}
	
	@Override
	public MapCircle addCircle(LatLngPair center, double radius, float strokeWidth, int strokeColor){
		
		// No fill colour is set, so the circle keeps the Maps default fill and shows only its
		// stroke colour.
		return new GoogleCircle(map.addCircle(new CircleOptions().center(new LatLng(center.latitude,center.longitude)).radius(radius).strokeWidth(strokeWidth).strokeColor(strokeColor)));
	}
	
	private class GooglePolygon implements MapPolygon{

		private Polygon polygon;

		public GooglePolygon(Polygon polygon){
			this.polygon = polygon;
		}
		
		@Override
		public void setVisible(boolean visible){
			polygon.setVisible(visible);
		}
		
		@Override
		public void remove(){
			polygon.remove();
		}
	}
	
	private class GoogleCircle implements MapCircle{

		private Circle circle;

		public GoogleCircle(Circle circle) {
			this.circle = circle;
		}

		@Override
		public void remove() {
			circle.remove();
		}

		@Override
		public void setCenter(LatLngPair center) {
			circle.setCenter(new LatLng(center.latitude, center.longitude));
		}

		@Override
		public void setRadius(double radius) {
			circle.setRadius(radius);
		}
	}
	
	@Override
	public MapTileLayer setupTileLayer(final TileListener listener){

		// The Maps library calls getTile for each x, y and zoom it needs and may do so from
		// several threads, so loadTileFilename must tolerate concurrent calls.
		TileProvider tileProvider = new TileProvider(){
			
			@Override
			public Tile getTile(int x, int y, int zoom){
				
				String filename = listener.loadTileFilename(x, y, zoom, true);
				// Returns null when the listener gives no filename, a blank one, or when the
				// file's bytes come back null; otherwise the file's bytes become a TILE_SIZE by
				// TILE_SIZE tile as they are.
				if(filename != null && filename.trim().length() > 0){
					byte[] data = FileService.getBytesForFile(filename);
					if(data != null){
						return new Tile(TILE_SIZE,TILE_SIZE,data);
					}
				}
				
				return null;
			}			
		};
		
		TileOverlayOptions o = new TileOverlayOptions().tileProvider(tileProvider);
		o.visible(true);
		TileOverlay overlay = map.addTileOverlay(o);
		return new GoogleTileLayer(overlay);
	}
			
	private class GoogleTileLayer implements MapTileLayer{

		TileOverlay overlay;
		
		public GoogleTileLayer(TileOverlay overlay){
			this.overlay = overlay;
		}
		
		@Override
		public void remove() {
			overlay.remove();			
		}
	}
	
	/**
	 * The title is a snapshot taken at construction and does not follow later title changes on the
	 * API marker.
	 */
	public class GoogleMarker implements MapMarker{
		private Marker marker;
		private String title;

		public GoogleMarker(Marker marker){
			this.marker = marker;
			this.title = marker.getTitle();
		}
		
		@Override
		public void setPosition(double latitude, double longitude){
			marker.setPosition(new LatLng(latitude, longitude));
		}
		
		@Override 
		public void setVisible(boolean visible){
			marker.setVisible(visible);			
		}
		
		@Override
		public void setSnippet(String snippet){
			marker.setSnippet(snippet);
		}
		
		@Override
		public String getSnippet(){
			return marker.getSnippet();
		}
		
		@Override
		public void remove() {
			// Takes the marker off the map and out of the lookup. The saved info is dropped even
			// when destroy has already cleared the marker reference.
			if(marker != null){
				marker.remove();
				markers.remove(marker);
			}
			markerInfo.removeMarker(this);
		}

		/**
		 * Only drops the reference: the marker stays drawn and keeps its lookup entry, and a later
		 * remove then clears just the saved info.
		 */
		@Override
		public void destroy() {
			marker = null;
		}
		
		@Override
		public void showInfoWindow(){
			marker.showInfoWindow();
		}
		
		@Override
		public String getTitle(){
			return title;
		}
		
		@Override
		public LatLngPair getPosition(){
			// Reads the live position, so it follows drags and setPosition calls.
			return new LatLngPair(marker.getPosition().latitude, marker.getPosition().longitude);
		}
	}
	
	/**
	 * The spinner exists only after initializeMap has run.
	 */
	@Override
	public void showProgressBar() {		
		loadingSpinner.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideProgressBar() {
		loadingSpinner.setVisibility(View.GONE);
	}
}

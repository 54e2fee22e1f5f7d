/*
 * Places location markers on a map from launch arguments. init reads the bundle, loadMap resolves
 * a landmark and a keyword-filtered location list, and mapLoaded then draws a center marker, then
 * either the landmark or near-me results, then the list. One LocationMarkers set is shared: it is
 * created lazily, markCenter and finishedNearMeUpdate replace it, and onDestroy clears and nulls
 * it, which also cancels pending delayed info windows. Near-me runs from the last known location,
 * or registers for updates and runs on the first fix. init must come first, and loadMap must come
 * before mapLoaded so the landmark and list are ready.
 */
package com.zenvevia.amp.lib.map.gps_map.locations;

import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.locations.AmpLocationListener;
import com.zenvevia.amp.lib.locations.AmpLocationManager;
import com.zenvevia.amp.lib.locations.LocationInfoManager;
import com.zenvevia.amp.lib.map.AmpLocation;
import com.zenvevia.amp.lib.map.gps_map.LocationMarkers;
import com.zenvevia.amp.lib.map.gps_map.MapSettings;
import com.zenvevia.amp.lib.map.gps_map.MapStateDelegate;
import com.zenvevia.amp.lib.map.gps_map.MarkerInfoMap;
import com.zenvevia.amp.lib.map.gps_map.NearMeTask;
import com.zenvevia.amp.lib.map.gps_map.controller.MapController;
import com.zenvevia.amp.lib.map.gps_map.model.LatLngPair;
import com.zenvevia.amp.lib.map.gps_map.model.MapMarker;
import com.google.inject.Inject;

import java.util.List;

public class LocationDelegate implements NearMeTask.NearMeDelegate, AmpLocationListener {

	private static final String TAG = "LocationDelegate";
	/**
	 * Null until first needed and again after onDestroy; the delayed info-window runnable checks
	 * it to skip work after teardown.
	 */
	private volatile LocationMarkers locationMarkers;
	private MapController mapController;
	private MapSettings settings;
	private AmpLocation landmarkLocation;
	private int landmarkId;
	/**
	 * Set true by finishedNearMeUpdate; setupNearMe checks it so a finished near-me search is not
	 * launched again.
	 */
	private boolean finishedLoadingNearMe;
	private MapStateDelegate mapStateDelegate;
	private List<AmpLocation> locations;
	private int mapId;
	private int nearMeRadius;
	private String mapPinPath;
	private boolean infoWindowEnabled; //info windows are only shown after a delay when this is enabled
	private Bundle arguments;
	@Inject private AmpLocationManager locationManager;

	public void init(Bundle arguments, MapController controller, int mapId, MapStateDelegate stateDelegate){
		this.arguments = arguments;
		this.settings = stateDelegate.getMapSettings();
		mapStateDelegate = stateDelegate;
		// Zero means no landmark. A negative id loads nothing in loadLandmark but still suppresses
		// near-me in mapLoaded.
		landmarkId = arguments.getInt("LandmarkId", 0);
		mapController = controller;
		this.nearMeRadius = arguments.getInt("nearMeRadius", 0);
		this.mapPinPath = arguments.getString("mappinpath"); 
		// Delayed info windows stay off until setInfoWindowEnabled(true) is called.
		this.infoWindowEnabled = false;
		this.mapId = mapId;
	}
	
	public void loadMap(){
		loadLandmark();
		loadKeywords();
	}
	
	public void mapLoaded(){
		//set category map markers
		if(arguments.getBoolean("markCenter", false)){
			markCenter();
		}

		// A landmark takes precedence over near-me; near-me also needs settings to both show it
		// and not disable it.
		if(landmarkId == 0 && settings.showNearMe() && !settings.isNearMeDisabled()){
			setupNearMe();
		} else if (landmarkId != 0){
			showLandmark();
		}
		
		// Null when loadMap found no keywords and the plot_all_locations flag is false.
		if(locations != null)
		{
			plotLocations(locations);
		}
	}
	
	public void onDestroy(){
		// Unregistering first keeps a late fix from reaching onLocationChanged and restarting
		// near-me on a torn-down map.
		locationManager.removeUpdates(this);
		removeLocationMarkers();
		locationMarkers = null;
	}

	public void showLandmark() {
		Log.d(TAG, "is landmarkLocation null?" + (landmarkLocation == null));
		if (landmarkLocation != null) {
			//we need to get at the location markers so that we can show the info window for the landmark
			getLocationMarkers();

			Log.d(TAG, "move camera to landmark");
			mapController.moveCamera(landmarkLocation.getLatitude(), landmarkLocation.getLongitude());
			// Added through the shared set, so the landmark marker is removed with the others in
			// removeLocationMarkers.
			MapMarker item = setupLocation(landmarkLocation);
			//mark the location right away
			item.showInfoWindow();
		}
	}
	
	/**
	 * Shows the item's info window one second later, only if enabled at call time and only if the
	 * marker set still exists when the timer fires.
	 */
	public void markLocationAfterDelay(final MapMarker item){
		if(infoWindowEnabled){
			// A no-argument Handler binds to the calling thread's looper, so the runnable runs on
			// that thread.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					//make sure that the location markers are still there
					if(locationMarkers != null){
						Log.d(TAG, "actually marking location after delay");
						item.showInfoWindow();
					}
				}
			}, 1000);
		}
	}
	
	public void setInfoWindowEnabled(boolean enabled){
		infoWindowEnabled = enabled;
	}

	public void addMarker(String name, LatLngPair latLng, MarkerInfoMap.MarkerType markerType){
		getLocationMarkers().addMarker(name, latLng, markerType);		
	}
	
	public AmpLocation getLandmark(){
		return landmarkLocation;
	}

	/**
	 * Load a landmark location (if one exists)
	 */
	protected void loadLandmark(){
		// Only positive ids are looked up; the result is also handed to the state delegate.
		if(landmarkId > 0){
			landmarkLocation = getAmpLocationForLocId(landmarkId);
			mapStateDelegate.setLandmarkLocation(landmarkLocation);
		}
	}

	protected LocationMarkers getLocationMarkers()
	{
		// The pin bitmap comes from LocationInfoManager for this map id, scaled to the configured
		// pin width, falling back to the default location drawable; the cast needs a bitmap
		// drawable back.
		if(locationMarkers == null)
		{
			Log.d(TAG, "creating new LocationMarkers with width:" + settings.getMapPinWidth());
			BitmapDrawable bitmapDrawable = (BitmapDrawable) LocationInfoManager.getCustomMapMarker(Integer.valueOf(mapId), LibraryApplication.context.getResources().getDrawable(MapSettings.LOCATION_DRAWABLE), settings.getMapPinWidth()); 
			this.locationMarkers = new LocationMarkers(this.mapController, bitmapDrawable.getBitmap() );
		}
		
		return locationMarkers;
	}

	protected AmpLocation getAmpLocationForLocId(int itemId) {
		return LocationInfoManager.getLocationForItem(itemId);
	}
	
	public MapMarker setupLocation(AmpLocation location) {
		MapMarker marker = getLocationMarkers().addMarker(
				location.getName(), 
				location.getItemId(), 
				new LatLngPair(location.getLatitude(), location.getLongitude()));
		return marker;
	}

	private void markCenter() {
		//setup the markers
		BitmapDrawable bitmapDrawable = (BitmapDrawable) LibraryApplication.context.getResources().getDrawable(R.drawable.com_green_dot);
		// Replaces any existing set, so later landmark and list markers are added to this same set
		// rather than to a newly built pin set.
		locationMarkers = new LocationMarkers(mapController, bitmapDrawable.getBitmap());
		
		String centerName = arguments.getString("centerName");
		// Placed at the current camera center; the title is whatever centerName holds, possibly
		// null.
		locationMarkers.addMarker(centerName, mapController.getMapCenter());
	}
	
	public void removeLocationMarkers(){
		//clear out location markers
		if(locationMarkers != null){
			locationMarkers.removeMarkers();
		}
	}
	
	private void setupNearMe() {
		setupNearMe(locationManager.getLastLocation());
	}

	/** Without a position yet, near-me waits for the first fix. */
	private void setupNearMe(Location myLocation) {
		// No fix yet: onLocationChanged will call back here. If near-me already finished, nothing
		// happens.
		if(myLocation == null){
			locationManager.requestLocationUpdates(this, true, true);
		} else if(!isHaveNearMe()){
			NearMeTask task = new NearMeTask(this, mapController, mapId, mapPinPath);
				
			// Results arrive later through finishedNearMeUpdate, which swaps in the task's marker
			// set.
			task.execute(new Location[] { myLocation });
	
			LatLngPair latLng = new LatLngPair(myLocation.getLatitude(), myLocation.getLongitude());
			// Zooms to level 10 around the user's position while the task runs.
			mapController.animateCamera(latLng, 10.0F);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// Updates are single-shot: the listener is removed before the first fix is used.
		locationManager.removeUpdates(this);
		setupNearMe(location);
	}

	@Override
	public void onLocationSourceUnavailable() {
	}

	@Override
	public int getNearMeRadius() {
		return nearMeRadius;
	}

	public boolean isHaveNearMe() {
		return finishedLoadingNearMe;
	}

	public void setHaveNearMe(boolean haveNearMe) {
		this.finishedLoadingNearMe = haveNearMe;
	}
	
	@Override
	public void finishedNearMeUpdate(LocationMarkers markers) {
		setHaveNearMe(true);
		// The previous set is replaced without its markers being removed.
		locationMarkers = markers;
	}
	
	@Override
	public int getMapPinWidth(){
		return settings.getMapPinWidth();
	}

	private void loadKeywords() {
		String[] keywords = getKeywords();
		if (keywords != null && keywords.length > 0) {
			// A first keyword of "*" plots every location of this map. Otherwise the raw split
			// pieces filter, e.g. "parks, food" gives getAllLocations(["parks", " food"]) with the
			// leading space kept.
			if (keywords[0].trim().equalsIgnoreCase("*")) {
				locations = LocationInfoManager.getLocationsForMap(mapId);
			} else {
				locations = LocationInfoManager.getAllLocations(keywords);
			}
		} else if (LibraryApplication.context.getResources().getBoolean(R.bool.plot_all_locations)) {
			locations = LocationInfoManager.getLocationsForMap(mapId);
		}
	}

	private String[] getKeywords() {
		String[] keywordArray = null;
		String keywords = arguments.getString("filterkeywords");
		Log.d(TAG, "have keywords:" + keywords);
		// Null or whitespace-only text counts as no keywords.
		if (keywords != null && keywords.trim().length() > 0) {
			keywordArray = keywords.split(",");
		}
		return keywordArray;
	}

	public void plotLocations(List<AmpLocation> locations) {
		// Exactly one location is added with the extra true flag and its info window opened; zero
		// or many go through addMarkers, including an empty list.
		if (locations.size() == 1) {
			AmpLocation loc = locations.get(0);
			MapMarker marker = getLocationMarkers().addMarker(loc.getName(),
							loc.getItemId(),
							new LatLngPair(loc.getLatitude(), loc.getLongitude()),
							true);
			marker.showInfoWindow();
		} else {
			Log.d(TAG, "add markers");
			getLocationMarkers().addMarkers(locations);
		}
	}

	public MapMarker addMarker(String title, int itemId, LatLngPair pair) {
		// Reads the field directly rather than through getLocationMarkers, so the set must already
		// exist.
		return locationMarkers.addMarker(title, itemId, pair);
	}
}

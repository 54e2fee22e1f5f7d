/*
 * Runs a map screen's lifecycle by passing host callbacks to an injected MapController and a set
 * of plugins and delegates. onCreateView must run first: it picks the map id from the arguments,
 * sets up MapSettings, inflates the layout, and gives each plugin the shared controller, settings
 * and state delegate. When the controller reports the map is initialized, a background task calls
 * loadMap and then mapLoaded on the UI thread. MapSettings and the TourId argument decide which
 * plugins take part. A resumed flag stops onResume from resuming a map that a visible tab already
 * resumed, and marker info-window clicks go to the parking, KML or location handling.
 */
package com.zenvevia.amp.lib.map.gps_map;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.zenvevia.amp.lib.AmpModule;
import com.zenvevia.amp.lib.Factory;
import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.SettingsManager;
import com.zenvevia.amp.lib.analytics.AnalyticsManager;
import com.zenvevia.amp.lib.device.DeviceInfo;
import com.zenvevia.amp.lib.locations.LocationInfoManager;
import com.zenvevia.amp.lib.locations.LocationsActivity;
import com.zenvevia.amp.lib.map.gps_map.controller.MapController;
import com.zenvevia.amp.lib.map.gps_map.directions.DirectionToolbarPlugin;
import com.zenvevia.amp.lib.map.gps_map.friend.FriendFinderPlugin;
import com.zenvevia.amp.lib.map.gps_map.kml.KmlPlugin;
import com.zenvevia.amp.lib.map.gps_map.locations.LocationDelegate;
import com.zenvevia.amp.lib.map.gps_map.locations.MarkerCardPlugin;
import com.zenvevia.amp.lib.map.gps_map.model.MapMarker;
import com.zenvevia.amp.lib.map.gps_map.parking.AdvancedParkingMapPlugin;
import com.zenvevia.amp.lib.map.gps_map.slider.SliderPlugin;
import com.zenvevia.amp.lib.map.gps_map.tile.TileMapPlugin;
import com.zenvevia.amp.lib.map.gps_map.toolbar.ToolbarPlugin;
import com.zenvevia.amp.lib.map.gps_map.tour.TourPlugin;
import com.zenvevia.amp.lib.sponsor.SponsorService;
import com.google.inject.Inject;
import com.google.inject.Injector;

public class MapLifecycleHelper implements MapController.MapControllerListener {
	
	@Inject
	private FriendFinderPlugin friendFinderPlugin;
	@Inject
	private LocationDelegate locationDelegate;
	
	/**
	 * Set through the constructor rather than by field injection, and the tile plugin is chosen by
	 * the MapTiles qualifier.
	 */
	private TileMapPlugin tileMapPlugin;
	@Inject
	private ToolbarPlugin toolbarPlugin;
	private SliderPlugin sliderPlugin;
	
	@Inject 
	private AdvancedParkingMapPlugin parkingMapPlugin;
	
	@Inject
	private MyLocationDelegate myLocationDelegate;
	
	@Inject
	private MapController mapController;
	@Inject
	private MapStateDelegate mapStateDelegate;
	
	@Inject
	private KmlPlugin kmlPlugin;
	
	@Inject
	private TourPlugin tourPlugin;
	
	@Inject
	private MapSettings mapSettings;
	
	@Inject
	private SponsorService sponsorService;
	
	@Inject
	private Injector injector;
	
	/**
	 * Stored by onCreateView and null before it; mapIsVisible, loadMap, mapLoaded and showNearMe
	 * read it.
	 */
	private Bundle arguments;
	private Activity activity;
	/**
	 * Keeps its previous value, 0 at first, when the chosen string argument fails to parse.
	 */
	private int mapID;
	
	/**
	 * Set true by resumeMap and cleared only by the no-argument onPause, not by onPause(boolean).
	 */
	private boolean mapResumed;
	
	@Inject
	private MarkerCardPlugin markerCardPlugin;

	private final String TAG = "MapLifecycleHelper";
	
	private View view;
	
	@Inject
	public MapLifecycleHelper(@AmpModule.MapTiles TileMapPlugin tileMapPlugin, SliderPlugin sliderPlugin) {
		this.tileMapPlugin = tileMapPlugin;
		this.sliderPlugin = sliderPlugin;
		Log.d(TAG, "setting tileMapPlugin. is it null?" + (tileMapPlugin == null));
	}
	
	/**
	 * Stores the activity only; unlike onAttach it forwards nothing to the plugins.
	 */
	public void init(Activity activity){
		this.activity = activity;
	}
	
	/**
	 * Reaches the injected toolbar plugin, which onCreateView later replaces with a new instance,
	 * so the replacement never gets onAttach from here.
	 */
	public void onAttach(Activity activity){
		this.activity = activity;
		tileMapPlugin.onAttach(activity);
		toolbarPlugin.onAttach(activity);
		tourPlugin.onAttach(activity);
		mapStateDelegate.onAttach(activity);
		sliderPlugin.onAttach(activity);
		parkingMapPlugin.onAttach(activity);
		friendFinderPlugin.onAttach(activity);
		kmlPlugin.onAttach(activity);
	}
	
	/**
	 * Map id precedence is the string "mapid", then the string "nearestlocationmapids", then the
	 * int "Id" defaulting to 0. For example, "12" gives 12, but "abc" under mapid leaves mapID
	 * unchanged and does not fall back to the other keys.
	 */
	public View onCreateView(View inflatedView, LayoutInflater inflater, ViewGroup container, Bundle arguments) {
		View v = null;
		// extract the map id from the bundle
		String mapSelected = arguments.getString("mapid");
		String nearestLocationMapIds = arguments.getString("nearestlocationmapids");
		if (mapSelected != null) {
			try {
				mapID = Integer.parseInt(mapSelected);
			} catch (NumberFormatException e) {
			}
		} else if (nearestLocationMapIds != null){
			try {
				mapID = Integer.parseInt(nearestLocationMapIds);
			} catch (NumberFormatException e) {
			}
		} else {
			mapID = arguments.getInt("Id", 0);
		}
		this.arguments = arguments;
		
		// Must come before getLayoutId and before every plugin init, because they all read these
		// settings.
		mapSettings.init(arguments, mapID);
		int layoutId = mapSettings.getLayoutId();
		
		// A positive layout id from the settings replaces the default gps_map layout.
		if(layoutId > 0){
			Log.d(TAG, "have layout id to inflate");
			v = inflater.inflate(layoutId, container, false);
		} else {
			v = inflater.inflate(R.layout.gps_map, container, false);
		}
		// Registers this helper so that onMapInitialized and infoWindowClicked are called back
		// here.
		mapController.setListener(this);

		// The state delegate is set up first because the location, tour, my-location, slider and
		// KML inits receive it.
		mapStateDelegate.init(arguments, mapController, mapSettings, activity);
		locationDelegate.init(arguments, mapController, mapID, mapStateDelegate);
		if(mapSettings.isTour()){
			tourPlugin.init(arguments, activity, v, mapController, locationDelegate);
		}
		
		// Direction mode depends only on whether the key is present; the direction toolbar is used
		// only when Google libraries are available.
		boolean isDirection = arguments.containsKey("traveldestinationvalue");
		if(isDirection && DeviceInfo.hasGoogleLibraries()){ 
			toolbarPlugin = new DirectionToolbarPlugin();
		} else {
			toolbarPlugin = new ToolbarPlugin();
		}
		
		// The marker card is not set up in direction mode, even when the settings enable it.
		if(mapSettings.enableMapCard() && !isDirection){
			markerCardPlugin.init(activity, v, mapController, this, mapSettings);
		}
		
		// An instance created with new gets no Guice injection, so its @Inject members are filled
		// here before init uses them.
		injector.injectMembers(toolbarPlugin);
		toolbarPlugin.init(arguments, mapController, activity, v, mapSettings, mapID, locationDelegate);
		friendFinderPlugin.init(mapController, activity);
		myLocationDelegate.init(mapController, activity, mapStateDelegate);
		sliderPlugin.init(mapController, activity, v, mapStateDelegate, mapID);
		kmlPlugin.init(mapController, activity, mapStateDelegate);
		
		if(mapSettings.isParkingMap()){
			parkingMapPlugin.init(mapController, mapSettings, activity);
		}
		
		view = v;
		return v;
	}
	
	/**
	 * Attaches the controller to the map container; a tab that is being shown resumes at once
	 * instead of waiting for onResume.
	 */
	public void mapIsVisible(View v) {
		mapController.mapIsVisible((ViewGroup)v.findViewById(R.id.map_container), activity);
		if (arguments.getBoolean("isTab", false)) { // only for currently visible tab
			resumeMap();
		}		
	}
	
	/**
	 * The tile plugin is set up only now, once the controller has a map, and then loading starts
	 * off the UI thread.
	 */
	@Override
	public void onMapInitialized() {
		myLocationDelegate.onMapInitialized();		
		
		if (mapSettings.isTiledMap()) {
			Log.d(TAG, "tileMapPlugin null?" + (tileMapPlugin == null));
			Log.d(TAG, "argumetns null?" + (arguments==null));
			tileMapPlugin.init(this.mapController, mapID, this.mapStateDelegate, activity, mapSettings);
		}
		
		LoadMapTask loadMapTask = new LoadMapTask();
		loadMapTask.execute();
	}
	
	/**
	 * Skips resumeMap when a tab already resumed through mapIsVisible, so the map is not resumed
	 * twice.
	 */
	public void onResume() {
		sponsorService.pauseSponsorBar();
		if(!mapResumed){
			resumeMap();
		}
	}
	
	public void onDestroyView() {
		mapController.onDestroyView();
		if(mapSettings.isParkingMap()){
			parkingMapPlugin.onDestroyView();
		}
	}
	
	/**
	 * After this the activity is null, so loadMap skips its activity block and mapLoaded skips the
	 * toolbar, slider and parking steps.
	 */
	public void onDestroy() {
		locationDelegate.onDestroy();
		friendFinderPlugin.onDestroy();
		mapController.onDestroy();
		activity = null;
	}
	
	public void onDetach() {
		activity = null;
	}
	
	/**
	 * Needs the view from onCreateView. Friend finder resumes only when the map is initialized and
	 * friend finding is allowed.
	 */
	public void resumeMap() {
		mapController.onResume((ViewGroup)view.findViewById(R.id.map_container), activity);
		mapResumed = true;
		mapStateDelegate.resumeMap();
		if(mapController.isMapInitialized() && mapSettings.friendfinderAllowed()){
			friendFinderPlugin.resumeMap();
		}
		if(mapSettings.enableMapCard()){
			markerCardPlugin.resumeMap();
		}
	}

	
	/**
	 * Clears the flag so that the next onResume resumes the map again; the boolean argument of
	 * onPause(boolean) is never read.
	 */
	public void onPause() {
		mapResumed = false;
		 onPause(true);
	}
	
	public void onPause(boolean forEpg) {
		mapController.onPause();
		pauseMap();
	}
	
	/**
	 * Pauses only the friend finder, the map state delegate and the my-location delegate.
	 */
	public void pauseMap(){
		friendFinderPlugin.pauseMap();
		mapStateDelegate.pauseMap();
		myLocationDelegate.pauseMap();
	}
	
	/**
	 * Runs on the AsyncTask's background thread. The activity-dependent block needs a non-null
	 * activity, while the tiled, tour, parking and KML loads run either way. The slider loads only
	 * when TourId is 0 or absent.
	 */
	public void loadMap() {
		Log.d(TAG, "load map");
		if(this.activity != null){
			Log.d(TAG, "is added");
			mapSettings.loadMap();
			friendFinderPlugin.loadMap();
			// a friend finder map follows the app domain's static friends
			if(mapSettings.friendfinderAllowed()){
				friendFinderPlugin.getFFManager().followStaticFriends(activity);
			}
			locationDelegate.loadMap();
			mapStateDelegate.loadMap();
			toolbarPlugin.loadMap();
			if(arguments.getInt("TourId", 0) == 0){
				sliderPlugin.loadMap();
			}
		} else {
			Log.d(TAG, "not added");
		}
		
		if(mapSettings.isTiledMap()){
			tileMapPlugin.loadMap();
		}
		if(mapSettings.isTour()){
			tourPlugin.loadMap();
		}
		if(mapSettings.isParkingMap()){
			parkingMapPlugin.loadMap();
		}
		kmlPlugin.loadMap();
	}
	
	// This is called by an AsyncTask so make sure this function can be single threaded.
	// Right now it runs only on the UI thread (from onPostExecute).
	public void mapLoaded(){
		Log.d(TAG, "map loaded");
		mapSettings.mapLoaded();
		// Zoom and map type are applied after the settings have finished loading.
		mapStateDelegate.zoomToActualInitialZoom();
		mapStateDelegate.setMapType();
		locationDelegate.mapLoaded();

		if(mapSettings.isTiledMap()){
			tileMapPlugin.mapLoaded();
		}
		if(mapSettings.isTour()){
			tourPlugin.mapLoaded();
		}

		if(mapSettings.enableMapCard()){
			markerCardPlugin.mapLoaded();
		}
		kmlPlugin.mapLoaded();
		// Toolbar, slider and parking finish only while an activity is attached, matching the
		// guard in loadMap.
		if(activity != null){
			toolbarPlugin.mapLoaded();
			if(arguments.getInt("TourId", 0) == 0){
				sliderPlugin.mapLoaded();
			}
			if(mapSettings.isParkingMap()){
				parkingMapPlugin.mapLoaded();
			}
		}
		Log.d(TAG, "finished map loaded");
	}
	
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		toolbarPlugin.onCreateOptionsMenu(menu, inflater);
	}
	
	/**
	 * Returns true only when the toolbar plugin handled the item.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		if(toolbarPlugin.onOptionsItemSelected(item)){
			ret = true;
		}

		return ret;
	}
	
	public void onLocationChanged(Location loc) {
		
	}
	
	public void onLocationSourceUnavailable() {
		
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	/**
	 * Only the controller and the KML plugin react to low memory.
	 */
	public void onLowMemory() {
		mapController.onLowMemory();
		kmlPlugin.onLowMemory();
	}
	
	/**
	 * Only the controller's state goes into the bundle.
	 */
	public void onSaveInstanceState(Bundle bundle){
		mapController.onSaveInstanceState(bundle);
	}
	
	/**
	 * Opens the locations search with this map's id, the last known location and the query text.
	 */
	public void doSearch(String query) {
		Intent i = new Intent(activity, LocationsActivity.class);
		i.putExtra("nearMe", false);
		i.putExtra("mapId", mapID);
		i.putExtra("currLocation", mapStateDelegate.getLastLocation());
		i.putExtra("query", query);
		activity.startActivity(i);
	}
	
	/**
	 * The name, map id and coordinates are added only when a current location is known; otherwise
	 * the intent carries just nearMe=true.
	 */
	public void showNearMe(){
		AnalyticsManager.nearMePressed();
		Intent i = new Intent().setClass(activity, LocationsActivity.class);
		i.putExtra("nearMe", true);
		if (mapStateDelegate.getCurrentLocation() != null) {
			i.putExtra("Name", arguments.getString("Name"));
			i.putExtra("mapId", mapID);
			i.putExtra("nearMeLat", mapStateDelegate.getCurrentLocation().getLatitude());
			i.putExtra("nearMeLon", mapStateDelegate.getCurrentLocation().getLongitude());
		}
		activity.startActivity(i);
	}
	
	/**
	 * On parking maps the parking plugin sees every click. Location handling runs only if the KML
	 * plugin did not handle the click and the marker type is LOCATION.
	 */
	@Override
	public void infoWindowClicked(MapMarker marker, MarkerInfoMap.MarkerInfo markerInfo) {
		if(mapSettings.isParkingMap()){
			parkingMapPlugin.infoWindowClicked(marker, markerInfo);
		}
		if(kmlPlugin.infoWindowClicked(marker, markerInfo)){
			// kml was found and click was handled by plugin, no need to do anything else
		} else if(markerInfo.getMarkerType() == MarkerInfoMap.MarkerType.LOCATION) {
			handleLocationMarkerClick(markerInfo.getMarkerId(), marker.getTitle());
		}
	}
	
	/**
	 * Id 0 does nothing. The per-location setting defaults to "location": "none" ignores the
	 * click, "page" maps the location to its item id, and any other value uses the location id as
	 * the item id. For example, id 5 set to "page" with no mapped item gives itemId 0, so nothing
	 * opens.
	 */
	public void handleLocationMarkerClick(int id, String title){
		if(id != 0){
			String behavior = SettingsManager.getStringSetting(id, "LocationSelectionBehavior", "location");
			if(!behavior.equalsIgnoreCase("none")){
				int itemId = id;
				if(behavior.equalsIgnoreCase("page")){
					itemId = LocationInfoManager.getItemIdForLocation(id);
				}
				if(itemId != 0){
					showLocationActivity(itemId, id, title);
				}
			}
		}
	}
	
	/**
	 * The tour plugin gets the first chance; only if it declines is the item's intent started,
	 * with the landmark id attached.
	 */
	public void showLocationActivity(int itemId, int landmarkId, String title){
		if(!tourPlugin.showLocationActivity(itemId, title)){
			Intent i = Factory.getNavigationManager().getIntentForItem(itemId);
			i.putExtra("landmarkId", landmarkId);
			activity.startActivity(i);
		}
	}
	
	protected Activity getActivity(){
		return activity;
	}
	
	protected MapController getMapController(){
		return this.mapController;
	}
	
	protected MapStateDelegate getMapStateDelegate(){
		return this.mapStateDelegate;
	}
	
	protected MapSettings getMapSettings() {
		return this.mapSettings;
	}

	protected View getView() {
		return view;
	}

	/**
	 * Shows a progress dialog that is indeterminate and cannot be cancelled, then loads off the UI
	 * thread and finishes on it.
	 */
	private class LoadMapTask extends AsyncTask<Void,Void,Void> { // takes void in and out
		private ProgressDialog dialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(activity, LibraryApplication.context.getString(R.string.map_loading_title), LibraryApplication.context.getString(R.string.map_loading_text), true, false);
		}
		@Override
		protected Void doInBackground(Void... params) {
			// The check runs again because loading depends on the controller having a map.
			if(mapController.isMapInitialized()){ // might be a little redundant, but make sure the map is initialized.
				loadMap();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(mapController.isMapInitialized()){
				mapLoaded();
			}
			// Any exception from dismiss is ignored, and the dialog reference is cleared only when
			// dismiss returns normally.
			try{
				dialog.dismiss();
				dialog = null;
			} catch(Exception e){
			}
		}
	}

	/**
	 * Gives subclasses the slider passed to the constructor.
	 */
	protected SliderPlugin getSliderPlugin() {
		return sliderPlugin;
	}

}

/*
 * Drives an explore map with a slider of keyword filter buttons, a list of locations and a text
 * search. The flow is init, which reads the launch arguments, then mapLoaded, then setupSliderBar,
 * which starts SetupFilterMenuTask. That task parses the filter menus and loads locations from the
 * database off the UI thread, then builds the adapters, marker drawables, list and selections on
 * it. While running, slider presses add or remove markers and list rows through one shared set of
 * per-location keyword sets. Zip or park-name arguments switch to a search mode that lists all
 * matching locations.
 */
package com.zenvevia.amp.pbn.explore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvevia.amp.lib.AlertService;
import com.zenvevia.amp.lib.Factory;
import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.base.AmpAdapter;
import com.zenvevia.amp.lib.image.ImageFinder;
import com.zenvevia.amp.lib.locations.LocationInfoManager;
import com.zenvevia.amp.lib.map.AmpLocation;
import com.zenvevia.amp.lib.map.HorizontalListView;
import com.zenvevia.amp.lib.map.gps_map.LocationMarkers;
import com.zenvevia.amp.lib.map.gps_map.MapStateDelegate;
import com.zenvevia.amp.lib.map.gps_map.MarkerInfoMap;
import com.zenvevia.amp.lib.map.gps_map.controller.MapController;
import com.zenvevia.amp.lib.map.gps_map.model.LatLngPair;
import com.zenvevia.amp.lib.map.gps_map.model.MapBounds;
import com.zenvevia.amp.lib.map.gps_map.model.MapInfoWindowAdapter;
import com.zenvevia.amp.lib.map.gps_map.model.MapMarker;
import com.zenvevia.amp.lib.map.gps_map.slider.SliderPlugin;
import com.zenvevia.amp.lib.persistance.DatabaseManager;
import com.zenvevia.amp.lib.persistance.DatabaseService;
import com.zenvevia.amp.lib.util.PxConverter;
import com.zenvevia.amp.pbn.lib.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Shared state in the instance fields connects the UI callbacks, the background setup task and the
 * inner adapters and comparators. setupFilterMenu, parseFilterMenus and setupFilterMenuItems run
 * from the task's doInBackground. The methods they call from there are the only code that runs off
 * the main thread.
 */
public class ExploreMapSliderPlugin extends SliderPlugin {
	/**
	 * Argument keys read in init. A zip string or a park name starts search mode, and the
	 * parcelable under the zip-location key becomes the point distances are measured from.
	 */
	public static final String EXTRA_SEARCH_BY_ZIP = "searchByZip";
	public static final String EXTRA_SEARCH_BY_PARK_NAME = "searchByParkName";
	public static final String EXTRA_SEARCH_BY_ZIP_LOCATION = "zipLocation";
	/**
	 * Flat list of slider buttons for both filter groups, each group starting with its reset
	 * button; FilterMenuAdapter shows one group of it at a time.
	 */
	private List<LocationInfoManager.SliderItem> sliderItems;
	/**
	 * Keys are lowercased category keywords, plus each filter name for its reset button; the
	 * LinkedHashMap keeps insertion order.
	 */
	private Map<String, LocationInfoManager.SliderItem> filterMenuItems;
	/**
	 * Non-null only after setupFilterMenu parsed at least one menu; getKewordsForFilter returns
	 * null until then.
	 */
	private Map<String, List<LocationInfoManager.SliderItem>> filterMenu; //filter name to all extended slider items for that menu
	public FilterMenuAdapter filterMenuAdapter;
	/**
	 * Either FILTER_NAME_BY_ACTIVITY or FILTER_NAME_BY_CATEGORY. It is the key into
	 * selectedMenuItems and filterNameToKeywordMap for every selection change.
	 */
	private String selectedFilterName = FILTER_NAME_DEFAULT_SELECTION;

	/**
	 * Filled by setupMarkerDrawables with one decoded drawable per distinct pin path; a location
	 * whose path maps to null is listed without a marker.
	 */
	private Map<String, BitmapDrawable> filterMarkerDrawables; //map pin path to marker drawable
	private MapLegendWidget mapLegendWidget;

	private static final String TAG = "ExploreMapSliderPlugin";
	private static final int VIEW_ID_FILTER_SELECTOR_GROUP = R.id.filter_selector_group;
	private static final String FILTER_NAME_BY_CATEGORY = "ByCategory";
	private static final String FILTER_NAME_BY_ACTIVITY = "ByActivity";
	private static final String FILTER_NAME_DEFAULT_SELECTION = FILTER_NAME_BY_ACTIVITY;
	private static final int VIEW_ID_BTN_BY_ACTIVITY = R.id.btn_by_activity;
	private static final int VIEW_ID_BTN_SEARCH = R.id.btn_search;
	private static final int VIEW_ID_FILTER_MENU_CONTAINER = R.id.filter_menu_container;
	private static final int VIEW_ID_SEARCH_MENU = R.id.search_menu;
	private static final int VIEW_ID_BTN_CANCEL_SEARCH = R.id.btn_cancel;
	private static final int VIEW_ID_SEARCH_TEXT = R.id.search_text;
	private static final int RES_ID_RESET_BUTTON_UNPRESSED = R.drawable.reset_off;
	private static final int RES_ID_RESET_BUTTON_PRESSED = R.drawable.reset_on;
	/**
	 * Zoom used when the camera is moved to the initial center after the filter menu is built.
	 */
	private static final int NEAR_ME_MAP_INITIAL_ZOOM = 7;

	/**
	 * Holds only locations that passed the park-name and zip-radius checks in setupFilterMenu, one
	 * object per item id even when several keyword rows name it.
	 */
	private Map<Integer,AmpLocation> allLocations; //ItemId to location
	/**
	 * Backing list of LocationsListAdapter, read directly by getCount and getView. Every change
	 * must be followed by notifyDataSetChanged. Marker selection fills it in map mode, and search
	 * results replace it.
	 */
	private List<AmpLocation> visibleLocations;
	private LocationsListAdapter locationsListAdapter;
	/**
	 * Per location item id, the selected keywords that currently show it. A location keeps its
	 * marker while its set is non-empty, so one in both "hiking" and "fishing" stays until both
	 * are deselected.
	 */
	private SparseArray<Set<String>> locationSelectedKeywords;
	/**
	 * One LocationMarkers per keyword, created on first use in setLocationVisibilityForKeyword and
	 * emptied, not discarded, by clearVisibleLocations.
	 */
	private Map<String,LocationMarkers> keywordToLocationMarkersMap;
	private SparseArray<MapMarker> visibleMapMarkers;
	private Map<String, List<String>> filterNameToKeywordMap;
	/**
	 * Per filter name, the keywords of categories flagged IsActive; resetDefaultSelections copies
	 * them back into selectedMenuItems.
	 */
	private Map<String,List<String>> defaultSelectedMenuItems;
	private Map<String,List<String>> selectedMenuItems;
	/**
	 * Starts at 0 and is set only by handleCameraChange. With the default minimum of 10, the map
	 * branch of setupVisibleLocations does nothing until the camera reaches zoom 10.
	 */
	private float currentZoomLevel;
	/**
	 * -1 means not yet resolved; getMinLocationZoom loads it on first use.
	 */
	private int minLocationZoomLevel= -1;
	/**
	 * SEARCH_BY_ZIP_NOT_SET without a zip argument; otherwise the absolute parsed zip, or 99999
	 * when the string is not numeric.
	 */
	private int searchByZip;
	private final int SEARCH_BY_ZIP_NOT_SET = -1;
	/**
	 * Integer.MAX_VALUE lets every distance pass. A zip search sets it from the
	 * zipcode_search_radius_miles resource, or to -1 when no zip location was passed. With -1 and
	 * no reference, every row's distance is 0, which exceeds -1, so no location is kept.
	 */
	private int searchByZipRadius;
	private String searchByParkName;
	private Location zipcodeLocation;
	/**
	 * Last known device location unless a zip location was supplied; used for distances shown in
	 * rows and info windows and for sorting.
	 */
	private Location distanceRefLocation;
	private ScreenModes screenMode;
	private boolean searchMode;
	
	public static final String MAP_DOWNLOAD_ENABLED_IEP = "mapdownloadenabled";
	
	public enum ScreenModes{
		MAP,
		LIST,
		SEARCH
	}
	
	/**
	 * Defaults mean normal browsing: unlimited radius, no park name, map screen shown, search mode
	 * off.
	 */
	public ExploreMapSliderPlugin(){
		super();
		searchByZipRadius = Integer.MAX_VALUE;
		searchByParkName = null;
		zipcodeLocation = null;
		screenMode = ScreenModes.MAP;
		searchMode = false;
	}
	
	@Override
	public void init(MapController mapController, Activity activity, View contentView, MapStateDelegate mapStateDelegate, int mapId){
		super.init(mapController, activity, contentView, mapStateDelegate, mapId);	
		String zipString = getMapSettings().getArguments().getString(EXTRA_SEARCH_BY_ZIP);
		searchByZip = SEARCH_BY_ZIP_NOT_SET;
		searchByParkName= getMapSettings().getArguments().getString(EXTRA_SEARCH_BY_PARK_NAME,null);
		// The device location is the default distance reference; a zip location below replaces it.
		distanceRefLocation = getMapStateDelegate().getLastLocation();
		if (zipString != null){
			try{
				// Math.abs turns "-12345" into 12345.
				searchByZip = Math.abs(Integer.valueOf(zipString));
			} catch (NumberFormatException e){
				e.printStackTrace();
			}
			// A zip string that failed to parse still counts as a zip search, through the 99999
			// value.
			if (searchByZip == SEARCH_BY_ZIP_NOT_SET){
				searchByZip = 99999;
			}
			zipcodeLocation = getMapSettings().getArguments().getParcelable(EXTRA_SEARCH_BY_ZIP_LOCATION);
			// With a zip location, distances are measured from the zip center within the
			// configured radius. Without one there is no reference and the radius is -1.
			if (zipcodeLocation != null){
				searchByZipRadius = LibraryApplication.context.getResources().getInteger(R.integer.zipcode_search_radius_miles);
				distanceRefLocation = zipcodeLocation;
			} else {
				searchByZipRadius = -1;
				distanceRefLocation = null;
			}
			searchMode = true;
		}
		
		if (zipString != null || searchByParkName != null){
			searchMode = true;
		}
		
		// Centers the initial map on the zip location; SetupFilterMenuTask later moves the camera
		// to this center.
		if (zipcodeLocation != null){
			mapStateDelegate.getMapSettings().setInitialMapCenter(new LatLngPair(zipcodeLocation.getLatitude(), zipcodeLocation.getLongitude()));
		}
		// The zip title wins over the park-name title when both arguments are present; only the
		// zip case also sets a custom empty-list message.
		if (zipString != null){
			getMapActivity().setTitle(String.format(LibraryApplication.context.getString(R.string.title_near_zip),zipString));
			setEmptyListMessage(String.format(LibraryApplication.context.getString(R.string.location_list_empty_msg_zip_search),zipString));
		} else if (searchByParkName != null){
			getMapActivity().setTitle(String.format(LibraryApplication.context.getString(R.string.title_results_for),searchByParkName));		
		}
	}
	
	@Override
	public void mapLoaded(){
		this.getMapSettings().setupInitialZoom();
		
		this.getMapController().setInfoWindowAdapter(new ExploreInfoWindowAdapter());
		
		this.setupSliderBar(getView());
		
		this.setupExploreMenuButtons();		
		this.setupSearchMenu();
		this.setupLegendWidget();
		
		Log.d(TAG,"");
		
	}
		
	@Override
	protected void handleCameraChange(float newZoom){
		float oldZoom = this.getCurrZoomLevel();
		this.currentZoomLevel = newZoom;
		if (this.currentZoomLevel >= this.getMinLocationZoom()){
			this.setupVisibleLocations();
		} else if (this.currentZoomLevel != oldZoom){
			if (this.currentZoomLevel >= this.getMinLocationZoom()){
				this.setupVisibleLocations();
			} else {
				clearVisibleLocations();
			}
			Toast.makeText(this.getMapActivity(), LibraryApplication.context.getString(R.string.zoom_for_locations), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Switching to another group first clears every marker and keyword set, because they belong to
	 * the old group's keywords. It then narrows the slider to the new group's buttons. Re-applying
	 * the current group only rebuilds visibility.
	 */
	private void applyFilterGroup(String filterName){
		if (!selectedFilterName.equals(filterName)){
			clearVisibleLocations();
			selectedFilterName = filterName;
			filterMenuAdapter.getFilter().filter(filterName);
		}
		setupVisibleLocations();
	}
	
	private boolean isLocationInBounds(MapBounds mapBounds, AmpLocation loc){
		double locLong = loc.getLongitude();
		double locLat = loc.getLatitude();
		// LatLngPair takes latitude first, so the stored longitude and latitude are passed in that
		// order.
		return mapBounds.contains(new LatLngPair(locLat, locLong));
	}
	
	/**
	 * Shows or hides one keyword's locations using the per-location keyword sets. Example:
	 * location 42 tagged "hiking" and "fishing". Selecting hiking with 42 in bounds finds an empty
	 * set, so it lists 42 and adds a marker. Selecting fishing then only adds the keyword.
	 * Deselecting hiking leaves {fishing} and the marker stays; deselecting fishing empties the
	 * set and removes both row and marker. A location outside the map bounds is handled like a
	 * deselection.
	 */
	private void setLocationVisibilityForKeyword(String keyword, boolean visible){
		MapBounds mapBounds = this.getMapController().getMapBounds();
		
		// A keyword with no slider item, such as one from another menu, changes nothing.
		LocationInfoManager.SliderItem item = this.filterMenuItems.get(keyword);
		if (item != null){
			List<AmpLocation> locations = item.getLocations();
			if (locations != null){
				LocationMarkers markers = keywordToLocationMarkersMap.get(keyword);
				if (markers == null){
					markers = new LocationMarkers(this.getMapController(), null);
					keywordToLocationMarkersMap.put(keyword, markers);
				}
				
				for (AmpLocation loc : locations) {
					int markerKey = loc.getItemId();
					Set<String> selectedKeywords = this.locationSelectedKeywords.get(loc.getItemId());
					
					// Bounds are taken once per call, so locations move in or out only on later
					// calls such as handleCameraChange.
					if (this.isLocationInBounds(mapBounds, loc) && visible){
						if (selectedKeywords == null){
							selectedKeywords = new HashSet<String>();
							this.locationSelectedKeywords.put(loc.getItemId(), selectedKeywords);
						} 
						if (selectedKeywords.size() == 0){
							this.visibleLocations.add(loc);
							selectedKeywords.add(keyword);
							// add marker
							BitmapDrawable drawable = filterMarkerDrawables.get(loc.getIconPath());
							if (drawable != null){
								try{
								MapMarker marker = markers.addMarker(loc, drawable.getBitmap(), true);
								visibleMapMarkers.put(markerKey, marker);
								} catch (OutOfMemoryError e){
									e.printStackTrace();
									System.gc();
								}
							}
						} else {
							selectedKeywords.add(keyword);
						}
					} else {
						if (selectedKeywords != null && selectedKeywords.size() != 0){
							selectedKeywords.remove(keyword);
							if (selectedKeywords.size() == 0){
								this.visibleLocations.remove(loc);
								MapMarker marker = this.visibleMapMarkers.get(markerKey);
								this.visibleMapMarkers.remove(markerKey);
								markers.removeMarker(marker);
							}
						}
					}
					this.locationSelectedKeywords.put(loc.getItemId(), selectedKeywords);
				}
			}
		}						
	}
	
	/**
	 * Removes every marker and all per-location state but keeps the LocationMarkers objects for
	 * reuse. The null checks cover calls made before setupVisibleLocations has created the
	 * containers.
	 */
	private void clearVisibleLocations(){
		if (this.visibleLocations != null){
			this.visibleLocations.clear();
		}
		
		if (this.visibleMapMarkers != null){
			this.visibleMapMarkers.clear();
		}
		
		if (this.keywordToLocationMarkersMap != null){
			Iterator<String> it = keywordToLocationMarkersMap.keySet().iterator();
			while (it.hasNext()) {
				String keyword = it.next();
				LocationMarkers markers = keywordToLocationMarkersMap.get(keyword);
				markers.removeMarkers();
				
			}
		}
		
		if (this.locationSelectedKeywords != null){
			this.locationSelectedKeywords.clear();
		}
		
		System.gc();
	}
	
	/**
	 * Lazily creates the shared containers, then picks one of three cases. With search arguments,
	 * all loaded locations are listed, unless a zip search has no reference location. In map mode
	 * with loaded selections and zoom at or above the minimum, each keyword of the current group
	 * is shown or hidden. Otherwise it returns without touching the list.
	 */
	private void setupVisibleLocations(){
		if (this.visibleLocations == null){
			this.visibleLocations = new ArrayList<AmpLocation>();
		}
		if (this.locationSelectedKeywords==null){
			locationSelectedKeywords = new SparseArray<Set<String>>();
		}
		if (this.keywordToLocationMarkersMap == null){
			this.keywordToLocationMarkersMap = new HashMap<String, LocationMarkers>();
		}
		if (this.visibleMapMarkers == null){
			this.visibleMapMarkers = new SparseArray<MapMarker>();
		}
		//Search Mode
		if (this.searchByParkName != null || this.searchByZip != SEARCH_BY_ZIP_NOT_SET){
			
			if (!(this.searchByZip > 0 && this.distanceRefLocation == null)){
				visibleLocations.clear();
				// setupFilterMenu has already applied the park-name and radius checks, so every
				// loaded location is a result.
				visibleLocations.addAll(this.allLocations.values());
			} else{
				return;
			}
		} else if (this.selectedMenuItems != null && this.getCurrZoomLevel() >= this.getMinLocationZoom()){
			List<String> selectedKeywords = selectedMenuItems.get(selectedFilterName);
			// An empty selection clears everything instead of hiding keyword by keyword.
			if (selectedKeywords.size() == 0){
				clearVisibleLocations();
			} else {
				List<String> keywords = filterNameToKeywordMap.get(selectedFilterName);
				Boolean selected;
				for (String keyword : keywords) {
					selected = selectedKeywords.contains(keyword);
					setLocationVisibilityForKeyword(keyword,selected);
				}
			}
			Log.d(TAG,"filter keywords: " + this.selectedMenuItems.get(this.selectedFilterName).toString());
		} else {
			return;
		}
		
		// Nearest first. Collections.sort is stable, so locations with equal distance, such as all
		// 0 when there is no reference, keep their insertion order.
		Collections.sort(visibleLocations,new LocationDistanceComparator());
		locationsListAdapter.notifyDataSetChanged();
	}
	
	private float getCurrZoomLevel(){
		return this.currentZoomLevel;
	}
	
	/**
	 * The first call, or any call while the value is negative, resolves it through
	 * setupMinLocationZoom.
	 */
	public int getMinLocationZoom(){
		if (this.minLocationZoomLevel < 0){ 
			this.setupMinLocationZoom();
		}
		return this.minLocationZoomLevel;
	}
	
	/**
	 * The default is 10. The "minlocationzoomlevel" map argument takes precedence over the app
	 * domain setting of the same name. A value that does not parse keeps 10; for example "12"
	 * gives 12 and "twelve" gives 10.
	 */
	public void setupMinLocationZoom(){
		//Attempt to find value in settings if -1
		if (this.minLocationZoomLevel == -1){
			this.minLocationZoomLevel = 10;
			String minZoomString = getMapSettings().getArguments().getString("minlocationzoomlevel");
			if (minZoomString == null){
				minZoomString = LibraryApplication.getAppDomainSetting("minlocationzoomlevel");
			}
			if (minZoomString != null){
				try{
					this.minLocationZoomLevel = Integer.parseInt(minZoomString);
				} catch(NumberFormatException e) {
					e.printStackTrace();
				}
			}
			
		}
	}
	
	public boolean isSearchMode(){
		return this.searchMode;
	}
	
	private void setEmptyListMessage(int emptyListMsgResId){
		String message = LibraryApplication.context.getString(emptyListMsgResId);
		if (message != null){
			this.setEmptyListMessage(message);
		}
	}
	
	/**
	 * The message is set only when both the list and its empty view exist in the current layout.
	 */
	private void setEmptyListMessage(String emptyListMsg){
		ListView listView = (ListView)this.getView().findViewById(R.id.locations_list);
		if (listView != null){
			TextView emptyView = (TextView)this.getView().findViewById(R.id.empty_list);
			if (emptyView != null){
				emptyView.setText(emptyListMsg);
			}
		}
	}
	
	/**
	 * Any checked id other than the activity button selects the category group. The search button
	 * enters search mode and swaps the filter menu for the search menu. It also invalidates the
	 * options menu so the activity can read isSearchMode again.
	 */
	private void setupExploreMenuButtons(){
		RadioGroup filterSelector = (RadioGroup) getView().findViewById(VIEW_ID_FILTER_SELECTOR_GROUP);
		filterSelector.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == VIEW_ID_BTN_BY_ACTIVITY){
					applyFilterGroup(FILTER_NAME_BY_ACTIVITY);
				} else {
					applyFilterGroup(FILTER_NAME_BY_CATEGORY);
				}
				
			}
		});
		
		Button searchButton = (Button)getView().findViewById(VIEW_ID_BTN_SEARCH);
		searchButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				setEmptyListMessage(R.string.location_list_empty_msg_search_mode_initial);
				ExploreMapSliderPlugin.this.searchMode = true;
				ExploreMapSliderPlugin.this.getMapActivity().invalidateOptionsMenu();
				getView().findViewById(VIEW_ID_SEARCH_MENU).setVisibility(View.VISIBLE);
				hideFilterMenu();
			}
			
		});		
	}
	
	/**
	 * Cancel restores the filter menu, hides the keyboard and leaves search mode. It then rebuilds
	 * markers and list from the current selections. Submitting non-empty text runs a search over
	 * the loaded locations.
	 */
	private void setupSearchMenu(){
		Button cancelButton = (Button)getView().findViewById(VIEW_ID_BTN_CANCEL_SEARCH);
		EditText searchText = (EditText)getView().findViewById(VIEW_ID_SEARCH_TEXT);
		
		cancelButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				setEmptyListMessage(R.string.location_list_empty_msg_extra);
				showFilterMenu();
				getView().findViewById(VIEW_ID_SEARCH_MENU).setVisibility(View.GONE);
				//Hide Keyboard
	            InputMethodManager imm = (InputMethodManager)getMapActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				ExploreMapSliderPlugin.this.searchMode = false;
				// Clearing and reapplying the current group rebuilds markers and the list after search
				// results replaced them.
				ExploreMapSliderPlugin.this.clearVisibleLocations();
				ExploreMapSliderPlugin.this.applyFilterGroup(ExploreMapSliderPlugin.this.selectedFilterName);
				ExploreMapSliderPlugin.this.getMapActivity().invalidateOptionsMenu();
			}
		});
		
		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (v.getText().length() > 0){
					setEmptyListMessage(R.string.location_list_empty_msg_search_mode);
					//Close keyboard
					InputMethodManager imm = (InputMethodManager)getMapActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					//execute search
					executeGlobalSearch(v.getText().toString());
				}
				// Returning false leaves the action unconsumed, so the platform's default handling
				// of the editor action still runs.
				return false;
			}
			
		});
		
	}
	
	/**
	 * Matches the term case-insensitively as a substring of each loaded location's name or
	 * keywords. Results replace the list in alphabetical order, and the screen switches to the
	 * list.
	 */
	private void executeGlobalSearch(String searchTerm){
		if (searchTerm == null || this.allLocations == null || this.allLocations.size() == 0){
			return;
		}
		List<AmpLocation> searchResults = new ArrayList<AmpLocation>();
		for (Integer locId : this.allLocations.keySet()) {
			AmpLocation loc = this.allLocations.get(locId);
			if (loc != null){
				double distance = -1; //distance to reference location
								
				if (this.distanceRefLocation != null){
					distance = loc.getDistanceToLocation(this.distanceRefLocation);
				}

				if (distance != -1 && !(distance > searchByZipRadius)){	
					// The name is checked first and keywords only when it does not match; the
					// break stops a location from being added once per matching keyword.
					String name = loc.getName();
					if (name != null && name.toLowerCase().contains(searchTerm.toLowerCase())){
						searchResults.add(loc);
					} else {
						List<String> keywords = loc.getKeywords();
						if (keywords != null){
							for (String keyword : keywords) {
								if (keyword.toLowerCase().contains(searchTerm.toLowerCase())){
									searchResults.add(loc);
									break;
								}
							}
						}
					}
				} else {
					return;
				}				
			}

		}
		// Results replace the list without touching markers. With no results the list is empty and
		// shows the message set by the editor listener.
		this.visibleLocations.clear();
		if (searchResults.size() > 0){
			this.visibleLocations.addAll(searchResults);
			Collections.sort(visibleLocations,new LocationAlphaComparator());
		}
		this.locationsListAdapter.notifyDataSetChanged();
		
		// Switches only from map to list; an already visible list stays.
		if (this.screenMode != ScreenModes.LIST){
			this.toggleScreenMode();
		}
		if (this.getMapActivity() instanceof FragmentActivity){
			((FragmentActivity)this.getMapActivity()).supportInvalidateOptionsMenu();
		} else {
			this.getMapActivity().invalidateOptionsMenu();
		}
	}
	
	private void setupLegendWidget(){
		// Assumes the map activity is a FragmentActivity. The legend fragment is optional, so
		// every later use of mapLegendWidget checks for null.
		FragmentManager fragMgr = ((FragmentActivity)getActivity()).getSupportFragmentManager();
		mapLegendWidget = ((MapLegendWidget)fragMgr.findFragmentById(R.id.map_legend_widget));
		
		if (mapLegendWidget != null){
			mapLegendWidget.init(getMapId());
		} 
	}
	
	/**
	 * Called by the slider for a newly selected keyword. In map mode the list container is hidden
	 * again after the adapter refresh.
	 */
	public void showLocationsForFilterKeyword(String keyword){
		setLocationVisibilityForKeyword(keyword, true);
		locationsListAdapter.notifyDataSetChanged();
		if (this.screenMode.equals(ScreenModes.MAP)){
			getView().findViewById(R.id.locations_list_container).setVisibility(View.GONE);
		}
	}
	
	public void hideLocationsForFilterKeyword(String keyword){
		setLocationVisibilityForKeyword(keyword, false);
		locationsListAdapter.notifyDataSetChanged();
		if (this.screenMode.equals(ScreenModes.MAP)){
			getView().findViewById(R.id.locations_list_container).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Decodes each distinct pin path once and caches it by path. The marker name is the part after
	 * the last slash: "pins/park/hike.png" gives "hike.png", and a path with no slash gives
	 * lastIndexOf -1 + 1 = 0, the whole path. Images are sized to the map pin width from settings.
	 */
	public void setupMarkerDrawables(){
		if (this.sliderItems != null && this.sliderItems.size() > 0){
			for (LocationInfoManager.SliderItem item : this.sliderItems) {
				if (item != null){
					List<AmpLocation> locations = item.getLocations();
					if (locations != null){
						for (AmpLocation location : locations) {
							String mapPinPath = location.getIconPath();
							if (!filterMarkerDrawables.containsKey(mapPinPath)){
								String markerName = mapPinPath.substring(mapPinPath.lastIndexOf("/")+1);
								BitmapDrawable markerDrawable = (BitmapDrawable)ImageFinder.getDrawable(markerName,mapPinPath, this.getMapSettings().getMapPinWidth());
								filterMarkerDrawables.put(mapPinPath, markerDrawable);
							} else {
								BitmapDrawable cachedDrawable = filterMarkerDrawables.get(mapPinPath);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Must run after setupFilterMenu, because the LocationsListAdapter constructor reads
	 * filterNameToKeywordMap. The default empty message is set only outside search mode, so the
	 * zip message set in init is kept.
	 */
	private void setupLocationsList(){
		visibleLocations = new ArrayList<AmpLocation>();
		locationsListAdapter = new LocationsListAdapter();
		ListView listView = (ListView)getView().findViewById(R.id.locations_list);
		listView.setDivider(LibraryApplication.context.getResources().getDrawable(R.drawable.one_pixel_black));
		TextView emptyView = (TextView)getView().findViewById(R.id.empty_list);
		if (this.searchByParkName == null && this.searchByZip == SEARCH_BY_ZIP_NOT_SET){
			emptyView.setText(R.string.location_list_empty_msg_extra);
		}
		listView.setEmptyView(emptyView); 
		listView.setAdapter(this.locationsListAdapter);
		listView.setFastScrollEnabled(true);
		
	}
	
	/**
	 * A park-name search with exactly one result opens that location's page and finishes the map
	 * activity. Otherwise normal browsing shows the map and header, and search arguments show the
	 * list. The progress bar is hidden in every case.
	 */
	private void finishScreenSetup(){
		boolean launchLocationPage = false;
		if (this.searchByParkName != null && visibleLocations.size() == 1 ){
			AmpLocation loc = (AmpLocation)visibleLocations.toArray()[0];
			if (loc != null){
				int realItemId = LocationInfoManager.getItemIdForLocation(loc.getItemId());
				if (realItemId > 0){
					launchLocationPage = true;
					// launch the location page.
					Intent intent = Factory.getNavigationManager().getIntentForItem(realItemId);
					getMapActivity().startActivity(intent);
					getMapActivity().finish();
				}
			} else {
				Toast.makeText(getMapActivity(), LibraryApplication.context.getResources().getString(R.string.error_msg_try_again),Toast.LENGTH_SHORT).show();
			}
		} 
		
		if (!launchLocationPage){
			if (searchByParkName == null && searchByZip == SEARCH_BY_ZIP_NOT_SET){
				setScreenMode(ScreenModes.MAP);
				View header = getView().findViewById(R.id.header_container);
				header.setVisibility(View.VISIBLE);
			} else {
				setScreenMode(ScreenModes.LIST);
			}
		}
		getView().findViewById(R.id.map_progress).setVisibility(View.GONE);
	}
	
	public ScreenModes getScreenMode(){
		return this.screenMode;
	}
	
	/**
	 * Flips between list and map; in any other mode nothing changes.
	 */
	public void toggleScreenMode(){
		if (this.screenMode == ScreenModes.LIST){
			this.setScreenMode(ScreenModes.MAP);
		} else if (this.screenMode == ScreenModes.MAP){
			this.setScreenMode(ScreenModes.LIST);
		} else if (this.screenMode == ScreenModes.SEARCH){
			
		}
	}
	
	/**
	 * Shows one container, hides the other and toggles the legend to match. The options menu is
	 * invalidated through the support call, with the platform call as fallback when the activity
	 * is not a FragmentActivity.
	 */
	private void setScreenMode(ScreenModes mode){
		View mapView = getView().findViewById(R.id.map_container);
		View listView = getView().findViewById(R.id.locations_list_container);
		switch (mode){
		case LIST:
			screenMode = ScreenModes.LIST;
			mapView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			if (this.mapLegendWidget != null){
				this.mapLegendWidget.hide();
			}
			break;
		case MAP:
			screenMode = ScreenModes.MAP;
			mapView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			if (this.mapLegendWidget != null){
				this.mapLegendWidget.show();
			}
			break;
		}
		try{
			((FragmentActivity)this.getMapActivity()).supportInvalidateOptionsMenu();
		} catch (ClassCastException e){
			this.getMapActivity().invalidateOptionsMenu();
		}
	}
	
	private void hideFilterMenu(){
		getView().findViewById(VIEW_ID_FILTER_MENU_CONTAINER).setVisibility(View.GONE);
	}
	
	private void showFilterMenu(){
		getView().findViewById(VIEW_ID_FILTER_MENU_CONTAINER).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Sizes the slider to the icon height plus 10dp of padding in pixels. For example, icons 60px
	 * high with padding of 20px give an 80px slider. The filter menu is loaded only when the
	 * slider view exists in the layout.
	 */
	protected void setupSliderBar(View view){
		final int DEFAULT_ICON_PADDING = 10;
		
		View sliderImport = view.findViewById(R.id.slider_import);
		if (sliderImport != null){
			final int padding = (int) PxConverter.convertDpToPixel(DEFAULT_ICON_PADDING);
			final int layoutHeight = this.getSliderIconHeight()+ padding; 
			ViewGroup.LayoutParams params = sliderImport.getLayoutParams();
			params.height = layoutHeight;
			
			SetupFilterMenuTask filterMenuTask = new SetupFilterMenuTask();
			filterMenuTask.execute(new Void[0]);
		}
	}

		
	/**
	 * Used for search arguments: every keyword of every group becomes selected, and the current
	 * group is then applied.
	 */
	private void setAllMenuSelections(){
		Set<String> filterNames = filterNameToKeywordMap.keySet();
		for (String filterName : filterNames) {
			List<String> newSelectedItems = new ArrayList<String>();
			newSelectedItems.addAll(this.filterNameToKeywordMap.get(filterName));
			this.selectedMenuItems.put(filterName, newSelectedItems);
		}
		this.applyFilterGroup(this.selectedFilterName);
	}
	
	/**
	 * Only the current group returns to its IsActive defaults; the other group's selections stay.
	 * All markers are rebuilt from the restored list.
	 */
	private void resetDefaultSelections() {
		List<String> newSelectedItems = new ArrayList<String>();
		List<String> defaultSelections = this.defaultSelectedMenuItems.get(this.selectedFilterName);
		if (defaultSelections != null){
			newSelectedItems.addAll(this.defaultSelectedMenuItems.get(this.selectedFilterName));
		}
		this.selectedMenuItems.put(this.selectedFilterName, newSelectedItems);
		this.filterMenuAdapter.notifyDataSetChanged();
		clearVisibleLocations();
		setupVisibleLocations();
		if (this.screenMode.equals(ScreenModes.MAP)){
			getView().findViewById(R.id.locations_list_container).setVisibility(View.GONE);
		}
	}
	
	/**
	 * The "keywordfilter" argument holds JSON with two menus, stored under their own filter names.
	 * If both menus share a name, the second replaces the first. A missing argument or malformed
	 * JSON returns null.
	 */
	private Map<String,FilterMenu> parseFilterMenus(){
		Map<String,FilterMenu> result = null;
		String keywordFilter = this.getMapSettings().getArguments().getString("keywordfilter");
		if (keywordFilter != null){			
			try {
				FilterMenuGroup filterMenuGroup = new Gson().fromJson(keywordFilter, FilterMenuGroup.class);
				result = new HashMap<String, FilterMenu>();
				result.put(filterMenuGroup.getFilterMenu().getFilterName(), filterMenuGroup.getFilterMenu());
				result.put(filterMenuGroup.getFilterMenu2().getFilterName(), filterMenuGroup.getFilterMenu2());						
			} catch (JsonSyntaxException e){
				Log.w(TAG,"filter menu parse failed");
				e.printStackTrace();				
			}
		}	
		return result;
	}
	
	/**
	 * Returns null before setupFilterMenu has parsed a menu.
	 */
	public List<String> getKewordsForFilter(String filterName){
		if (filterMenu == null){ return null;}
		return this.filterNameToKeywordMap.get(filterName);
	}
	
	/**
	 * Runs on the background thread. It builds the slider items for each parsed menu, then runs
	 * one query under the database lock; the finally block releases the lock even if the query
	 * throws. Each row pairs a location with one keyword, ordered by keyword and rank. A location
	 * with several keywords reuses its object from allLocations, so keywords build up on it and it
	 * joins each keyword's slider item.
	 */
	public void setupFilterMenu(){
		Map<String,FilterMenu> filterMenus = this.parseFilterMenus();
		if (filterMenus != null && filterMenus.size() != 0){
			Map<String,List<LocationInfoManager.SliderItem>> results = new HashMap<String,List<LocationInfoManager.SliderItem>>();

			allLocations = new HashMap<Integer,AmpLocation>();
			DatabaseService database = DatabaseManager.getMainDatabase();
			filterMarkerDrawables = new HashMap<String, BitmapDrawable>();			
			for (String filterName : filterMenus.keySet()) {
				FilterMenu menu = filterMenus.get(filterName); 
				setupFilterMenuItems(menu );
			}
			
			try {	
				database.lock();
				//load locations with their keywords and map pins
				String filterExpression = "";
				// In search mode only items whose extra property marks map download as enabled are
				// loaded.
				if (this.searchByParkName != null || this.searchByZip > 0){
					filterExpression = "AND Location.ItemId IN (SELECT ItemId FROM ItemExtraProperties " +
							"WHERE LOWER(PropertyName)='"+MAP_DOWNLOAD_ENABLED_IEP+"' AND LOWER(Value)='true') ";
				}
				String query = "Select DISTINCT ParentId, Location.ItemId, Location.Name, Latitude, Longitude, Keywords.Keyword,ItemExtraProperties.Value as MapPinPath " +
						" from Item LEFT OUTER JOIN Location ON Location.ItemId = Item._id  " +
						"LEFT OUTER JOIN ItemSubItem as Children ON Location.ItemId = Children.ChildId " +
						"LEFT OUTER JOIN ItemKeywords on ItemKeywords.ItemId=Location.ItemId " +
						"LEFT OUTER JOIN Keywords on Keywords._id=ItemKeywords.KeywordID " +
						"LEFT OUTER JOIN ItemExtraProperties on ParentId=ItemExtraProperties.ItemId "+
						"WHERE ItemExtraProperties.PropertyName='mappinpath' "+filterExpression+
						"ORDER BY keyword, Children.rank ASC";
				Log.d(TAG, "query:"+query);
				Cursor cursor = database.rawQuery(query);
				AmpLocation location;
				List<String> searchTerms = null;
				if (this.searchByParkName != null){
					searchTerms = this.getSearchTermsFromArgument(this.searchByParkName);
				}
				while (cursor.moveToNext()){
					String curKeyword = cursor.getString(cursor.getColumnIndex("Keyword"));
					int locationId = cursor.getInt(cursor.getColumnIndex("ItemId"));
					String name = cursor.getString(cursor.getColumnIndex("Name"));
					float latitude = cursor.getFloat(cursor.getColumnIndex("Latitude"));
					float longitude = cursor.getFloat(cursor.getColumnIndex("Longitude"));
					String mapPinPath = cursor.getString(cursor.getColumnIndex("MapPinPath"));
					
					//Search for park name
					if (this.searchByParkName != null){
						if ( searchTerms != null && searchTerms.size() > 0){
							boolean matched = false;
							for (String term : searchTerms) {
								// A name matches when it contains any term. With "park" ignored,
								// "Lake Pine Park" gives the terms lake and pine, so "Pine Ridge"
								// matches.
								if (name.toLowerCase().contains(term)){
									matched = true;
								}
							}
							if (!matched){
								continue;
							}
						}
					} 
										
					//check if has location in allLocations  
					location = allLocations.get(locationId);					
					// A location is stored in allLocations only after it passes the distance
					// check, so one that fails is rebuilt for each of its rows.
					if ( location == null){ //add location to allLocations
						location = new AmpLocation(name,latitude,longitude,locationId);
						location.setIconPath(mapPinPath); //assign map pin path
					}
					
					double distance = 0;
					if (this.distanceRefLocation != null){ //check distance from reference location
						distance = location.getDistanceToLocation(this.distanceRefLocation);
					}
					
					// Without a zip search every location is kept. With a radius of 25, a location
					// 30.2 away is skipped, while one exactly 25 away is kept.
					if (this.searchByZip == SEARCH_BY_ZIP_NOT_SET || !(distance > this.searchByZipRadius)){
						
						location.setDistance((float)distance);					
						allLocations.put(locationId, location);
						
						//Add current keyword to locations if doesn't have
						List<String> keywords = location.getKeywords();
						if (!keywords.contains(curKeyword)){
							location.addKeyword(curKeyword);
						}	
						
						//Add location to filter item
						LocationInfoManager.SliderItem curMenuItem = this.filterMenuItems.get(curKeyword);					
						// Rows whose keyword has no slider button still add the keyword to the
						// location but attach it to no menu item.
						if (curMenuItem != null){
							curMenuItem.addLocation(location);
						}
					
					}
				}
				cursor.close();
			} finally {
				database.unlock();
			}
			this.filterMenu = results;
		}
	}
	
	/**
	 * A single word is used as given, lowercased. Several words have ignore words removed. Those
	 * words come from string resources named after the base-name string plus 1, 2 and so on, until
	 * a lookup finds none. For example, "Pine Park" with "park" as the first ignore word gives
	 * ["pine"]. If every word is ignored, all of them are kept.
	 */
	private List<String> getSearchTermsFromArgument(String searchArgument) {
		List<String> result = new ArrayList<String>();
		String[] termArray = searchArgument.split(" ");
		if (termArray.length == 1){
			result.add(termArray[0].toLowerCase());
		} else {
			int index = 1;
			Set<String> termsToIgnore = new HashSet<String>();
			String stringBaseName = LibraryApplication.context.getString(R.string.explore_search_ignore_basename);
			int resId;
			do{
				resId = LibraryApplication.context.getResources().getIdentifier(stringBaseName+index, "string", getMapActivity().getPackageName());
				if (resId > 0){
					String termToIgnore = LibraryApplication.context.getString(resId);
					if (termToIgnore != null && termToIgnore.length() > 0){
						termsToIgnore.add(termToIgnore.toLowerCase());
					}
					index++;
				}
			} while (resId > 0);
			for (int i = 0; i < termArray.length; i++) {
				if (!termsToIgnore.contains(termArray[i].toLowerCase())){
					result.add(termArray[i].toLowerCase());
				}
			}
		
			if (result.size() == 0){
				for (int i = 0; i < termArray.length; i++) {
					result.add(termArray[i].toLowerCase());
				}
			}
		}
		return result;
	}

	/**
	 * Appends one group's buttons: a reset button keyed by the filter name, then one button per
	 * category keyed by its lowercased keyword. Categories flagged IsActive start selected and are
	 * recorded as both current and default selections. The group's keyword list, in menu order,
	 * goes into filterNameToKeywordMap.
	 */
	public void setupFilterMenuItems(FilterMenu filterMenu){
		if (filterMenu != null){
			List<LocationCategory> categories = filterMenu.getLocationCategories();   
			
			if (filterMenuItems == null){
				filterMenuItems = new LinkedHashMap<String, LocationInfoManager.SliderItem>();	
			}
			
			if (sliderItems == null){
				sliderItems = new ArrayList<LocationInfoManager.SliderItem>();	
			}
			
			List<String> keywordList = new ArrayList<String>();
			
			Drawable icon;
			
			//Add Reset Button
			
			LocationInfoManager.SliderItem button = new LocationInfoManager.SliderItem();
			button.setSelected(false);
			icon = LibraryApplication.context.getResources().getDrawable(RES_ID_RESET_BUTTON_UNPRESSED);
			button.setUnpressedDrawable(icon);
			icon = LibraryApplication.context.getResources().getDrawable(RES_ID_RESET_BUTTON_PRESSED);
			button.setPressedDrawable(icon);
			button.setKeyword("reset");
			button.setFilterGroup(filterMenu.getFilterName());
			// Keying the reset button by filter name keeps it apart from category keywords in
			// filterMenuItems.
			filterMenuItems.put(filterMenu.getFilterName(), button);
			
			sliderItems.add(button);
			
			//Add Filter Category Buttons Drawn from MenuItems
			for (LocationCategory cat : categories) {
				LocationInfoManager.SliderItem categoryButton = new LocationInfoManager.SliderItem();
				categoryButton.setSelected(cat.IsActive);
				icon = ImageFinder.getDrawable(cat.getNormalIconUrl());
				categoryButton.setUnpressedDrawable(icon);
				icon = ImageFinder.getDrawable(cat.getPressedIconUrl());
				categoryButton.setPressedDrawable(icon);				
				categoryButton.setKeyword(cat.getKeyword().toLowerCase());
				categoryButton.setFilterGroup(filterMenu.getFilterName());
				keywordList.add(cat.getKeyword().toLowerCase());
				//Add keyword to slider item map
				filterMenuItems.put(cat.getKeyword().toLowerCase(), categoryButton);
				sliderItems.add(categoryButton);
				
				if (this.selectedMenuItems == null){
					this.selectedMenuItems = new HashMap<String, List<String>>();
					this.defaultSelectedMenuItems = new HashMap<String, List<String>>();
				}
				String filterName = filterMenu.getFilterName();
				if (!this.selectedMenuItems.containsKey(filterName)){
					this.selectedMenuItems.put(filterName, new ArrayList<String>());
					this.defaultSelectedMenuItems.put(filterName,new ArrayList<String>());
				}
				
				if (cat.IsActive){
					selectedMenuItems.get(filterName).add(cat.getKeyword().toLowerCase());
					defaultSelectedMenuItems.get(filterName).add(cat.getKeyword().toLowerCase());
				}
				
			}
			if ( this.filterNameToKeywordMap == null){
				this.filterNameToKeywordMap = new HashMap<String, List<String>>();
			}
			this.filterNameToKeywordMap.put(filterMenu.getFilterName(),keywordList);
		}
	}

	/**
	 * The row id is the location item id from LocationsListAdapter.getItemId. It is mapped to the
	 * page's item id, and only a positive result opens a page.
	 */
	public void setupLocationItemClickListener(){
		ListView lv = (ListView) getView().findViewById(R.id.locations_list);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int realItemId = LocationInfoManager.getItemIdForLocation((int)id);
				if (realItemId > 0){
					// launch the location page.
					Intent intent = Factory.getNavigationManager().getIntentForItem(realItemId);
					getMapActivity().startActivity(intent);
				} else {
					AlertService.presentAlert(getMapActivity(),"Error","Location page could not be found");
				}
			}
			
		});
	}
	
		
	/**
	 * Builds the marker popup from the location whose item id matches the marker id. It shows the
	 * name, the distance and the pressed icons of the location's activity keywords in keyword
	 * order. The "#.00" format has no required integer digit, so 3.456 shows "3.46" and 0.5 shows
	 * ".50".
	 */
	private class ExploreInfoWindowAdapter implements MapInfoWindowAdapter{

		//info window with name, distance and activity icons
		@Override
		public View getInfoContents(MapMarker marker, MarkerInfoMap.MarkerInfo markerInfo) {
			int locationId = markerInfo.getMarkerId();
			AmpLocation location = allLocations.get(locationId);
			LayoutInflater inflater = LayoutInflater.from(getMapActivity());
			View infoView = inflater.inflate(R.layout.explore_gps_loc_info, null, false);
			
			TextView title = (TextView) infoView.findViewById(R.id.info_title);
			TextView distance = (TextView)infoView.findViewById(R.id.info_distance);
			title.setText(location.getName());
			DecimalFormat format = new DecimalFormat("#.00");
			distance.setText("Distance: "+format.format(location.getDistance())+ " miles");
			LinearLayout iconContainer = (LinearLayout) infoView.findViewById(R.id.activity_icons);
			
			List<String> keywords = allLocations.get(markerInfo.getMarkerId()).getKeywords();
			int index = 0;
			List<String> activityKeywords = filterNameToKeywordMap.get(FILTER_NAME_BY_ACTIVITY);
			for (String keyword : keywords) {
				if (activityKeywords.contains(keyword)){
					Drawable icon = filterMenuItems.get(keyword).getPressedDrawable();
					if (icon != null){
						View iconParent = inflater.inflate(R.layout.explore_loc_icon, null);
						ImageView iconView = (ImageView)iconParent.findViewById(R.id.icon);
						iconView.setImageDrawable(icon);
						iconContainer.addView(iconParent, index);
						index++;
					}
				}
			}

			return infoView;
		}

		@Override
		public View getInfoWindow(MapMarker marker, MarkerInfoMap.MarkerInfo markerInfo) {
			return null;
		}

		@Override
		public boolean handleInfoWindow(MapMarker marker, MarkerInfoMap.MarkerInfo markerInfo) {
			return false;
		}
		
	}
	
	/**
	 * Reads visibleLocations live instead of keeping a copy. The constructor also attaches the row
	 * click listener and reads the activity keywords, so it depends on setupFilterMenu having run.
	 */
	public class LocationsListAdapter extends BaseAdapter implements Filterable {
		LayoutInflater mInflater;
		List<String> activityKeywords;
		
		public LocationsListAdapter(){
			setupLocationItemClickListener();
			activityKeywords = filterNameToKeywordMap.get(FILTER_NAME_BY_ACTIVITY);
		}
		
		@Override
		public int getCount() {
			return visibleLocations.size();
		}

		@Override
		public Object getItem(int position) {
			return visibleLocations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return visibleLocations.get(position).getItemId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LocViewHolder menuHolder;
			AmpLocation location = (AmpLocation) getItem(position);
			
			if (convertView == null) {
				convertView = LayoutInflater.from(getMapActivity()).inflate(R.layout.cell_location,null);
				menuHolder = new LocViewHolder();
				menuHolder.text = (TextView) convertView.findViewById(R.id.name);
				menuHolder.distance = (TextView) convertView.findViewById(R.id.distance);
				menuHolder.keywords = (TextView) convertView.findViewById(R.id.activities);
				menuHolder.nextarrow = (ImageView)convertView.findViewById(R.id.nextarrow);
				
				convertView.setTag(menuHolder);
			} else {
				menuHolder = (LocViewHolder) convertView.getTag();
			}
			

			menuHolder.text.setText(location.getName());

			List<String> keywords = location.getKeywords();
			Collections.sort(keywords,new BasicAlphaComparator());
			// List.toString gives "[fishing, hiking]", and the bracket characters at each end are
			// cut off.
			String keywordLabel = keywords.toString();
			menuHolder.keywords.setText(keywordLabel.subSequence(1, keywordLabel.length()-1));
			float distance = location.getDistance();
			// With "#.0" a distance of 0, as when there is no reference location, formats as ".0",
			// and the distance view is then hidden.
			DecimalFormat format = new DecimalFormat("#.0");
			menuHolder.distance.setText(format.format(distance)+" miles");
			if (menuHolder.distance.getText().toString().equals(".0 miles")){
				menuHolder.distance.setVisibility(View.GONE);
			}

			return convertView;
		}

		class LocViewHolder extends AmpAdapter.MenuViewHolder {
			TextView distance;
			TextView keywords;
		}

		@Override
		public Filter getFilter() {
			return new LocationsListFilter();
		}
		
		/**
		 * Republishes the current visible list unchanged; it returns null when nothing has been
		 * loaded.
		 */
		class LocationsListFilter extends Filter {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults result;
				if (allLocations == null || allLocations.size() == 0){
					result = null;
				} else {
					result = new FilterResults();
					result.values = visibleLocations;
					result.count = visibleLocations.size();
				}
				return result;
			}

			@Override
			protected void publishResults(CharSequence constraint,FilterResults results) {
				if (results.count == 0){
					notifyDataSetInvalidated();
				} else {
					notifyDataSetChanged();
				}
				
			}
		}
	}	
	
	
	/**
	 * Loads the filter menu in three phases. In doInBackground, publishProgress makes
	 * onProgressUpdate find the slider views and show the spinner on the UI thread while
	 * setupFilterMenu queries the database. onPostExecute then installs the adapter and finishes
	 * the screen on the UI thread.
	 */
	private class SetupFilterMenuTask extends AsyncTask<Void, Boolean, ListAdapter>{
		LinearLayout sliderMenu;
		HorizontalListView listView;
		ProgressBar progressBar;
		
		private final String TAG = this.getClass().getSimpleName();
		
		public void prepareSliderMenu() {	
			
			Log.d(TAG,"preparing slider menu");

			if (this.sliderMenu==null){
				this.sliderMenu = (LinearLayout)getSliderMenuView();
			}
			
			if (this.sliderMenu!=null){	
				listView = (HorizontalListView)this.sliderMenu.findViewById(R.id.listview);
				progressBar = (ProgressBar)this.sliderMenu.findViewById(R.id.progressBar);
				
				Log.d(TAG,"done inflating slider menu");
								
			}
			
		}
		
		protected void onProgressUpdate(Boolean... values) {
			super.onProgressUpdate(values);
			
			// The progress value only signals that views should be prepared.
			if (values[0]){
				prepareSliderMenu();
				progressBar.setVisibility(View.VISIBLE);
			}
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ListAdapter doInBackground(Void... params) {	
			FilterMenuAdapter filterMenuAdapter = null;
			
			publishProgress(true);
						
			setupFilterMenu();
			
			// The adapter is built only when buttons exist. A null result tells onPostExecute to
			// hide the filter menu.
			if(sliderItems!=null && sliderItems.size()!=0){
				ExploreMapSliderPlugin.this.filterMenuAdapter = new FilterMenuAdapter(getMapActivity());				
				filterMenuAdapter = ExploreMapSliderPlugin.this.filterMenuAdapter;
			}

			return filterMenuAdapter;
		}
		
		protected void onPostExecute(ListAdapter result) 
		{
			super.onPostExecute(result);
			// setupLocationsList must precede the selection calls, because setupVisibleLocations
			// notifies locationsListAdapter.
			if (result != null){
				listView.setAdapter(result);
				listView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				listView.bringToFront();
				listView.setBackgroundColor(Color.WHITE);
	
				if (sliderItems != null && sliderItems.size() > 0){
					setupMarkerDrawables();
					setupLocationsList();
					// Starts on the activity group. Normal browsing narrows the slider to it and
					// restores defaults, and search arguments select everything.
					selectedFilterName = FILTER_NAME_DEFAULT_SELECTION;
					if (searchByParkName == null && searchByZip == SEARCH_BY_ZIP_NOT_SET){	
						filterMenuAdapter.getFilter().filter(selectedFilterName);
						resetDefaultSelections();
					} else {
						setAllMenuSelections();
					}
				}
				
				LatLngPair latLng = getMapSettings().getInitialMapCenter();
				getMapController().moveCamera(latLng.latitude, latLng.longitude,NEAR_ME_MAP_INITIAL_ZOOM);
				
				setupSliderMapListener();
			}else{
				if (progressBar!=null) 
					progressBar.setVisibility(View.GONE);	
				
				hideFilterMenu();
			}
			finishScreenSetup();
		}
	}
	
	/**
	 * Starts with every slider item of both groups, and its filter narrows it to one group by
	 * name. Button selection mirrors selectedMenuItems, which each bind reads, so recycled views
	 * show the right state.
	 */
	public class FilterMenuAdapter extends BaseAdapter implements Filterable {
		private final String TAG = this.getClass().getSimpleName();
		
		private LayoutInflater mInflater;
		
		private List<LocationInfoManager.SliderItem> adapterItems;
		
		public FilterMenuAdapter(Activity context) {
			mInflater = LayoutInflater.from(context);
			this.adapterItems = sliderItems;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final LocationInfoManager.SliderItem row = adapterItems.get(position);
			
			MenuViewHolder menuHolder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.cell_slidable_menu,null);
				
				menuHolder = new MenuViewHolder();
				
				menuHolder.button = (Button) convertView.findViewById(R.id.image);
				
				convertView.setTag(menuHolder);
			} else {
				menuHolder = (MenuViewHolder) convertView.getTag();
			}
			
			final MenuViewHolder holder = menuHolder;
			menuHolder.button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean selected = false;
					// The reset button never toggles and always reports false.
					if (!holder.keyword.equals("reset")){
						selected = holder.button.isSelected() ? false : true;
						holder.button.setSelected(selected);
					}
					
					handleButtonPress(selected, holder.keyword);
				}
			});

			Log.d(TAG, "Start slider menu stuff.");
	
			// StateListDrawable uses the first state set that matches, so the empty catch-all must
			// come after the selected and pressed entries.
			StateListDrawable drawable = new StateListDrawable();
			drawable.addState(new int[] { android.R.attr.state_selected },
					row.getPressedDrawable());
			drawable.addState(new int[] { android.R.attr.state_pressed },
					row.getPressedDrawable());
			drawable.addState(new int[] {}, row.getUnpressedDrawable());
			menuHolder.button.setBackgroundDrawable(drawable);
			menuHolder.keyword = row.getKeyword();

			if (row.getKeyword().equals("reset")){
				menuHolder.button.setSelected(false);
			} else {
			
				List<String> selectedItems = new ArrayList<String>();
				// Button state is restored on every bind from a copy of the group's selections.
				selectedItems.addAll(selectedMenuItems.get(row.getFilterGroup()));
				if (selectedItems.contains(row.getKeyword())) {
					menuHolder.button.setSelected(true);
					showLocationsForSliderItem(row.getId());
				} else {
					menuHolder.button.setSelected(false);
				}
			}
			menuHolder.button.setLayoutParams(new LinearLayout.LayoutParams(getSliderIconHeight(), getSliderIconHeight()));
			
			return convertView;
		}
		
		/**
		 * Selections are recorded under the current group, the one the filtered slider shows, and
		 * markers are updated through the plugin.
		 */
		private void handleButtonPress(boolean selected, String keyword){	
			if (keyword.equals("reset")){
				resetDefaultSelections();
			} else if (selected){
				if (!selectedMenuItems.containsKey(selectedFilterName)){
					selectedMenuItems.put(selectedFilterName, new ArrayList<String>());
				}
				selectedMenuItems.get(selectedFilterName).add(keyword);
				ExploreMapSliderPlugin.this.showLocationsForFilterKeyword(keyword);
			} else {
				selectedMenuItems.get(selectedFilterName).remove(keyword);
				ExploreMapSliderPlugin.this.hideLocationsForFilterKeyword(keyword);
			}
		}
		
		@Override
		public int getCount() {
			return adapterItems.size();
		}
		
		@Override
		public Object getItem(int position) {
			return adapterItems.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return adapterItems.get(position).getId();
		}
		
		protected class MenuViewHolder {
			public Button button;
			public String keyword;
		}
	
		@Override
		public Filter getFilter() {
			return new MenuAdapterFilter();
		}

		/**
		 * Matches with String.equals against the constraint, so only the String group names passed
		 * by applyFilterGroup and onPostExecute match. An empty result invalidates the view and
		 * keeps the old items.
		 */
		private class MenuAdapterFilter extends Filter {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {				
				
				FilterResults result;
				
				if (sliderItems==null || sliderItems.size()==0){
					result = null;
				} else {

					result = new FilterResults();
					
					if (constraint == null || constraint.length() == 0){
						result.values = adapterItems;
						result.count = adapterItems.size();
					}else{
						
						List<LocationInfoManager.SliderItem> filteredList = new ArrayList<LocationInfoManager.SliderItem>();
						
						for (LocationInfoManager.SliderItem item : sliderItems) {
							if (item.getFilterGroup().equals(constraint)){
								filteredList.add(item);
							}
						}
						result.values = filteredList;
						result.count = filteredList.size();
					}
				}
				return result;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				if (results.count == 0) {
					notifyDataSetInvalidated();
				} else {
					adapterItems = (List<LocationInfoManager.SliderItem>) results.values;
					notifyDataSetChanged();
				}
			}
		}		
	}
	
	public class LocationDistanceComparator implements Comparator<AmpLocation>{
		@Override
		public int compare(AmpLocation lhs, AmpLocation rhs) {
			// Nearest first, by the distance stored on each location.
			return Float.compare(lhs.getDistance(), rhs.getDistance());
		}
	}
	
	public class LocationAlphaComparator implements Comparator<AmpLocation>{
		@Override
		public int compare(AmpLocation lhs, AmpLocation rhs) {
			// Sorts search results by name, ignoring case.
			return lhs.getName().compareToIgnoreCase(rhs.getName());
		}
	}
	
	public static class BasicAlphaComparator implements Comparator<String>{
		@Override
		public int compare(String lhs, String rhs) {
			// Orders keyword labels in list rows, ignoring case.
			return lhs.compareToIgnoreCase(rhs);
		}
	}

}

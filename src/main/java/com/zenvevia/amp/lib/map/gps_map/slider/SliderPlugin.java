/*
 * Shows map markers grouped by slider menu item and lets a slider menu toggle them. Its calls must
 * come in order. init stores the controller, view, arguments and settings. mapLoaded records the
 * map bounds and may create the SliderMenu. getSliderItems lazily loads the items once.
 * setupSliderItemOverlays turns each item's locations into a LocationMarkers group keyed by item
 * id, which the show and hide methods then toggle. When the is_pbn resource is set, camera changes
 * below a minimum zoom clear the markers; at or above it, they ask the menu to refresh for the new
 * bounds.
 */
package com.zenvevia.amp.lib.map.gps_map.slider;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.SettingsManager;
import com.zenvevia.amp.lib.locations.LocationInfoManager;
import com.zenvevia.amp.lib.map.AmpLocation;
import com.zenvevia.amp.lib.map.AmpMapPlugin;
import com.zenvevia.amp.lib.map.SliderMenu;
import com.zenvevia.amp.lib.map.SliderMenuMap;
import com.zenvevia.amp.lib.map.gps_map.LocationMarkers;
import com.zenvevia.amp.lib.map.gps_map.MapSettings;
import com.zenvevia.amp.lib.map.gps_map.MapStateDelegate;
import com.zenvevia.amp.lib.map.gps_map.controller.MapController;
import com.zenvevia.amp.lib.map.gps_map.model.MapBounds;
import com.zenvevia.amp.lib.util.PxConverter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SliderPlugin extends AmpMapPlugin  implements SliderMenuMap {
	public static final int DEFAULT_SLIDER_ICON_HEIGHT = 48;
	
	private MapController mapController;
	private int mapId;
	private SliderMenu sliderMenu;
	private View view;
	private Bundle arguments;
	private MapBounds currentBounds;
	private MapSettings mapSettings;
	private MapStateDelegate mapStateDelegate;
	/**
	 * Marker groups keyed by slider item id; it is rebuilt by setupSliderItemOverlays and stays
	 * null until that first runs.
	 */
	protected volatile HashMap<Integer, LocationMarkers> sliderItemMarkers;
	/**
	 * Cached by the first getSliderItems call and never reloaded afterwards.
	 */
	private Map<Integer, LocationInfoManager.SliderItem> sliderItems;
	/**
	 * Zoom seen at the previous camera change; it starts at 0 so that the first low-zoom change
	 * always counts as new.
	 */
	private float currentZoom;
	private int minZoomSliderLocations;
	/**
	 * Pixel height, computed lazily; 0 means it has not been computed yet.
	 */
	private int sliderIconHeight;

	/**
	 * Must run before the other methods, which read the arguments, settings and controller stored
	 * here.
	 */
	public void init(MapController mapController, Activity activity, View view, MapStateDelegate mapStateDelegate, int mapId) {
		super.init(activity);
		this.arguments = mapStateDelegate.getArguments();
		this.mapId = mapId;
		this.view = view;
		this.mapStateDelegate = mapStateDelegate;
		this.mapSettings = mapStateDelegate.getMapSettings();
		this.mapController = mapController;
	}

	public void loadMap() { }
	
	public void mapLoaded() {
		// Stored before the menu task starts, because the is_pbn path of getSliderItems fills
		// locations for these bounds.
		currentBounds = mapController.getMapBounds();
		if (mapSettings.showSliderMenu()) {
			// slider menu info
			View sliderImport = view.findViewById(R.id.slider_import);
			int padding = (int) PxConverter.convertDpToPixel(10); //top and bottom padding
			// For example, with the default 48 dp icon, the container is 58 dp high, converted to
			// pixels.
			int layoutHeight = getSliderIconHeight() + padding;
			// Without the slider_import view no SliderMenu is created, so handleCameraChange does
			// nothing.
			if (sliderImport != null) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)sliderImport.getLayoutParams();
				params.height = layoutHeight;
				sliderMenu = new SliderMenu(this, getSliderIconHeight());
				sliderMenu.launchTask();
			}
		}
	}
	
	@Override
	public View getSliderMenuView() {
		return view.findViewById(R.id.slider_import);
	}
	
	@Override
	public void showLocationsForSliderItem(int sliderItemId) {
			if(sliderItemMarkers != null) {
				LocationMarkers markers = sliderItemMarkers.get(sliderItemId);
				if(markers != null) {
					markers.setAllVisible();
				}
			}
	}
	
	public boolean haveLocationForSliderItem(int sliderItemId) {
		LocationMarkers markers = sliderItemMarkers.get(sliderItemId);
		// True only when a group exists for the id and holds at least one marker.
		return !(markers == null || markers.isEmpty());
	}
	
	@Override
	public void showAllSliderLocations() {
		if(sliderItemMarkers != null && sliderItemMarkers.size() > 0) {
			for(LocationMarkers markers: sliderItemMarkers.values()) {
				markers.setAllVisible();
			}
		}
	}
	
	@Override
	public void hideLocationsForSliderItem(int sliderItemId) {
		if(sliderItemMarkers != null) {
			LocationMarkers markers = sliderItemMarkers.get(sliderItemId);
			if(markers != null) {
				markers.setAllInvisible();
			}
		}
	}
	
	@Override
	public Map<Integer, LocationInfoManager.SliderItem> getSliderItems() {
		// Only the first call builds the map. On the is_pbn path the locations are filled at once
		// for currentBounds. The other path builds items for this mapId, filtered by the displayed
		// categories.
		if (sliderItems == null) {
			if (LibraryApplication.context.getResources().getBoolean(R.bool.is_pbn)) {
				sliderItems = LocationInfoManager.getPbnSliderMenuForMap(LocationInfoManager.getAdvancedMapId(),
						mapSettings.getDefaultLocationMarker(), mapSettings.getMapPinWidth());
				Log.d("SliderPlugin","is sliderItems null?" + (sliderItems == null));
				LocationInfoManager.populateLocations(sliderItems, currentBounds);
			} else {
				sliderItems = LocationInfoManager.getSliderMenuForMap(
					mapId,
					getDisplayCategories(),
					mapSettings.getDefaultLocationMarker(),
					mapSettings.getMapPinWidth(),
					getSliderIconHeight());
			}
		}
		return sliderItems;
	}
	
	private List<String> getDisplayCategories() {
		// A missing argument gives null, which is passed on to getSliderMenuForMap as is; "a, b,c"
		// gives [a, b, c].
		String displayedCats = arguments.getString("displayedcategories");
		List<String> categories = null;
		if(displayedCats == null) {
			categories = null;
		} else {
			String[] catArray = displayedCats.split(",\\s*"); //split on commas, dropping the spaces after them
			categories = Arrays.asList(catArray);
		}
		return categories;
	}

	public int getSliderIconHeight() {
		// A stored or converted value of 0 or less is computed again on the next call.
		if (sliderIconHeight <= 0) {
			sliderIconHeight = SettingsManager.getIntegerSetting(arguments, "SliderMenuIconSize", DEFAULT_SLIDER_ICON_HEIGHT);
			// The setting is in dp; the cached value is pixels for the screen density.
			sliderIconHeight = (int)PxConverter.convertDpToPixel(sliderIconHeight);
		}
		return sliderIconHeight;
	}
	
	/**
	 * Removes the markers from the map but keeps the groups in sliderItemMarkers.
	 */
	private void clearSliderLocations() {
		if (sliderItemMarkers != null) {
			for(LocationMarkers markers : sliderItemMarkers.values()) {
				markers.removeMarkers();
			}
		}
	}
	
	@Override
	public void setupSliderItemOverlays() {
		// Old markers are removed before the map is replaced, so they do not stay on the map
		// unreachable.
		clearSliderLocations();
		boolean haveLocations = false;
		boolean haveVisibleLocations = false;
		sliderItemMarkers = new HashMap<Integer, LocationMarkers>();

		// With no items, no groups are built and no toast is shown.
		if (sliderItems != null && sliderItems.size() > 0) {
			for(LocationInfoManager.SliderItem item : sliderItems.values()) {
				if (item != null) {

					List<AmpLocation> locations = item.getLocations();
					// Items without locations get no group, so haveLocationForSliderItem reports
					// false for them.
					if(locations != null && locations.size() > 0) {
						haveLocations= true;
						// Assumes each item's marker drawable is a BitmapDrawable.
						Bitmap marker = ((BitmapDrawable) item.getMarker()).getBitmap();
						LocationMarkers markers = new LocationMarkers(mapController, marker);
						markers.addMarkers(locations, false);
						sliderItemMarkers.put(item.getId(), markers);
					}
				}

			}
			//see if there are locations for any of the current slider items
			SparseIntArray userItems = sliderMenu.getUserSliderItems();

			for (int i=0; i < userItems.size(); i++) {
				// The values of the user's SparseIntArray are the slider item ids that are
				// checked.
				int itemId = userItems.get(userItems.keyAt(i));
				if (haveLocationForSliderItem(itemId)) {
					haveVisibleLocations = true;
				}
			}
			// The first toast says there are no locations at all; the second says only that none
			// belong to the user's chosen items.
			if (!haveLocations && getActivity() != null) {
				Toast.makeText(getActivity(), LibraryApplication.context.getString(R.string.no_locations_here), Toast.LENGTH_LONG).show();
			} else if (!haveVisibleLocations && getActivity() != null) {
				Toast.makeText(getActivity(), LibraryApplication.context.getString(R.string.no_locations_visible), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	@Override
	public void setupSliderMapListener() {
				
		// Looked up in the arguments, then the app domain setting, then a default of 10. A
		// non-numeric string makes parseInt throw NumberFormatException.
		String minzoomlevel = arguments.getString("minlocationzoomlevel");
		if(minzoomlevel == null) {
			//setting was not set? get from appdomain
			minzoomlevel = LibraryApplication.getAppDomainSetting("minlocationzoomlevel");
		}
		if (minzoomlevel != null) {
			minZoomSliderLocations = Integer.parseInt(minzoomlevel);
		} else {
			minZoomSliderLocations = 10;
		}
		// The camera listener is only added when the is_pbn resource is set.
		if (LibraryApplication.context.getResources().getBoolean(R.bool.is_pbn)) {
			mapController.addMapCameraChangeListener(new MapController.MapCameraChangeListener() {
				@Override
				public void onCameraChange(double latitude, double longitude, float zoom) {
					Log.d("SliderPlugin","new camera position:" + latitude + "," + longitude
							+ " zoom:" + zoom);
					handleCameraChange(zoom);
				}
			});
		}
	}

	protected void handleCameraChange(float zoom) {
		if(sliderMenu != null) {
			// With a minimum of 10, zoom 12 refreshes the locations for the new bounds. Zoom 9
			// twice in a row clears the markers and toasts only once, because the second change
			// matches currentZoom.
			if(zoom >= minZoomSliderLocations) {
				currentBounds = mapController.getMapBounds();
				sliderMenu.launchUpdateTask(currentBounds);
			}
			else if(currentZoom != zoom) {
				clearSliderLocations();
				if (getActivity() != null) {
					Toast.makeText(getActivity(), LibraryApplication.context.getString(R.string.zoom_for_locations), Toast.LENGTH_LONG).show();
				}
			}
			currentZoom = zoom;

		}
	}
	
	/************************************************************************
	* implement getters for interface
	*************************************************************************/
	@Override
	public int getMapId() {
		return mapId;
	}
	
	@Override
	public Activity getMapActivity() {
		return getActivity();
	}
	
	/************************************************************************
	* protected getters for subclasses
	*************************************************************************/
	protected MapSettings getMapSettings() {
		return mapSettings;
	}

	protected MapController getMapController() {
		return mapController;
	}
	
	protected View getView() {
		return view;
	}
	
	protected MapStateDelegate getMapStateDelegate() {
		return mapStateDelegate;
	}
}

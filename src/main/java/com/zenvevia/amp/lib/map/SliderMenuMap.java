/*
 * Lists the map-screen calls a SliderMenu needs: the slider's view and activity, the categories by
 * id, overlay and listener setup, and showing or hiding one category's locations by its id.
 */
package com.zenvevia.amp.lib.map;

import android.app.Activity;
import android.view.View;

import com.zenvevia.amp.lib.locations.LocationInfoManager;

import java.util.Map;

/**
 * A map with a slider of categories whose locations it shows or hides.
 */
public interface SliderMenuMap
{
	View getSliderMenuView();
	void showLocationsForSliderItem(int sliderItemId);
	void showAllSliderLocations();
	void hideLocationsForSliderItem(int sliderItemId);
	Map<Integer, LocationInfoManager.SliderItem> getSliderItems();
	void setupSliderItemOverlays();
	void setupSliderMapListener();
	int getMapId();
	Activity getMapActivity();
}

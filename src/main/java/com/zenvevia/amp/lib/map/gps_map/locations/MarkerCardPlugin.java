/*
 * Replaces map info windows with a bottom card. Tapping a marker hides it, puts a highlight pin at
 * its position and shows a card with its title and a directions button; tapping the map hides the
 * card and pin and restores the marker. init finds the views and reads the saved travel mode,
 * mapLoaded wires the handlers, and resumeMap re-reads the mode. The handlers share currentMarker
 * and currentMarkerInfo: the card text forwards them to the listener, and the directions button
 * starts a navigation intent with the marker's coordinates, name and mode. Without a card_layout
 * view mapLoaded wires nothing.
 */
package com.zenvevia.amp.lib.map.gps_map.locations;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.zenvevia.amp.lib.Factory;
import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.device.DeviceInfo;
import com.zenvevia.amp.lib.map.AmpMapPlugin;
import com.zenvevia.amp.lib.map.gps_map.MapSettings;
import com.zenvevia.amp.lib.map.gps_map.MarkerInfoMap;
import com.zenvevia.amp.lib.map.gps_map.controller.MapController;
import com.zenvevia.amp.lib.map.gps_map.model.LatLngPair;
import com.zenvevia.amp.lib.map.gps_map.model.MapInfoWindowAdapter;
import com.zenvevia.amp.lib.map.gps_map.model.MapMarker;
import com.zenvevia.amp.lib.uielements.InteractionBarButton;

public class MarkerCardPlugin extends AmpMapPlugin {

	private static final String TAG = "MarkerCardPlugin";
	private MapController mapController;
	private MapSettings settings;
	private MapController.MapControllerListener listener;
	private View cardView;
	/**
	 * A single pin reused for every selection, moved rather than recreated.
	 */
	private MapMarker highlightMarker;
	/**
	 * Last tapped marker; it stays set after a map click, so it is shown again on the next
	 * selection.
	 */
	private MapMarker currentMarker;
	private MarkerInfoMap.MarkerInfo currentMarkerInfo;
	private InteractionBarButton cardDirectionsButton;
	private InteractionBarButton cardTextView;
	/**
	 * Stored as "driving", "biking" or "walking"; defaults to "driving".
	 */
	private String defaultDirectionsMode;
	private int carDirectionsId = R.drawable.directions_button_car;
	private int bikeDirectionsId = R.drawable.directions_button_bike;
	private int walkDirectionsId = R.drawable.directions_button_walk;
	private Activity activity;
	
	public void init(Activity activity, View mapLayoutView, MapController controller, MapController.MapControllerListener listener, MapSettings settings){
		this.cardView = mapLayoutView.findViewById(R.id.card_layout);
		this.cardTextView = (InteractionBarButton) mapLayoutView.findViewById(R.id.card_text);
		this.cardDirectionsButton = (InteractionBarButton) mapLayoutView.findViewById(R.id.card_button);
		// Runs before the controller and settings are stored, so it relies only on the views and
		// preferences.
		setButtonImage();
		this.mapController = controller;
		this.listener = listener;
		this.settings = settings;
		this.activity = activity;
	}
	
	public void mapLoaded(){
		if (this.cardView != null) {			
			// Created hidden at 0,0 as a placeholder; each marker tap moves it.
			highlightMarker = mapController.addMarker(0.0, 0.0, "",R.drawable.gps_location_pin_selected);
			highlightMarker.setVisible(false);
			mapController.setInfoWindowAdapter(new MapInfoWindowAdapter() {

				@Override
				public View getInfoWindow(MapMarker marker, MarkerInfoMap.MarkerInfo info) {
					return null;
				}

				@Override
				public View getInfoContents(MapMarker marker,
						MarkerInfoMap.MarkerInfo info) {
					return null;
				}

				@Override
				public boolean handleInfoWindow(MapMarker marker, MarkerInfoMap.MarkerInfo info) {
					// The previously hidden marker is restored before switching, so only one
					// marker is hidden at a time.
					if(currentMarker != null)
					{
						currentMarker.setVisible(true);
					}
					
					currentMarker = marker;
					currentMarkerInfo = info;
					
					// Hiding the tapped marker leaves the highlight pin as the only pin at that
					// spot.
					currentMarker.setVisible(false);
					
					highlightMarker.setPosition(currentMarker.getPosition().latitude, currentMarker.getPosition().longitude);
					highlightMarker.setVisible(true);
					
					cardView.setVisibility(View.VISIBLE); 
					cardTextView.setText(marker.getTitle());
					// The click reads the fields when tapped, so it reports the marker selected at
					// that moment.
					cardTextView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							listener.infoWindowClicked(currentMarker, currentMarkerInfo);
						}
					});
					return true;
				}
			});
	
			mapController.setOnMapClickListener(new MapController.OnMapClickListener() {
	
				@Override
				public void onMapClick(LatLngPair point) {
	
					cardView.setVisibility(View.GONE); 
					highlightMarker.setVisible(false);
					// currentMarker is not cleared; showing it again on the next tap does no harm.
					if(currentMarker != null)
					{
						currentMarker.setVisible(true);
					}
				}
			});
			
			cardDirectionsButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The card is shown only after a tap sets currentMarker. The destination is
					// "lat,lng", e.g. 40.5 and -3.7 give "40.5,-3.7".
					Intent intent = Factory.getNavigationManager().getIntentForItem(settings.getMapId());
					String eventAddress = currentMarker.getPosition().latitude + "," + currentMarker.getPosition().longitude;
					intent.putExtra("traveldestinationvalue", eventAddress);
					intent.putExtra("travelmode", defaultDirectionsMode);
					intent.putExtra("traveldestinationname", currentMarker.getTitle());
					// Drops any filterkeywords extra the navigation intent carried.
					intent.removeExtra("filterkeywords");
					activity.startActivity(intent);
				}
			});
		}
	}
	
	private void setButtonImage()
	{
		if(cardDirectionsButton != null)
		{
			// Without Google libraries the button is hidden, but the mode is still read for the
			// intent.
			if(DeviceInfo.hasGoogleLibraries() == false){
				cardDirectionsButton.setVisibility(View.GONE);
			}
			
			SharedPreferences prefs = LibraryApplication.context.getSharedPreferences("DirectionsPrefs", Context.MODE_PRIVATE);
			// Any value other than "biking" or "walking" gets the car icon.
			defaultDirectionsMode = prefs.getString("SelectedDirectionType", "driving");
			if(defaultDirectionsMode.equals("biking"))
			{
				cardDirectionsButton.setDrawable(LibraryApplication.context.getResources().getDrawable(bikeDirectionsId));
			}
			else if(defaultDirectionsMode.equals("walking"))
			{
				cardDirectionsButton.setDrawable(LibraryApplication.context.getResources().getDrawable(walkDirectionsId));
			}
			else
			{
				cardDirectionsButton.setDrawable(LibraryApplication.context.getResources().getDrawable(carDirectionsId));
			}
		}
	}

	public void resumeMap(){
		// Re-reads the preference so a mode changed elsewhere shows on the icon and in the next
		// directions intent.
		setButtonImage();
	}
	
}

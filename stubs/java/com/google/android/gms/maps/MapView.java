/* Stand-in for the Google Maps Android API v2 (not served): keeps what the app gives the map, no drawing. */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final GoogleMap map;
	public boolean resumed;

	public MapView(Context context, GoogleMapOptions options) {
		super(context);
		map = new GoogleMap(this, options.mapType);
	}

	public GoogleMap getMap() { return map; }
	/**
	 * Lifecycle calls only set resumed here; Google's drive the map.
	 */
	public void onCreate(Bundle savedInstanceState) { }
	public void onResume() { resumed = true; }
	public void onPause() { resumed = false; }
	public void onDestroy() { }
	public void onLowMemory() { }
	public void onSaveInstanceState(Bundle outState) { }
}

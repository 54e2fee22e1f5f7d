/* Stand-in for the Google Maps Android API v2 (not served): keeps what the app gives the map, no drawing. */
package com.google.android.gms.maps;

import android.location.Location;

public interface LocationSource {
	void activate(OnLocationChangedListener listener);

	void deactivate();

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}

/* Stand-in for the Google Maps Android API v2 (not served): keeps what the app gives the map, no drawing. */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
	public static int initialize(Context context) {
		// Always 0; nothing is initialized here.
		return 0;
	}
}

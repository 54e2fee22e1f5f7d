/*
 * Callbacks AmpLocationManager forwards: each new fix, and any provider going disabled.
 */
package com.zenvevia.amp.lib.locations;

import android.location.Location;

public interface AmpLocationListener
{
	void onLocationChanged(Location location);

	void onLocationSourceUnavailable();
}

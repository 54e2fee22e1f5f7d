/* Stand-in for the Google Maps Android API v2 (not served): keeps what the app gives the map, no drawing. */
package com.google.android.gms.maps;

public final class UiSettings {
	public boolean myLocationButtonEnabled = true;
	public boolean zoomControlsEnabled = true;
	public boolean scrollGesturesEnabled = true;
	public boolean tiltGesturesEnabled = true;

	public void setMyLocationButtonEnabled(boolean enabled) { myLocationButtonEnabled = enabled; }
	public void setZoomControlsEnabled(boolean enabled) { zoomControlsEnabled = enabled; }
	public void setScrollGesturesEnabled(boolean enabled) { scrollGesturesEnabled = enabled; }
	public void setTiltGesturesEnabled(boolean enabled) { tiltGesturesEnabled = enabled; }

	/**
	 * Sets only scroll and tilt here; Google's also sets rotate and zoom.
	 */
	public void setAllGesturesEnabled(boolean enabled) {
		scrollGesturesEnabled = enabled;
		tiltGesturesEnabled = enabled;
	}
}

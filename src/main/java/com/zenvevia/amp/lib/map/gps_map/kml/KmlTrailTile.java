/*
 * The style is null when none matched the trail's style id; KmlUiManager.show fills shape on first
 * display and reuses it afterwards.
 */
package com.zenvevia.amp.lib.map.gps_map.kml;

import com.zenvevia.amp.lib.map.gps_map.trail.NavigationStyle;
import com.zenvevia.amp.lib.map.gps_map.trail.Trail;

/**
 * A feature of a KML tile with its style, and its shape once drawn.
 */
public class KmlTrailTile
{
	final Trail trail;
	final NavigationStyle style;
	KmlMapShape shape;

	public KmlTrailTile(Trail trail, NavigationStyle style)
	{
		this.trail = trail;
		this.style = style;
	}
}

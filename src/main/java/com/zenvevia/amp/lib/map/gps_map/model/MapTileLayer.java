/*
 * Handle that setupTileLayer returns; remove takes the layer off the map.
 */
package com.zenvevia.amp.lib.map.gps_map.model;

public interface MapTileLayer
{
	void remove();
}

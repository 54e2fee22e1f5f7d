/*
 * Handle that addPolygon returns, to hide, show or remove the polygon.
 */
package com.zenvevia.amp.lib.map.gps_map.model;

public interface MapPolygon
{
	void setVisible(boolean visible);
	void remove();
}

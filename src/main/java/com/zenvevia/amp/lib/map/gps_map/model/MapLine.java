/*
 * Handle that addLine returns, to restyle, restack, hide or remove the line.
 */
package com.zenvevia.amp.lib.map.gps_map.model;

public interface MapLine
{
	void zIndex(int zIndex);
	void remove();
	void setColor(int color);
	void setWidth(float width);
	void setVisibility(boolean visible);
}

/*
 * No setter exists, so getReferenceLevels returns null unless the field is filled from outside the
 * class.
 */
package com.zenvevia.amp.lib.map.gps_map.kml;

import java.util.Map;

/**
 * A KML tile set's metadata.txt: for each map zoom, the zoom of the tiles that hold its data.
 */
public class KmlMetadataTo
{
	private Map<Integer, Integer> referenceLevels;

	public Map<Integer, Integer> getReferenceLevels()
	{
		return referenceLevels;
	}
}

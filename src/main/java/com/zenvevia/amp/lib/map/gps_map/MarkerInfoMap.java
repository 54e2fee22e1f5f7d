/*
 * Records, for each marker object, the kind and item id it was registered with. Lookups with
 * nothing recorded get a shared UNKNOWN entry.
 */
package com.zenvevia.amp.lib.map.gps_map;

import com.zenvevia.amp.lib.map.gps_map.model.MapMarker;

import java.util.HashMap;
import java.util.Map;

/**
 * What each marker on the map stands for: its kind and the id of its item. A marker that isn't
 * registered is UNKNOWN, with id 0.
 */
public class MarkerInfoMap
{
	private static final MarkerInfo UNKNOWN_MARKER = new MarkerInfo(MarkerType.UNKNOWN, 0);
	private final Map<MapMarker, MarkerInfo> infos = new HashMap<MapMarker, MarkerInfo>();

	public enum MarkerType
	{
		UNKNOWN, LOCATION, KML_FEATURE
	}

	public void addMarker(MapMarker marker, int itemId, MarkerType markerType)
	{
		// A second registration of the same marker replaces the first.
		infos.put(marker, new MarkerInfo(markerType, itemId));
	}

	public MarkerInfo getMarkerInfo(MapMarker marker)
	{
		// A null marker, one never registered or one already removed gets UNKNOWN_MARKER, with id
		// 0.
		MarkerInfo info = marker == null ? null : infos.get(marker);
		return info != null ? info : UNKNOWN_MARKER;
	}

	public void removeMarker(MapMarker marker)
	{
		infos.remove(marker);
	}

	public static class MarkerInfo
	{
		private final MarkerType markerType;
		private final int markerId;

		public MarkerInfo(MarkerType markerType, int markerId)
		{
			this.markerType = markerType;
			this.markerId = markerId;
		}

		public MarkerType getMarkerType()
		{
			return markerType;
		}

		public int getMarkerId()
		{
			return markerId;
		}
	}
}

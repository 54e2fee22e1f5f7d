/*
 * Keeps the handle of each friend pin it adds, so every redrawFriends first removes the previous
 * set and then adds one pin per friend. init must run before a redraw, and an empty list leaves no
 * friend on the map.
 */
package com.zenvevia.amp.lib.map.gps_map.friend;

import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.ff.Friend;
import com.zenvevia.amp.lib.map.gps_map.controller.MapController;
import com.zenvevia.amp.lib.map.gps_map.model.MapMarker;

import java.util.ArrayList;
import java.util.List;

/**
 * The followed friends on the map, one marker each at the friend's last position.
 */
public class FriendMarkers
{
	private MapController mapController;
	private final List<MapMarker> markers = new ArrayList<MapMarker>();

	public void init(MapController mapController)
	{
		this.mapController = mapController;
	}

	public void redrawFriends(List<Friend> friends)
	{
		removeMarkers();
		for(Friend friend : friends)
		{
			markers.add(mapController.addMarker(friend.getLatitude(), friend.getLongitude(), friend.getName(), R.drawable.friend_pin));
		}
	}

	public void removeMarkers()
	{
		for(MapMarker marker : markers)
		{
			marker.remove();
		}
		markers.clear();
	}
}

package com.zenvevia.amp.lib.map.gps_map.friend;

import android.app.Activity;

import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.ff.Friend;
import com.zenvevia.amp.lib.ff.FriendFinderManager;
import com.zenvevia.amp.lib.map.AmpMapPlugin;
import com.zenvevia.amp.lib.map.gps_map.controller.MapController;
import com.google.inject.Inject;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs a repeating background task that refreshes friend locations while the map is resumed and
 * draws the results on the UI thread.
 */
public class FriendFinderPlugin extends AmpMapPlugin
{
	@Inject
	FriendFinderManager ffManager;
	@Inject
	private volatile FriendMarkers friendMarkers;
	private MapController mapController;

	private Timer friendUpdateTimer;

	private static final int DEFAULT_MS_BETWEEN_FRIEND_UPDATES = 8000;
	private static final String FRIEND_UPDATE_SECS_IEP = "FriendFinderUpdateInterval";
	
	public void init(final MapController mapController, final Activity activityContext)
	{
		super.init(activityContext);
		this.mapController = mapController;		
	}
	
	public void onDestroy()
	{
		if(friendMarkers != null)
		{
			friendMarkers.removeMarkers();
			friendMarkers = null;
		}
	}
	
	public void pauseMap()
	{
		if(friendUpdateTimer != null)
		{
			// A cancelled Timer cannot be scheduled again, so resuming builds a new one.
			friendUpdateTimer.cancel(); 
		}
	}

	public void resumeMap() 
	{
		startPeriodicFriendLocationUpdates();
	}
	
	public void loadMap()
	{
		friendMarkers.init(mapController);
	}
	
	/**
	 * Send the current users data to the server and then get the location of all friends
	 */
	private void startPeriodicFriendLocationUpdates()
	{
		int updatePeriod = DEFAULT_MS_BETWEEN_FRIEND_UPDATES;
		String updateString = LibraryApplication.getAppDomainSetting(FRIEND_UPDATE_SECS_IEP);
		// The setting is in whole seconds, e.g. "15" gives a 15000 ms period; blank, missing,
		// non-numeric or non-positive keeps the 8000 ms default.
		if(updateString != null && updateString.trim().length() > 0)
		{
			try
			{
				int secs = Integer.parseInt(updateString.trim());
				if(secs > 0)
					updatePeriod = secs * 1000;
			}
			catch(NumberFormatException e)
			{
			}
		}
		
		// Replaces any earlier timer so only one task keeps running.
		if(friendUpdateTimer != null)
			friendUpdateTimer.cancel();
		
		friendUpdateTimer = new Timer();
		// The first run comes one second after resume, then repeats every updatePeriod
		// milliseconds.
		friendUpdateTimer.schedule(new FriendLocationUpdaterTask(), 1000, updatePeriod);
	}
	
	/**
	 * Sends the user to the server and refreshes all markers for the marker table.
	 * 
	 */
	private class FriendLocationUpdaterTask extends TimerTask
	{

		@Override
		public void run()
		{
			// This runs on the Timer thread, so the marker redraw below is posted to the UI
			// thread.
			ffManager.updateFriends();
			final List<Friend> friends = ffManager.getFriends();
			// Each task stops only itself, so an old task cannot stop a newer timer.
			if(getActivity() == null)
				cancel();
			else
			{
				getActivity().runOnUiThread(new Runnable(){
					@Override
					public void run()
					{
						// The map may have been destroyed since this redraw was queued.
						if(friendMarkers != null)
							friendMarkers.redrawFriends(friends);
					}
				});
				// Updates stop once the list comes back empty or the activity is gone; only the
				// next resumeMap restarts them.
				if(friends.size() == 0)
				{
					cancel();
				}
			}
		}
	}

	public FriendFinderManager getFFManager()
	{
		return ffManager;
	}
}

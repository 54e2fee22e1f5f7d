/*
 * Plugs a fragment into the library's Google map screen; that fragment receives the PbnLifecycle
 * helper instead of the default through an injected setter override.
 */
package com.zenvevia.amp.pbn.map.gps_map;

import android.support.v4.app.Fragment;

import com.google.inject.Inject;
import com.zenvevia.amp.lib.map.gps_map.GoogleMapActivity;
import com.zenvevia.amp.lib.map.gps_map.GoogleMapFragment;
import com.zenvevia.amp.lib.map.gps_map.MapLifecycleHelper;
import com.zenvevia.amp.pbn.PbnModule;

/**
 * The parks app's map screen.
 */
public class PbnGoogleMapActivity extends GoogleMapActivity
{
	@Override
	protected Fragment newMapFragment()
	{
		return new PbnMapFragment();
	}

	public static class PbnMapFragment extends GoogleMapFragment
	{
		@Override
		@Inject
		public void setLifecycleHelper(@PbnModule.PbnLifecycle MapLifecycleHelper lifecycleHelper)
		{
			super.setLifecycleHelper(lifecycleHelper);
		}
	}
}

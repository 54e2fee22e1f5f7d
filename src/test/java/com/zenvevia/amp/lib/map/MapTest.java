package com.zenvevia.amp.lib.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.zenvevia.amp.ServerTestBase;
import com.zenvevia.amp.lib.Factory;
import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.locations.LocationsActivity;
import com.zenvevia.amp.lib.map.gps_map.GoogleMapActivity;
import com.zenvevia.amp.lib.map.gps_map.GoogleMapFragment;
import com.zenvevia.amp.lib.menu.MenuActivity;
import com.zenvevia.amp.pbn.map.gps_map.PbnGoogleMapActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapTest extends ServerTestBase {
	private GoogleMapActivity screen;

	@Before
	public void openMap() throws Exception {
		loadSampleContent();
		Intent intent = Factory.getNavigationManager().getIntentForItem(120);
		assertEquals(PbnGoogleMapActivity.class.getName(), intent.getComponent().getClassName());
		screen = Robolectric.buildActivity(PbnGoogleMapActivity.class, intent).setup().get();
	}


	private GoogleMap map() throws Exception {
		ViewGroup container = (ViewGroup) screen.findViewById(R.id.map_container);
		waitFor(() -> container.getChildCount() > 0 && ((MapView) container.getChildAt(0)).getMap().markers.size() >= 2);
		return ((MapView) container.getChildAt(0)).getMap();
	}

	@Test
	public void aMapShowsItsLocationsAndAMarkerOpensItsPlace() throws Exception {
		GoogleMap map = map();
		List<String> titles = new ArrayList<String>();
		for (Marker marker : map.markers) {
			titles.add(marker.getTitle());
		}
		assertEquals(java.util.Arrays.asList("Devil's Lake State Park", "Peninsula State Park"), titles);
		// opens on the middle of its locations
		assertEquals((43.4167 + 45.1286) / 2, map.getCameraPosition().target.latitude, 1e-6);
		assertEquals(12f, map.getCameraPosition().zoom, 0f);

		map.infoWindowClickListener.onInfoWindowClick(map.markers.get(0));
		Intent opened = shadowOf(screen).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(104, opened.getIntExtra("Id", 0));
		assertEquals(104, opened.getIntExtra("landmarkId", 0));
	}

	@Test
	public void theUsersPositionReachesTheMapsLocationLayer() throws Exception {
		GoogleMap map = map();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(43.41);
		fix.setLongitude(-89.72);
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(fix);
		ShadowLooper.idleMainLooper();
		assertEquals(43.41, map.myLocation.getLatitude(), 1e-9);
	}

	@Test
	public void nearMeListsTheMapsLocationsNearestFirst() throws Exception {
		map();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(45.0);
		here.setLongitude(-87.3);
		here.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		GoogleMapFragment fragment = (GoogleMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		assertTrue(fragment.onOptionsItemSelected(new com.actionbarsherlock.internal.view.menu.MenuItemWrapper(new RoboMenuItem(GoogleMapFragment.NEAR_ME_ID))));
		Intent nearMe = shadowOf(screen).getNextStartedActivity();
		assertTrue(nearMe.getBooleanExtra("nearMe", false));

		LocationsActivity list = Robolectric.buildActivity(LocationsActivity.class, nearMe).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.locations_list);
		assertEquals(2, rows.getAdapter().getCount());
		assertTrue(rows.getAdapter().getItem(0).toString().startsWith("Peninsula State Park ("));

		com.actionbarsherlock.view.Menu options = new com.actionbarsherlock.internal.view.menu.MenuWrapper(new RoboMenu(screen));
		fragment.onCreateOptionsMenu(options, null);
		((SearchView) options.findItem(GoogleMapFragment.SEARCH_ID).getActionView()).setQuery("LAKE", true);
		Intent search = shadowOf(screen).getNextStartedActivity();
		ListView found = (ListView) Robolectric.buildActivity(LocationsActivity.class, search).setup().get().findViewById(R.id.locations_list);
		assertEquals(1, found.getAdapter().getCount());
		assertTrue(found.getAdapter().getItem(0).toString().startsWith("Devil's Lake State Park"));
	}
}

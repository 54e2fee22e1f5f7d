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
import com.zenvevia.amp.lib.ff.FriendFinderManager;
import com.zenvevia.amp.lib.locations.LocationsActivity;
import com.zenvevia.amp.lib.map.gps_map.GoogleMapActivity;
import com.zenvevia.amp.lib.map.gps_map.GoogleMapFragment;
import com.zenvevia.amp.lib.menu.MenuActivity;
import com.zenvevia.amp.pbn.map.gps_map.PbnGoogleMapActivity;
import com.zenvevia.amp.pbn.map.gps_map.PbnKindleMapActivity;

import org.junit.Before;
import roboguice.RoboGuice;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks the parks app's map screens over the sample content: markers and camera, KML trail tiles,
 * friend markers, the Kindle tiled map package, the user's position, and the near-me list and
 * search. Each test loads the content first. open builds the map activity from the item's own
 * intent, keeps it in screen so that started activities can be read, and waits until the map's
 * first MapView has at least one marker.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTest extends ServerTestBase {
	/**
	 * Set by open and read by the tests to get the activities the map started, or its fragment.
	 */
	private GoogleMapActivity screen;

	@Before
	public void load() throws Exception {
		loadSampleContent();
	}

	/** Opens the map item's screen as its intent does, once the map shows a marker. */
	private GoogleMap open(int itemId) throws Exception {
		Intent intent = Factory.getNavigationManager().getIntentForItem(itemId);
		assertEquals(PbnGoogleMapActivity.class.getName(), intent.getComponent().getClassName());
		screen = Robolectric.buildActivity(PbnGoogleMapActivity.class, intent).setup().get();
		ViewGroup container = (ViewGroup) screen.findViewById(R.id.map_container);
		// The MapView is added to the container later, so the wait checks for a child before it
		// casts that child and reads its markers.
		waitFor(() -> container.getChildCount() > 0 && !((MapView) container.getChildAt(0)).getMap().markers.isEmpty());
		return ((MapView) container.getChildAt(0)).getMap();
	}

	private GoogleMap map() throws Exception {
		return open(120);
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

		// Calls the map's listener directly, as a tap on the first marker's info window would.
		// That marker is Devil's Lake, whose place has item id 104, sent both as Id and as
		// landmarkId.
		map.infoWindowClickListener.onInfoWindowClick(map.markers.get(0));
		Intent opened = shadowOf(screen).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(104, opened.getIntExtra("Id", 0));
		assertEquals(104, opened.getIntExtra("landmarkId", 0));
	}

	@Test
	public void aTrailMapDrawsTheKmlTilesOfEveryRowInViewAndRevalidatesTheirStyles() throws Exception {
		GoogleMap map = open(121);
		// The trail polygons can appear after open returns, so the test polls until exactly two
		// distinct southern edges are visible.
		waitFor(() -> visibleLatitudes(map).size() == 2);
		// East Bluff lies in the tile row of the map's centre, South Shore in the row south of it
		assertEquals(java.util.Arrays.asList(43.38, 43.418), visibleLatitudes(map));

		// A second opening of the same map must ask the server for the style file again and get a
		// not-modified answer, which the server records by path.
		open(121);
		waitFor(() -> server.notModified.contains("/kml/trails/styles.kml"));
	}

	/** The southern edge of each shown trail, south first. */
	private static List<Double> visibleLatitudes(GoogleMap map) {
		// A TreeSet keeps the latitudes ascending and drops repeats, so two trails that share a
		// southern edge count once.
		java.util.TreeSet<Double> south = new java.util.TreeSet<Double>();
		// Iterates over a copy, so polygons the map adds while the loop runs can't disturb the
		// iteration.
		for (com.google.android.gms.maps.model.Polygon polygon : new ArrayList<com.google.android.gms.maps.model.Polygon>(map.polygons)) {
			if (polygon.isVisible()) {
				// The polygon's first point is taken as its southern edge.
				south.add(polygon.points.get(0).latitude);
			}
		}
		return new ArrayList<Double>(south);
	}

	@Test
	public void aFriendFinderMapFollowsTheAppsStaticFriendsWhoseSessionsGoOn() throws Exception {
		GoogleMap map = open(122);
		waitFor(() -> {
			for (Marker marker : new ArrayList<Marker>(map.markers)) {
				if ("Ranger Station".equals(marker.getTitle())) {
					return true;
				}
			}
			return false;
		});
		FriendFinderManager friends = RoboGuice.getInjector(screen).getInstance(FriendFinderManager.class);
		assertEquals(java.util.Arrays.asList(4821), friends.getFriendIds());
		assertEquals("http://localhost:8089/images/pin.png", friends.getFriend(4821).getImageUrl());

		// a map closed while its friends' redraw waits for the screen draws nothing
		ActivityController<PbnGoogleMapActivity> closing = Robolectric.buildActivity(PbnGoogleMapActivity.class,
				Factory.getNavigationManager().getIntentForItem(122)).setup();
		// No assertion follows: this part passes as long as tearing the screen down 1.5 seconds
		// after setup, and then running the queued main-looper work, throws nothing.
		Thread.sleep(1500);
		closing.pause().stop().destroy();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void theKindleMapDrawsItsTiledMapPackage() throws Exception {
		// setClass keeps the item's extras, including mappath, but sends them to the Kindle
		// activity instead of the one the navigation manager chose.
		Intent intent = Factory.getNavigationManager().getIntentForItem(123).setClass(RuntimeEnvironment.getApplication(), PbnKindleMapActivity.class);
		PbnKindleMapActivity kindle = Robolectric.buildActivity(PbnKindleMapActivity.class, intent).setup().get();
		com.amazon.geo.maps.MapView view = (com.amazon.geo.maps.MapView) kindle.findViewById(R.id.kindle_map);
		waitFor(() -> !view.getOverlays().isEmpty());
		assertEquals(12, view.getZoomLevel());
		android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
		// Clearing the flag before the first draw means that only invalidations after it count in
		// the wait below.
		shadowOf(view).clearWasInvalidated();
		view.draw(new android.graphics.Canvas(shot));
		// the map is drawn again only when it asks to be, which it does once the tiles have loaded
		waitFor(() -> {
			if (!shadowOf(view).wasInvalidated()) {
				return false;
			}
			shadowOf(view).clearWasInvalidated();
			view.draw(new android.graphics.Canvas(shot));
			// Samples 4 px left of and below the centre, inside the south-west tile; a pixel that
			// is still Color.GRAY counts as not yet drawn, so the wait goes on.
			return shot.getPixel(view.getWidth() / 2 - 4, view.getHeight() / 2 + 4) != android.graphics.Color.GRAY;
		});
		// the package's four tiles meet at the view's centre, south-west green and north-east yellow
		assertEquals(android.graphics.Color.rgb(46, 125, 50), shot.getPixel(view.getWidth() / 2 - 4, view.getHeight() / 2 + 4));
		assertEquals(android.graphics.Color.rgb(249, 168, 37), shot.getPixel(view.getWidth() / 2 + 4, view.getHeight() / 2 - 4));

		// the unchanged package keeps its ETag, so it is not sent again seconds later
		java.net.URL mapPackage = new java.net.URL(intent.getStringExtra("mappath"));
		String etag = mapPackage.openConnection().getHeaderField("ETag");
		// Waiting more than two seconds checks that the ETag still matches a later request, not
		// only one sent straight after the first.
		Thread.sleep(2100);
		java.net.HttpURLConnection again = (java.net.HttpURLConnection) mapPackage.openConnection();
		again.setRequestProperty("If-None-Match", etag);
		assertEquals(304, again.getResponseCode());
	}

	@Test
	public void theUsersPositionReachesTheMapsLocationLayer() throws Exception {
		GoogleMap map = map();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(43.41);
		fix.setLongitude(-89.72);
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Feeds a GPS location through the shadow location manager; idling the main looper
		// delivers it to the listeners before the map's myLocation is read.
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
		// Near me gets only a last known location, stamped with the current time, and an enabled
		// GPS provider, with no live update.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		GoogleMapFragment fragment = (GoogleMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		// Calls the fragment's menu handler with a wrapped Robolectric menu item that carries
		// NEAR_ME_ID; true means the fragment handled it.
		assertTrue(fragment.onOptionsItemSelected(new com.actionbarsherlock.internal.view.menu.MenuItemWrapper(new RoboMenuItem(GoogleMapFragment.NEAR_ME_ID))));
		Intent nearMe = shadowOf(screen).getNextStartedActivity();
		assertTrue(nearMe.getBooleanExtra("nearMe", false));

		LocationsActivity list = Robolectric.buildActivity(LocationsActivity.class, nearMe).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.locations_list);
		assertEquals(2, rows.getAdapter().getCount());
		// From 45.0, -87.3, the park at latitude 45.1286 is nearer than the one at 43.4167, so
		// Peninsula's row comes first, and its text goes on with an opening bracket.
		assertTrue(rows.getAdapter().getItem(0).toString().startsWith("Peninsula State Park ("));

		com.actionbarsherlock.view.Menu options = new com.actionbarsherlock.internal.view.menu.MenuWrapper(new RoboMenu(screen));
		// The options menu is built into a wrapped RoboMenu so that the search item and its
		// SearchView exist.
		fragment.onCreateOptionsMenu(options, null);
		((SearchView) options.findItem(GoogleMapFragment.SEARCH_ID).getActionView()).setQuery("LAKE", true);
		Intent search = shadowOf(screen).getNextStartedActivity();
		ListView found = (ListView) Robolectric.buildActivity(LocationsActivity.class, search).setup().get().findViewById(R.id.locations_list);
		assertEquals(1, found.getAdapter().getCount());
		assertTrue(found.getAdapter().getItem(0).toString().startsWith("Devil's Lake State Park"));
	}
}

/*
 * Exercises navigation within the parks app against the sample content. It covers which screen
 * each item id resolves to, what extras map and explore items carry, and how the explore, map,
 * list and menu screens behave once opened. Items are turned into intents by the navigation
 * manager, and those intents are built as activities by reflection. GPS is faked through the
 * shadow LocationManager, either as a last known position or as a simulated fix. Slow background
 * work is awaited by polling or by advancing the main looper.
 */
package com.zenvevia.amp.pbn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.zenvevia.amp.ServerTestBase;
import com.zenvevia.amp.lib.Factory;
import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.item.Item;
import com.zenvevia.amp.lib.item.ItemManager;
import com.zenvevia.amp.lib.menu.MenuActivity;
import com.zenvevia.amp.pbn.explore.ExploreByRegionMenuActivity;
import com.zenvevia.amp.pbn.explore.ExploreLocationsListActivity;
import com.zenvevia.amp.pbn.explore.ExploreParksMapActivity;
import com.zenvevia.amp.pbn.explore.ExploreParksMenuActivity;
import com.zenvevia.amp.pbn.fw.HuntingTimesActivity;
import com.zenvevia.amp.pbn.lib.R;
import com.zenvevia.amp.pbn.map.cached.DefaultCachedMapsActivity;
import com.zenvevia.amp.pbn.map.gps_map.geocache.GeocacheMenuActivity;
import com.zenvevia.amp.pbn.menu.PbnRotatingImageMenuActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ParksNavigationTest extends ServerTestBase {

	/**
	 * Runs before every test so that each one resolves items from the same sample content.
	 */
	@Before
	public void load() throws Exception {
		loadSampleContent();
	}


	/**
	 * Builds whatever activity class the intent names and runs it through create, start and
	 * resume; the cast is unchecked because the class comes from a name, and an intent without a
	 * component fails with a NullPointerException.
	 */
	@SuppressWarnings("unchecked")
	private static Activity open(Intent intent) throws Exception {
		return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	private static LocationManager locations() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/** Turns the GPS on with the phone's last known position at the given point. */
	private static Location standAt(double latitude, double longitude) {
		// Enables GPS before setting its last position, so screens see both a working provider and
		// a fix.
		shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		shadowOf(locations()).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		return here;
	}

	private static Intent intentFor(int itemId) {
		return Factory.getNavigationManager().getIntentForItem(itemId);
	}

	@Test
	public void theParksRoutesOpenTheirScreens() throws Exception {
		// Each row holds an item id, the activity it must resolve to, and the expected Name extra,
		// where null skips the name check.
		Object[][] routes = {
				{101, ExploreParksMenuActivity.class, "Explore Parks"},
				{102, HuntingTimesActivity.class, "Hunting Times"},
				{140, GeocacheMenuActivity.class, null},
				{141, DefaultCachedMapsActivity.class, null},
				{142, PbnRotatingImageMenuActivity.class, "Park Spotlight"}};
		for (Object[] route : routes) {
			Intent intent = intentFor((Integer) route[0]);
			assertEquals(((Class<?>) route[1]).getName(), intent.getComponent().getClassName());
			if (route[2] != null) {
				assertEquals(route[2], intent.getStringExtra("Name"));
			}
			// Each screen must also build and show without failing.
			assertTrue(open(intent).getWindow().getDecorView().isShown());
		}
		// the geo-challenge menu shows the sponsor of no particular item in its sponsor bar
		Activity geoChallenges = open(intentFor(140));
		assertEquals("Trail Friends", ((TextView) geoChallenges.findViewById(R.id.sponsor_bar)).getText().toString());

		// Plain item 131 resolves to the generic MenuActivity, the same item flagged explore
		// resolves to the region menu, and item 133 flagged explore resolves to the parks list.
		Intent region = intentFor(131);
		Intent parks = Factory.getNavigationManager().getIntentForItem(exploreItem(133, "All Parks"));
		assertEquals(ExploreByRegionMenuActivity.class.getName(), Factory.getNavigationManager()
				.getIntentForItem(exploreItem(131, "Parks by Region")).getComponent().getClassName());
		assertEquals(MenuActivity.class.getName(), region.getComponent().getClassName());
		assertEquals(ExploreLocationsListActivity.class.getName(), parks.getComponent().getClassName());
		assertTrue(open(parks).getWindow().getDecorView().isShown());
		// The profile intent comes from a static method rather than an item, and it must open as
		// well.
		assertTrue(open(PbnNavigationManagerImpl.getProfileIntent()).getWindow().getDecorView().isShown());
	}

	/**
	 * Loads the item, renames it and sets its explore property to true, which makes the navigation
	 * manager pick an explore screen for it.
	 */
	private static Item exploreItem(int id, String name) {
		Item item = ItemManager.getItemForId(id);
		item.setName(name);
		item.getItemExtraProps().put("explore", "true");
		return item;
	}

	@Test
	public void anItemWithoutAScreenOpensNothingAndMapItemsCarryWhatTheMapReads() throws Exception {
		Activity more = open(intentFor(106));
		ListView rows = (ListView) more.findViewById(android.R.id.list);
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
		// Activities started while the list loaded are dropped, so a non-null result below could
		// only come from the click.
		shadowOf(more).clearNextStartedActivities();
		rows.performItemClick(null, 0, 0);
		assertNull("the header row opens nothing", shadowOf(more).getNextStartedActivity());
		Item unknownScreen = ItemManager.getItemForId(101);
		// Content names the screen an item opens, so an unknown value resolves to no intent, and
		// so does an id absent from the content.
		unknownScreen.setContent("NoSuchScreen");
		assertNull(Factory.getNavigationManager().getIntentForItem(unknownScreen));
		assertNull(intentFor(9999));

		// The near-me flag is set whether or not the item is flagged explore.
		assertEquals("true", intentFor(130).getStringExtra("shownearme"));
		assertEquals("true", Factory.getNavigationManager().getIntentForItem(exploreItem(130, "Parks Near Me")).getStringExtra("shownearme"));
		Item map = ItemManager.getItemForId(120);
		// Extra properties are stored as strings, but the intent carries them as the ints 15 and
		// 117.
		map.getItemExtraProps().put("nearMeRadius", "15");
		map.getItemExtraProps().put("TourId", "117");
		Intent tour = Factory.getNavigationManager().getIntentForItem(map);
		assertEquals(15, tour.getIntExtra("nearMeRadius", 0));
		assertEquals(117, tour.getIntExtra("TourId", 0));
	}

	@Test
	public void exploreNearMeOpensTheExploreMapWithTheParksOfItsCategories() throws Exception {
		Activity explore = open(intentFor(101));
		waitFor(() -> explore.findViewById(R.id.btn_by_region).getVisibility() == View.VISIBLE
				&& explore.findViewById(R.id.btn_by_park).getVisibility() == View.VISIBLE);
		assertEquals("PARKS BY NAME", ((Button) explore.findViewById(R.id.btn_by_park)).getText().toString());

		// The nearest-me button starts the explore map with the GPS map layout passed as an extra.
		explore.findViewById(R.id.btn_nearest_me).performClick();
		Intent nearest = shadowOf(explore).getNextStartedActivity();
		assertEquals(ExploreParksMapActivity.class.getName(), nearest.getComponent().getClassName());
		assertEquals(R.layout.explore_gps_map, nearest.getIntExtra("LayoutId", 0));

		// the phone has no position yet
		LocationManager locations = locations();
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Activity map = open(nearest);
		ViewGroup container = (ViewGroup) map.findViewById(R.id.map_container);
		// The map view is added to the container, and the progress indicator hidden, only once
		// loading is done.
		waitFor(() -> container.getChildCount() > 0 && map.findViewById(R.id.map_progress).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, map.findViewById(R.id.header_container).getVisibility());
		GoogleMap parks = ((MapView) container.getChildAt(0)).getMap();
		// it opens on the app domain's DefaultMapCenter, and marks the parks of the active categories in view
		assertEquals(44.5, parks.getCameraPosition().target.latitude, 1e-6);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(43.41);
		here.setLongitude(-89.72);
		// The simulated fix moves the camera to it at zoom 10 and loads the markers around it.
		shadowOf(locations).simulateLocation(here);
		// near-me runs on the first fix
		waitFor(() -> parks.getCameraPosition().zoom == 10f);
		assertEquals(43.41, parks.getCameraPosition().target.latitude, 1e-6);
		// Markers come in after the camera move, so they are awaited separately.
		waitFor(() -> !parks.markers.isEmpty());
		List<String> titles = new ArrayList<String>();
		for (Marker marker : parks.markers) {
			titles.add(marker.getTitle());
		}
		assertTrue(titles.toString(), titles.contains("Devil's Lake State Park"));

		// the filter strip shows the group's reset, hiking and camping buttons and follows reset
		ViewGroup strip = (ViewGroup) ((ViewGroup) map.findViewById(R.id.listview)).getChildAt(0);
		assertEquals(3, strip.getChildCount());
		// Clicking the button at index 2 deselects it, and clicking the reset button at index 0
		// selects it again.
		strip.getChildAt(2).findViewById(R.id.image).performClick();
		assertTrue(!strip.getChildAt(2).findViewById(R.id.image).isSelected());
		strip.getChildAt(0).findViewById(R.id.image).performClick();
		assertTrue(strip.getChildAt(2).findViewById(R.id.image).isSelected());

		// a park-name search lists each park once
		EditText byName = (EditText) explore.findViewById(R.id.edit_by_park_name);
		byName.setText("State Park");
		// The search action on the park-name field starts a list screen with the typed text in its
		// searchByParkName extra.
		byName.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent search = shadowOf(explore).getNextStartedActivity();
		assertEquals("State Park", search.getStringExtra("searchByParkName"));
		Activity found = open(search);
		ListView listed = (ListView) found.findViewById(R.id.locations_list);
		waitFor(() -> listed.getAdapter() != null && listed.getAdapter().getCount() > 0);
		// Two seconds of looper time let any later load finish, so a duplicate row would already
		// show in the count.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals("the two parks with saved maps, once each", 2, listed.getAdapter().getCount());
	}

	@Test
	public void aCancelledSearchRestoresTheMapsParksAndAZipSearchEndsQuietlyOnALeftScreen() throws Exception {
		// The returned position is sent later as a live fix, and standing there first means the
		// map can already read it as the last known one.
		Location here = standAt(43.41, -89.72);
		Intent exploreIntent = intentFor(101);
		// The explore screen is kept as a controller so that it can be paused and destroyed later.
		ActivityController<Activity> explore = Robolectric.buildActivity((Class<Activity>) Class.forName(exploreIntent.getComponent().getClassName()), exploreIntent).setup();
		explore.get().findViewById(R.id.btn_nearest_me).performClick();
		Activity map = open(shadowOf(explore.get()).getNextStartedActivity());
		ListView listed = (ListView) map.findViewById(R.id.locations_list);
		shadowOf(locations()).simulateLocation(here);
		waitFor(() -> listed.getAdapter() != null && listed.getAdapter().getCount() > 0);
		// The near-me count is remembered so the test can check that cancelling the search
		// restores it.
		int parks = listed.getAdapter().getCount();
		map.findViewById(R.id.btn_search).performClick();
		EditText search = (EditText) map.findViewById(R.id.search_text);
		search.setText("State Park");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The search replaces the list with the four matches.
		assertEquals(4, listed.getAdapter().getCount());
		// Cancelling puts back the near-me parks.
		map.findViewById(R.id.btn_cancel).performClick();
		assertEquals(parks, listed.getAdapter().getCount());

		// the zip's task ends after its screen is gone: nothing opens and nothing fails
		EditText zip = (EditText) explore.get().findViewById(R.id.edit_by_zipcode);
		zip.setText("53913");
		shadowOf(explore.get()).clearNextStartedActivities();
		zip.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The short sleep lets the zip task start before the screen is destroyed; idling the
		// looper then delivers its result, which must neither open a screen nor throw.
		Thread.sleep(500);
		explore.pause().stop().destroy();
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(explore.get()).getNextStartedActivity());
	}

	@Test
	public void aParksListShowsEachParksDistanceInRecycledRows() throws Exception {
		// the user stands at Devil's Lake, whose distance rounds to none and is hidden
		standAt(43.4167, -89.7333);
		// Item 103 flagged explore opens the parks list, which shows five parks once loaded.
		Activity list = open(Factory.getNavigationManager().getIntentForItem(exploreItem(103, "State Parks")));
		ListView parks = (ListView) list.findViewById(android.R.id.list);
		waitFor(() -> parks.getAdapter() != null && parks.getAdapter().getCount() == 5);
		View row = parks.getAdapter().getView(1, null, parks);
		// The distance in row 1 is hidden.
		assertEquals(View.GONE, row.findViewById(R.id.distance).getVisibility());
		// Passing the row back as the convert view must return it reused, and its distance, hidden
		// for row 1, must be shown again for row 2's 171.1 miles.
		assertEquals(row, parks.getAdapter().getView(2, row, parks));
		assertEquals(View.VISIBLE, row.findViewById(R.id.distance).getVisibility());
		assertEquals("171.1 miles", ((TextView) row.findViewById(R.id.distance)).getText().toString());
	}

	@Test
	public void theRotatingMenusFooterOpensItsItemsAndAParkMenuRemindsOfSavedMaps() throws Exception {
		Activity spotlight = open(intentFor(142));
		Button first = (Button) spotlight.findViewById(R.id.footer_button1);
		// The rotating menu's first footer button is labelled from its item and opens Hunting
		// Times.
		assertEquals("Hunting Times", first.getText().toString());
		assertEquals(View.VISIBLE, spotlight.findViewById(R.id.footer_button2).getVisibility());
		first.performClick();
		assertEquals(HuntingTimesActivity.class.getName(), shadowOf(spotlight).getNextStartedActivity().getComponent().getClassName());

		Intent parkMenu = intentFor(104);
		assertEquals(MenuActivity.class.getName(), parkMenu.getComponent().getClassName());
		// Opening park menu 104 raises a reminder dialog about saved maps that offers three
		// choices.
		Activity park = open(parkMenu);
		AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
		ListView choices = (ListView) reminder.findViewById(R.id.list);
		assertEquals(3, choices.getAdapter().getCount());
		// Choice 0 opens the guide page at its cached maps section.
		choices.performItemClick(null, 0, 0);
		Intent guide = shadowOf(park).getNextStartedActivity();
		Activity guidePage = open(guide);
		assertEquals("http://localhost:8089/guide.html#cached_maps_instructions",
				shadowOf((WebView) guidePage.findViewById(R.id.webview)).getLastLoadedUrl());
		// Choice 1 turns the reminder off in the CacheMaps preferences.
		choices.performItemClick(null, 1, 1);
		assertTrue(!LibraryApplication.context.getSharedPreferences("CacheMaps", 0).getBoolean("showCacheReminder", true));
	}
}

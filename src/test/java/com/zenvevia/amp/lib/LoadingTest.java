/*
 * Runs the loading flow against the data server and checks what ends up in the databases and which
 * screen follows. One test starts from a saved preview code, the other with the server stopped.
 * Each test waits through waitFor for the started intent rather than for a fixed time.
 */
package com.zenvevia.amp.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ImageView;

import com.zenvevia.amp.ServerTestBase;
import com.zenvevia.amp.lib.persistance.DatabaseManager;
import com.zenvevia.amp.lib.persistance.DatabaseService;
import com.zenvevia.amp.pbn.map.gps_map.geocache.GeoLocationManager;
import com.zenvevia.amp.pbn.persistance.PbnDatabaseManager;
import com.zenvevia.amp.preview.PreviewLoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadingTest extends ServerTestBase {


	/**
	 * Reads the first column of the first row; a COUNT(*) query always yields exactly one row, so
	 * moveToFirst has a row to land on.
	 */
	static int count(String sql) {
		Cursor cursor = DatabaseManager.getMainDatabase().rawQuery(sql);
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	/**
	 * Peeks first so the wait leaves the intent in place, then takes it, so the next call on the
	 * same activity sees only later starts.
	 */
	private static Intent waitForNextActivity(Activity activity) throws Exception {
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void aSavedCodeLoadsItsAppDomainsContentAndSponsorsThenOpensHome() throws Exception {
		previewPrefs().edit().putString("PreviewCode", "PARKS").commit();
		// The preview screen turns the saved code into an intent for LoadingActivity, and the test
		// builds that screen itself from the intent so it runs with the extras the preview screen
		// chose.
		Intent loading = waitForNextActivity(Robolectric.setupActivity(PreviewLoadingActivity.class));
		LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class, loading).setup().get();
		assertNotNull(((ImageView) activity.findViewById(R.id.splash_image)).getDrawable());

		Intent home = waitForNextActivity(activity);
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertEquals(33, count("SELECT COUNT(*) FROM Item"));
		assertEquals(0, count("SELECT COUNT(*) FROM Item WHERE _id = 200"));
		assertEquals(4, count("SELECT COUNT(*) FROM Location"));
		assertEquals(5, count("SELECT COUNT(*) FROM ItemKeywords JOIN Keywords ON Keywords._id = KeywordID"));
		assertEquals("100", DatabaseManager.getMainDatabase().getAppDomainSetting("RootItemId"));
		DatabaseService database = DatabaseManager.getMainDatabase();
		Cursor sponsors = database.query("Sponsor", new String[] {"Name"});
		assertTrue(sponsors.moveToFirst());
		assertEquals("Outdoor Outfitters", sponsors.getString(0));
		assertEquals(2, sponsors.getCount());
		sponsors.close();
		// the parks app's part: its geo-challenges, in the parks database and in memory
		Cursor geoLocations = PbnDatabaseManager.getPbnMainDatabase().rawQuery("SELECT COUNT(*) FROM GeoLocation");
		geoLocations.moveToFirst();
		assertEquals(2, geoLocations.getInt(0));
		geoLocations.close();
		assertEquals("Balanced Rock", GeoLocationManager.getGeoLocations().get(0).getName());
	}

	@Test
	public void aSyncThatFailsLeavesAMessageAndTheAppGoesOn() throws Exception {
		previewPrefs().edit().putString("AppDomainId", "412").commit();
		// Stopping the server before the loading screen is built makes the content sync fail,
		// which the alert below must report.
		stopServer();
		try {
			LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
			AlertDialog message = waitForAlert();
			assertEquals(activity.getString(R.string.content_sync_failed), shadowOf(message).getMessage());
			message.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Intent home = waitForNextActivity(activity);
			assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
			MainActivity empty = Robolectric.buildActivity(MainActivity.class, home).setup().get();
			// With the sync failed, home has no content to build tabs from, so it shows none.
			assertEquals(0, empty.getSupportActionBar().getTabCount());
		} finally {
			// Restarts the server in finally, so later tests in the class and the class-level stop
			// find a running one even when an assertion above fails.
			startServer();
		}
	}
}

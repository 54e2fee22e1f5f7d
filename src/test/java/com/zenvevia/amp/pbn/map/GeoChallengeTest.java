/*
 * Exercises the geo-challenge screens with sample content loaded before each test: the menu opened
 * from navigation item 140, login, registration and coordinate entry. Each screen is built from
 * the intent the previous screen started, so the tests follow the app's own navigation instead of
 * hand-made intents. One test walks through registration with a bad e-mail and then a good one
 * with a birthday, logs in, checks the rebuilt menu's button, and checks that a destroyed menu
 * ignores later GPS fixes. The other checks that coordinates inside a challenge bring up the found
 * message.
 */
package com.zenvevia.amp.pbn.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Button;
import android.widget.EditText;

import com.zenvevia.amp.ServerTestBase;
import com.zenvevia.amp.lib.Factory;
import com.zenvevia.amp.pbn.lib.R;
import com.zenvevia.amp.pbn.map.gps_map.geocache.GeoLocationUserService;
import com.zenvevia.amp.pbn.map.gps_map.geocache.GeocacheCoordinatesActivity;
import com.zenvevia.amp.pbn.map.gps_map.geocache.GeocacheLoginMenuActivity;
import com.zenvevia.amp.pbn.map.gps_map.geocache.GeocacheMenuActivity;
import com.zenvevia.amp.pbn.map.gps_map.geocache.UserRegistrationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GeoChallengeTest extends ServerTestBase {
	private GeocacheMenuActivity menu;

	@Before
	public void openGeoChallenges() throws Exception {
		loadSampleContent();
		// The intent comes from the navigation manager, so the menu opens with the extras the app
		// itself would pass for item 140.
		menu = Robolectric.buildActivity(GeocacheMenuActivity.class, Factory.getNavigationManager().getIntentForItem(140)).setup().get();
	}


	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	@Test
	public void aUserRegistersThenLogsInAndTheMenuOffersLogout() throws Exception {
		menu.findViewById(R.id.prx_login).performClick();
		// getNextStartedActivity removes the intent it returns, so each later call yields the next
		// screen started.
		Intent loginIntent = shadowOf(menu).getNextStartedActivity();
		assertEquals(GeocacheLoginMenuActivity.class.getName(), loginIntent.getComponent().getClassName());
		GeocacheLoginMenuActivity login = Robolectric.buildActivity(GeocacheLoginMenuActivity.class, loginIntent).setup().get();
		login.findViewById(R.id.register_button).performClick();
		UserRegistrationActivity registration = Robolectric.buildActivity(UserRegistrationActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();

		type(registration, R.id.nickname, "Ranger");
		type(registration, R.id.email, "not an email");
		type(registration, R.id.password, "Trail2014");
		type(registration, R.id.confirm_password, "Trail2014");
		registration.findViewById(R.id.register_btn).performClick();
		// The e-mail error is checked right after the click with no wait, so it appears without
		// any asynchronous step.
		assertEquals(registration.getString(R.string.email_invalid), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		type(registration, R.id.email, "ranger@example.com");
		registration.findViewById(R.id.birthday_btn).performClick();
		DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so 4 is May, matching the May 17, 1990 label below.
		birthday.updateDate(1990, 4, 17);
		birthday.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("May 17, 1990", ((Button) registration.findViewById(R.id.birthday_btn)).getText().toString());
		registration.findViewById(R.id.register_btn).performClick();
		// Registration answers later, so the test waits until a toast exists before reading it.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(registration.getString(R.string.register_success), ShadowToast.getTextOfLatestToast());
		assertEquals(GeocacheMenuActivity.class.getName(), shadowOf(registration).getNextStartedActivity().getComponent().getClassName());

		// The login screen built before registration is still alive and is typed into directly;
		// registration went on to the menu, not back to it.
		type(login, R.id.login_email, "ranger@example.com");
		type(login, R.id.login_password, "Trail2014");
		login.findViewById(R.id.login_button).performClick();
		// Login ends by finishing itself with RESULT_OK, so the wait is on isFinishing.
		waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// The logged-in state is held by the service singleton, not the finished activity, so the
		// next menu can see it.
		assertTrue(GeoLocationUserService.getInstance().isUserLoggedIn());

		LocationManager locations = (LocationManager) menu.getSystemService(Context.LOCATION_SERVICE);
		// GPS is enabled before the new menu is set up, so its setup sees the provider on.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ActivityController<GeocacheMenuActivity> screen = Robolectric.buildActivity(GeocacheMenuActivity.class, Factory.getNavigationManager().getIntentForItem(140)).setup();
		Activity again = screen.get();
		// A menu built after login labels the login button as logout.
		assertEquals(again.getString(R.string.logout_button_text), ((Button) again.findViewById(R.id.prx_login)).getText().toString());

		// a closed screen no longer hears of challenges found
		screen.pause().stop().destroy();
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		Location atBalancedRock = new Location(LocationManager.GPS_PROVIDER);
		atBalancedRock.setLatitude(43.4138);
		atBalancedRock.setLongitude(-89.7199);
		shadowOf(locations).simulateLocation(atBalancedRock);
		ShadowLooper.idleMainLooper();
		// These coordinates bring the found message in the other test; after destroy, the same fix
		// adds no new alert.
		assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void coordinatesWithinAChallengesReachFindIt() throws Exception {
		menu.findViewById(R.id.enter_coords).performClick();
		GeocacheCoordinatesActivity coordinates = Robolectric.buildActivity(GeocacheCoordinatesActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup().get();
		type(coordinates, R.id.latitude, "43.4138");
		type(coordinates, R.id.longitude, "-89.7199");
		coordinates.findViewById(R.id.check_button).performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog found = ShadowAlertDialog.getLatestAlertDialog();
		// The message is formatted with the challenge name and then its quest name.
		assertEquals(coordinates.getString(R.string.geo_found_message, "Balanced Rock", "Bluff Quest"), shadowOf(found).getMessage());
	}
}

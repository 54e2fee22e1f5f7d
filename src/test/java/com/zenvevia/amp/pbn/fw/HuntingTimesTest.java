/*
 * Drives the hunting-times screen under Robolectric by picking spinner entries, setting a date
 * through the date-picker dialog, and reading the location, start and end text views. Each helper
 * idles the main looper after acting, so work the activity posts in response has run before the
 * next assertion. The tests cover three cases: a fixed zone on an ordinary day, with the choices
 * surviving recreation; daylight-saving shifts, out-of-season days and dates with no data; and the
 * current-location entry, fed by simulated GPS fixes.
 */
package com.zenvevia.amp.pbn.fw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenvevia.amp.pbn.lib.R;

import hirondelle.date4j.DateTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class HuntingTimesTest {
	/**
	 * setup() runs here, so each test starts with a created, started and resumed activity. The
	 * controller is kept so a test can take it down through pause, stop and destroy.
	 */
	private ActivityController<HuntingTimesActivity> controller = Robolectric.buildActivity(HuntingTimesActivity.class).setup();
	private HuntingTimesActivity activity = controller.get();

	/**
	 * Positions are zero-based adapter indexes. Spinner selection callbacks arrive through the
	 * main looper, so idling makes the activity react before the caller checks anything.
	 */
	private void choose(int spinnerId, int position) {
		((Spinner) activity.findViewById(spinnerId)).setSelection(position);
		ShadowLooper.idleMainLooper();
	}

	private DatePickerDialog openDatePicker() {
		activity.findViewById(R.id.btnSetDate).performClick();
		ShadowLooper.idleMainLooper();
		return (DatePickerDialog) ShadowDialog.getLatestDialog();
	}

	private void pickDate(int year, int month, int day) {
		DatePickerDialog picker = openDatePicker();
		// DatePicker months start at 0, so the 1-based month is lowered by one; 11 becomes 10 for
		// November.
		picker.updateDate(year, month - 1, day);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsDeerHoursForAZoneAndPickedDateAndKeepsTheChoices() {
		choose(R.id.spnAnimal, 1);
		choose(R.id.spnLocation, 2);
		DateTime today = DateTime.today(TimeZone.getDefault());
		// The picker opens on today's month, compared with the same minus-one shift.
		assertEquals(today.getMonth() - 1, openDatePicker().getDatePicker().getMonth());
		// Closes this picker without choosing, so the date and times checked below are set only by
		// pickDate.
		ShadowDialog.getLatestDialog().dismiss();

		pickDate(2014, 11, 15);
		assertEquals("Nov 15, 2014", text(R.id.btnSetDate));
		assertTrue(text(R.id.tvLocationInfo), text(R.id.tvLocationInfo).startsWith("Location : Zone B north"));
		// north sunrise 06:48, sunset 16:21 standard time; zone B +4; deer -30 / +20
		assertEquals("Hunting Start : 6:22 AM", text(R.id.tvHuntingStart));
		assertEquals("Hunting End : 4:45 PM", text(R.id.tvHuntingEnd));

		controller.pause().stop().destroy();
		// The new activity is built without a saved-instance bundle, so spinner positions 1 and 2
		// coming back means the choices are stored outside the activity instance.
		activity = Robolectric.buildActivity(HuntingTimesActivity.class).setup().get();
		assertEquals(1, ((Spinner) activity.findViewById(R.id.spnAnimal)).getSelectedItemPosition());
		assertEquals(2, ((Spinner) activity.findViewById(R.id.spnLocation)).getSelectedItemPosition());
	}

	@Test
	public void daylightSavingOffDaysAndDatesWithoutTimes() {
		choose(R.id.spnAnimal, 4);
		choose(R.id.spnLocation, 10);
		pickDate(2014, 5, 1);
		// south sunrise 04:44, sunset 18:50; zone D +12; daylight saving +60; spring turkey -30 / 0
		assertEquals("Hunting Start : 5:26 AM", text(R.id.tvHuntingStart));
		assertEquals("Hunting End : 8:02 PM", text(R.id.tvHuntingEnd));

		// A date outside the season gives text in place of a time.
		pickDate(2014, 4, 14);
		assertEquals("Hunting Start : Not in season", text(R.id.tvHuntingStart));

		// A date without times raises an alert and leaves the end as Unavailable; the alert writes
		// the month with a period, unlike the date button.
		pickDate(2015, 3, 10);
		assertEquals("Unable to load times for Mar. 10, 2015", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals("Hunting End : Unavailable", text(R.id.tvHuntingEnd));
	}

	@Test
	public void currentLocationComesFromGpsAndTheBirdWarningShowsOncePerDay() {
		choose(R.id.spnAnimal, 5);
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(warning).getMessage().toString().startsWith("Migratory bird seasons vary"));
		choose(R.id.spnAnimal, 0);
		choose(R.id.spnAnimal, 5);
		// Choosing the same animal again after switching away raises no new dialog, so the latest
		// alert is still the first one.
		assertSame(warning, ShadowAlertDialog.getLatestAlertDialog());

		pickDate(2014, 9, 20);
		choose(R.id.spnLocation, 0);
		// Position 0 is the current-location entry; until a fix arrives the start reads
		// Calculating.
		assertEquals("Hunting Start : Calculating...", text(R.id.tvHuntingStart));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(44.0);
		fix.setLongitude(-91.2);
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(fix);
		ShadowLooper.idleMainLooper();
		// south sunrise 05:34, sunset 17:53; zone E +16; daylight saving +60; migratory bird -30 / 0
		assertEquals("Hunting Start : 6:20 AM", text(R.id.tvHuntingStart));
		assertEquals("Hunting End : 7:09 PM", text(R.id.tvHuntingEnd));

		// east of 87 W is zone A: deer on Washington Island
		choose(R.id.spnAnimal, 1);
		pickDate(2014, 11, 25);
		// Selecting the position already chosen fires no selection callback, so the test moves to
		// 1 and back to 0 to make the activity ask for a new fix.
		choose(R.id.spnLocation, 1);
		choose(R.id.spnLocation, 0);
		Location island = new Location(LocationManager.GPS_PROVIDER);
		island.setLatitude(45.37);
		island.setLongitude(-86.91);
		shadowOf(manager).simulateLocation(island);
		ShadowLooper.idleMainLooper();
		// Longitude -86.91 lies east of -87, so this fix falls in zone A even though the zone is
		// worked out from GPS.
		assertTrue(text(R.id.tvLocationInfo), text(R.id.tvLocationInfo).startsWith("Location : Zone A north"));
		assertEquals("Hunting Start : 6:32 AM", text(R.id.tvHuntingStart));
		assertEquals("Hunting End : 4:33 PM", text(R.id.tvHuntingEnd));

		// leaving before the next fix stops the GPS
		choose(R.id.spnLocation, 1);
		choose(R.id.spnLocation, 0);
		controller.pause().stop().destroy();
		// The location entry is chosen again, but destroy comes before any fix; the activity must
		// then have removed its GPS listener.
		assertTrue(shadowOf(manager).getRequestLocationUpdateListeners().isEmpty());
	}
}

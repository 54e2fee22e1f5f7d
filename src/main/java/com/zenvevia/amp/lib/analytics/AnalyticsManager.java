package com.zenvevia.amp.lib.analytics;

import com.zenvevia.amp.lib.schedule.Event;
import com.flurry.android.FlurryAgent;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Class AnalyticsManager. Basic Flurry analytics.
 * 
 */
public class AnalyticsManager {
	/** The waiting page views. */
	private List<String> waitingPageViews;

	/**
	 * Instantiates a new analytics manager.
	 */
	@Inject
	public AnalyticsManager() {
		waitingPageViews = new ArrayList<String>();
	}

	/**
	 * Log page view.
	 * 
	 * @param pageTitle
	 *            the page title
	 */
	public void logPageView(String pageTitle) {
		// A title already in the waiting list is skipped, so repeated calls before logEndPageView
		// never start a second pair of timed events for the same page.
		if (!waitingPageViews.contains(pageTitle)) {
			Map<String, String> pageParams = new HashMap<String, String>();
			pageParams.put("Page Title", pageTitle);

			FlurryAgent.onPageView();
			// Both this event and the next start timed events (the true flag), which
			// logEndPageView ends by the same names.
			FlurryAgent.logEvent("Page View", pageParams, true);
			FlurryAgent.logEvent(pageTitle, true);
			waitingPageViews.add(pageTitle);
		}
	}

	/**
	 * Log end page view.
	 * 
	 * @param pageTitle
	 *            the page title
	 */
	public void logEndPageView(String pageTitle) {
		FlurryAgent.endTimedEvent("Page View");
		FlurryAgent.endTimedEvent(pageTitle);
		// Removing the title allows the next logPageView for that page to start new timed events.
		waitingPageViews.remove(pageTitle);
	}

	/**
	 * Adds the my schedule event.
	 * 
	 * @param event
	 *            the event
	 */
	public static void addMyScheduleEvent(Event event) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("Event Name", event.getName());
		FlurryAgent.onEvent("Event added to Schedule", params);
	}

	/**
	 * Follow friend.
	 */
	public static void followFriend() {
		FlurryAgent.onEvent("New Friend Being Followed");
	}

	/**
	 * Creates the pin.
	 */
	public static void createPin() {
		FlurryAgent.onEvent("User Requested a PIN");
	}

	/**
	 * Near me pressed.
	 */
	public static void nearMePressed() {
		FlurryAgent.onEvent("Near Me Pressed");
	}

	public static void selectParkingLot(String lotName) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("Lot Name", lotName);

		FlurryAgent.onEvent("Parking Lot Selected", params);
	}

	public static void snComment() {
		FlurryAgent.onEvent("Social Network Post Made");
	}

	public static void snPhotoPosted() {
		FlurryAgent.onEvent("Facebook Photo Post");
	}

	public static void facebookLogin() {
		FlurryAgent.onEvent("User Logged into Facebook");
	}

	public static void twitterLogin() {
		FlurryAgent.onEvent("User Logged into Twitter");
	}

	public static void twitterLoginInteractionBar() {
		FlurryAgent.onEvent("User Logged into Twitter via InteractionBar");
	}
}

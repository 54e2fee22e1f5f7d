/*
 * Stand-in for the Flurry analytics agent (an analytics service, not rebuilt): it records the
 * events it is given, in order, with their parameters; timed events stay open until ended.
 */
package com.flurry.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class FlurryAgent {
	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	public static final List<Map<String, String>> eventParameters = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	public static final Set<String> openTimedEvents = Collections.synchronizedSet(new HashSet<String>());
	public static int pageViews;

	public static void onPageView() {
		pageViews++;
	}

	public static void onEvent(String event) {
		onEvent(event, null);
	}

	public static void onEvent(String event, Map<String, String> parameters) {
		events.add(event);
		eventParameters.add(parameters == null ? null : new HashMap<String, String>(parameters));
	}

	public static void logEvent(String event, boolean timed) {
		logEvent(event, null, timed);
	}

	public static void logEvent(String event, Map<String, String> parameters, boolean timed) {
		onEvent(event, parameters);
		if (timed) {
			openTimedEvents.add(event);
		}
	}

	public static void endTimedEvent(String event) {
		openTimedEvents.remove(event);
	}
}

/*
 * Holds the activity of one part of a map screen; init sets it first, and onAttach replaces it
 * when the part is attached again.
 */
package com.zenvevia.amp.lib.map;

import android.app.Activity;

/**
 * Base of the parts that a map screen is made of; each knows the screen's activity.
 */
public class AmpMapPlugin
{
	private Activity activity;

	public void init(Activity activity)
	{
		this.activity = activity;
	}

	public void onAttach(Activity activity)
	{
		this.activity = activity;
	}

	public Activity getActivity()
	{
		return activity;
	}
}

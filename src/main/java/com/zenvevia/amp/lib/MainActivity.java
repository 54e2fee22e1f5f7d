package com.zenvevia.amp.lib;

import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;

/**
 * The home screen: the app domain's top items as tabs.
 */
public class MainActivity extends RoboSherlockFragmentActivity
{
}

/*
 * Starts the screen of the item a tapped push message names, else the app's launch screen, then
 * finishes so it never stays in the back stack.
 */
package com.zenvevia.amp.lib.messaging;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenvevia.amp.lib.Factory;

/**
 * Opens what a tapped push message names: the screen of its item ("ItemIdToLoad"), else the app.
 */
public class NotificationActivity extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A missing extra reads as 0, which skips the item lookup.
		int itemId = getIntent().getIntExtra("ItemIdToLoad", 0);
		Intent next = itemId > 0 ? Factory.getNavigationManager().getIntentForItem(itemId) : null;
		if(next == null)
		{
			next = getPackageManager().getLaunchIntentForPackage(getPackageName());
		}
		startActivity(next);
		finish();
	}
}

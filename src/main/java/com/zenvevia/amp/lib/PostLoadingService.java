/*
 * LoadingActivity calls onLoadingFinished after sponsors load and before it starts the home
 * screen; the body is empty.
 */
package com.zenvevia.amp.lib;

import android.app.Activity;

/**
 * What an app does once its content is loaded, before the home screen opens; the library does
 * nothing more.
 */
public class PostLoadingService
{
	public void onLoadingFinished(Activity activity)
	{
	}
}

package com.zenvevia.amp.lib.userguide;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zenvevia.amp.lib.LibraryApplication;

/**
 * The app's user guide: the web page named by the app domain setting UserGuideUrl. A "bookmark"
 * extra names the part of it to show.
 */
public class UserGuideManager
{
	public static Intent getUserGuideIntent(Activity activity)
	{
		return new Intent(Intent.ACTION_VIEW, Uri.parse(LibraryApplication.getAppDomainSetting("UserGuideUrl")));
	}
}

/*
 * Builds the intent that opens the user guide in UrlActivity: Name carries the localised
 * user_guide title and Content the UserGuideUrl setting, and UrlActivity passes both extras to its
 * page fragment.
 */
package com.zenvevia.amp.lib.userguide;

import android.app.Activity;
import android.content.Intent;

import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.web.UrlActivity;

/**
 * The app's user guide: the web page named by the app domain setting UserGuideUrl, shown in the
 * app's page screen. A "bookmark" extra names the part of it to show.
 */
public class UserGuideManager
{
	public static Intent getUserGuideIntent(Activity activity)
	{
		Intent intent = new Intent(activity, UrlActivity.class);
		intent.putExtra("Name", activity.getString(R.string.user_guide));
		intent.putExtra("Content", LibraryApplication.getAppDomainSetting("UserGuideUrl"));
		return intent;
	}
}

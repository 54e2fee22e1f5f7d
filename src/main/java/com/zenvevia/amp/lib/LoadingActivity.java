/*
 * Runs the start-up sequence as a chain of callbacks: onCreate starts the content sync with the
 * activity as its delegate, updateProgress waits for the count of remaining downloads to reach 0,
 * finishContent runs the syncer's follow-up work on a background thread and then starts the
 * sponsor sync, and onSponsorsLoaded opens the home screen. A failed table only adds an alert;
 * loading still goes on.
 */
package com.zenvevia.amp.lib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.google.inject.Inject;
import com.zenvevia.amp.lib.device.DeviceInfo;
import com.zenvevia.amp.lib.image.ImageFinder;
import com.zenvevia.amp.lib.sponsor.SponsorLoadingService;
import com.zenvevia.amp.lib.sync.AbstractContentSyncer;

import roboguice.activity.RoboActivity;

/**
 * Shows the splash while the app domain's content, the app's part of it and then its sponsors are
 * synced from the data service, then opens the home screen. A preview build ("isPreview") shows
 * the splash that code entry saved in PreviewPrefs.
 */
public class LoadingActivity extends RoboActivity
		implements SyncCallableService.CallableDelegate, SponsorLoadingService.SponsorsLoadedListener
{
	private static final String TAG = "LoadingActivity";
	@Inject
	private AbstractContentSyncer contentSyncer;
	@Inject
	private SponsorLoadingService sponsorLoadingService;
	@Inject
	private PostLoadingService postLoadingService;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		if(getIntent().getBooleanExtra("isPreview", false))
		{
			// The preview splash is set before the sync starts, so it shows for the whole load.
			showPreviewSplash();
		}
		contentSyncer.syncContent(this);
	}

	private void showPreviewSplash()
	{
		SharedPreferences settings = getSharedPreferences("PreviewPrefs", MODE_PRIVATE);
		String splashPath = settings.getString("SplashPath", null);
		if(splashPath != null)
		{
			// The image name is the text after the last slash, e.g. "img/a/splash.png" gives
			// "splash.png"; with no slash lastIndexOf gives -1 and the whole path is used.
			String imageName = splashPath.substring(splashPath.lastIndexOf("/") + 1);
			Drawable splash = ImageFinder.getDrawable(imageName, splashPath, DeviceInfo.getScreenWidth(),
					DeviceInfo.getScreenHeight(this), true);
			((ImageView)findViewById(R.id.splash_image)).setImageDrawable(splash);
		}
	}

	@Override
	public void updateProgress(int callablesRemaining)
	{
		// Called once per finished download; every count above 0 is ignored, so the chain goes on
		// only once all downloads are done.
		if(callablesRemaining > 0)
		{
			return;
		}
		if(!contentSyncer.getFailedTables().isEmpty())
		{
			Log.d(TAG, "content not synced: " + contentSyncer.getFailedTables());
			// Not cancelable, so the only way on is OK, which carries on loading with whatever
			// content the failed tables still hold.
			new AlertDialog.Builder(this)
				.setTitle(R.string.error_title)
				.setMessage(R.string.content_sync_failed)
				.setCancelable(false)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						finishContent();
					}
				})
				.show();
			return;
		}
		finishContent();
	}

	/** The app's part of the content, off the main thread, then the sponsors. */
	private void finishContent()
	{
		new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... nothing)
			{
				// Run off the main thread so the syncer's database work doesn't block the splash.
				contentSyncer.contentSynced();
				return null;
			}

			@Override
			protected void onPostExecute(Void nothing)
			{
				// Starts only after contentSynced has returned, because onPostExecute follows
				// doInBackground on the main thread.
				sponsorLoadingService.launchSponsorshipSync(LoadingActivity.this);
			}
		}.execute();
	}

	@Override
	public void onSponsorsLoaded()
	{
		// The app's hook runs before the home screen starts.
		postLoadingService.onLoadingFinished(this);
		startActivity(new Intent(this, MainActivity.class));
		// Finishing removes the splash from the back stack, so back from the home screen leaves
		// the app.
		finish();
	}
}

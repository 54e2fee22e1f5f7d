package com.zenvevia.amp.lib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.google.inject.Inject;
import com.zenvevia.amp.lib.device.DeviceInfo;
import com.zenvevia.amp.lib.host.HostProvider;
import com.zenvevia.amp.lib.image.ImageFinder;
import com.zenvevia.amp.lib.persistance.DatabaseManager;
import com.zenvevia.amp.lib.sponsor.SponsorLoadingService;

import java.util.Map;

import roboguice.activity.RoboActivity;

/**
 * Shows the splash while the app domain's content and then its sponsors are synced from the data
 * service into the main database, then opens the home screen. A preview build ("isPreview") shows
 * the splash that code entry saved in PreviewPrefs.
 */
public class LoadingActivity extends RoboActivity
		implements SyncCallableService.CallableDelegate, SponsorLoadingService.SponsorsLoadedListener
{
	private static final String TAG = "LoadingActivity";
	@Inject
	private HostProvider hostProvider;
	@Inject
	private SyncCallableService callableSvc;
	@Inject
	private ServiceToTableMap serviceToTableMap;
	@Inject
	private SponsorLoadingService sponsorLoadingService;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		if(getIntent().getBooleanExtra("isPreview", false))
		{
			showPreviewSplash();
		}
		launchContentSync();
	}

	private void showPreviewSplash()
	{
		SharedPreferences settings = getSharedPreferences("PreviewPrefs", 0);
		String splashPath = settings.getString("SplashPath", null);
		if(splashPath != null)
		{
			String imageName = splashPath.substring(splashPath.lastIndexOf("/") + 1);
			Drawable splash = ImageFinder.getDrawable(imageName, splashPath, DeviceInfo.getScreenWidth(),
					DeviceInfo.getScreenHeight(this), true);
			((ImageView)findViewById(R.id.splash_image)).setImageDrawable(splash);
		}
	}

	private void launchContentSync()
	{
		// opened here, once, before the downloads write to it
		DatabaseManager.getMainDatabase();
		String appDomainId = AppDomain.getAppDomainID();
		Map<String, String> contentMap = serviceToTableMap.getContentMap();
		for(String service : contentMap.keySet())
		{
			callableSvc.addServiceToSync(hostProvider.getDataServiceUrl() + service + appDomainId, contentMap.get(service), 0);
		}
		callableSvc.startSync(this);
	}

	@Override
	public void updateProgress(int callablesRemaining)
	{
		if(callablesRemaining > 0)
		{
			return;
		}
		if(!callableSvc.getFailedTables().isEmpty())
		{
			Log.d(TAG, "content not synced: " + callableSvc.getFailedTables());
			new AlertDialog.Builder(this)
				.setTitle(R.string.error_title)
				.setMessage(R.string.content_sync_failed)
				.setCancelable(false)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						sponsorLoadingService.launchSponsorshipSync(LoadingActivity.this);
					}
				})
				.show();
			return;
		}
		sponsorLoadingService.launchSponsorshipSync(this);
	}

	@Override
	public void onSponsorsLoaded()
	{
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}

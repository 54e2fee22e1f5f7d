package com.zenvevia.amp.lib;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.zenvevia.amp.lib.device.DeviceInfo;
import com.zenvevia.amp.lib.image.ImageFinder;

import roboguice.activity.RoboActivity;

/**
 * Shows the splash while the app's content loads. A preview build ("isPreview") shows the splash
 * that code entry saved in PreviewPrefs.
 */
public class LoadingActivity extends RoboActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		if(getIntent().getBooleanExtra("isPreview", false))
		{
			showPreviewSplash();
		}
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
}

/*
 * After the app finishes loading, reads the cache lifetime on the calling thread and deletes
 * expired trail tiles on the shared AsyncTask thread pool.
 */
package com.zenvevia.amp.pbn;

import android.app.Activity;
import android.os.AsyncTask;

import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.PostLoadingService;
import com.zenvevia.amp.lib.map.gps_map.kml.KmlDataManager;

/**
 * After loading, the parks app drops trail tiles cached longer ago than the app domain's
 * KmlCacheDays (30 by default).
 */
public class PbnPostLoadingService extends PostLoadingService
{
	@Override
	public void onLoadingFinished(Activity activity)
	{
		// Read here and captured as final so the runnable can use it on another thread.
		final int days = LibraryApplication.getAppDomainSettingInt("KmlCacheDays", 30);
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable()
		{
			@Override
			public void run()
			{
				// Runs off the calling thread; the activity is not touched, so finishing it does
				// not stop the cleanup.
				new KmlDataManager().deleteExpiredCache(days);
			}
		});
	}
}

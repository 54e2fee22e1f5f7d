/*
 * Verifies a preview code against the server on a background thread while a progress dialog is
 * shown, then hands the parsed response to the delegate on the UI thread. On a successful response
 * it stores the app domain id and, when one can be chosen, the splash image path in the private
 * "PreviewPrefs" preferences. Before storing that path it fetches the image at the current screen
 * size. The splash is picked by comparing each option's height with the screen height.
 */
package com.zenvevia.amp.preview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;

import com.zenvevia.amp.lib.device.DeviceInfo;
import com.zenvevia.amp.lib.http.HttpAmpService;
import com.zenvevia.amp.lib.image.ImageFinder;
import com.zenvevia.amp.preview.transfer.PreviewCodeResponseTO;
import com.zenvevia.amp.preview.transfer.PreviewCodeResponseTO.PreviewCodeSplashTO;

import java.util.List;

/**
 * Must be executed with the code as the first argument; the activity is used both for the dialog
 * and for preferences and window metrics.
 */
public class SubmitCodeTask extends AsyncTask<String, Void, PreviewCodeResponseTO>{
	
	Activity mActivity;
	private String hostUrl;
	CodeSubmitDelegate delegate;
	
	private static final String TAG = "SubmitCodeTask";
	static final String SUBMIT_CODE_URL_EXT = "LoginService.svc/VerifyPreviewAppCode"; 
	
	ProgressDialog dialog;
	
	public interface CodeSubmitDelegate { 
		public void finishedCodeSubmit(PreviewCodeResponseTO result);
	}
	
	public SubmitCodeTask(Activity activity, CodeSubmitDelegate delegate, String hostUrl) {
		this.mActivity = activity;
		this.delegate = delegate;
		this.hostUrl = hostUrl;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Created here so that onPostExecute always has a dialog to dismiss.
		dialog = ProgressDialog.show(mActivity, null, mActivity.getString(R.string.verifying_code_message));
	}
	
	@Override
	protected PreviewCodeResponseTO doInBackground(String... arg) {
		final String code = arg[0];
		final PreviewCodeTO codeTO = new PreviewCodeTO(code);
		// hostUrl is concatenated directly, so it must already end with a separator for the path
		// to be valid.
		final String submitUrl = this.hostUrl + SUBMIT_CODE_URL_EXT;
		Log.d(TAG, "submit string is " + submitUrl);
		final HttpAmpService svc = new HttpAmpService(submitUrl);
		final PreviewCodeResponseTO response = (PreviewCodeResponseTO) svc.getJsonForPost(codeTO, PreviewCodeResponseTO.class);
		
		// Nothing is saved for a null or unsuccessful response, but it is still returned to the
		// delegate.
		if(response != null && response.isSuccess()) {
			Log.d(TAG, "response:" + response.toString());
			SharedPreferences settings = mActivity.getSharedPreferences("PreviewPrefs", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			// Stored as text, so readers must parse it back to an int.
			editor.putString("AppDomainId", Integer.toString(response.getData().getAppDomainId()));
			Log.d(TAG, "saving appDomainId:" + response.getData().getAppDomainId());
			
			final List<PreviewCodeSplashTO> splashScreens = response.getData().getSplashScreenUrls();
			final String splashPath = getSplashDrawable(splashScreens);
			if(splashPath != null && splashPath.trim().length() > 0) {
				// Takes the text after the last "/", e.g. "a/b/splash.png" gives "splash.png"; a
				// path with no "/" is used whole.
				final String imageName = splashPath.substring(splashPath.lastIndexOf("/")+1);
				
				final int height = DeviceInfo.getScreenHeight(mActivity);
				final int width = DeviceInfo.getScreenWidth();
				Log.d(TAG, "width is " + width + " height:" + height);
				// Fetched now so the splash is available before the path is saved.
				ImageFinder.getDrawable(imageName, splashPath, width, height, true);
				
				editor.putString("SplashPath", splashPath);
				Log.d(TAG, "saving splash pref:" + splashPath);
			} else {
				Log.d(TAG, "HAVE NULL SPLASH PATH");
			}
			// The app domain id is committed even when no splash path was found.
			editor.commit();
		} 
		
		return response;
    }
	
	@Override
    protected void onPostExecute(PreviewCodeResponseTO result) {
		super.onPostExecute(result);
		dialog.dismiss();
		// The result may be null or unsuccessful, so the delegate has to check both.
		delegate.finishedCodeSubmit(result);
	}
	
	/**
	 * Returns the value of the chosen splash, or null for an empty list.
	 */
	private String getSplashDrawable(List<PreviewCodeSplashTO> splashScreens) {
		final DisplayMetrics metrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		@SuppressWarnings("unused")
		final int densityDpi = metrics.densityDpi;
		final int screenHeight = metrics.heightPixels;
		int heightDiff = 0;
		PreviewCodeSplashTO closestMatch = null;
		//pick the splash whose height (the number after the last "x" in its key) best fits the screen height
		for(PreviewCodeSplashTO splashTO : splashScreens) {
			final String key = splashTO.getKey();
			// The first entry is always taken as the starting choice; if its key does not parse,
			// heightDiff stays 0, and later entries then replace it only on an exact height match.
			if(closestMatch == null) {
				closestMatch = splashTO;
				try{
					final int splashHeight = Integer.parseInt(key.substring(key.lastIndexOf("x")+1));
					heightDiff = screenHeight - splashHeight;
				} catch(NumberFormatException e) {
					
				} catch(IndexOutOfBoundsException e) {
					
				}
			} else {
				// A later key whose text after the last "x" is not an integer is skipped.
				final int splashHeight;
				try{
					splashHeight = Integer.parseInt(key.substring(key.lastIndexOf("x")+1));
				} catch(NumberFormatException e) {
					continue;
				}
				final int currHeightDiff = screenHeight - splashHeight;
				if(currHeightDiff == 0) {
					closestMatch = splashTO;
					break;
				} else if ( (heightDiff < 0 && currHeightDiff > 0) || (Math.abs(currHeightDiff) < Math.abs(heightDiff)) ) {
					//a splash taller than the screen gives way to one that fits;
					//otherwise the one with the closer height wins
					heightDiff = currHeightDiff;
					closestMatch = splashTO;
				}
			}
		}
		
		String result = null;
		if(closestMatch != null) {
			Log.d(TAG, "getting splash screen at " + closestMatch.getValue());
			result = closestMatch.getValue();
		}
		return result;
	}
	
	/**
	 * Wraps the entered code as the body handed to getJsonForPost.
	 */
	public static class PreviewCodeTO {
		private String code;
		
		public PreviewCodeTO(String code) {
			this.code = code;
		}
	}

}

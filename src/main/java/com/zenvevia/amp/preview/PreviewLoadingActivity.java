/*
 * Start-up screen for preview builds that chooses where to go from the saved preview code. It
 * reads the code and optional environment prefix from PreviewPrefs. With no code it keeps the
 * splash briefly and then opens CodeEntryActivity; otherwise it submits the code again with
 * SubmitCodeTask. A rejected code leads back to code entry through a dialog, and any other result
 * opens LoadingActivity in preview mode.
 */
package com.zenvevia.amp.preview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.zenvevia.amp.lib.LoadingActivity;
import com.zenvevia.amp.lib.host.HostProvider;
import com.zenvevia.amp.preview.transfer.PreviewCodeResponseTO;
import com.google.inject.Inject;

import roboguice.activity.RoboActivity;

public class PreviewLoadingActivity extends RoboActivity implements SubmitCodeTask.CodeSubmitDelegate
{
	@Inject
	private HostProvider hostProvider;
	@SuppressWarnings("unused")
	private static final String TAG = "PreviewLoadingActivity";
	/**
	 * Used only when no code is saved, to keep the splash on screen before code entry opens.
	 */
	private final int SPLASH_DELAY = 500; // ms
	private String code = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pre_splash);
		
		//get saved code
		code = getCodeAndSetEnvironment();
		
		if(code == null || code.trim().length() == 0)
		{
			Handler handler = new Handler();
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					Intent intent = new Intent(PreviewLoadingActivity.this, CodeEntryActivity.class);
					startActivity(intent);
					finish();				
				}
			}, SPLASH_DELAY);
		}
		else
		{
			// The environment was already set in getCodeAndSetEnvironment before getDataServiceUrl
			// is read here.
			SubmitCodeTask task = new SubmitCodeTask(this, this, hostProvider.getDataServiceUrl());
			task.execute(new String[] {code});
		}
	}
	
	private String getCodeAndSetEnvironment()
	{
		SharedPreferences settings = getSharedPreferences("PreviewPrefs", MODE_PRIVATE);
		
		//set environment, if applicable 
		String env = settings.getString(CodeEntryActivity.ENVIRO_PREFIX, null);
		// A blank or missing prefix leaves hostProvider as it is; unlike CodeEntryActivity, no
		// default environment is set here.
		if(env != null && env.trim().length() > 0)
		{
			hostProvider.setEnvironment(env);
		}
		
		return settings.getString(CodeEntryActivity.PREVIEW_CODE_PREF, null);
	}
	
	@Override
	public void finishedCodeSubmit(PreviewCodeResponseTO responseTO)
	{
		// Only an explicit failure counts as invalid; a null response still continues into
		// LoadingActivity with the saved code.
		if(responseTO != null && !responseTO.isSuccess())
		{
			showInvalidCodeDialog();
		}
		else
		{
			Intent intent = new Intent(this, LoadingActivity.class);
			intent.putExtra("isPreview", true);
			startActivity(intent);
			finish();
		}
		
	}	
	
	private void showInvalidCodeDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.invalid_code_title);
		builder.setMessage(R.string.code_no_longer_valid_message);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
		{
			
			@Override
			public void onClick(DialogInterface dialog, int arg1)
			{
				dialog.dismiss();
				// The stored code is not cleared here, so the next start submits the same code
				// again unless a new one has been saved.
				Intent intent = new Intent(PreviewLoadingActivity.this, CodeEntryActivity.class);
				startActivity(intent);
				finish();
				
			}
		});
		builder.show();
	}
	
}

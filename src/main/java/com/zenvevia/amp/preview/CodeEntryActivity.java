/*
 * Screen where the user types a preview code, optionally followed by a colon and an environment
 * prefix, and submits it. previewApp rejects blank input and a missing network, splits the text,
 * points hostProvider at the chosen environment and runs SubmitCodeTask, which calls
 * finishedCodeSubmit back. A successful response opens a dialog suited to the connection type. The
 * dialog's proceed button saves the code and prefix into PreviewPrefs and replaces this screen
 * with LoadingActivity. The code and enviroPrefix fields carry the parsed values from submission
 * to that later save.
 */
package com.zenvevia.amp.preview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvevia.amp.lib.LoadingActivity;
import com.zenvevia.amp.lib.connect.ConnectivityService;
import com.zenvevia.amp.lib.host.HostProvider;
import com.zenvevia.amp.preview.transfer.PreviewCodeResponseTO;
import com.google.inject.Inject;

import roboguice.activity.RoboActivity;

public class CodeEntryActivity extends RoboActivity implements SubmitCodeTask.CodeSubmitDelegate
{
	private static final String TAG = "CodeEntryActivity";
	@Inject
	private HostProvider hostProvider;
	/**
	 * Set by getCodeAndSetEnvironment and read later by saveCode, so they hold the most recently
	 * submitted entry.
	 */
	private String code;
	private String enviroPrefix;
	
	/**
	 * Preference keys that PreviewLoadingActivity also reads on the next start.
	 */
	public static final String PREVIEW_CODE_PREF = "PreviewCode";
	public static final String ENVIRO_PREFIX = "EnvironmentPrefix";
	
	/**
	 * Selects which parts of the shared download dialog showDialog hides or rewords.
	 */
	private enum ConnectionStatus
	{
		CONNECTED_WIFI,
		CONNECTED_NOT_WIFI,
		NO_CONNECTION
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_code_entry);
		
		setupButton();
	}

	private void setupButton()
	{
		Button previewButton = (Button)findViewById(R.id.preview_button);
		final EditText codeText = (EditText)findViewById(R.id.code_text);
		
		Log.d(TAG, "is codeText null?" + (codeText == null));
		
		codeText.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				boolean handled = false;
				// A hardware Enter arrives as IME_NULL with a key event; acting only on
				// ACTION_DOWN stops the key's release from submitting a second time.
				if(actionId == EditorInfo.IME_NULL
						&& event.getAction() == KeyEvent.ACTION_DOWN)
				{
					previewApp(codeText);
					handled = true;
				}
				return handled;
			}			
		});
		
		previewButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				previewApp(codeText);
			}
		});
	}
	
	private void previewApp(EditText codeText)
	{
		String previewCode = codeText.getText().toString();
		//check for null or empty string
		if(previewCode == null || previewCode.trim().length() == 0)
		{
			showBadCodeDialog();
		}
		else if(!ConnectivityService.networkAvailable())
		{
			Log.d(TAG, "not connected");
			showDialog(ConnectionStatus.NO_CONNECTION);
		}
		else
		{			
			// Only the blank check used trimmed text; the untrimmed text is split here, so
			// surrounding spaces stay in the code and prefix. This call runs before
			// getDataServiceUrl is read, so any environment change is applied first.
			String codeEntered = getCodeAndSetEnvironment(codeText.getText().toString());
			SubmitCodeTask task = new SubmitCodeTask(this, this, hostProvider.getDataServiceUrl());
			Log.d(TAG, "codeEntered:" + codeEntered);
			// This activity is passed as the delegate, so the result arrives in
			// finishedCodeSubmit.
			task.execute(new String[] {codeEntered});
		}
	}
	
	// text is "code" or "code:environmentPrefix"
	private String getCodeAndSetEnvironment(String textEntered)
	{
		// split drops trailing empty pieces. "abc:dev" gives code "abc" and prefix "dev". "abc:"
		// gives only "abc" and falls back to the default environment. Any third piece is ignored.
		// ":" alone splits into nothing: an empty code.
		String[] codePieces = textEntered.split(":");
		code = codePieces.length > 0 ? codePieces[0] : "";
		if(codePieces.length > 1)
		{
			enviroPrefix = codePieces[1];
			hostProvider.setEnvironment(enviroPrefix);
		}
		else
		{
			// A null prefix tells saveCode to drop any stored prefix rather than keep an older
			// one.
			enviroPrefix = null;
			hostProvider.setupDefaultEnvironment();
		}
		
		return code;
		
	}
	
	private void showDialog(ConnectionStatus status)
	{
		final Dialog dialog = new Dialog(this, R.style.Dialog_Rounded);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_download_message, null);
		dialog.setContentView(view);
		
		TextView messageText = (TextView)view.findViewById(R.id.large_download_message);
		TextView wifiText = (TextView)view.findViewById(R.id.wifi_recommended_message); 
		Button proceedButton = (Button)view.findViewById(R.id.proceed_button);
		Button networkButton = (Button)view.findViewById(R.id.network_settings_button);
		Button cancelButton = (Button)view.findViewById(R.id.cancel_button);
		
		// CONNECTED_NOT_WIFI changes nothing, so the layout's own message, Wi-Fi note and all
		// three buttons stay. With no connection, proceed is hidden, leaving network settings and
		// cancel.
		if(status == ConnectionStatus.CONNECTED_WIFI)
		{
			wifiText.setVisibility(View.GONE);
			networkButton.setVisibility(View.GONE);
		}
		else if(status == ConnectionStatus.NO_CONNECTION)
		{
			messageText.setText(R.string.large_download_no_internet);
			wifiText.setText(R.string.alternate_wifi_recommended);
			proceedButton.setVisibility(View.GONE);
		}
		
		proceedButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				dialog.dismiss();
				
				// saveCode is called only here, after a successful check, so a rejected or
				// abandoned code is never written to PreviewPrefs.
				saveCode();
				Intent intent = new Intent(CodeEntryActivity.this, LoadingActivity.class);
				intent.putExtra("isPreview", true);
				startActivity(intent);
				finish();
			}
		});
		
		networkButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				// Only the dialog closes, so returning from settings shows the code screen again
				// for another try.
				startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
				dialog.dismiss();
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				dialog.dismiss();				
			}
		});
		
		dialog.show();
	}
	
	private void showBadCodeDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.invalid_code_title);
		builder.setMessage(R.string.invalid_code_message);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
		{
			
			@Override
			public void onClick(DialogInterface dialog, int arg1)
			{
				dialog.dismiss();
				
			}
		});
		builder.show();
	}
	
	private void showErrorDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.error_title);
		builder.setMessage(R.string.unexpected_error);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
		{
			
			@Override
			public void onClick(DialogInterface dialog, int arg1)
			{
				dialog.dismiss();
				
			}
		});
		builder.show();
	}
	
	@Override
	public void finishedCodeSubmit(PreviewCodeResponseTO response)
	{
		
		// A null response is handled as a failed request rather than a rejected code, so it gets
		// the generic error dialog.
		if(response == null)
		{
			showErrorDialog();	
		}
		else if(!response.isSuccess())
		{
			//didn't get success from the server
			showBadCodeDialog();
		}
		else
		{			
			// Only the Wi-Fi state picks the dialog here; network availability was checked before
			// submitting.
			if(ConnectivityService.wifiActive())
			{
				Log.d(TAG, "wifi active");
				showDialog(ConnectionStatus.CONNECTED_WIFI);			
			}
			else
			{
				Log.d(TAG, "no wifi");
				showDialog(ConnectionStatus.CONNECTED_NOT_WIFI);
			}
		}		
	}

	/**
	 * The "PreviewPrefs" name must match PreviewLoadingActivity and
	 * PreviewBaseActivityHelper.
	 */
	private void saveCode()
	{
		SharedPreferences settings = getSharedPreferences("PreviewPrefs", MODE_PRIVATE);
		
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREVIEW_CODE_PREF, code);
		if(enviroPrefix != null)
		{
			Log.d(TAG, "saving enviro prefix:" + enviroPrefix);
			editor.putString(ENVIRO_PREFIX, enviroPrefix);
		}
		else
		{
			Log.d(TAG, "not saving enviro prefix:" + enviroPrefix);
			// Removing the key stops PreviewLoadingActivity from applying a prefix left over from
			// an earlier code:prefix entry.
			editor.remove(ENVIRO_PREFIX);
		}
		
		Log.d(TAG, "saving code to shared Prefs: " + code);
		// apply updates the in-memory preferences at once and writes to disk in the background.
		editor.apply();				
	}
}

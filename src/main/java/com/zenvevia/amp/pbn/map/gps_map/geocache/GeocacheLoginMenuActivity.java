/*
 * Takes an email and password, posts them off the main thread, and on success stores the email as
 * the logged-in user and returns RESULT_OK to the caller. A failure leaves the user logged out and
 * shows a toast. The register button opens the registration screen.
 */
package com.zenvevia.amp.pbn.map.gps_map.geocache;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zenvevia.amp.lib.http.HttpAmpService;
import com.zenvevia.amp.pbn.lib.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs the user in to the geo-challenge exchange (ocn_host + "login/"), or opens registration.
 * A successful login ends the screen with RESULT_OK.
 */
public class GeocacheLoginMenuActivity extends OcnActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		onCreate(savedInstanceState, R.layout.geocache_login);
		findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The email is trimmed; the password is sent exactly as typed.
				new LoginTask().execute(((EditText)findViewById(R.id.login_email)).getText().toString().trim(),
						((EditText)findViewById(R.id.login_password)).getText().toString());
			}
		});
		findViewById(R.id.register_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				startActivity(new Intent(GeocacheLoginMenuActivity.this, UserRegistrationActivity.class));
			}
		});
	}

	/**
	 * A non-static inner task, so it can use the activity's strings and call setResult and finish
	 * on it.
	 */
	private class LoginTask extends AsyncTask<String, Void, Boolean>
	{
		private ProgressDialog dialog;
		/**
		 * Saved in the background step for onPostExecute, which receives only the result.
		 */
		private String email;

		@Override
		protected void onPreExecute()
		{
			// An indeterminate dialog with an empty title, dismissed in onPostExecute whether or
			// not login worked.
			dialog = ProgressDialog.show(GeocacheLoginMenuActivity.this, "", getString(R.string.geo_logging_in), true);
		}

		@Override
		protected Boolean doInBackground(String... credentials)
		{
			email = credentials[0];
			Map<String, String> login = new HashMap<String, String>();
			login.put("email", credentials[0]);
			login.put("password", credentials[1]);
			// The login address is the ocn_host string resource with "login/" appended.
			HttpAmpService service = new HttpAmpService(getString(R.string.ocn_host) + "login/");
			service.sendRequestOnly(login);
			// The result is whatever isSuccess reports after the request; no response body is read
			// here.
			return service.isSuccess();
		}

		@Override
		protected void onPostExecute(Boolean success)
		{
			dialog.dismiss();
			if(success)
			{
				// Only the email is stored, and only after success; the password is not kept.
				GeoLocationUserService.getInstance().loginUser(email);
				setResult(RESULT_OK);
				finish();
			}
			else
			{
				Toast.makeText(GeocacheLoginMenuActivity.this, R.string.geo_login_failed, Toast.LENGTH_LONG).show();
			}
		}
	}
}

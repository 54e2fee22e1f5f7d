/*
 * Collects screen name, email, password and birthday, checks them, and posts them to the
 * registration service. Each Register press reloads the fields, then runs the checks in order,
 * stopping at the first failure with an alert. If all pass, RegisterUserTask shows a progress
 * dialog, sends the request off the UI thread and reports the result in a Toast. A successful
 * registration returns to the geocache menu. The calendar field is shared by the date picker, the
 * birthday check and the task.
 */
package com.zenvevia.amp.pbn.map.gps_map.geocache;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvevia.amp.lib.AlertService;
import com.zenvevia.amp.lib.http.HttpAmpService;
import com.zenvevia.amp.pbn.PBNApplication;
import com.zenvevia.amp.pbn.lib.R;
import com.zenvevia.amp.pbn.map.gps_map.geocache.transfer.OcnRegisterTO;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UserRegistrationActivity extends OcnActivity {

	/**
	 * Filled by loadContent on each Register press; passwords are kept as typed, while screen name
	 * and email are trimmed.
	 */
	String password1;
	String password2;
	String screenName;
	String email;
	/**
	 * Starts at the moment of creation; the date picker writes into it, and verifyBirthday rejects
	 * it while it still holds today's date.
	 */
	Calendar calendar = Calendar.getInstance();

	private static final int PASSWORD_MIN_LENGTH = 8;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.ocn_registration, true);
		setupRegisterButton();
		setupBirthdayButton();
		setupBirthdayQuestionButton();
	}

	private void loadContent() {
		EditText password1ET = (EditText) findViewById(R.id.password);
		EditText password2ET = (EditText) findViewById(R.id.confirm_password);
		EditText screenNameET = (EditText) findViewById(R.id.nickname);
		EditText emailET = (EditText) findViewById(R.id.email);

		password1 = password1ET.getText().toString();
		password2 = password2ET.getText().toString();

		// Trimming keeps surrounding spaces out of the 4–15 length check and the email pattern
		// match.
		screenName = screenNameET.getText().toString().trim();
		email = emailET.getText().toString().trim();
	}

	private void setBirthdayText() {
		Button birthdayButton = (Button) findViewById(R.id.birthday_btn);

		SimpleDateFormat format = new SimpleDateFormat(
				"MMMM d, yyyy");
		// Shows the chosen date such as "March 5, 1990", using month names from the default
		// locale.
		birthdayButton.setText(format.format(calendar.getTime()));

	}

	private void setupBirthdayButton() {
		Button birthdayButton = (Button) findViewById(R.id.birthday_btn);

		birthdayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDateDialog();
			}
		});
	}

	private void setupBirthdayQuestionButton()
	{
		TextView birthdayButton = (TextView) findViewById(R.id.birthdate_question);

		birthdayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertService.presentAlert(UserRegistrationActivity.this, null, getString(R.string.birthdate_popup_info));
			}
		});
	}

	private void showDateDialog() {
		// set date picker for current date
		DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int selectedYear,
					int selectedMonth, int selectedDay) {
				calendar.set(Calendar.YEAR, selectedYear);
				// Calendar and DatePicker both count months from 0, so the value passes through
				// unchanged.
				calendar.set(Calendar.MONTH, selectedMonth);
				calendar.set(Calendar.DAY_OF_MONTH, selectedDay);

				setBirthdayText();
			}
		};
		

		// The picker opens at the calendar's current value, so reopening it shows the last date
		// chosen.
		Dialog datePicker = new DatePickerDialog(UserRegistrationActivity.this,
				pickerListener, calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));

		datePicker.show();
	}

	private void setupRegisterButton() {
		Button registerButton = (Button) findViewById(R.id.register_btn);

		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				loadContent();
				// && short-circuits, so only the first failing check shows its alert; the order is
				// screen name, email, password, birthday.
				if (verifyScreenName() && verifyEmail() && verifyPassword() && verifyBirthday()) {
					RegisterUserTask registerTask = new RegisterUserTask(
							screenName, email, password1, calendar.getTime());
					registerTask.execute(new String[] {});

				}
			}
		});

	}

	private boolean verifyBirthday()
	{
		boolean isBdayValid = true;

		Calendar now = Calendar.getInstance();

		// Only year, month and day are compared; if the picker was never used, the date is today
		// and the alert appears, while any other day, earlier or later, passes.
		if(calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR) &&
				calendar.get(Calendar.MONTH) == now.get(Calendar.MONTH) &&
				calendar.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH))
		{
			AlertService.presentAlert(UserRegistrationActivity.this, null, getString(R.string.birthdate_invalid));
			isBdayValid = false;
		}
		return isBdayValid;
	}

	private boolean verifyEmail()
	{
		boolean emailOk = false;

		if(email == null)
			AlertService.presentAlert(UserRegistrationActivity.this, null, getString(R.string.email_invalid));
		else if(!Patterns.EMAIL_ADDRESS.matcher(email).matches())
			AlertService.presentAlert(UserRegistrationActivity.this, null, getString(R.string.email_invalid));
		else emailOk = true;

		return emailOk;
	}

	private boolean verifyScreenName()
	{
		boolean screenNameOk = true;

		// Length must be 4 to 15 inclusive after trimming: "abc" (3) fails, 15 characters pass and
		// 16 fail, and both failures show the same alert.
		if(screenName == null || screenName.length() < 4 ||
				screenName.length() > 15)
		{
			AlertService.presentAlert(UserRegistrationActivity.this, null, getString(R.string.username_too_short));
			screenNameOk = false;
		}
		return screenNameOk;
	}

	// Checks for matching valid password
	private boolean verifyPassword() {
		boolean passwordOk = false;
		// Checks run as length, then an uppercase letter, then match: "password1" fails for
		// lacking an uppercase letter (with the too-short alert), and "Password1" against
		// "Password2" fails as a mismatch.
		if (password1 == null || password1.length() < PASSWORD_MIN_LENGTH)
		{
			AlertService.presentAlert(UserRegistrationActivity.this, null, getString(R.string.password_too_short));
		}
		else if(!password1.matches(".*[A-Z].*")) {
			AlertService.presentAlert(UserRegistrationActivity.this, null, getString(R.string.password_too_short));
		}
		else if(!password1.equals(password2))
		{
			AlertService.presentAlert(UserRegistrationActivity.this,null,  getString(R.string.passwords_dont_match));
		}

		else
		{
			passwordOk = true;
		}

		return passwordOk;
	}

	/**
	 * Result handed from the background thread to onPostExecute; success starts false and error
	 * starts null.
	 */
	class RegistrationResponse
	{
		boolean success;
		String error;
	}

	private class RegisterUserTask extends AsyncTask<String, Void, RegistrationResponse>
	{
		/**
		 * Relative path appended to the ocn_host string resource to form the request URL.
		 */
		private final String registerUrl = "register/";
		private String email;
		private String screenName;
		private String password;
		private Date birthday;
		ProgressDialog dialog;

		public RegisterUserTask(String screenName,
				String email,
				String password,
				Date birthday) {
			this.screenName = screenName;
			this.email = email;
			this.password = password;
			this.birthday = birthday;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(UserRegistrationActivity.this, "",
					"Sending Registration...", true);
		}

		@Override
		protected RegistrationResponse doInBackground(String... params)
		{
			// The application guid travels with the registration data in the transfer object.
			String appguid = PBNApplication.getPrxGuid();
			OcnRegisterTO registerTO = new OcnRegisterTO(email, password,
					birthday, appguid);
			registerTO.setScreenName(screenName);
			
			String url = getString(R.string.ocn_host) + registerUrl;
			HttpAmpService httpService = new HttpAmpService(url);
			RegistrationResponse regResponse = new RegistrationResponse();
			try
			{
				httpService.sendRequestOnly(registerTO);
				int status = httpService.getResponseStatus();
				// 200, 201, 202 and 204 count as success; any other status keeps the server's
				// error message for display.
				if(status == HttpURLConnection.HTTP_OK
						|| status == HttpURLConnection.HTTP_ACCEPTED
						|| status == HttpURLConnection.HTTP_CREATED
						|| status == HttpURLConnection.HTTP_NO_CONTENT)
				{
					regResponse.success = true;
				}
				else
				{
					regResponse.success = false;
					regResponse.error = httpService.getErrorMessage();
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return regResponse;

		}

		@Override
		protected void onPostExecute(RegistrationResponse response)
		{
			super.onPostExecute(response);
			// The progress dialog closes first, whatever the outcome.
			dialog.dismiss();

			// && binds tighter than ||, so the generic message shows for a null response or for a
			// failure with no message; a failure that carries a message shows that message.
			if(response == null || !response.success && (response.error == null || response.error.length() == 0))
			{
				Toast.makeText(UserRegistrationActivity.this, R.string.register_error, Toast.LENGTH_LONG).show();
			}
			else
			{
				if(!response.success)
				{
					Toast.makeText(UserRegistrationActivity.this, response.error, Toast.LENGTH_LONG).show();
				}
				else
				{
					Toast.makeText(UserRegistrationActivity.this, R.string.register_success, Toast.LENGTH_LONG).show();
					//Should always go to geocache menu if successful.
					Intent intent = new Intent(UserRegistrationActivity.this, GeocacheMenuActivity.class);
					// CLEAR_TOP finishes any activities stacked above an existing menu instance in
					// the task instead of adding another copy.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
		}

	}
}

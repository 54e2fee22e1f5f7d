/*
 * Shows a system date picker preset to the given date and passes the picked date straight to the
 * supplied listener.
 */
package com.zenvevia.amp.pbn.fw;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Date picker dialog opened at a date4j date (months 1-12); the picked date goes to the listener
 * in the picker's form (months 0-11).
 */
public class DatePickerFragment extends DialogFragment {
	private DatePickerDialog.OnDateSetListener listener;
	private int year;
	private int month;
	private int day;

	/**
	 * Lets the framework recreate the fragment; an instance made this way has a null listener and
	 * zero for year, month and day.
	 */
	public DatePickerFragment() {
	}

	public DatePickerFragment(DatePickerDialog.OnDateSetListener listener, int year, int month, int day) {
		this.listener = listener;
		this.year = year;
		this.month = month;
		this.day = day;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Subtracts 1 because the dialog's month is 0-based: month 3 opens the picker at index 2.
		return new DatePickerDialog(getActivity(), listener, year, month - 1, day);
	}
}

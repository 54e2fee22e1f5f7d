/*
 * Explore menu screen that uses fixed buttons and text fields from menu_explore in place of a
 * list. Once loading has finished, onResume binds the menu items to buttons. Types are matched
 * first, then keywords in the item names. The "nearestlocationfinder" item is stored, and both the
 * park-name search and the zip search navigate to it with their search parameters. The zip search
 * runs in an AsyncTask that scans a bundled CSV resource for the coordinates. The list click hooks
 * are left empty because navigation goes through the buttons.
 */
package com.zenvevia.amp.pbn.explore;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvevia.amp.lib.AlertService;
import com.zenvevia.amp.lib.Factory;
import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.item.Item;
import com.zenvevia.amp.lib.item.ItemManager;
import com.zenvevia.amp.lib.menu.AbstractMenuFragment;
import com.zenvevia.amp.pbn.lib.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class ExploreParksMenuFragment extends AbstractMenuFragment {

	private final String TAG = getClass().getSimpleName();
	private static final int VIEW_ID_ROOT = R.layout.menu_explore;
	private static final int VIEW_ID_BY_ZIPCODE = R.id.edit_by_zipcode;
	private static final int VIEW_ID_BY_PARK_LIST = R.id.btn_by_park;
	private static final int VIEW_ID_BY_PARK_NAME = R.id.edit_by_park_name;
	private static final int VIEW_ID_BY_REGION = R.id.btn_by_region;
	private static final int VIEW_ID_BY_ACTIVITY = R.id.btn_by_activity;
	private static final int VIEW_ID_NEAREST_ME = R.id.btn_nearest_me;
	private static final String ITEM_TYPE_NEAREST_LOCATION = "nearestlocationfinder";
	/**
	 * Used only as the starting value of the parsed zip in ZipcodeSearchTask.
	 */
	private static final int ITEM_ID_NONE = -1;
	/**
	 * Set during setupMenuButtons. While it is null, a park-name search does nothing and a zip
	 * search ends in the error alert.
	 */
	private Item nearestLocationMenuItem;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState,
				VIEW_ID_ROOT);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG,  "on resume");
		// Until items have loaded there is nothing to bind, so the list stays hidden. The buttons
		// are bound on a later resume, once loading reports finished.
		if (!isFinishedLoading()) {
			getMenuManager().setListShown(false);
		} else {
			
			Log.d(TAG, "setupListAdapter");
			setupListAdapter();
		}
	}

	@Override
	public void setupListAdapter() {
		Log.d(TAG, "setup list adapter");
		// have to iterate through and assign them to the proper buttons
		setupMenuButtons();
		setupEditTexts();
	}

	public void setupMenuButtons() {
		Button btn = null;
		String itemType;
		for (Item p : getMenuItems()) {
			itemType = p.getItemType();
			btn = null;
			//we want the appropriate metadata set so the item click loads the appropriate view type
			p.getItemExtraProps().put("explore", "true");
			// Checks run in order and the first match wins. The type is tested first, then name
			// substrings in lower case. An item named "Search by park name" matches "name" and so
			// goes to the park-list button. Items that match nothing get no button. If two items
			// match the same branch, the later one overwrites that button's tag and listener. The
			// nearest-me button is looked up but not made visible here.
			if (itemType.equalsIgnoreCase(ITEM_TYPE_NEAREST_LOCATION)) {
				btn = (Button) getView().findViewById(VIEW_ID_NEAREST_ME);
				this.nearestLocationMenuItem = p;

			} else if (p.getName().toLowerCase().contains("by parks")
					|| p.getName().toLowerCase().contains("name")) {
				btn = ((Button) getView().findViewById(VIEW_ID_BY_PARK_LIST));
				btn.setVisibility(View.VISIBLE);
				btn.setText(p.getName().toUpperCase());
				View divider = getView().findViewById(R.id.by_parks_divider);
				divider.setVisibility(View.VISIBLE);
			} else if (p.getName().toLowerCase().contains("region")) {
				btn = ((Button) getView().findViewById(VIEW_ID_BY_REGION));
				btn.setVisibility(View.VISIBLE);
				View divider = getView().findViewById(R.id.by_region_divider);
				divider.setVisibility(View.VISIBLE);

			} else if (p.getName().toLowerCase().contains("activity")) {
				btn = (Button) getView().findViewById(VIEW_ID_BY_ACTIVITY);
				btn.setVisibility(View.VISIBLE);
				View divider = getView().findViewById(R.id.by_activity_divider);
				divider.setVisibility(View.VISIBLE);

			}

			if (btn != null) {
				// The item is stored in the tag so the shared listener reads it back from the
				// clicked view.
				btn.setTag(p);
				btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Item menuItem = (Item) v.getTag();
						Factory.getNavigationManager().handleItemClickAndLoadActivity(
								getActivity(), getMapId(), menuItem, null);
					}
				});

			}

		}
	}

	private void setupEditTexts() {
		EditText edit = (EditText) getView().findViewById(VIEW_ID_BY_PARK_NAME);
		edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Trimmed input that is empty is ignored. The action is still consumed by
				// returning true.
				String text = v.getText().toString().trim();
				if (nearestLocationMenuItem != null && text.length() > 0) {
					Bundle searchParams = new Bundle();
					searchParams.putString("searchByParkName", text);
					Factory.getNavigationManager().handleItemClickAndLoadActivity(
							getActivity(), getMapId(), nearestLocationMenuItem,
							searchParams);
					// Cleared only after navigation, so an ignored search leaves the text in
					// place.
					v.setText("");
				}
				return true;
			}
		});

		edit = (EditText) getView().findViewById(VIEW_ID_BY_ZIPCODE);
		edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				String zipcode = v.getText().toString();
				// Only the length is checked. A five-character entry such as "12a45" passes here,
				// fails to parse in the task, and ends in the error alert.
				if (zipcode.length() == 5) {
					ZipcodeSearchTask task = new ZipcodeSearchTask(zipcode);
					task.execute();

				} else {

					AlertService.presentAlert(
							getActivity(),
							getString(R.string.zip_search_err_dialog_title),
							getString(R.string.zip_search_err_dialog_msg));
				}

				return true;
			}
		});
	}

	/**
	 * Scans the raw zipcodes resource line by line. Quotes are stripped, and each line is split on
	 * commas into the zip (column 0), latitude (column 3) and longitude (column 4). Lines whose
	 * first field is not an integer, such as a header, are skipped. The comparison is numeric, so
	 * a row reading "01234" matches zipcode 1234. The first match is returned; with no match or an
	 * IOException the result is null.
	 */
	public static Location getLocationForZip(Context ctx, int zipcode) {
		
		try {
			InputStream inputStream = ctx.getResources().openRawResource(
					R.raw.zipcodes);

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					inputStream));
			String line = "";

			String[] rowData;
			Integer currentZip = 0;
			double lat, lon;
			while ((line = reader.readLine()) != null) {
				line = line.replaceAll("\"", "");
				rowData = line.split(",");
				currentZip = 0;
				try {
					currentZip = Integer.parseInt(rowData[0]);
				} catch (NumberFormatException e) {
					
					// The reader is closed on both the match and the end-of-file paths, but not
					// when an IOException is thrown.
					continue;
				}

				if (currentZip == zipcode) {
					lat = Double.parseDouble(rowData[3]);

					lon = Double.parseDouble(rowData[4]);

					Location location = new Location("null");
					location.setLatitude(lat);
					location.setLongitude(lon);

					reader.close();
					return location;
				}
			}
			reader.close();
		} catch (IOException e) {

			e.printStackTrace();
		}

		return null;

	}

	/**
	 * We do nothing on list item click as we are using custom buttons
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
	}

	/**
	 * No need to setup the item on click listener. Using custom buttons.
	 */
	@Override
	public void setupOnItemClickListener() {

	}

	@Override
	public void handleItemClick(long id, int position) {
		
	}
    /**
     * The items come straight from ItemManager for the root id, with no filtering.
     */
    @Override
    public List<Item> populateMenuItems(int rootMenuId) {
        Log.d(TAG, "populate menu items iwth id " + rootMenuId);
        return ItemManager.getMenuItems(rootMenuId);
    }
	
	/**
	 * Shows an indeterminate progress dialog on the UI thread. It parses and looks up the zip in
	 * the background, then either navigates to the nearest-location item or shows the error alert.
	 */
	private class ZipcodeSearchTask extends AsyncTask<Void, Void, Location> {

		String zipcode;
		private ProgressDialog dialog;

		public ZipcodeSearchTask(String zipcode) {
			this.zipcode = zipcode;
		}

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(getActivity());
			dialog.setIndeterminate(true);
			dialog.setMessage(String.format(
					getString(R.string.zip_search_prog_dialog_msg), zipcode));
			dialog.show();
		}

		@Override
		protected Location doInBackground(Void... params) {
			// Stays ITEM_ID_NONE only if parsing fails, and that path returns null without a
			// lookup.
			Integer zip = ITEM_ID_NONE;
			Location loc = null;
			try {
				zip = Integer.valueOf(zipcode);
			} catch (NumberFormatException e) {
				return loc;
			}

			// Uses the application context, so the lookup does not depend on the fragment's
			// activity while it runs in the background.
			loc = getLocationForZip(LibraryApplication.context, zip);

			return loc;
		}

		@Override
		protected void onPostExecute(Location loc) {
			// The screen was left or rebuilt while the task ran: its window and dialog are gone.
			if (getActivity() == null || getView() == null) {
				return;
			}
			if (nearestLocationMenuItem != null && loc != null) {

				Bundle searchParams = new Bundle();
				// The search passes both the typed zip string and the resolved coordinates as a
				// Location under "zipLocation".
				searchParams.putString("searchByZip", zipcode);
				searchParams.putParcelable("zipLocation", loc);
				Factory.getNavigationManager().handleItemClickAndLoadActivity(
						getActivity(), getMapId(), nearestLocationMenuItem,
						searchParams);
				EditText editText = (EditText) getView().findViewById(
						VIEW_ID_BY_ZIPCODE);
				editText.setText("");

			} else {
				AlertService.presentAlert(
						getActivity(),
						getString(R.string.zip_search_err_dialog_title),
						getString(R.string.zip_search_err_dialog_msg));
			}
			// Dismissed only after the alert or navigation, so the dialog stays up through those
			// calls.
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
		}
	}
}

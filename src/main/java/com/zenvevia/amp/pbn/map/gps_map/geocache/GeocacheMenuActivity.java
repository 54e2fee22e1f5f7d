/*
 * Shows the geochallenge menu: info pages, nearest list, game list, coordinate entry and
 * login/logout. onCreate lays out the screen with the sponsor bar and may show the cached-maps
 * reminder dialog. onResume reads the login state from the GeoLocationUserService singleton into
 * loggedIn and then re-wires every button, so a login finished on another screen shows up when the
 * user comes back. loggedIn is shared by the nearest-button and login-button listeners and by the
 * logout dialog, which clears it. Two preference files are written here: one holds the reminder
 * opt-out, and the other holds the geolocation-visible flag.
 */
package com.zenvevia.amp.pbn.map.gps_map.geocache;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvevia.amp.lib.userguide.UserGuideManager;
import com.zenvevia.amp.pbn.lib.R;

public class GeocacheMenuActivity extends OcnActivity {
	@SuppressWarnings("unused")
	private final String TAG = GeocacheMenuActivity.class.getSimpleName();
	/**
	 * Preferences file holding the "showCacheReminder" flag; it defaults to true until the user
	 * picks the opt-out item in the reminder dialog.
	 */
	public static final String CACHE_PREFS_NAME = "CacheMaps";
	/**
	 * Preferences file and key for whether geolocation markers are shown; hideGeocacheMarkers
	 * writes false here on logout.
	 */
	public static final String GEOLOCATION_PREFS = "GeoLocationPrefs";
	public static final String GEOLOCATION_VISIBLE_PREF = "GeoLocationsVisible";
	/**
	 * Mirrors the user service at the last resume or logout; listeners read it at click time, not
	 * when they were attached.
	 */
	private boolean loggedIn = false;
	private GeoLocationUserService userService;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Passing true makes OcnActivity show the sponsor bar for this screen's root view.
		super.onCreate(savedInstanceState, R.layout.geocache_menu, true);
		getIntent().getIntExtra("parkId", 0);
		getIntent().getIntExtra("mapId", 0);
		// Runs in onCreate, not onResume, so the reminder appears once per creation and not on
		// each return from a child screen.
		showCacheReminder();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Re-read on every resume so that returning from the login screen updates the button label
		// and access to the nearest list.
		userService = GeoLocationUserService.getInstance();
		if (userService.isUserLoggedIn())
		{
			loggedIn = true;
		}
		else
		{
			loggedIn = false;
		}

		// These run on each resume, and each one attaches a fresh listener that replaces the old
		// one; setupLoginButton must run after loggedIn is set because it picks its label from it.
		setupWhatIsGcButton();
		setupHowToPlayButton();
		setupNearestButton();
		setupGamesButton();
		setupEnterCoordinatesButton();
		setupLoginButton();
	}

	// Shows cache reminder pop-up, unless user turned it off
	private void showCacheReminder()
	{
		SharedPreferences settings = getSharedPreferences(CACHE_PREFS_NAME, MODE_PRIVATE);
		// Missing key reads as true, so the reminder shows until the opt-out is saved.
		boolean showReminder = settings.getBoolean("showCacheReminder", true);

		if (showReminder)
		{
			// Array order fixes the click positions: 0 opens the user guide, 1 saves the opt-out,
			// and 2 (OK) just closes.
			final String[] items = new String[] { getString(R.string.user_guide), getString(R.string.dont_show_again_short),
					getString(R.string.ok) };
			LayoutInflater factory = LayoutInflater.from(this);
			View content = factory.inflate(R.layout.dialog_remember_cache, null);
			TextView messageView = (TextView) content.findViewById(R.id.message_text);
			messageView.setText(R.string.geocache_remember_cache_text);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("");
			builder.setView(content);
			final ListView lv = (ListView) content.findViewById(R.id.list);
			lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
			// The dialog is built before the item listener is attached so that the listener can
			// capture it and dismiss it after any choice.
			final AlertDialog dialog = builder.create();

			lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					if (position == 0)
					{
						Intent intent = UserGuideManager.getUserGuideIntent(GeocacheMenuActivity.this);
						intent.putExtra("bookmark", "cached_maps_instructions");
						startActivity(intent);
						dialog.dismiss();
					}
					else if (position == 1)
					{
						SharedPreferences settings = getSharedPreferences(CACHE_PREFS_NAME, MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						editor.putBoolean("showCacheReminder", false);
						// commit writes synchronously, so the next creation of this screen reads
						// false and skips the dialog.
						editor.commit();
						dialog.dismiss();
					}
					else
					{
						dialog.dismiss();
					}
				}
			});

			dialog.show();
		}
	}

	private void setupWhatIsGcButton()
	{
		TextView whatIsGcButton = (TextView) findViewById(R.id.what_is_a_gc);

		whatIsGcButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(GeocacheMenuActivity.this, GeocacheInfoPageActivity.class);
				intent.putExtra("Name", "What Is a GeoChallenge?");
				intent.putExtra("whatIsGc", true);
				startActivity(intent);

			}
		});
	}

	private void setupHowToPlayButton()
	{
		TextView howToPlayButton = (TextView) findViewById(R.id.how_to_play);

		howToPlayButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(GeocacheMenuActivity.this, GeocacheInfoPageActivity.class);
				intent.putExtra("Name", "How To Play");
				intent.putExtra("howToPlay", true);
				startActivity(intent);

			}
		});
	}

	private void setupNearestButton()
	{
		Button nearestButton = (Button) findViewById(R.id.nearest_button);
		nearestButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Guests get an explanatory alert instead of the nearest list.
				if (loggedIn)
				{
					Intent intent = new Intent(GeocacheMenuActivity.this, GeocacheListActivity.class);
					intent.putExtra("Name", "Nearest GeoChallenges");
					startActivity(intent);

				}
				else
				{
					alertDialog(getString(R.string.nearest_geo_access));
				}
			}
		});
	}

	private void setupGamesButton()
	{
		Button gamesButton = (Button) findViewById(R.id.games_button);
		gamesButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(GeocacheMenuActivity.this, GameListActivity.class);
				intent.putExtra("Name", "GeoChallenges");
				startActivity(intent);
			}
		});
	}

	private void setupEnterCoordinatesButton()
	{
		Button coordsButton = (Button) findViewById(R.id.enter_coords);
		coordsButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(GeocacheMenuActivity.this, GeocacheCoordinatesActivity.class);
				intent.putExtra("Name", "Enter Coordinates");
				startActivity(intent);
			}
		});
	}

	private void setupLoginButton()
	{
		final Button loginButton = (Button) findViewById(R.id.prx_login);

		// Label reflects loggedIn at setup time; logout relabels it directly without waiting for
		// the next resume.
		if (loggedIn)
		{
			loginButton.setText(getString(R.string.logout_button_text));
		}
		else
		{
			loginButton.setText(getString(R.string.login));
		}

		loginButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Logged-in users get a confirmation dialog before logout; others are sent to the
				// login screen.
				if (loggedIn)
				{
					alertLogOut(loginButton);
				}
				else
				{
					Intent intent = new Intent(GeocacheMenuActivity.this, GeocacheLoginMenuActivity.class);
					intent.putExtra("Name", "Login");
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Plain message dialog with only an OK button that closes it.
	 */
	private void alertDialog(String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(GeocacheMenuActivity.this);
		builder.setMessage(message)
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.dismiss();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void alertLogOut(final Button loginButton)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(GeocacheMenuActivity.this);
		builder.setTitle(getString(R.string.logout_title));
		builder.setMessage(getString(R.string.logout_message)).setPositiveButton(getString(R.string.logout), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				// Order of logout steps: relabel the button, end the service session, clear
				// loggedIn so the nearest button falls back to its alert, then turn off marker
				// visibility.
				loginButton.setText(getString(R.string.login_button_text));
				userService.logoutUser();
				loggedIn = false;
				hideGeocacheMarkers();
				dialog.dismiss();
			}
		}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	// On logout, disables geocache markers by turning off the show preference
	private void hideGeocacheMarkers()
	{
		SharedPreferences settings = getSharedPreferences(GEOLOCATION_PREFS, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(GEOLOCATION_VISIBLE_PREF, false);
		editor.commit();
	}
}

/*
 * Singleton that loads Sponsor rows once and caches them until setReinitialize is called. For each
 * screen it picks the rows for the root item and cycles them in the bar on the main looper.
 * checkSponsorBarAndShow cancels any running rotation before starting another, and the posted
 * runnable repeats every eight seconds until pauseSponsorBar removes it.
 */
package com.zenvevia.amp.lib.sponsor;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.inject.Singleton;
import com.zenvevia.amp.lib.persistance.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The sponsors shown in a screen's sponsor bar, from the Sponsor table: those of the screen's
 * item, else those of no item, each in turn. Tapping the bar opens the sponsor's link.
 */
@Singleton
public class SponsorService
{
	private static final long ROTATION_MS = 8000;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean reinitialize = true;
	/**
	 * Each entry is {Name, Url, ItemId} as strings, in _id order; Url and ItemId may be null.
	 */
	private List<String[]> sponsors = new ArrayList<String[]>();
	private Runnable rotation;

	/** The sponsor tables were synced again: the next showing reads them anew. */
	public void setReinitialize()
	{
		reinitialize = true;
	}

	public void checkSponsorBarAndShow(final View sponsorBar, final Activity activity, int rootItemId)
	{
		if(reinitialize)
		{
			sponsors = readSponsors();
			reinitialize = false;
		}
		pauseSponsorBar();
		final List<String[]> shown = new ArrayList<String[]>();
		for(String[] sponsor : sponsors)
		{
			// The root item's rows take priority, and rows with no item or ItemId 0 are used only
			// when none match; e.g. rootItemId 5 with rows for items 5 and 0 shows only item 5's
			// rows.
			if(sponsor[2] != null && Integer.parseInt(sponsor[2]) == rootItemId)
			{
				shown.add(sponsor);
			}
		}
		if(shown.isEmpty())
		{
			for(String[] sponsor : sponsors)
			{
				if(sponsor[2] == null || Integer.parseInt(sponsor[2]) == 0)
				{
					shown.add(sponsor);
				}
			}
		}
		if(shown.isEmpty())
		{
			sponsorBar.setVisibility(View.GONE);
			return;
		}
		sponsorBar.setVisibility(View.VISIBLE);
		rotation = new Runnable()
		{
			private int next;

			@Override
			public void run()
			{
				// The counter only grows and the modulo wraps it; e.g. with three rows the bar
				// shows 0, 1, 2, 0, ... one every 8000 ms.
				final String[] sponsor = shown.get(next++ % shown.size());
				((TextView)sponsorBar).setText(sponsor[0]);
				sponsorBar.setOnClickListener(sponsor[1] == null ? null : new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sponsor[1])));
					}
				});
				handler.postDelayed(this, ROTATION_MS);
			}
		};
		// The first step runs at once on the caller's thread so the bar has text immediately;
		// later steps run on the main looper.
		rotation.run();
	}

	public void pauseSponsorBar()
	{
		if(rotation != null)
		{
			handler.removeCallbacks(rotation);
			rotation = null;
		}
	}

	private static List<String[]> readSponsors()
	{
		List<String[]> read = new ArrayList<String[]>();
		Cursor cursor = DatabaseManager.getMainDatabase().rawQuery("SELECT Name, Url, ItemId FROM Sponsor ORDER BY _id");
		try
		{
			while(cursor.moveToNext())
			{
				read.add(new String[] {cursor.getString(0), cursor.getString(1), cursor.getString(2)});
			}
		}
		finally
		{
			cursor.close();
		}
		return read;
	}
}

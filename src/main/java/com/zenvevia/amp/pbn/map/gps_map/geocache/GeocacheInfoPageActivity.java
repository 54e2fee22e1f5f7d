/*
 * Shows one of two fixed texts: the "howToPlay" extra picks the play guide, and when it is absent
 * the what-is text is shown.
 */
package com.zenvevia.amp.pbn.map.gps_map.geocache;

import android.os.Bundle;
import android.widget.TextView;

import com.zenvevia.amp.pbn.lib.R;

/**
 * What a geo-challenge is ("whatIsGc") or how to play ("howToPlay").
 */
public class GeocacheInfoPageActivity extends OcnActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		onCreate(savedInstanceState, R.layout.activity_message);
		((TextView)findViewById(R.id.message_text)).setText(getIntent().getBooleanExtra("howToPlay", false)
				? R.string.geo_how_to_play_text : R.string.geo_what_is_text);
	}
}

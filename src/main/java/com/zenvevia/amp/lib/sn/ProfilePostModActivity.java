/*
 * Shows the message layout with the profile_not_signed_in text; it reads no intent extras and
 * keeps no state.
 */
package com.zenvevia.amp.lib.sn;

import android.os.Bundle;
import android.widget.TextView;

import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.base.AMPActivity;

/**
 * The user's social profile. Sign-in is not rebuilt here (see FacebookHelper), so it asks the
 * user to sign in.
 */
public class ProfilePostModActivity extends AMPActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		onCreate(savedInstanceState, R.layout.activity_message);
		((TextView)findViewById(R.id.message_text)).setText(R.string.profile_not_signed_in);
	}
}

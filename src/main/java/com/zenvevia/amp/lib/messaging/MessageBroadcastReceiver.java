/*
 * Forwards each broadcast it gets to MessageReceiver as a service intent, so the work runs on the
 * IntentService's worker thread rather than in onReceive.
 */
package com.zenvevia.amp.lib.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the push service's REGISTRATION and RECEIVE broadcasts and hands them on to
 * MessageReceiver.
 */
public class MessageBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// The copy keeps the action and extras; only the target class changes.
		context.startService(new Intent(intent).setClass(context, MessageReceiver.class));
	}
}

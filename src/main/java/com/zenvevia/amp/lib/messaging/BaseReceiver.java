/*
 * An IntentService base for push messaging. register asks the platform push service for a
 * registration, and onHandleIntent later routes the answers: a REGISTRATION with an id goes to
 * onRegistered, one without an id or one whose onRegistered fails goes to onError, and RECEIVE
 * goes to onMessage. Subclasses supply the message and error handling.
 */
package com.zenvevia.amp.lib.messaging;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;

import roboguice.service.RoboIntentService;

/**
 * Receives the push service's intents, which MessageBroadcastReceiver hands on: a registration
 * (its id, or an error) and messages.
 */
public abstract class BaseReceiver extends RoboIntentService
{
	public static final String REGISTRATION_ACTION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String RECEIVE_ACTION = "com.google.android.c2dm.intent.RECEIVE";
	public static final String REGISTER_ACTION = "com.google.android.c2dm.intent.REGISTER";
	/**
	 * Also used as the service's worker name and as the log tag.
	 */
	private final String senderId;

	public BaseReceiver(String senderId)
	{
		super(senderId);
		this.senderId = senderId;
	}

	/**
	 * Asks the push service for a registration of this app with the sender; its answer comes back
	 * as a REGISTRATION broadcast.
	 */
	public static void register(Context context, String senderId)
	{
		Intent register = new Intent(REGISTER_ACTION).setPackage("com.google.android.gsf");
		// The "app" extra lets the push service identify the calling app from the pending intent's
		// creator.
		register.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
		register.putExtra("sender", senderId);
		context.startService(register);
	}

	/**
	 * Does nothing by default; a subclass sends the id onward and may throw IOException, which
	 * becomes an error.
	 */
	public void onRegistered(Context context, String registrationId) throws IOException
	{
	}

	protected abstract void onMessage(Context context, Intent intent);

	public abstract void onError(Context context, String errorId);

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if(REGISTRATION_ACTION.equals(intent.getAction()))
		{
			String registrationId = intent.getStringExtra("registration_id");
			if(registrationId == null)
			{
				// Without an id the service reports the "error" extra instead.
				onError(this, intent.getStringExtra("error"));
				return;
			}
			try
			{
				onRegistered(this, registrationId);
			}
			catch(IOException e)
			{
				Log.e(senderId, "registration not sent", e);
				onError(this, e.getMessage());
			}
		}
		else if(RECEIVE_ACTION.equals(intent.getAction()))
		{
			// Actions other than REGISTRATION and RECEIVE are ignored.
			onMessage(this, intent);
		}
	}
}

/*
 * Drives the push-message flow under Robolectric: the registration the app asks for at startup,
 * the push service's answer, and an incoming message. The first test follows the registration
 * request, sends back a registration broadcast and runs MessageReceiver by hand. It then checks
 * that the token and app domain reach the test server and that the token is kept in preferences.
 * The second test sends messages from a wrong sender, from no sender and from the real sender. It
 * then follows the shown notification through NotificationActivity to the item screen, or to a
 * main launch when the item id is unknown.
 */
package com.zenvevia.amp.lib.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zenvevia.amp.ServerTestBase;
import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.menu.MenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest extends ServerTestBase {


	@Test
	public void theAppRegistersAtStartAndItsRegistrationIsSentToTheDataServiceAndKept() {
		// The registration sent to the data service later must carry this domain id, as the last
		// assertions check.
		previewPrefs().edit().putString("AppDomainId", "412").commit();
		Application app = RuntimeEnvironment.getApplication();
		Intent request = shadowOf(app).getNextStartedService();
		assertEquals(BaseReceiver.REGISTER_ACTION, request.getAction());
		assertEquals(MessageReceiver.SENDER_ID, request.getStringExtra("sender"));

		// the push service answers with a broadcast, which the app's receiver hands on
		app.sendBroadcast(new Intent(BaseReceiver.REGISTRATION_ACTION).addCategory(app.getPackageName()).putExtra("registration_id", "token-1"));
		// Delivers the queued broadcast so the receiver has already started the MessageReceiver
		// service before the next started service is read.
		ShadowLooper.idleMainLooper();
		Intent registration = shadowOf(app).getNextStartedService();
		assertEquals(MessageReceiver.class.getName(), registration.getComponent().getClassName());
		// Robolectric does not run started services on its own, so the intent service is built and
		// its handler is called directly.
		Robolectric.buildIntentService(MessageReceiver.class, registration).create().handleIntent();

		// Only the newest registration on the test server is checked, so registrations sent
		// earlier in the run do not matter.
		assertEquals("token-1", server.pushRegistrations.get(server.pushRegistrations.size() - 1).get("DeviceToken").getAsString());
		assertEquals("412", server.pushRegistrations.get(server.pushRegistrations.size() - 1).get("AppDomainId").getAsString());
		assertEquals("token-1", LibraryApplication.context.getSharedPreferences("com.google.android.c2dm", 0).getString("GcmRegistration", null));
	}

	@Test
	public void aMessageFromTheSenderShowsANotificationThatOpensItsItem() throws Exception {
		loadSampleContent();
		NotificationManager notifications = (NotificationManager) LibraryApplication.context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent stranger = new Intent(BaseReceiver.RECEIVE_ACTION).putExtra("from", "someone").putExtra("message", "Hi");
		Robolectric.buildIntentService(MessageReceiver.class, stranger).create().handleIntent();
		Intent unsigned = new Intent(BaseReceiver.RECEIVE_ACTION).putExtra("message", "Hi");
		Robolectric.buildIntentService(MessageReceiver.class, unsigned).create().handleIntent();
		// Neither the foreign sender nor the missing sender may raise notification 1, which is the
		// id the valid message uses below.
		assertNull(shadowOf(notifications).getNotification(1));

		Intent message = new Intent(BaseReceiver.RECEIVE_ACTION).putExtra("from", MessageReceiver.GCM_SENDER_ID)
				.putExtra("message", "The lake is open.").putExtra("path", "/items/103/");
		Robolectric.buildIntentService(MessageReceiver.class, message).create().handleIntent();
		Notification shown = shadowOf(notifications).getNotification(1);
		assertEquals("The lake is open.", shadowOf(shown).getContentText().toString());

		// The notification's pending intent carries the item id taken from the message's path, so
		// /items/103/ gives 103.
		Intent tapped = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(103, tapped.getIntExtra("ItemIdToLoad", 0));
		NotificationActivity opener = Robolectric.buildActivity(NotificationActivity.class, tapped).setup().get();
		Intent item = shadowOf(opener).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), item.getComponent().getClassName());
		assertEquals(103, item.getIntExtra("Id", 0));

		// Item 9999 is not in the sample content, so the activity falls back to a main launch
		// instead of opening the menu.
		Intent gone = new Intent(tapped).putExtra("ItemIdToLoad", 9999);
		NotificationActivity fallback = Robolectric.buildActivity(NotificationActivity.class, gone).setup().get();
		assertEquals(Intent.ACTION_MAIN, shadowOf(fallback).getNextStartedActivity().getAction());
	}
}

/*
 * Gives each test class one data server for the whole class and a fresh main database for each
 * test. Its polling helpers run the main looper while they wait, so screens built with Robolectric
 * can finish the work posted to it.
 */
package com.zenvevia.amp;

import dataservice.DataServer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.zenvevia.amp.lib.LoadingActivity;

import com.zenvevia.amp.lib.persistance.DatabaseManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/** Runs the stub data service for a test class and waits for the app's background work. */
public abstract class ServerTestBase {
	protected static DataServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Reassigns the static field, so calling this again replaces the instance that stopServer
		// will later stop.
		server = DataServer.start();
	}

	/** Closes and removes the main database that a test opened, so the next test starts anew. */
	@After
	public void closeDatabases() {
		DatabaseManager.getMainDatabase().deleteDatabase();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	public static SharedPreferences previewPrefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("PreviewPrefs", Context.MODE_PRIVATE);
	}

	/** Waits for an alert other than a progress dialog. */
	public static AlertDialog waitForAlert() throws Exception {
		// ProgressDialog extends AlertDialog, so the latest dialog can be a progress spinner; the
		// check skips it and keeps waiting for a real alert.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Syncs the sample app domain's content as the loading screen does, up to the home screen. */
	public static void loadSampleContent() throws Exception {
		previewPrefs().edit().putString("AppDomainId", "412").commit();
		Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// The peek leaves the started intent in place, so a caller can still take it afterwards
		// with getNextStartedActivity.
		waitFor(() -> shadowOf(loading).peekNextStartedActivity() != null);
	}

	/** Lets the main looper and background tasks run until the condition holds (10 s at most). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		// The condition is checked before the deadline, so a condition that is already true
		// returns at once without idling. Otherwise each round sleeps 10 ms and then drains the
		// main looper, for at most about 1000 rounds before the AssertionError.
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
	}
}

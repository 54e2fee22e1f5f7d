/*
 * Checks the three paths of the preview launch screen, chosen by what the preview preferences hold
 * at start. With no saved code it moves to code entry after a short delay. A saved code still
 * accepted in its environment leads to loading, and a refused one brings an alert and then code
 * entry.
 */
package com.zenvevia.amp.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.zenvevia.amp.ServerTestBase;
import com.zenvevia.amp.lib.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends ServerTestBase {

	@Test
	public void withoutASavedCodeTheSplashGivesWayToCodeEntry() {
		PreviewLoadingActivity activity = Robolectric.setupActivity(PreviewLoadingActivity.class);
		// Nothing is started at once; the splash stays up until the delay passes.
		assertNull(shadowOf(activity).peekNextStartedActivity());

		// Running 500 ms of looper time fires the delayed switch, so the delay is no longer than
		// that.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals(CodeEntryActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aSavedCodeStillValidInItsEnvironmentOpensLoading() throws Exception {
		previewPrefs().edit().putString("PreviewCode", "PARKSDEV").putString("EnvironmentPrefix", "dev").commit();
		PreviewLoadingActivity activity = Robolectric.setupActivity(PreviewLoadingActivity.class);

		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent loading = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
		assertTrue(loading.getBooleanExtra("isPreview", false));
		// The domain id is refreshed from the check, 413 for this code in dev, where PARKS gave
		// 412 in the code-entry test.
		assertEquals("413", previewPrefs().getString("AppDomainId", null));
	}

	@Test
	public void aSavedCodeNoLongerValidSendsTheUserBackToCodeEntry() throws Exception {
		previewPrefs().edit().putString("PreviewCode", "EXPIRED").commit();
		PreviewLoadingActivity activity = Robolectric.setupActivity(PreviewLoadingActivity.class);

		AlertDialog dialog = waitForAlert();
		assertEquals(activity.getString(R.string.code_no_longer_valid_message), shadowOf(dialog).getMessage());
		// Code entry starts only once the user confirms the alert.
		assertNull(shadowOf(activity).peekNextStartedActivity());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(CodeEntryActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}

/*
 * Checks how the preview code-entry screen answers a submitted code. Blank, refused, empty and
 * unanswered codes each end in an alert, while an accepted code opens a download dialog whose
 * message and buttons depend on the network type. Codes go in through the text field and either
 * the preview button or an Enter key press, and the network is faked on the connectivity manager
 * first. For accepted codes the test reads back what the screen saved in the preview preferences
 * and the intent it starts when the user proceeds.
 */
package com.zenvevia.amp.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvevia.amp.ServerTestBase;
import com.zenvevia.amp.lib.LoadingActivity;
import com.zenvevia.amp.lib.image.ImageFinder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CodeEntryTest extends ServerTestBase {
	private CodeEntryActivity activity;

	@Before
	public void openCodeEntry() {
		activity = Robolectric.setupActivity(CodeEntryActivity.class);
	}

	private void setNetwork(int type) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A negative type means no active network at all (null); any other type becomes a
		// connected network of that type.
		shadowOf(manager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	private void submit(String text) {
		((EditText) activity.findViewById(R.id.code_text)).setText(text);
		activity.findViewById(R.id.preview_button).performClick();
	}

	private static Dialog waitForDownloadDialog() throws Exception {
		// Waits past any ProgressDialog, so the dialog returned is the one shown after the code
		// check rather than the progress indicator.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		return ShadowDialog.getLatestDialog();
	}

	private String alertMessage() throws Exception {
		return shadowOf(waitForAlert()).getMessage().toString();
	}

	@Test
	public void aBlankCodeIsInvalid() throws Exception {
		submit("   ");
		assertEquals(activity.getString(R.string.invalid_code_message), alertMessage());
	}

	@Test
	public void aCodeTheServiceRefusesIsInvalid() throws Exception {
		submit("NOTACODE");
		assertEquals(activity.getString(R.string.invalid_code_message), alertMessage());
	}

	@Test
	public void aLoneColonIsAnEmptyCodeTheServiceRefuses() throws Exception {
		// Text before the colon is the code and text after it the environment, as PARKSDEV:dev
		// shows below; here both parts are empty.
		submit(":");
		assertEquals(activity.getString(R.string.invalid_code_message), alertMessage());
	}

	@Test
	public void noAnswerFromTheServiceIsAnError() throws Exception {
		// A code whose environment brings no answer gives the unexpected-error message, not the
		// invalid-code one.
		submit("PARKS:unknownenvironment");
		assertEquals(activity.getString(R.string.unexpected_error), alertMessage());
	}

	@Test
	public void withoutNetworkOnlySettingsAndCancelAreOffered() throws Exception {
		setNetwork(-1);
		submit("PARKS");
		Dialog dialog = waitForDownloadDialog();
		assertEquals(activity.getString(R.string.large_download_no_internet),
				((TextView) dialog.findViewById(R.id.large_download_message)).getText().toString());
		// With no network there is nothing to proceed with, so only settings and cancel remain.
		assertEquals(View.GONE, dialog.findViewById(R.id.proceed_button).getVisibility());

		dialog.findViewById(R.id.network_settings_button).performClick();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		// Opening wireless settings also dismisses the dialog.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void anAcceptedCodeEnteredWithEnterOnWifiSavesItAndStartsLoading() throws Exception {
		setNetwork(ConnectivityManager.TYPE_WIFI);
		// A prefix saved earlier is cleared once a code without an environment is accepted, as the
		// null check after proceeding shows.
		previewPrefs().edit().putString("EnvironmentPrefix", "dev").commit();
		EditText codeText = activity.findViewById(R.id.code_text);
		codeText.setText("PARKS");
		// An Enter key-down on the field submits the same way the preview button does.
		codeText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));

		Dialog dialog = waitForDownloadDialog();
		assertEquals(View.GONE, dialog.findViewById(R.id.wifi_recommended_message).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.network_settings_button).getVisibility());
		// the 720x1280 splash fits this 1280-pixel-high screen exactly, and it is fetched
		String splashPath = previewPrefs().getString("SplashPath", "");
		assertTrue(splashPath, splashPath.endsWith("/images/splash_1280.png"));
		// Both the saved path and the file exist once the dialog shows, so the splash is fetched
		// before the dialog appears.
		assertTrue(ImageFinder.getImageFile("splash_1280.png").exists());
		assertEquals("412", previewPrefs().getString("AppDomainId", null));

		dialog.findViewById(R.id.proceed_button).performClick();
		assertEquals("PARKS", previewPrefs().getString("PreviewCode", null));
		assertNull(previewPrefs().getString("EnvironmentPrefix", null));
		Intent loading = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
		// The loading screen is told it is a preview run, and code entry finishes so back does not
		// return to it.
		assertTrue(loading.getBooleanExtra("isPreview", false));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void anAcceptedCodeWithAnEnvironmentOnMobileRecommendsWifiAndKeepsThePrefix() throws Exception {
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		submit("PARKSDEV:dev");

		Dialog dialog = waitForDownloadDialog();
		// On mobile data the dialog recommends Wi-Fi.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.wifi_recommended_message).getVisibility());
		// the later key carries no height and is passed over
		assertTrue(previewPrefs().getString("SplashPath", "").endsWith("/images/splash_800.png"));
		dialog.findViewById(R.id.proceed_button).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("PARKSDEV", previewPrefs().getString("PreviewCode", null));
		// Unlike the plain code above, the environment taken from the code is kept as the prefix.
		assertEquals("dev", previewPrefs().getString("EnvironmentPrefix", null));
	}
}

/*
 * Walks the app from its launcher activity through every screen that each screen starts, building
 * each one with Robolectric from the intent that opened it. The loop stops at the first screen
 * that starts nothing within 3 seconds. That screen's shown texts are printed, and its decor view
 * is drawn into a bitmap and written as a PNG.
 */
package com.zenvevia.amp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as the launcher would (README: the start command), with the stub data service
 * running: follows the screens it opens, then prints what the last one shows and saves a screenshot
 * to target/start.png. With -Dcode=CODE it starts as if that preview code had been saved. Not part
 * of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ServerTestBase {

	@Test
	public void start() throws Exception {
		// Saved before any screen is built, so the first screen already finds the code in
		// PreviewPrefs.
		if (System.getProperty("code") != null) {
			previewPrefs().edit().putString("PreviewCode", System.getProperty("code")).commit();
		}
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Takes the first activity that matches MAIN and LAUNCHER in this package; if there is
		// none, get(0) throws and the run ends.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
		Intent next = launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
		Activity screen = null;
		while (next != null) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			screen = Robolectric.buildActivity(type, next).setup().get();
			System.out.println("screen: " + type.getName());
			long end = System.currentTimeMillis() + 3000;
			next = null;
			// getNextStartedActivity removes the intent it returns, so each round sees only
			// activities started since the last one. The looper is idled in 100 ms steps until an
			// activity appears or 3 seconds pass, and a null ends the outer loop with screen
			// holding the last screen.
			while (next == null && System.currentTimeMillis() < end) {
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
				Thread.sleep(20);
				next = shadowOf(screen).getNextStartedActivity();
			}
		}
		View root = screen.getWindow().getDecorView();
		printTexts(root);
		// Bitmap.createBitmap throws for a zero width or height, so this relies on the decor view
		// having been laid out.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File shot = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(shot)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + shot.getAbsolutePath());
	}

	private static void printTexts(View view) {
		if (view instanceof TextView && view.isShown()) {
			TextView text = (TextView) view;
			// Empty text prints the hint in brackets instead; for example, an empty field with the
			// hint Code prints "EditText: [Code]".
			System.out.println("  " + view.getClass().getSimpleName() + ": "
					+ (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}

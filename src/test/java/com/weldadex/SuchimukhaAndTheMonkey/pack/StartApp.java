package com.weldadex.SuchimukhaAndTheMonkey.pack;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app with Robolectric as its Android host and does the device's part:
 * mvn -q test -Dtest=StartApp -Dtaps="suchimukha btnNext btnPlay wait:4 btnHome"
 * A view id taps that view, back and home press those keys, wait:N lets N seconds pass.
 * After the launch and each step it saves the window as target/screen-K.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void run() throws Exception {
		SuchimukhaAndTheMonkey activity = SuchimukhaAndTheMonkeyTest.launch();
		show(activity, 0, "launch", 0);
		int k = 0;
		// An unset or blank property yields one empty step, which the check below skips, so only
		// the launch screen is saved.
		for (String step : System.getProperty("taps", "").trim().split("\\s+")) {
			if (step.isEmpty())
				continue;
			// The toast count is taken before the step so that show reports only a toast this step
			// raised. An unknown view id name makes getField throw, which ends the run.
			int toasts = ShadowToast.shownToastCount();
			if (step.startsWith("wait:"))
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(step.substring(5))));
			else if (step.equals("back") || step.equals("home"))
				activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
						step.equals("back") ? KeyEvent.KEYCODE_BACK : KeyEvent.KEYCODE_HOME));
			else
				activity.findViewById(R.id.class.getField(step).getInt(null)).performClick();
			show(activity, ++k, step, toasts);
		}
	}

	static void show(SuchimukhaAndTheMonkey activity, int k, String step, int toasts) throws Exception {
		// Runs the tasks the step queued on the main looper, so the drawing shows their effect.
		shadowOf(Looper.getMainLooper()).idle();
		View window = activity.getWindow().getDecorView();
		// A decor view with zero width or height makes createBitmap throw.
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screen));
		// This path is relative to the working directory, so the run must start where target
		// exists.
		try (FileOutputStream out = new FileOutputStream("target/screen-" + k + ".png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		String toast = ShadowToast.shownToastCount() > toasts ? "  toast: " + ShadowToast.getTextOfLatestToast() : "";
		System.out.println("screen-" + k + ".png  " + step + toast);
	}
}

package com.weldadex.SuchimukhaAndTheMonkey.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import java.io.InputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

@RunWith(RobolectricTestRunner.class)
public class SuchimukhaAndTheMonkeyTest {
	/** Length of each placeholder narration, which Robolectric's media stand-in cannot decode. */
	static final int NARRATION_MS = 3000;

	SuchimukhaAndTheMonkey activity;

	@Before
	public void setUp() {
		activity = launch();
	}

	/** Starts the launcher activity of the manifest as Android would, narrations lasting NARRATION_MS. */
	static SuchimukhaAndTheMonkey launch() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(NARRATION_MS, 0));
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		Intent start = new Intent(launcher).setComponent(RuntimeEnvironment.getApplication()
				.getPackageManager().resolveActivity(launcher, 0).getComponentInfo().getComponentName());
		return Robolectric.buildActivity(SuchimukhaAndTheMonkey.class, start).setup().get();
	}

	@Test
	public void launchShowsHomePageFullScreenPortrait() {
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue((activity.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		assertNotNull(activity.findViewById(R.id.home_bg));
		assertNotNull(activity.findViewById(R.id.suchimukha));
		assertNull(activity.findViewById(R.id.btnNext));
	}

	@Test
	public void suchimukhaOpensPageOne() throws Exception {
		activity.findViewById(R.id.suchimukha).performClick();
		assertPage(1);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnPrev).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnNext).getVisibility());
	}

	/** Page n shows picture iphone_2_n, the text of text_2_n.txt and plays audio_2_n. */
	void assertPage(int n) throws Exception {
		assertEquals(R.drawable.class.getField("iphone_2_" + n).getInt(null),
				shadowOf(activity.imageView.getBackground()).getCreatedFromResId());
		try (InputStream text = activity.getAssets().open("text_2_" + n + ".txt")) {
			assertEquals(new String(text.readAllBytes()), activity.textView.getText().toString());
		}
		assertEquals(R.raw.class.getField("audio_2_" + n).getInt(null), shadowOf(activity.mp).getSourceResId());
		assertTrue(activity.mp.isPlaying());
	}
}

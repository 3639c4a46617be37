/*
 * Robolectric tests drive the SuchimukhaAndTheMonkey activity from its home page through five
 * story pages by clicking views, sending keys and moving the main looper's clock. Every test
 * starts from launch(), which gives each media source a fixed length so that the end of a
 * narration can be forced by idling for that long. Tests read and set the activity's fields (mp,
 * level, details, category, buttons) directly. Page checks rebuild resource names from the page
 * number and compare them with what the activity shows and plays.
 */
package com.weldadex.SuchimukhaAndTheMonkey.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import java.io.InputStream;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SuchimukhaAndTheMonkeyTest {
	/** Length of each placeholder narration, which Robolectric's media stand-in cannot decode. */
	static final int NARRATION_MS = 3000;

	/**
	 * A fresh activity is assigned before each test by setUp, so no test sees another's page,
	 * player or toast.
	 */
	SuchimukhaAndTheMonkey activity;

	@Before
	public void setUp() {
		activity = launch();
	}

	/** Starts the launcher activity of the manifest as Android would, narrations lasting NARRATION_MS. */
	static SuchimukhaAndTheMonkey launch() {
		// Every source reports a length of NARRATION_MS and a preparation delay of 0, so the
		// placeholder audio becomes playable at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(NARRATION_MS, 0));
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The launcher intent is copied and given the component that the package manager resolves
		// for it, so the test starts whichever activity the manifest marks MAIN/LAUNCHER. If
		// nothing resolves, this line throws NullPointerException.
		Intent start = new Intent(launcher).setComponent(RuntimeEnvironment.getApplication()
				.getPackageManager().resolveActivity(launcher, 0).getComponentInfo().getComponentName());
		// setup() takes the activity through create, start and resume, so its views exist before
		// any click.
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

	@Test
	public void pageWhoseNarrationIsMissingShowsErrorToast() {
		// A sixth page, which has no audio_2_6.
		activity.details[activity.category] = 6;
		activity.findViewById(R.id.suchimukha).performClick();
		// Level is forced to 5 after page one opens, and details allows six pages, so Next goes on
		// to page 6. The lookup of audio_2_6 fails, and that failure is expected to show up as the
		// error toast.
		activity.level = 5;
		activity.btnNext.performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error!!!.java.lang.NullPointerException"));
	}

	@Test
	public void nextShowsEachPageInTurnAndStopsAtPageFive() throws Exception {
		activity.findViewById(R.id.suchimukha).performClick();
		for (int n = 2; n <= 5; n++) {
			MediaPlayer previous = activity.mp;
			activity.btnNext.performClick();
			// Turning the page releases the old player, so its shadow state is END, before a new
			// one plays.
			assertEquals(State.END, shadowOf(previous).getState());
			assertPage(n);
		}
		// Page five is the limit: Next is hidden there, and a click leaves level at 5 and keeps
		// the same mp.
		assertHiddenAndDoesNothing(activity.btnNext, 5);
	}

	@Test
	public void prevShowsThePageBeforeAndDoesNothingOnPageOne() throws Exception {
		activity.findViewById(R.id.suchimukha).performClick();
		activity.btnNext.performClick();
		assertEquals(View.VISIBLE, activity.btnPrev.getVisibility());
		MediaPlayer previous = activity.mp;
		activity.btnPrev.performClick();
		assertEquals(State.END, shadowOf(previous).getState());
		assertPage(1);
		assertHiddenAndDoesNothing(activity.btnPrev, 1);
	}

	@Test
	public void playPausesAndResumesTheNarration() {
		activity.findViewById(R.id.suchimukha).performClick();
		activity.btnPlay.performClick();
		assertFalse(activity.mp.isPlaying());
		// getCreatedFromResId shows which drawable became the background: btn_play while paused,
		// btn_pause while playing.
		assertEquals(R.drawable.btn_play, shadowOf(activity.btnPlay.getBackground()).getCreatedFromResId());
		activity.btnPlay.performClick();
		assertTrue(activity.mp.isPlaying());
		assertEquals(R.drawable.btn_pause, shadowOf(activity.btnPlay.getBackground()).getCreatedFromResId());
	}

	@Test
	public void narrationEndTurnsThePageAndLastPageReturnsHome() throws Exception {
		activity.findViewById(R.id.suchimukha).performClick();
		for (int n = 2; n <= 5; n++) {
			// Each finished narration turns the page, 1→2 up to 4→5. Ending page five's narration
			// returns to the home layout.
			narrationEnds();
			assertPage(n);
		}
		narrationEnds();
		assertNotNull(activity.findViewById(R.id.suchimukha));
		assertNull(activity.findViewById(R.id.btnNext));
	}

	@Test
	public void homeReleasesAPlayingNarrationAndKeepsAPausedOne() {
		activity.findViewById(R.id.suchimukha).performClick();
		MediaPlayer playing = activity.mp;
		activity.btnHome.performClick();
		assertNotNull(activity.findViewById(R.id.suchimukha));
		assertEquals(State.END, shadowOf(playing).getState());
		activity.findViewById(R.id.suchimukha).performClick();
		// Home releases only a player that is playing; a paused one stays in mp and remains
		// PAUSED.
		activity.btnPlay.performClick();
		MediaPlayer paused = activity.mp;
		activity.btnHome.performClick();
		assertSame(paused, activity.mp);
		assertEquals(State.PAUSED, shadowOf(paused).getState());
	}

	@Test
	public void backKeyPausesAndMovesTheAppToTheBackground() {
		activity.findViewById(R.id.suchimukha).performClick();
		// A true result means the activity handled Back: it pauses narration, swaps the button to
		// play and moves its task to the back.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(activity.mp.isPlaying());
		assertEquals(R.drawable.btn_play, shadowOf(activity.btnPlay.getBackground()).getCreatedFromResId());
		assertTrue(shadowOf(activity).isTaskMovedToBack());
		// Keys other than Back, such as volume up, are also reported as handled.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}

	@Test
	public void getAllResourceIDsFindsTheFieldNamedExactly() {
		// Only an exact field name matches. The prefix audio_2 ends in NullPointerException.
		// Integer, a class that is not a resource class, ends in IllegalArgumentException.
		assertEquals(R.raw.audio_2_3, SuchimukhaAndTheMonkey.getAllResourceIDs(R.raw.class, "audio_2_3"));
		assertThrows(NullPointerException.class, () -> SuchimukhaAndTheMonkey.getAllResourceIDs(R.raw.class, "audio_2"));
		assertThrows(IllegalArgumentException.class, () -> SuchimukhaAndTheMonkey.getAllResourceIDs(Integer.class, "MAX_VALUE"));
	}

	/**
	 * button must be hidden on the given page, and clicking it must change neither level nor the
	 * player object.
	 */
	void assertHiddenAndDoesNothing(View button, int page) {
		assertEquals(View.INVISIBLE, button.getVisibility());
		MediaPlayer player = activity.mp;
		button.performClick();
		assertEquals(page, activity.level);
		assertSame(player, activity.mp);
	}

	void narrationEnds() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(NARRATION_MS));
	}

	/** Page n shows picture iphone_2_n, the text of text_2_n.txt and plays audio_2_n. */
	void assertPage(int n) throws Exception {
		// Names come from n by reflection, so page 3 expects iphone_2_3, text_2_3.txt and
		// audio_2_3. A missing name fails with NoSuchFieldException.
		assertEquals(R.drawable.class.getField("iphone_2_" + n).getInt(null),
				shadowOf(activity.imageView.getBackground()).getCreatedFromResId());
		try (InputStream text = activity.getAssets().open("text_2_" + n + ".txt")) {
			// The asset bytes are decoded with the platform default charset before comparing with
			// the shown text.
			assertEquals(new String(text.readAllBytes()), activity.textView.getText().toString());
		}
		assertEquals(R.raw.class.getField("audio_2_" + n).getInt(null), shadowOf(activity.mp).getSourceResId());
		assertTrue(activity.mp.isPlaying());
	}
}

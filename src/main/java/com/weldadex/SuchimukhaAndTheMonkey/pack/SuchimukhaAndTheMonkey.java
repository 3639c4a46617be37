/*
 * Runs a narrated picture story: a home screen button starts category 2 at page 1, and each page
 * shows a drawable, plays a raw audio clip and fills a scrolling text view from an asset. The
 * fields level and category pick the page, and details gives each category's page count.
 * playAction rebuilds the page layout and its button listeners, then calls showStory to load that
 * page's content. Pages change through the next and previous buttons or when a clip finishes, and
 * the story returns home after the last page.
 */
package com.weldadex.SuchimukhaAndTheMonkey.pack;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;

public class SuchimukhaAndTheMonkey extends Activity {
	MediaPlayer mp = new MediaPlayer();
	ImageButton btnHome, btnPlay, btnNext, btnPrev;
	ImageView imageView;
	int level=1;
	int category=2;
	/**
	 * Page counts indexed by category; with category 2 the story has details[2] = 5 pages, so
	 * level runs from 1 to 5.
	 */
	int details[] = {3,3,5,6,12,5};
	String playingSong;
	TextView textView;
	ScrollView scrollView;
	
	
	

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.main);
		homePage();

	}

	public void homePage() {
		setContentView(R.layout.homepage);
		// A playing player is released and replaced so the story audio stops on returning home.
		if (mp.isPlaying()) {
			mp.release();
			mp = new MediaPlayer();
		}
		Button suchimukha = (Button) findViewById(R.id.suchimukha);
		suchimukha.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Starting the story always resets to page 1 of category 2.
				level =1;category=2;
				playAction();
				
			}
		});
		

		
	}

	

	public void playAction() {
		// Each page change inflates the layout again, so every view and listener must be looked up
		// and bound again here.
		setContentView(R.layout.main);
		btnHome = (ImageButton) findViewById(R.id.btnHome);
		
		btnPlay = (ImageButton) findViewById(R.id.btnPlay);
		btnPlay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mp.isPlaying())
				{
					mp.pause();
					btnPlay.setBackgroundResource(R.drawable.btn_play);
				}
				else
				{
					mp.start();
					btnPlay.setBackgroundResource(R.drawable.btn_pause);
					
				}
			}
		});
		btnHome.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				homePage();
			}
		});
		btnNext = (ImageButton) findViewById(R.id.btnNext);
		btnNext.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Next does nothing on the last page: on level 5 of category 2, 6 <= 5 fails.
				if(level+1<=details[category])
				{
				level++;
				if (mp.isPlaying())
				mp.stop();	
				playAction();
				}
			}
		});
		
		btnPrev = (ImageButton) findViewById(R.id.btnPrev);
		if (level==1)
			btnPrev.setVisibility(View.INVISIBLE);
		else
			btnPrev.setVisibility(View.VISIBLE);
		btnPrev.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if(level>1)
				{
				level--;
				if (mp.isPlaying())
				mp.stop();	
				playAction();
				}
			}
		});
		
		imageView = (ImageView) findViewById(R.id.imageView);
		scrollView = (ScrollView) findViewById(R.id.Scroll);
		scrollView.bringToFront();
		// A new TextView goes into the newly inflated ScrollView on each call, since the old view
		// tree is discarded.
		textView = new TextView(this);
		textView.setTextColor(Color.BLACK);
		scrollView.addView(textView);
		
		
		showStory();
	}
	
	public void showStory()
	{
		
		if (level==1)
			btnPrev.setVisibility(View.INVISIBLE);
		else
			btnPrev.setVisibility(View.VISIBLE);
		if (level==details[category])
			btnNext.setVisibility(View.INVISIBLE);
		else
			btnNext.setVisibility(View.VISIBLE);
		// Resource names come from category and level; category 2, level 3 gives audio_2_3,
		// iphone_2_3 and text_2_3.txt.
		playingSong = "audio_" + String.valueOf(category) + "_"
				+ String.valueOf(level);
		
		try {

			int imgID = getResources()
					.getIdentifier(
							"iphone_" + String.valueOf(category) + "_"
									+ String.valueOf(level), "drawable",
							"com.weldadex.SuchimukhaAndTheMonkey.pack");
			imageView.setBackgroundResource(imgID);
			
		
			int songId = getAllResourceIDs(R.raw.class, playingSong);
			// The previous page's player is released before this page's clip gets its own player.
			mp.release();
			mp = MediaPlayer.create(SuchimukhaAndTheMonkey.this, songId);
			
			mp.start();
			String text="text_" + String.valueOf(category) + "_"
			+ String.valueOf(level)+".txt";
			InputStream is = getAssets().open(text);
			// The reported available byte count is used as the asset's size, and the buffer is
			// filled with a single read.
			int size = is.available();
			// Read the entire asset into a local byte buffer.
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			textView.setWidth(277);
			textView.setText("");
			// Convert the buffer into a string.
			String temp = new String(buffer);
			textView.setText(textView.getText() + temp);
		} catch (Exception e) {
			// A missing image, clip or text asset ends up here as a short toast, and the
			// completion listener below is still attached.
			Toast.makeText(SuchimukhaAndTheMonkey.this,
					"Error!!!." + e.toString(), Toast.LENGTH_SHORT).show();
		}
		mp.setOnCompletionListener(new OnCompletionListener() {

			// When a clip ends, level moves on; past the last page the player stops and the home
			// screen is shown.
			public void onCompletion(MediaPlayer mp) {
				
				// advance to the next page, or return home after the last one
					level++;
					
					if(level<=details[category])
					{
					showStory();
					}					
				else
					{
					mp.stop();
					homePage();
					}
				
			}
		});
		
	}
	/**
	 * Back pauses playback and moves the task to the background instead of finishing; returning
	 * true consumes every key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("entered");
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			if (mp.isPlaying())
				{
				mp.pause();
				btnPlay.setBackgroundResource(R.drawable.btn_play);
				}
			moveTaskToBack(true);
        }
		if(keyCode == KeyEvent.KEYCODE_HOME)
		{
		moveTaskToBack(false);
		if (mp.isPlaying())
			mp.release();
		System.exit(0);
		}
		
		return true;
		
	}
	/**
	 * Maps the name of each public field of c to its int value, then returns the entry for song; a
	 * field that can't be read as an int raises IllegalArgumentException, and a name with no entry
	 * gives null, which fails when unboxed to int.
	 */
	public static int getAllResourceIDs(Class<?> c, String song)
			throws IllegalArgumentException {
		HashMap<String, Integer> resmap = new HashMap<String, Integer>();

		Field[] fields = c.getFields();

		try {
			for (int i = 0; i < fields.length; i++) {

				if(song!=null)
				{
					if (fields[i].getName().startsWith(song)) {
						resmap.put(fields[i].getName(), fields[i].getInt(null));
						} 
					else {
						resmap.put(fields[i].getName(), fields[i].getInt(null));
					}
				}
				
			}
		} catch (Exception e) {
			throw new IllegalArgumentException();
		}
		
		return resmap.get(song);
		
	}

}

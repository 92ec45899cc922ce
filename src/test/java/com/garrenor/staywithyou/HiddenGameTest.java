/*
 * Drives the hidden mini-game under Robolectric, with its real-time timers advanced by Start.idle.
 * Each test starts a board cleared of its random enemies and adds one covering enemy with
 * collide() when it wants a game over. The tests check scrolling, touch steering, the score and
 * stored highscore on the overlay, the X-key dash and its invincible steps, and that closing the
 * game stops its timers.
 */
package com.garrenor.staywithyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HiddenGameTest {
	
	private SharedPreferences setting;
	private ActivityController<HiddenGame> controller;
	private HiddenGame game;
	private View overlay;
	
	@Before
	public void allowStorage() {
		// Each test begins with read-storage access already granted, so starting the game needs no
		// permission answer.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		setting = RuntimeEnvironment.getApplication().getSharedPreferences("Setting", 0);
	}
	
	/**
	 * Starts a game whose random enemies are taken away before the board is laid out, so that only
	 * collide() ends it.
	 */
	private void start() {
		controller = Robolectric.buildActivity(HiddenGame.class).create();
		game = controller.get();
		overlay = game.findViewById(R.id.overlay);
		((LinearLayout) game.findViewById(R.id.linearenemy)).removeAllViews();
		// Only now started and laid out, after the random enemies were removed, so no enemy the
		// test did not place can end the game.
		controller.start().postCreate(null).resume().visible();
	}
	
	/**
	 * An enemy that covers the whole board.
	 */
	private void collide() {
		LinearLayout enemies = game.findViewById(R.id.linearenemy);
		ImageView enemy = new ImageView(game);
		// Shifted left by the container's own offset so the enemy's box begins at the board's left
		// edge.
		enemy.setTranslationX(-enemies.getLeft());
		enemies.addView(enemy, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}
	
	private void waitForGameOver() throws InterruptedException {
		// Up to 100 rounds of 10 ms, about one second, for the overlay to appear.
		for (int i = 0; i < 100 && overlay.getVisibility() != View.VISIBLE; i++) {
			Start.idle(10);
		}
		assertEquals(View.VISIBLE, overlay.getVisibility());
	}
	
	private static MotionEvent touch(int action, float x, float y) {
		return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
	}
	
	@Test
	public void theBoardScrollsAndACollisionEndsTheGameWithItsScore() throws Exception {
		start();
		Start.idle(100);
		assertTrue(game.findViewById(R.id.linearbg).getTranslationX() < 0);
		
		// The left half moves the character to the touch, one board height (256 dp) up from its rest.
		View board = game.findViewById(R.id.lineardisplay);
		board.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50));
		board.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 50));
		Start.idle(100);
		assertEquals(50 - 256, game.findViewById(R.id.chara).getTranslationY(), 0.01f);
		
		collide();
		waitForGameOver();
		// A fresh Setting store holds no highscore, so this first score becomes it.
		String highscore = setting.getString("hiddengame_highscore", "");
		assertTrue(Float.parseFloat(highscore) > 0);
		assertEquals("Your score:" + highscore + "\nHighscore:" + highscore, ((TextView) game.findViewById(R.id.textView21)).getText().toString());
		
		overlay.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
		assertTrue(game.isFinishing());
	}
	
	@Test
	public void onlyAHigherScoreReplacesTheStoredOne() throws Exception {
		// One stored value above any score reached here, one below it, and one that does not
		// parse: only the first survives, while the other two are replaced by this run's score in
		// both text and storage.
		for (String stored : new String[] {"99999.0", "0.5", "not a number"}) {
			setting.edit().putString("hiddengame_highscore", stored).commit();
			start();
			Start.idle(50);
			collide();
			waitForGameOver();
			String[] lines = ((TextView) game.findViewById(R.id.textView21)).getText().toString().split("\n");
			String score = lines[0].substring("Your score:".length());
			// For "0.5" to be replaced, the score reached must be above 0.5.
			String expected = stored.equals("99999.0") ? stored : score;
			assertEquals("Highscore:" + expected, lines[1]);
			assertEquals(expected, setting.getString("hiddengame_highscore", ""));
		}
	}
	
	/**
	 * Presses X and follows the dash's speed (read from the game) until it is back at rest.
	 */
	private List<Float> dash() throws Exception {
		Field speed = HiddenGame.class.getDeclaredField("bgscrollspd");
		speed.setAccessible(true);
		game.onKeyDown(KeyEvent.KEYCODE_X, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_X));
		List<Float> steps = new ArrayList<>();
		steps.add(speed.getFloat(game));
		// Speeds are recorded only when they change; the loop stops at the resting 0.7 or after
		// 300 rounds of 5 ms.
		for (int i = 0; i < 300 && steps.get(steps.size() - 1) != 0.7f; i++) {
			Start.idle(5);
			float now = speed.getFloat(game);
			if (steps.get(steps.size() - 1) != now) {
				steps.add(now);
			}
			// Invincible for the first two steps: an enemy over the board is ignored.
			if (now > 1f) {
				assertEquals(View.INVISIBLE, overlay.getVisibility());
			}
		}
		return steps;
	}
	
	@Test
	public void keyXDashesThroughEnemies() throws Exception {
		start();
		// A dash starts at 1.4 and steps down through 1.1, 0.9 and 0.8 back to 0.7.
		assertEquals(Arrays.asList(1.4f, 1.1f, 0.9f, 0.8f, 0.7f), dash());
		
		collide();
		// The covering enemy is ignored while the speed is above 1 and ends the game once it falls
		// below, before dash returns.
		assertEquals(1.4f, dash().get(0), 0f);
		assertEquals(View.VISIBLE, overlay.getVisibility());
	}
	
	@Test
	public void backDuringARunClosesTheGameAndStopsItsTimers() throws Exception {
		start();
		Start.idle(50);
		game.onBackPressed();
		assertTrue(game.isFinishing());
		controller.pause().stop().destroy();
		Start.idle(50);
		
		// Neither the scroll nor the fit to the screen goes on in the closed game.
		View board = game.findViewById(R.id.lineardisplay);
		View bg = game.findViewById(R.id.linearbg);
		float scrolled = bg.getTranslationX();
		// Set by hand, so a fit to the screen that was still running would change the scale within
		// the 600 ms wait.
		board.setScaleX(5f);
		Start.idle(600);
		assertEquals(scrolled, bg.getTranslationX(), 0f);
		assertEquals(5f, board.getScaleX(), 0f);
	}
}

package com.garrenor.staywithyou;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * Starts the app as a device would (README: the start command) and plays the bundled game through:
 * the first option of each choice, the mini-game until game over. Prints what each screen shows and
 * saves a PNG of it under target/screens/. Not named like a test, so the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	
	private final File screens = new File("target/screens");
	private int shot;
	
	@Test
	public void play() throws Exception {
		new File("/data/data/com.garrenor.staywithyou").mkdirs();
		screens.mkdirs();
		
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		while (!main.isFinishing()) {
			idle(10);
		}
		System.out.println(((TextView) main.findViewById(R.id.progress)).getText());
		save(main.getWindow().getDecorView(), "loading");
		
		PlayV2Activity play = Robolectric.buildActivity(PlayV2Activity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		TextView name = play.findViewById(R.id.name);
		TextView text = play.findViewById(R.id.text);
		while (!play.isFinishing()) {
			idle(300);
			Intent started = shadowOf(play).getNextStartedActivity();
			if (started != null) {
				hiddenGame(started);
			}
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog.isShowing()) {
				System.out.println("Choice: " + shadowOf(dialog).getMessage() + " [" + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "] [" + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "] [" + dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText() + "]");
				save(play.getWindow().getDecorView(), "choice", dialog.getWindow().getDecorView());
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				continue;
			}
			System.out.println(name.getText() + "> " + text.getText());
			save(play.getWindow().getDecorView(), "play");
			play.findViewById(R.id.background).performClick();
		}
		System.out.println("The game has ended.");
	}
	
	/**
	 * Plays the mini-game, granting the storage permission it asks for, until game over or ten
	 * seconds, then taps the overlay (or presses back).
	 */
	private void hiddenGame(Intent intent) throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
		HiddenGame game = Robolectric.buildActivity(HiddenGame.class, intent).setup().get();
		View overlay = game.findViewById(R.id.overlay);
		save(game.getWindow().getDecorView(), "hiddengame");
		for (int i = 0; i < 200 && overlay.getVisibility() != View.VISIBLE; i++) {
			idle(50);
		}
		if (overlay.getVisibility() == View.VISIBLE) {
			System.out.println("Hidden game: " + ((TextView) game.findViewById(R.id.textView19)).getText() + " " + ((TextView) game.findViewById(R.id.textView21)).getText().toString().replace('\n', ' '));
			save(game.getWindow().getDecorView(), "hiddengame-over");
			overlay.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
		} else {
			System.out.println("Hidden game: no collision in ten seconds; back pressed");
			game.onBackPressed();
		}
		System.out.println("Hidden game closed: " + game.isFinishing());
	}
	
	/**
	 * Lets the timers (real time) and the main looper (Robolectric's clock) run for a while. The
	 * tests use it too.
	 */
	static void idle(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 10) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}
	
	private void save(View view, String what, View... over) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		for (View window : over) {
			canvas.translate((view.getWidth() - window.getWidth()) / 2f, (view.getHeight() - window.getHeight()) / 2f);
			window.draw(canvas);
		}
		File file = new File(screens, String.format("%02d-%s.png", ++shot, what));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  screen: " + file);
	}
}

/*
 * Checks MainActivity's first run: it unpacks the bundled StayWithYou game into the app's game
 * folder, removes an older game found there, records the new folder and play mode in
 * "currentGame", and starts PlayV2Activity.
 */
package com.garrenor.staywithyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	
	@Test
	public void unpacksTheBundledGameInPlaceOfTheOldOneAndOpensThePlayer() throws Exception {
		// A leftover game that must be gone once unpacking has finished.
		File old = new File("/data/data/com.garrenor.staywithyou/game/AnOldGame");
		old.mkdirs();
		
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Up to 500 rounds of 10 ms, five seconds, for unpacking to finish.
		for (int i = 0; i < 500 && !main.isFinishing(); i++) {
			Start.idle(10);
		}
		
		assertTrue(main.isFinishing());
		assertEquals("Loading (100%)", ((TextView) main.findViewById(R.id.progress)).getText().toString());
		SharedPreferences currentGame = main.getSharedPreferences("currentGame", Context.MODE_PRIVATE);
		// The path keeps the trailing "/" that PlayV2Activity needs to join file names.
		assertEquals("/data/data/com.garrenor.staywithyou/game/StayWithYou/", currentGame.getString("currentGame", ""));
		assertEquals("play", currentGame.getString("mode", ""));
		assertTrue(new File(currentGame.getString("currentGame", "") + "Resources/Images/park.png").isFile());
		assertFalse(old.exists());
		assertEquals(PlayV2Activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}

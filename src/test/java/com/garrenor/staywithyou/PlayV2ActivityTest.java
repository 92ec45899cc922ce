/*
 * Plays scripts through PlayV2Activity under Robolectric: the bundled sample game, and small
 * scripts written to a temporary game folder that borrows the sample's images and characters. Each
 * start sets the "currentGame" preferences and builds the activity, so the script has already run
 * up to its first text item or choice; shown() and tap() read the screen and press the background
 * as a player would.
 */
package com.garrenor.staywithyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayV2ActivityTest {
	
	/**
	 * Resolved from the working directory, so the tests expect to run from the folder that holds
	 * src.
	 */
	private static final Path SAMPLE = Paths.get("src/main/game/StayWithYou").toAbsolutePath();
	
	private PlayV2Activity play;
	
	/**
	 * Starts the player on a game folder, as MainActivity leaves it in prefs.
	 */
	private PlayV2Activity start(Path game) {
		// Mode "play" makes onCreate run item 0 at once, and the path gets the "/" that file names
		// are joined to.
		RuntimeEnvironment.getApplication().getSharedPreferences("currentGame", 0).edit().putString("currentGame", game + "/").putString("mode", "play").commit();
		play = Robolectric.buildActivity(PlayV2Activity.class).setup().get();
		return play;
	}
	
	/**
	 * A game folder with its own script and the sample game's pictures and characters.
	 */
	private PlayV2Activity start(String script) throws IOException {
		Path game = Files.createTempDirectory("game");
		// These are links, not copies, so the temporary folder needs a file system that supports
		// symbolic links.
		Files.createSymbolicLink(game.resolve("Resources"), SAMPLE.resolve("Resources"));
		Files.createSymbolicLink(game.resolve("Characters"), SAMPLE.resolve("Characters"));
		Files.write(game.resolve("script.json"), script.getBytes(StandardCharsets.UTF_8));
		return start(game);
	}
	
	private String shown() {
		// Gives "Mio> line", or "> line" after a choice has cleared the name.
		return ((TextView) play.findViewById(R.id.name)).getText() + "> " + ((TextView) play.findViewById(R.id.text)).getText();
	}
	
	private void tap() {
		play.findViewById(R.id.background).performClick();
	}
	
	private LinearLayout character() {
		return play.findViewById(R.id.character);
	}
	
	@Test
	public void playsTheSampleScriptToItsEnd() throws Exception {
		start(SAMPLE);
		Start.idle(50);
		
		assertEquals("Mio> You came back.", shown());
		assertNotNull(((ImageView) play.findViewById(R.id.background)).getDrawable());
		// The sample's opening character has two layers, body and head.
		assertEquals(2, character().getChildCount());
		// Each layer stands where the Rive project puts it, the vertical stacking undone.
		assertEquals(110f, character().findViewWithTag("body").getY(), 0.01f);
		assertEquals(50f, character().findViewWithTag("head").getX(), 0.01f);
		
		tap();
		assertEquals("Mio> I kept our bench in the park warm for you.", shown());
		tap();
		tap();
		tap();
		// By now the sample has started the mini-game and gone straight on to a choice whose first
		// option is Stay.
		assertEquals(HiddenGame.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Stay", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Start.idle(10);
		// The picked option's text becomes the reply, with no name.
		assertEquals("> Stay", shown());
		tap();
		assertEquals("Mio> Then stay with me.", shown());
		tap();
		// The tap after the last line closes the player.
		assertTrue(play.isFinishing());
	}
	
	@Test
	public void eachChoiceButtonGoesWhereItsOptionSays() throws Exception {
		String script = """
			[{"type": "choice", "text": "Will you stay?", "options": [{"text": "Leave", "end": "true"}, {"text": "Wait"}, {"text": "Stay", "goto": "2"}]},
			 {"type": "text", "name": "Mio", "text": "one"},
			 {"type": "text", "name": "Mio", "text": "two"}]""";
		// Buttons follow option order: Leave on positive, Wait on negative, Stay on neutral.
		// Negative therefore goes to item 1 ("one"), neutral jumps by goto to item 2 ("two"), and
		// positive ends the game, so its next tap finishes.
		int[] buttons = {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_POSITIVE};
		String[] after = {"Mio> one", "Mio> two", null};
		for (int k = 0; k < buttons.length; k++) {
			start(script);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			dialog.getButton(buttons[k]).performClick();
			Start.idle(10);
			assertFalse(dialog.isShowing());
			tap();
			if (after[k] == null) {
				assertTrue(play.isFinishing());
			} else {
				assertEquals(after[k], shown());
			}
		}
	}
	
	@Test
	public void aCharacterReplacedOrClearedDoesNotDrawAgain() throws Exception {
		start("""
			[{"type": "character", "rive": "Characters/mio.json"},
			 {"type": "text", "name": "Mio", "text": "one"},
			 {"type": "character", "rive": "Characters/sora.json"},
			 {"type": "text", "name": "Sora", "text": "two"},
			 {"type": "character", "rive": ""},
			 {"type": "text", "name": "Sora", "text": "three"}]""");
		Start.idle(50);
		View head = character().findViewWithTag("head");
		// Once its animations have ended, a character's loop draws it anew.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Start.idle(50);
		assertEquals(2, character().getChildCount());
		// A new head view shows the character was drawn anew, not just left in place.
		assertTrue(head != character().findViewWithTag("head"));
		
		// Swaps mio for sora: the old character is destroyed, so over five checks its head never
		// returns while sora's stays.
		tap();
		for (int i = 0; i < 5; i++) {
			Start.idle(10);
			assertNull(character().findViewWithTag("head"));
			assertNotNull(character().findViewWithTag("sora_head"));
		}
		// A fractional x is taken both where the layer is placed and where its x animation ends.
		float x = character().findViewWithTag("sora_body").getX();
		assertTrue(x >= 40.5f && x <= 46.5f);
		// The empty rive clears the character, and nothing draws into the layout again.
		tap();
		for (int i = 0; i < 5; i++) {
			Start.idle(10);
			assertEquals(0, character().getChildCount());
		}
	}
	
	@Test
	public void anUnknownItemIsPassedOver() throws Exception {
		start("""
			[{"type": "video", "file": "intro.mp4"},
			 {"type": "text", "name": "Mio", "text": "one"}]""");
		// No tap is needed, because the unknown item was skipped during onCreate on the way to the
		// text.
		assertEquals("Mio> one", shown());
	}
}

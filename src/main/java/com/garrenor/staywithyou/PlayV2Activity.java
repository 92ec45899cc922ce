/*
 * Plays the script.json of the game folder named in the "currentGame" preferences. runScriptItem
 * runs items from a given index, going straight on past background, character and mini-game items
 * until a text item or a choice stops it; next records where the following background tap resumes.
 * A choice's buttons call onChoiceClick, which sets next from the picked option, and running past
 * the last item finishes the activity. At most one Rive character lives at a time, destroyed when
 * replaced or when the activity is destroyed.
 */
package com.garrenor.staywithyou;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

/**
 * Plays the current game's script.json item by item. Text and choices wait for the player; every
 * other item goes on at once.
 */
public class PlayV2Activity extends Activity {
	
	/**
	 * Option k goes on button k, so at most three options show; onChoiceClick maps the pressed
	 * button back to k in the same order.
	 */
	private static final int[] CHOICE_BUTTONS = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};
	
	private ImageView background;
	private LinearLayout character;
	private TextView name;
	private TextView text;
	
	private String gameFolder;
	private ArrayList<LinkedTreeMap<String, Object>> script;
	/**
	 * The item that the next tap runs, left by the last text item or choice.
	 */
	private int next;
	private Rive rive;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playv2);
		
		background = findViewById(R.id.background);
		character = findViewById(R.id.character);
		name = findViewById(R.id.name);
		text = findViewById(R.id.text);
		
		SharedPreferences currentGame = getSharedPreferences("currentGame", Activity.MODE_PRIVATE);
		// The path is joined straight to file names, so it must end with "/".
		gameFolder = currentGame.getString("currentGame", "");
		script = readJson("script.json");
		
		// next starts at 0, so outside "play" mode the first tap starts the script.
		background.setOnClickListener(v -> runScriptItem(script, next));
		
		if (currentGame.getString("mode", "").equals("play")) {
			runScriptItem(script, 0);
		}
	}
	
	/**
	 * Reads a JSON array of objects from a path inside the game folder.
	 */
	private ArrayList<LinkedTreeMap<String, Object>> readJson(String path) {
		try (Reader reader = new FileReader(gameFolder + path)) {
			return new Gson().fromJson(reader, new TypeToken<ArrayList<LinkedTreeMap<String, Object>>>(){}.getType());
		} catch (IOException e) {
			// A missing or unreadable file stops the caller with this exception rather than giving
			// an empty list.
			throw new RuntimeException("Cannot read " + gameFolder + path, e);
		}
	}
	
	public void runScriptItem(ArrayList<LinkedTreeMap<String, Object>> script, int index) {
		// Reached when a text item was last or a choice ended the game, so that tap closes the
		// player.
		if (index >= script.size()) {
			finish();
			return;
		}
		LinkedTreeMap<String, Object> item = script.get(index);
		// A missing type reads as "null" and, like any unknown type, falls to default and is
		// skipped.
		switch (String.valueOf(item.get("type"))) {
			case "text":
				name.setText(item.get("name").toString());
				text.setText(item.get("text").toString());
				next = index + 1;
				return;
			case "background":
				background.setImageBitmap(BitmapFactory.decodeFile(gameFolder + "Resources/Images/" + item.get("img").toString()));
				break;
			case "character":
				if (rive != null) {
					// The old character is stopped before the new one starts, so it no longer
					// draws into the layout.
					rive.destroy();
					rive = null;
				}
				if (!item.get("rive").toString().isEmpty()) {
					rive = new Rive(this, this, gameFolder);
					rive.setCharacterView(character);
					rive.setRiveProject(readJson(item.get("rive").toString()));
					rive.startRender();
					rive.startAnim();
				}
				break;
			case "choice":
				AlertDialog dialog = new AlertDialog.Builder(this).setMessage(item.get("text").toString()).setCancelable(false).create();
				ArrayList<LinkedTreeMap<String, Object>> options = (ArrayList<LinkedTreeMap<String, Object>>) item.get("options");
				for (int k = 0; k < options.size() && k < CHOICE_BUTTONS.length; k++) {
					LinkedTreeMap<String, Object> option = options.get(k);
					// Only the string "true" in "end" ends the game; a boolean true does not. Only
					// the presence of "goto" is passed here, and its target is read on click.
					dialog.setButton(CHOICE_BUTTONS[k], option.get("text").toString(), new PlayV2ActivityClickListener(this, dialog, option.containsKey("goto"), script, index, option.get("text").toString(), "true".equals(option.get("end"))));
				}
				dialog.show();
				return;
			case "hiddengame":
				startActivity(new Intent(this, HiddenGame.class));
				break;
			default:
				break;
		}
		runScriptItem(script, index + 1);
	}
	
	/**
	 * A choice's button: the option's text becomes the player's reply, and the next tap goes past
	 * the end (endsGame), to the option's goto (hasGoto), or to the item after the choice.
	 */
	public void onChoiceClick(AlertDialog dialog, boolean hasGoto, ArrayList script, int index, String text, boolean endsGame, DialogInterface dialogInterface, int which) {
		dialog.dismiss();
		name.setText("");
		this.text.setText(text);
		if (endsGame) {
			next = script.size();
		} else if (hasGoto) {
			ArrayList<LinkedTreeMap<String, Object>> options = (ArrayList<LinkedTreeMap<String, Object>>) ((LinkedTreeMap<String, Object>) script.get(index)).get("options");
			for (int k = 0; k < CHOICE_BUTTONS.length; k++) {
				if (CHOICE_BUTTONS[k] == which) {
					// goto must be a string such as "2": Gson reads a JSON number here as a
					// Double, and "2.0" does not parse as an int.
					next = Integer.parseInt(options.get(k).get("goto").toString());
				}
			}
		} else {
			next = index + 1;
		}
	}
	
	@Override
	protected void onDestroy() {
		if (rive != null) {
			rive.destroy();
		}
		super.onDestroy();
	}
}

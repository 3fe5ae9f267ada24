/*
 * The single-player crossword board, which is also the base of the two-player board. onCreate
 * reads the user and category from the "MyPref" prefs, loads the category's words from an asset
 * file and builds a 20 by 20 grid of letter cells. Tapping a cell opens a keypad; drawWord checks
 * the word and writes its letters, and on success the word's length is added to points and
 * onWordDrawn is called. Leaving after the back confirmation posts the score to the game server in
 * the background and then finishes. Subclasses change the layout, the tap, the hook and leaving
 * through the protected methods.
 */
package velnotor.app.velnotor_game;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import crossword.app.crossword_game.BuildConfig;
import crossword.app.crossword_game.R;

import velnotor.app.velnotor_game.db.JSONParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SingleUserPlayboardActivity extends Activity {

	/**
	 * Cell index is row * SIZE + col, from 0 to 399.
	 */
	static final int SIZE = 20;

	private static String Update_Score = "http://" + BuildConfig.HOST + ":8080/crossword/updateScore.php";

	/**
	 * Both stay empty when the prefs lack them.
	 */
	String username = "";
	String category = "";
	int points = 0;
	TextView txtplayer1, pointplayer1;
	// the letter cells, empty or with one letter
	TextView[] cells = new TextView[SIZE * SIZE];
	// the words on the board, and the words of the category
	List<String> words = new ArrayList<String>();
	/**
	 * Holds trimmed, upper-cased lines, so the upper-cased keypad input can be compared directly.
	 */
	Set<String> categorywords = new HashSet<String>();
	JSONParser jParser = new JSONParser();

	protected int getLayout() {
		return R.layout.singleuserplayboard;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A subclass layout must hold the same ids, since the lookups below follow.
		setContentView(getLayout());

		SharedPreferences pref = getApplicationContext().getSharedPreferences(
				"MyPref", Context.MODE_PRIVATE); // 0 - for private mode
		username = pref.getString("username", "");
		category = pref.getString("category", "");

		txtplayer1 = (TextView) findViewById(R.id.txtplayer1);
		pointplayer1 = (TextView) findViewById(R.id.pointplayer1);
		txtplayer1.setText(username);
		pointplayer1.setText(String.valueOf(points));

		loadWords();
		buildBoard((LinearLayout) findViewById(R.id.linleft));
	}

	/* the category's words, one a line in the assets file named by its code */
	void loadWords() {
		// If the file is missing the set stays empty, and then every category-checked word is
		// refused; blank lines are skipped and duplicates collapse.
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					getAssets().open(category + ".txt")));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().length() > 0) {
					categorywords.add(line.trim().toUpperCase());
				}
			}
			reader.close();
		} catch (IOException e) {
			Log.e("SingleUserPlayboard", "No words for category " + category);
		}
	}

	void buildBoard(LinearLayout linleft) {
		// 24 dp per cell in pixels, for example 48 at density 2.
		int size = (int) (24 * getResources().getDisplayMetrics().density);
		for (int row = 0; row < SIZE; row++) {
			LinearLayout line = new LinearLayout(this);
			line.setOrientation(LinearLayout.HORIZONTAL);
			for (int col = 0; col < SIZE; col++) {
				// For example row 2, col 3 gives cell 43.
				final int cell = row * SIZE + col;
				TextView txt = new TextView(this);
				// Cell n gets id txt_view1 + n, so cells can be found by offset.
				txt.setId(R.id.txt_view1 + cell);
				txt.setGravity(Gravity.CENTER);
				txt.setBackgroundResource(R.drawable.box);
				txt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onCellClick(cell);
					}
				});
				cells[cell] = txt;
				line.addView(txt, new LinearLayout.LayoutParams(size, size));
			}
			linleft.addView(line);
		}
	}

	/* the keypad: a word drawn from the cell rightwards or downwards */
	protected void onCellClick(final int cell) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.keypad);
		final EditText edit = (EditText) dialog.findViewById(R.id.edit_text);
		final RadioGroup orientation = (RadioGroup) dialog.findViewById(R.id.rdorientationgrp);
		dialog.findViewById(R.id.draw).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String word = edit.getText().toString().trim().toUpperCase();
				// Horizontal unless the vertical button is checked, so nothing checked also counts
				// as horizontal.
				boolean horizontal = orientation.getCheckedRadioButtonId() != R.id.rdvert;
				String refusal = drawWord(word, cell, horizontal, true);
				// On refusal the keypad stays open for another try.
				if (refusal != null) {
					Toast.makeText(SingleUserPlayboardActivity.this, refusal, Toast.LENGTH_SHORT).show();
					return;
				}
				dialog.dismiss();
				// Scores the word's length, for example 3 for CAT.
				points += word.length();
				pointplayer1.setText(String.valueOf(points));
				onWordDrawn(word, cell, horizontal);
			}
		});
		dialog.show();
	}

	/**
	 * Hook called after each successful own draw; empty here.
	 */
	protected void onWordDrawn(String word, int cell, boolean horizontal) {
	}

	/* Draws word on the board, or returns why it can't, leaving the board as it was */
	protected String drawWord(String word, int cell, boolean horizontal, boolean checkCategory) {
		// Checks run in this order and return the first refusal.
		if (word.length() == 0) {
			return "Enter a word";
		}
		if (checkCategory && !categorywords.contains(word)) {
			return word + " is not in this category";
		}
		if (words.contains(word)) {
			return word + " is already on the board";
		}
		// The word must end within its row or column: from cell 45 (col 5) a 15-letter word fits
		// horizontally (5 + 15 = 20), a 16-letter word does not.
		if ((horizontal ? cell % SIZE : cell / SIZE) + word.length() > SIZE) {
			return word + " does not fit on the board";
		}
		// One cell right, or one row (SIZE cells) down.
		int step = horizontal ? 1 : SIZE;
		boolean crosses = false;
		for (int i = 0; i < word.length(); i++) {
			CharSequence letter = cells[cell + i * step].getText();
			// An occupied cell must already hold the same letter.
			if (letter.length() > 0 && letter.charAt(0) != word.charAt(i)) {
				return word + " does not match the letters on the board";
			}
			crosses |= letter.length() > 0;
		}
		// The first word may go anywhere; each later one must reuse at least one letter on the
		// board.
		if (!words.isEmpty() && !crosses) {
			return word + " must cross a word on the board";
		}
		// Letters are written only after every check passes, which is why a refusal leaves the
		// board untouched.
		for (int i = 0; i < word.length(); i++) {
			cells[cell + i * step].setText(String.valueOf(word.charAt(i)));
			cells[cell + i * step].setBackgroundResource(R.drawable.boxbgy);
		}
		// Recorded for the duplicate check and the crossing rule.
		words.add(word);
		return null;
	}

	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Leave the game");
		builder.setMessage("Do you want to leave the game?");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				leaveGame();
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * The score is posted and the board closed asynchronously.
	 */
	protected void leaveGame() {
		new UpdateScore().execute();
	}

	/* posts the points to the game server, then closes the board */
	class UpdateScore extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... args) {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("user", username));
			params.add(new BasicNameValuePair("score", String.valueOf(points)));
			jParser.makeHttpRequest(Update_Score, "POST", params);
			return null;
		}

		/**
		 * Finishes whether the post succeeded or not.
		 */
		protected void onPostExecute(String file_url) {
			finish();
		}
	}
}

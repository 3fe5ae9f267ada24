/*
 * The two-player board: it adds an opponent's score, a chat list and its own chat-server session
 * to the single-player board. onCreate reads the opponent and role from the intent and connects on
 * a background thread. The accepting side counts as started and, once logged in, sends its status
 * line first; the other side waits behind a progress dialog until the first chat body arrives,
 * which also gives it the first turn. Each drawn word is sent as a "move" message and drawn on the
 * other board without the category check. myTurn is cleared by drawing a word and set by receiving
 * one, so the two sides alternate. An "exit" message ends the game with a winner dialog.
 */
package velnotor.app.velnotor_game;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import crossword.app.crossword_game.R;

import velnotor.app.velnotor_game.db.OneComment;

import java.util.ArrayList;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.FromContainsFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

public class PlayboardActivity extends SingleUserPlayboardActivity {

	/**
	 * opponent is the other player's user name, taken from the "deleteusername" extra; accept
	 * decides the role; getstautsmsg is the first chat line the accepter sends.
	 */
	String opponent, accept, getstautsmsg;
	/**
	 * Sum of the lengths of the words the opponent drew.
	 */
	int points2 = 0;
	// the first message has arrived (the accepter starts with it); it is this player's turn
	boolean started, myTurn;
	TextView txtplayer2, pointplayer2;
	EditText chatET;
	/**
	 * Backing list of the chat adapter; sent and received lines are both appended on the UI
	 * thread.
	 */
	ArrayList<OneComment> messages = new ArrayList<OneComment>();
	ArrayAdapter<OneComment> adapter;
	/**
	 * Only shown on the side that did not accept, and dismissed by the first chat body received.
	 */
	ProgressDialog waiting;
	/**
	 * Assigned on the UI thread only after login succeeds, so until then, and for good after a
	 * failed login, send drops every message.
	 */
	XMPPConnection connection;
	/**
	 * Packets arrive on the connection's own thread; this handler reruns them on the UI thread,
	 * where views may be touched.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected int getLayout() {
		return R.layout.playboard;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		opponent = i.getStringExtra("deleteusername");
		accept = i.getStringExtra("accept");
		getstautsmsg = i.getStringExtra("getstautsmsg");

		txtplayer2 = (TextView) findViewById(R.id.txtplayer2);
		pointplayer2 = (TextView) findViewById(R.id.pointplayer2);
		txtplayer2.setText(opponent);
		pointplayer2.setText(String.valueOf(points2));

		adapter = new DiscussArrayAdapter();
		((ListView) findViewById(R.id.listMessages)).setAdapter(adapter);
		chatET = (EditText) findViewById(R.id.chatET);
		findViewById(R.id.sendBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = chatET.getText().toString().trim();
				if (text.length() > 0) {
					sendChat(text);
					chatET.setText("");
				}
			}
		});

		// Only the accepter starts at once, but it keeps myTurn false: its status line releases
		// the waiting side, which then moves first.
		started = accept.equals("accept");
		if (!started) {
			waiting = ProgressDialog.show(this, null, "Waiting for " + opponent, true, true);
		}
		connect();
	}

	/* logs in to the chat server as CategoriesActivity does, and listens to the opponent */
	void connect() {
		// Connecting and logging in block, so they run off the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A session of its own, separate from the home screen's, logged in under the same
				// user name.
				XMPPConnection conn = new XMPPConnection(new ConnectionConfiguration(
						CategoriesActivity.HOST, CategoriesActivity.PORT, CategoriesActivity.SERVICE));
				try {
					conn.connect();
					conn.login(username + "@" + CategoriesActivity.SERVICE, CategoriesActivity.PASSWORD);
					// Only chat messages whose sender contains the opponent's address reach this
					// listener.
					conn.addPacketListener(new PacketListener() {
						@Override
						public void processPacket(Packet packet) {
							final Message message = (Message) packet;
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									onMessage(message);
								}
							});
						}
					}, new AndFilter(new MessageTypeFilter(Message.Type.chat),
							new FromContainsFilter(opponent + "@" + CategoriesActivity.SERVICE)));
					// above the home screen's session (priority 1), so that the opponent's messages come here
					Presence presence = new Presence(Presence.Type.available);
					presence.setPriority(2);
					conn.sendPacket(presence);
				} catch (XMPPException ex) {
					// On failure the board stays open and connection stays null, so moves and chat
					// lines are shown locally but never sent.
					Log.e("PlayboardActivity", "Failed to log in as " + username + ": " + ex);
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(PlayboardActivity.this, "Connection failed", Toast.LENGTH_LONG).show();
						}
					});
					return;
				}
				// The field is set on the UI thread, the same thread that later reads it in send
				// and onDestroy.
				runOnUiThread(new Runnable() {
					public void run() {
						connection = conn;
						if (started) {
							sendChat(getstautsmsg);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Chat lines go with a null subject; moves and exits go with "move" or "exit", which is what
	 * onMessage dispatches on.
	 */
	void send(String subject, String body) {
		Message message = new Message(opponent + "@" + CategoriesActivity.SERVICE, Message.Type.chat);
		message.setSubject(subject);
		message.setBody(body);
		if (connection != null && connection.isConnected()) {
			connection.sendPacket(message);
		}
	}

	void sendChat(String text) {
		send(null, text);
		// The own line is listed, on the right, even when send dropped it.
		messages.add(new OneComment(false, text));
		adapter.notifyDataSetChanged();
	}

	void onMessage(Message message) {
		String body = message.getBody();
		if ("move".equals(message.getSubject())) {
			// The body is "WORD cell h|v"; for example "CAT 42 h" fills cells 42, 43 and 44, and
			// drawWord's refusal, if any, is ignored.
			String[] move = body.split(" ");
			drawWord(move[0], Integer.parseInt(move[1]), move[2].equals("h"), false);
			// The opponent scores the word's length, 3 for CAT, whether or not it was drawn here.
			points2 += move[0].length();
			pointplayer2.setText(String.valueOf(points2));
			myTurn = true;
		} else if ("exit".equals(message.getSubject())) {
			showExitDialog();
		} else if (body != null) {
			messages.add(new OneComment(true, body));
			adapter.notifyDataSetChanged();
			if (!started) {
				started = true;
				myTurn = true;
				waiting.dismiss();
			}
		}
	}

	@Override
	protected void onCellClick(int cell) {
		// Without the turn no keypad opens, so no word can be drawn or sent.
		if (!myTurn) {
			Toast.makeText(this, "Wait for your turn", Toast.LENGTH_SHORT).show();
		} else {
			super.onCellClick(cell);
		}
	}

	@Override
	protected void onWordDrawn(String word, int cell, boolean horizontal) {
		// Called only after a successful local draw; the turn passes until the opponent's move
		// arrives.
		send("move", word + " " + cell + " " + (horizontal ? "h" : "v"));
		myTurn = false;
	}

	@Override
	protected void leaveGame() {
		// Tells the opponent first; the base class then posts the score and closes the board.
		send("exit", username + " left the game");
		super.leaveGame();
	}

	void showExitDialog() {
		// For example points 7 against points2 5 names this player; equal scores name both
		// players.
		String winner = points > points2 ? username : points2 > points ? opponent
				: username + " and " + opponent;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(opponent + " left the game");
		builder.setMessage("Winner: " + winner);
		// Not cancelable, so the board closes only through OK.
		builder.setCancelable(false);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Calls the base leaveGame directly, so no exit message is sent back to the player
				// who already left.
				PlayboardActivity.super.leaveGame();
			}
		});
		builder.create().show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (connection != null && connection.isConnected()) {
			connection.disconnect();
		}
	}

	/* the chat: the opponent's messages on the left, one's own on the right */
	class DiscussArrayAdapter extends ArrayAdapter<OneComment> {

		/**
		 * Backed by messages itself, so notifyDataSetChanged is enough to show an added line.
		 */
		DiscussArrayAdapter() {
			super(PlayboardActivity.this, R.layout.listitem_discuss, messages);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when the list offers one.
			View row = convertView != null ? convertView : getLayoutInflater().inflate(
					R.layout.listitem_discuss, parent, false);
			OneComment comment = getItem(position);
			TextView text = (TextView) row.findViewById(R.id.comment);
			text.setText(comment.comment);
			// Received lines sit on the left in yellow; own lines sit on the right in green.
			text.setBackgroundResource(comment.left ? R.drawable.bubble_yellow : R.drawable.bubble_green);
			((LinearLayout) row.findViewById(R.id.wrapper)).setGravity(comment.left ? Gravity.LEFT : Gravity.RIGHT);
			return row;
		}
	}
}

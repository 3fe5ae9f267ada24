/*
 * Shows a list of five quiz categories, fetches the player's score from an HTTP endpoint and keeps
 * an XMPP chat connection open for the player. When the network is available at start, it reads
 * the saved username and phone number from shared preferences. It then opens the XMPP connection
 * on a worker thread and runs GiveScore to show the score, and onRestart refreshes that score.
 * Tapping a category opens a mode dialog. Single mode turns the label into a one-letter code,
 * starts the single-player board and saves the code. Two-player mode posts the code through
 * CategoryActivity; when a reply comes back, it opens the online-users screen, saves the code and
 * reconnects. The categoryname, username and connection fields are shared by the UI callbacks,
 * both async tasks and the connect thread.
 */
package velnotor.app.velnotor_game;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import crossword.app.crossword_game.BuildConfig;
import crossword.app.crossword_game.R;

import velnotor.app.velnotor_game.db.CategoryListAdapter;
import velnotor.app.velnotor_game.db.JSONParser;
import velnotor.app.velnotor_game.db.checknetwork;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own item-click listener for the category list, so onItemClick below handles
 * every tap.
 */
public class CategoriesActivity extends Activity implements
		AdapterView.OnItemClickListener {
	private static final String TAG_DATA = "data";
	private static final String TAG_NAME = "name";
	private static final String TAG_SCORE = "score";
	private static final String TAG_SUCCESS = "success";
	/**
	 * These are the labels passed to the list adapter. onItemClick compares the clicked item
	 * against these exact strings, ignoring case, so renaming a label means changing the matching
	 * branch there too.
	 */
	String[] itemname = { "Bollywood Movies", "Hollywood Movies",
			"Fruits & Vegetables", "Animals", "Countries" };
	/**
	 * The icons are passed to the adapter together with itemname, so keep the two arrays in the
	 * same order and length.
	 */
	Integer[] imgid = { R.drawable.bolly, R.drawable.holly, R.drawable.veg,
			R.drawable.anim, R.drawable.country };
	Dialog dialogmode;
	String selecteditem;
	ListView listcategory;
	private ProgressDialog progressdialog = null;
	JSONParser jParser = new JSONParser();
	JSONObject jsoncategory;
	JSONObject jsonarrayobj;
	ArrayList<NameValuePair> params;
	String username = "";
	String password = "";
	String phoneno = "";
	/**
	 * This holds the clicked label until a mode button is pressed. The button then overwrites it
	 * with the one-letter code that savecategory stores and CategoryActivity posts.
	 */
	String categoryname = null;
	TextView txthow, txtscore, text_userscore, title_userscore, title_username,
			text_username;
	SharedPreferences pref;
	SharedPreferences.Editor editor;

	// SERVER DETAILS
	public static final String HOST = BuildConfig.HOST;
	public static final int PORT = 5222;
	public static final String SERVICE = "ark";
	public static final String PASSWORD = "XMPP_PASSWORD_PLACEHOLDER";
	/**
	 * This is the XMPP user id built in getsharedprefsettingdata as username@SERVICE, so "bob"
	 * becomes "bob@ark". It stays empty when no username is saved.
	 */
	public String USERNAME = "";
	ConnectionConfiguration connConfig = new ConnectionConfiguration(HOST,
			PORT, SERVICE);
	/**
	 * setConnection replaces this after a successful login and sets it to null after a failed one.
	 * connect disconnects it before opening a new session, and onBackPressed disconnects it on
	 * exit.
	 */
	XMPPConnection connection = new XMPPConnection(connConfig);
	/**
	 * The Handler is created with the activity on the UI thread, so runnables posted to it from
	 * the packet listener run on that thread.
	 */
	private Handler mHandler = new Handler();
	String selectmode;
	/**
	 * Both endpoints use the host from BuildConfig on port 8080.
	 */
	private static String Category_update = "http://" + BuildConfig.HOST + ":8080/crossword/updateUser.php";

	private static String Give_Score = "http://" + BuildConfig.HOST + ":8080/crossword/giveScore.php";

	JSONArray gettingdata;
	Typeface myTypeface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.categories);
		// The same "MyPref" file is read again in getsharedprefsettingdata, and this editor is the
		// one savecategory writes through.
		pref = getApplicationContext()
				.getSharedPreferences("MyPref", Context.MODE_PRIVATE); // 0 - for
													// private
													// mode
		editor = pref.edit();
		listcategory = (ListView) findViewById(R.id.list_categories);
		CategoryListAdapter adapter = new CategoryListAdapter(
				CategoriesActivity.this, itemname, imgid);
		txthow = (TextView) findViewById(R.id.txthow);
		txtscore = (TextView) findViewById(R.id.txtscore);

		text_userscore = (TextView) findViewById(R.id.text_userscore);
		text_username = (TextView) findViewById(R.id.text_username);
		title_username = (TextView) findViewById(R.id.title_username);
		title_userscore = (TextView) findViewById(R.id.title_userscore);

		listcategory.setAdapter(adapter);
		listcategory.setOnItemClickListener(this);
		// The preferences are read, the XMPP connect starts and the score fetch runs only when the
		// network is up. Otherwise only an error dialog appears and username stays empty.
		if (checknetwork.isInternetAvailable(CategoriesActivity.this)) {
			getsharedprefsettingdata();
			new GiveScore().execute("Any paframeters my download task needs here");
			
		} else {
			showErrorDialog("Network error", "Please check intenet connection");
		}

		txthow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Dialog dialog = new Dialog(CategoriesActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialog.setContentView(R.layout.howtoplay);
				dialog.show();
			}
		});

		txtscore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CategoriesActivity.this,
						ScoreBoardActivity.class);
				startActivity(intent);
			}
		});

		// The font is loaded at the end of onCreate, yet GiveScore can still use it. Its
		// onPostExecute is posted to the UI thread and so runs only after onCreate returns.
		myTypeface = Typeface.createFromAsset(getAssets(),
				"BAUHS93.TTF");
	}

	// back from a game: show the score it added
	@Override
	protected void onRestart() {
		// Returning from a game screen restarts this activity, so the score shown is fetched again
		// when the network is up.
		super.onRestart();
		if (checknetwork.isInternetAvailable(CategoriesActivity.this)) {
			new GiveScore().execute("Any paframeters my download task needs here");
		}
	}

	/**
	 * The credentials are read before connect is called because connect logs in with USERNAME,
	 * which is built here.
	 */
	public void getsharedprefsettingdata() {

		SharedPreferences pref = getApplicationContext().getSharedPreferences(
				"MyPref", Context.MODE_PRIVATE); // 0 - for private mode
		username = pref.getString("username", "");
		Log.v("username", username);
		password = pref.getString("password", "");
		phoneno = pref.getString("phoneno", "");
		Log.v("phoneno", phoneno);

		if (!username.equals("")) {
			USERNAME = username + "@" + SERVICE;
			Log.v("getting from value", USERNAME);
		}
		connect();
	}

	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {

		// This takes the label text of the tapped row. The mode buttons below map it to a category
		// code.
		categoryname = (String) listcategory.getItemAtPosition(position);

		dialogmode = new Dialog(CategoriesActivity.this);
		dialogmode.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogmode.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialogmode.setContentView(R.layout.selectmode);
		dialogmode.show();

		Button btnmodeone = (Button) dialogmode.findViewById(R.id.btn_single);
		Button btnmodetwo = (Button) dialogmode.findViewById(R.id.btn_two);

		btnmodeone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (dialogmode != null && dialogmode.isShowing()) {
					dialogmode.dismiss();
				}
				// Each branch maps one label to its code, for example "Bollywood Movies" to "h".
				// It then starts the single-player board with the username and phoneno extras and
				// saves the code. A label that matches no branch does nothing.
				if (categoryname.equalsIgnoreCase("Bollywood Movies")) {
					categoryname = "h";
					Intent intent = new Intent(CategoriesActivity.this,
							SingleUserPlayboardActivity.class);
					intent.putExtra("username", username);
					intent.putExtra("phoneno", phoneno);
					startActivity(intent);
					savecategory();
				} else if (categoryname.equalsIgnoreCase("Hollywood Movies")) {
					categoryname = "e";
					Intent intent = new Intent(CategoriesActivity.this,
							SingleUserPlayboardActivity.class);
					intent.putExtra("username", username);
					intent.putExtra("phoneno", phoneno);
					startActivity(intent);
					savecategory();
				} else if (categoryname.equalsIgnoreCase("Fruits & Vegetables")) {
					categoryname = "f";
					Intent intent = new Intent(CategoriesActivity.this,
							SingleUserPlayboardActivity.class);
					intent.putExtra("username", username);
					intent.putExtra("phoneno", phoneno);
					startActivity(intent);
					savecategory();
				} else if (categoryname.equalsIgnoreCase("Animals")) {
					categoryname = "a";
					Intent intent = new Intent(CategoriesActivity.this,
							SingleUserPlayboardActivity.class);
					intent.putExtra("username", username);
					intent.putExtra("phoneno", phoneno);
					startActivity(intent);
					savecategory();

				} else if (categoryname.equalsIgnoreCase("Countries")) {
					categoryname = "c";
					Intent intent = new Intent(CategoriesActivity.this,
							SingleUserPlayboardActivity.class);
					intent.putExtra("username", username);
					intent.putExtra("phoneno", phoneno);
					startActivity(intent);
					Toast.makeText(CategoriesActivity.this, "in c cate", Toast.LENGTH_SHORT)
							.show();
					savecategory();
				}
			}

		});

		// The two-player branches only set the code and start CategoryActivity. Opening the next
		// screen and saving the code wait for that task's onPostExecute, after the server has
		// replied.
		btnmodetwo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (dialogmode != null && dialogmode.isShowing()) {
					dialogmode.dismiss();
				}
				if (categoryname.equalsIgnoreCase("Bollywood Movies")) {
					categoryname = "h";
					new CategoryActivity()
							.execute("Any parameters my download task needs here");
				} else if (categoryname.equalsIgnoreCase("Hollywood Movies")) {
					categoryname = "e";
					new CategoryActivity()
							.execute("Any parameters my download task needs here");
				} else if (categoryname.equalsIgnoreCase("Fruits & Vegetables")) {
					categoryname = "f";
					new CategoryActivity()
							.execute("Any parameters my download task needs here");
				} else if (categoryname.equalsIgnoreCase("Animals")) {
					categoryname = "a";
					new CategoryActivity()
							.execute("Any parameters my download task needs here");
				} else if (categoryname.equalsIgnoreCase("Countries")) {
					categoryname = "c";
					new CategoryActivity()
							.execute("Any parameters my download task needs here");
				}

			}
		});

	}

	/**
	 * This removes the "category" key and puts it again under the same key. commit writes
	 * synchronously on the calling thread.
	 */
	public void savecategory() {
		editor.remove("category");
		editor.putString("category", categoryname);
		editor.commit();

	}

	/**
	 * A progress dialog stays up while a worker thread builds a fresh XMPPConnection. The thread
	 * connects, logs in with USERNAME and the fixed password, and sends an available presence. It
	 * then stores the connection through setConnection and logs every roster entry's presence.
	 */
	public void connect() {
		final ProgressDialog dialog = ProgressDialog.show(
				CategoriesActivity.this, "Connecting...", "Please wait...",
				false);
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {

				// Create a connection
				ConnectionConfiguration connConfig = new ConnectionConfiguration(
						HOST, PORT, SERVICE);
				XMPPConnection connection = new XMPPConnection(connConfig);

				try {
					// The session already held in the field is closed before the new one connects,
					// so repeated calls to connect don't leave earlier sessions open.
					if (CategoriesActivity.this.connection != null
							&& CategoriesActivity.this.connection.isConnected()) {
						CategoriesActivity.this.connection.disconnect();
					}
					connection.connect();

				} catch (XMPPException ex) {
					if (CategoriesActivity.this == null) {
						return;
					}
					CategoriesActivity.this.runOnUiThread(new Runnable() {
						public void run() {

							Toast.makeText(CategoriesActivity.this,
									"Connection failed", Toast.LENGTH_LONG)
									.show();
						}
					});
				}
				// Login runs only if the connect step left the connection connected. A failed
				// connect shows its toast and falls into the empty else branch.
				try {

					if (connection.isConnected()) {
						// trim drops any whitespace around the saved username before it is used as
						// the login id.
						connection.login(USERNAME.trim(), PASSWORD);
						Log.i("XMPPChatDemoActivity",
								"Logged in as " + connection.getUser());

						// The presence is sent with priority 1 before setConnection, so the
						// listener is attached to a connection that is already logged in and
						// announced.
						Presence presence = new Presence(Presence.Type.available);
						if (connection.isConnected()) {

							presence.setPriority(1);

							connection.sendPacket(presence);
							setConnection(connection);

							Roster roster = connection.getRoster();
							Collection<RosterEntry> entries = roster
									.getEntries();

							// This loop only logs each roster entry and its presence. Nothing from
							// it is stored.
							for (RosterEntry entry : entries) {
								Presence entryPresence = roster.getPresence(entry.getUser() );
								
								Log.d("XMPPChatDemoActivity",
										"Presence Status: "
												+ entryPresence.getStatus());
								Log.d("XMPPChatDemoActivity", "Presence Type: "
										+ entryPresence.getType());
								Presence.Type type = entryPresence.getType();
								if (type == Presence.Type.available)
									Log.d("XMPPChatDemoActivity",
											"Presence AVIALABLE");
								Log.d("XMPPChatDemoActivity", "Presence : "
										+ entryPresence);

								Log.d("XMPPChatDemoActivity",
										"--------------------------------------");
								Log.d("XMPPChatDemoActivity", "RosterEntry "
										+ entry);
								Log.d("XMPPChatDemoActivity", "User: "
										+ entry.getUser());
								Log.d("XMPPChatDemoActivity", "Name: "
										+ entry.getName());
								Log.d("XMPPChatDemoActivity", "Status: "
										+ entry.getStatus());
								Log.d("XMPPChatDemoActivity", "Type: "
										+ entry.getType());
								

							}

						}

					} else {
						if (CategoriesActivity.this == null) {
							return;
						}
						CategoriesActivity.this.runOnUiThread(new Runnable() {
							public void run() {

							}
						});

					}
				} catch (XMPPException ex) {
					// A failed login is logged and shown as a toast on the UI thread. The field is
					// then cleared through setConnection(null), so onBackPressed skips the
					// disconnect.
					Log.e("XMPPChatDemoActivity", "Failed to log in as "
							+ USERNAME);
					Log.e("XMPPChatDemoActivity", ex.toString());
					if (CategoriesActivity.this == null) {
						return;
					}
					CategoriesActivity.this.runOnUiThread(new Runnable() {
						public void run() {

							Toast.makeText(CategoriesActivity.this,
									"Failed to log in as ", Toast.LENGTH_LONG)
									.show();
						}
					});
					setConnection(null);

				}
				// The dialog is dismissed after both try blocks, whichever way the connect and
				// login turned out.
				dialog.dismiss();

			}
		});
		t.start();
		dialog.show();

	}

	/**
	 * This stores the connection and, when it is not null, registers a listener that receives only
	 * chat-type messages. Messages with a body are logged with the sender's bare address.
	 */
	public void setConnection(XMPPConnection connection) {
		this.connection = connection;
		if (connection != null) {
			// Add a packet listener to get messages sent to us
			PacketFilter filter = new MessageTypeFilter(Message.Type.chat);
			connection.addPacketListener(new PacketListener() {
				@Override
				public void processPacket(Packet packet) {
					Message message = (Message) packet;
					if (message.getBody() != null) {
						// parseBareAddress drops the resource part, so "bob@ark/Smack" becomes
						// "bob@ark".
						String fromName = StringUtils.parseBareAddress(message
								.getFrom());
						Log.i("XMPPChatDemoActivity",
								"Text Recieved " + message.getBody()
										+ " from " + fromName);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
							}
						});
					}
				}
			}, filter);
		}
	}

	@Override
	public void onBackPressed() {
		// The XMPP session is closed before finishing, so leaving this screen doesn't keep the
		// login alive.
		if (connection != null && connection.isConnected()) {
			connection.disconnect();
		}
		this.finish();

	}

	/**
	 * GiveScore posts the user name to the score endpoint off the UI thread. It keeps the parsed
	 * reply in jsonarrayobj for onPostExecute to read.
	 */
	class GiveScore extends AsyncTask<String, String, String> {

		
		@Override
		protected String doInBackground(String... args) {
			// Building parameters
			params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("user", username));
			jsonarrayobj = jParser.makeHttpRequest(Give_Score, "POST",
					params);
			Log.v("getting in user scores &&&&&&&&&&&&&&&",String.valueOf(jsonarrayobj));
			return null;
		}

		protected void onPostExecute(String file_url) {
			try {
				if (jsonarrayobj != null) {
					// The reply must hold an int "success" and a string "data". For example,
					// {"success":1,"data":"40"} shows "40" beside the username. Any other success
					// value leaves the views unchanged, and a missing key throws a JSONException
					// that is caught and printed.
					int success = jsonarrayobj.getInt(TAG_SUCCESS);
					Log.v("getting success", String.valueOf(success));
					if (success == 1) {
						String gettingscore = jsonarrayobj.getString("data");
						Log.v("getting gettingdata", String.valueOf(gettingdata));
						text_username.setText(username);
						text_userscore.setText(gettingscore);
						
						// SET FONT 
						title_username.setTypeface(myTypeface);
						title_userscore.setTypeface(myTypeface);
						
					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * This task shows a non-cancelable progress dialog and posts the user and category code. A
	 * non-null reply opens OnlineuserMainActivity, saves the code and reconnects XMPP, while a
	 * null reply shows the network error dialog.
	 */
	class CategoryActivity extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressdialog = new ProgressDialog(CategoriesActivity.this);
			progressdialog.setMessage("changing category...");
			progressdialog.setIndeterminate(false);
			progressdialog.setCancelable(false);
			progressdialog.show();
		}

		@Override
		protected String doInBackground(String... args) {

			// Building parameters
			params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("user", username));
			params.add(new BasicNameValuePair("type", categoryname));

			// sending the category update by making Post request
			try {
				// A null reply makes toString throw, and the catch stops that from ending the
				// background step.
				jsoncategory = jParser.makeHttpRequest(Category_update, "POST",
						params);
				Log.d("sending Category", jsoncategory.toString());
			} catch (NullPointerException er) {
				Log.e("log_tag", "Error parsing data " + er.toString());
			}

			return null;
		}

		protected void onPostExecute(String file_url) {

			// The dialog is dismissed first, so it clears on both the success and the error path.
			progressdialog.dismiss();
			if (jsoncategory != null) {
				Intent intent = new Intent(CategoriesActivity.this,
						OnlineuserMainActivity.class);
				intent.putExtra("username", username);
				intent.putExtra("phoneno", phoneno);
				startActivity(intent);
				savecategory();
				connect();
			} else {
				showErrorDialog("Network error", "Please check intenet connection");
			}
		}
	}

	/**
	 * This builds a plain alert with the given title and message, and its single Ok button just
	 * dismisses it.
	 */
	private void showErrorDialog(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				CategoriesActivity.this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {

						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();

	}
}

/*
 * Hosts three swipeable pages under action-bar tabs and, while it lives, polls the server every
 * five seconds for requests addressed to the signed-in user, marking the Requests tab with a red
 * icon when one arrives. onCreate wires the pager and the tabs so that each moves the other, loads
 * the stored login, and starts the poll only when a network connection is found. Each poll tick
 * hops from the Timer thread to the main thread, where an AsyncTask runs the HTTP GET in the
 * background and hands the parsed reply to onPostExecute through the shared jsonrequest field.
 * Back press and onDestroy cancel the timer.
 */
package velnotor.app.velnotor_game;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.TextView;

import crossword.app.crossword_game.BuildConfig;
import crossword.app.crossword_game.R;

import velnotor.app.velnotor_game.db.JSONParser;
import velnotor.app.velnotor_game.db.TabsPagerAdapter;
import velnotor.app.velnotor_game.db.checknetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class OnlineuserMainActivity extends FragmentActivity implements
		ActionBar.TabListener {

	// ***** Update service value******
		/* HOST, PORT, SERVICE, PASSWORD values change according to your ip or domain server/service */
		public static final String HOST = BuildConfig.HOST;
	 	public static final int PORT = 5222;
		public static final String SERVICE = "ark";
		 
		 
		public static final String PASSWORD = "YOUR_PASSWORD";
		

	// Declare Variables
	TextView txtcount;
	String getpassword;
	JSONArray gettingrequest;

	String username = "", password = "", phoneno = "";

	// Polling timer
	private Timer timer = null;

	/**
	 * Queried with a From parameter; the reply is read as an integer success plus a data array of
	 * objects that each carry a From key.
	 */
	private static String request_users = "http://" + BuildConfig.HOST + ":8080/crossword/getUsers.php";

	String getusername;

	JSONParser jParser = new JSONParser();

	public String USERNAME = "";

	List<NameValuePair> params;

	private Handler mHandler = new Handler();
	private static final String LOG_TAG = "log";

	private static final String TAG_DATA = "data";
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_FROM = "From";
	/**
	 * Sender of the last entry in the latest successful reply; because it is a field, it keeps an
	 * earlier poll's value when a later data array is empty.
	 */
	String strfrom;

	// Polling task
	private TimerTask doAsynchronousTask = null;
	/**
	 * Written by doInBackground on a worker thread and read by onPostExecute on the main thread;
	 * null means the last request produced no reply.
	 */
	JSONObject jsonrequest;

	private ActionBar actionBar;
	private ViewPager viewPager;
	private TabsPagerAdapter mAdapter;
	ActionBar.Tab tab3;

	@SuppressWarnings("deprecation")
	@SuppressLint({ "NewApi", "ResourceAsColor", "UseValueOf" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab);

		// Initialization

		viewPager = (ViewPager) findViewById(R.id.pager);

		txtcount = (TextView) findViewById(R.id.textView);
		actionBar = getActionBar();
		mAdapter = new TabsPagerAdapter(getSupportFragmentManager());

		Intent i = getIntent();
		// The launching intent must carry a username extra, since trim() on a missing extra throws
		// NullPointerException.
		getusername = i.getStringExtra("username").trim();

		
		
		viewPager.setAdapter(mAdapter);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		ActionBar.Tab tab1 = actionBar.newTab();
	
		TextView tv1 = createTab("Tab 1", null);
		tab1.setCustomView(tv1);
		tab1.setText("Contact List");
		tab1.setTabListener(this);

		ActionBar.Tab tab2 = actionBar.newTab();
		tab2.setCustomView(createTab("Tab 2", null));
		tab2.setText("Online Users");
		tab2.setTabListener(this);

		// Kept in a field so that the poll's onPostExecute can change this tab's icon later.
		tab3 = actionBar.newTab();
		tab3.setCustomView(createTab("Tab 3", R.drawable.red));
		tab3.setText("Requests");
		tab3.setTabListener(this);

		actionBar.setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#2ECCFA")));

		// Tabs are added in the same order as the adapter's pages, so tab positions 0, 1 and 2 are
		// pages 0, 1 and 2; onTabSelected and onPageSelected rely on that match.
		actionBar.addTab(tab1);
		actionBar.addTab(tab2);
		actionBar.addTab(tab3);

		
		viewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						// Keeps the tab bar in step after a swipe; selecting the tab calls
						// onTabSelected, which sets the pager to the page it is already on.
						actionBar.setSelectedNavigationItem(position);

					}

					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});

		// check network connection
		if (checknetwork.isInternetAvailable(this)) {
			// Both calls depend on the network check: with no connection the login is not loaded,
			// no poll is scheduled and timer stays null.
			getsharedprefsettingdata();
			callAsynchronousTask();

		}

	}

	private TextView createTab(String string, Object object) {
		// Returns null for every argument and ignores both parameters.
		return null;
	}

	@Override
	public void onTabReselected(android.app.ActionBar.Tab arg0,
			FragmentTransaction arg1) {

	}

	@Override
	public void onTabSelected(android.app.ActionBar.Tab tab,
			FragmentTransaction arg1) {
		// Moves the pager to the page at the same index as the chosen tab.
		viewPager.setCurrentItem(tab.getPosition());

	}

	@Override
	public void onTabUnselected(android.app.ActionBar.Tab arg0,
			FragmentTransaction arg1) {

	}

	/* >>>>>>>>>>>>>>>>>>>>>>> Get value from shared preference <<<<<<<<<<<<<<<<<<<<<<<< */
	public void getsharedprefsettingdata() {

		Context context = getApplicationContext();

		// Reads the saved login from "MyPref"; each key falls back to an empty string when absent.
		SharedPreferences pref = context.getSharedPreferences("MyPref",
				Context.MODE_PRIVATE); // 0 - for private mode

		username = pref.getString("username", "");
		Log.v("username", username);

		password = pref.getString("password", "");

		phoneno = pref.getString("phoneno", "");
		Log.v("phoneno", phoneno);

		if (!username.equals("")) {

			// For example, a stored username "player1" gives "player1@ark"; an empty username
			// leaves USERNAME as "".
			USERNAME = username + "@" + SERVICE;
			Log.v("getting from value", USERNAME);

		}

	}

	public void callAsynchronousTask() {
		// The Handler is created on the thread that calls this method, here the main thread, so
		// ticks from the Timer's background thread are posted back to it; AsyncTask has to be
		// started from the main thread.
		final Handler handler = new Handler();
		timer = new Timer();
		doAsynchronousTask = new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						try {
							// doInBackground ignores its argument; an exception while starting the
							// task is swallowed and the next tick tries again.
							new updatedserialno().execute("Any parameters my download task needs here");
						} catch (Exception e) {
						}
					}
				});
			}
		};
		// First tick at once (delay 0), then every 5000 ms, each delay counted from the start of
		// the previous run.
		timer.schedule(doAsynchronousTask, 0, 5000);

	}

	@Override
	public void onBackPressed() {

		finish();

		// Cancel the Timer task and clean up

		if (timer != null) {
			// Cancelling the Timer discards its scheduled tasks and ends its thread; purge() then
			// reports how many cancelled tasks it removed from the queue.
			timer.cancel();
			Log.i(LOG_TAG, "Number of cancelled tasks purged: " + timer.purge());
			timer = null;
		}

		// Cancel the TimerTask if it exists

		if (doAsynchronousTask != null) {
			Log.i(LOG_TAG, "Tracking cancellation status: "
					+ doAsynchronousTask.cancel());
			doAsynchronousTask = null;
		}

	}

	// the poll ends with the screen, however it closes
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/* >>>>>>>>>>>>>>>>>>>>>>>> update list alert <<<<<<<<<<<<<<<<<<<<<<< */
	class updatedserialno   extends AsyncTask<String, String, String> {

		protected String doInBackground(String... args) {

			Log.v("send getusername", getusername);

			params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("From", getusername));
			Log.v("send getusername to", getusername);

			try {

				// When the parser returns null, the field is set to null, the log call throws
				// NullPointerException, which is caught, and onPostExecute then skips all
				// processing.
				jsonrequest = jParser.makeHttpRequest(request_users, "GET",
						params);
				Log.d("getting notification ##########################",jsonrequest.toString());

			} catch (NullPointerException e) {
			}

			return null;
		}

		protected void onPostExecute(String file_url) {

			if (jsonrequest != null) {
				try {

					// getInt and getJSONArray throw JSONException when a key is missing; that is
					// caught below, the stack trace is printed and the tabs stay as they are.
					int success = jsonrequest.getInt(TAG_SUCCESS);

					// check for success tag
					if (success == 1) {

						gettingrequest = jsonrequest.getJSONArray(TAG_DATA);
						Log.v("gettingrequest.length ",
								String.valueOf(gettingrequest.length()));

						// Each pass overwrites strfrom, so only the last entry's sender survives:
						// with entries [A, B] it ends as B.
						for (int i = 0; i < gettingrequest.length(); i++) {

							JSONObject c = gettingrequest.getJSONObject(i);

							strfrom = c.getString(TAG_FROM);

						}

						// Any non-empty sender turns the Requests tab icon red and ends the
						// handler at once.
						if (strfrom != null && strfrom.length() >= 1) {

							tab3.setIcon(R.drawable.red);
							return;
						}

						if (success == 0) {

							ActionBar.Tab tab1 = actionBar.newTab();
							
							
							TextView tv1 = createTab("Tab 1", null);
							tab1.setCustomView(tv1);
							tab1.setText("Contact List");
							tab1.setTabListener(OnlineuserMainActivity.this);

							ActionBar.Tab tab2 = actionBar.newTab();
							tab2.setCustomView(createTab("Tab 2", null));
							tab2.setText("Online Users");
							tab2.setTabListener(OnlineuserMainActivity.this);

							tab3 = actionBar.newTab();
							tab3.setCustomView(createTab("Tab 3", R.drawable.red));
							tab3.setText("Requests");
							tab3.setTabListener(OnlineuserMainActivity.this);

							actionBar.setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#2ECCFA")));

							actionBar.addTab(tab1);
							actionBar.addTab(tab2);
							actionBar.addTab(tab3);

						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} 

		}

	}

}

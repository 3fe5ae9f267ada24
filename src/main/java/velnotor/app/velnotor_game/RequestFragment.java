/*
 * Lists the users who have sent the signed-in player a request and lets the player accept one by
 * tapping it. While the view exists it polls the same endpoint as the host activity every eight
 * seconds and rebuilds the list from each successful reply. A tap stops the poll, POSTs the chosen
 * name together with the stored username, and on success closes the host screen and opens the play
 * board with the accepted name and the server's message; on any other outcome it hides the
 * progress dialog and restarts the poll. Stopping and restarting both go through the timer and
 * doAsynchronousTask fields.
 */
package velnotor.app.velnotor_game;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import crossword.app.crossword_game.BuildConfig;
import crossword.app.crossword_game.R;

import velnotor.app.velnotor_game.db.JSONParser;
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

public class RequestFragment extends Fragment implements AdapterView.OnItemClickListener {
	ListView list;
	ArrayAdapter<String> adapter2;
	String getusername;
	public String USERNAME = "";
	private static final String LOG_TAG = "log";
	String strfrom;
	private static final String TAG_FROM = "From", TAG_SUCCESS = "success",
			TAG_DATA = "data", TAG_Message = "message";
	private Timer timer = null;

	private static String request_users = "http://" + BuildConfig.HOST + ":8080/crossword/getUsers.php";
	/**
	 * Receives From and To by POST; a success of 1 comes with a data array whose entries carry a
	 * message key.
	 */
	private static String send_accepted = "http://" + BuildConfig.HOST + ":8080/crossword/getToUsers.php";

	String sendusername, strmsg;
	String username = "", password = "", phoneno = "", category;

	private TimerTask doAsynchronousTask = null;

	/**
	 * jsonrequest belongs to the poll and jsonaccepted to the accept request; each is written on a
	 * worker thread and read in its task's onPostExecute.
	 */
	JSONObject jsonrequest, jsonaccepted;

	/**
	 * Backing list for the ArrayAdapter, which holds this same list, so clearing it and calling
	 * notifyDataSetChanged empties the screen.
	 */
	private ArrayList<String> messages = new ArrayList<String>();

	JSONArray gettingrequest, gettingmsg;

	/**
	 * Shared by both request tasks; each rebuilds it at the start of doInBackground.
	 */
	List<NameValuePair> params;

	String[] myStringArray = new String[] { "a", "b", "c" };

	// ************** HOST and PORT values change according to your ip *******************/
		   public static final String HOST = BuildConfig.HOST;
		   public static final int PORT = 5222;
		   public static final String SERVICE = "ark";
		   
		      
		   public static final String PASSWORD = "YOUR_PASSWORD";
		
	
	

	JSONParser jParser = new JSONParser();
	JSONParser jParserpost = new JSONParser();

	private Handler mHandler = new Handler();
	private ProgressDialog progressdialog = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.requestlist, container,
				false);

		// The host activity's intent must carry a username extra, or trim() throws
		// NullPointerException.
		getusername = getActivity().getIntent().getStringExtra("username")
				.trim();
		Log.v("getting username in request", getusername);

		list = (ListView) rootView.findViewById(R.id.listMessages);

		// With no connection only the error dialog appears: the login is not loaded and no poll
		// starts, so the list stays empty.
		if (checknetwork.isInternetAvailable(getActivity())) {
			getsharedprefsettingdata();
			callAsynchronousTask();

		} else {

			showErrorDialog("Network error",
					"Please check intenet connection");
		}

		list.setOnItemClickListener(RequestFragment.this);
		return rootView;
	}

	// the poll runs while the list is shown; onCreateView starts it again
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public void callAsynchronousTask() {
		final Handler handler = new Handler();
		timer = new Timer();
		doAsynchronousTask = new TimerTask() {
			@Override
			public void run() {
				
				// Between ticks the fragment can be detached, when getActivity() returns null;
				// that tick is skipped instead of dereferencing null.
				if(getActivity()!=null){
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							try {
								new updatedserialno().execute("Any parameters my download task needs here");
							} catch (Exception e) {
							}
						}
					});
					
				}
				
			}
		};
		// First tick at once, then every 8000 ms.
		timer.schedule(doAsynchronousTask, 0, 8000);

	}

	/*--------------------------------------------set list adapter(set array value in list) ---------------*/

	private void setListAdapter() {

		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					// Called from onPostExecute, which is already on the main thread, so
					// runOnUiThread runs this at once; a new adapter is set on every successful
					// poll.
					adapter2 = new ArrayAdapter<String>(getActivity(),
							R.layout.listitem, messages);
					list.setAdapter(adapter2);
				}
			});
		}

	}

	/* --------------------Item click functionality---------------------- */
	@Override
	public void onItemClick(AdapterView<?> a, View v, int position, long id) {

		// Items are the sender names collected into messages by the poll.
		sendusername = (String) list.getItemAtPosition(position);
		Log.v("getting sendusername", sendusername);

		// The poll is stopped before accepting so that no new tick starts and rewrites the list or
		// the shared params while the accept is pending; sendaccepted restarts it on failure.
		if (timer != null) {

			timer.cancel();
			Log.i(LOG_TAG, "Number of cancelled tasks purged: " + timer.purge());
			timer = null;
		}

		if (doAsynchronousTask != null) {
			Log.i(LOG_TAG, "Tracking cancellation status: "
					+ doAsynchronousTask.cancel());
			doAsynchronousTask = null;
		}
		new sendaccepted().execute("Any parameters my download task needs here");

	}

	/* >>>>>>>>>>>>>>>>>>>>>>> Get value from shared preference <<<<<<<<<<<<<<<<<<<<<<<< */
	public void getsharedprefsettingdata() {

		Context context = getActivity().getApplicationContext();

		SharedPreferences pref = context.getSharedPreferences("MyPref",
				Context.MODE_PRIVATE); // 0 - for private mode

		username = pref.getString("username", "");
		Log.v("username", username);

		password = pref.getString("password", "");

		phoneno = pref.getString("phoneno", "");
		Log.v("phoneno", phoneno);

		category = pref.getString("category", "");
		Log.v("category", category);

		if (!username.equals("")) {

			// For example, "player1" becomes "player1@ark"; an empty username leaves USERNAME as
			// "".
			USERNAME = username + "@" + SERVICE;
			Log.v("getting from value", USERNAME);

		}

	}

	/* >>>>>>>>>>>>>>>>>>>>>>> update list alert <<<<<<<<<<<<<<<<<<<<<<< */
	class updatedserialno extends AsyncTask<String, String, String> {

		protected String doInBackground(String... args) {

			Log.v("send getusername", getusername);

			params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("From", getusername));
			Log.v("send getusername to", getusername);

			try {

				jsonrequest = jParser.makeHttpRequest(request_users, "GET",
						params);
				Log.d("getting notification ########################## in request fragment", jsonrequest.toString());

			} catch (NullPointerException e) {

			}

			return null;
		}

		protected void onPostExecute(String file_url) {

			if (jsonrequest != null) {
				try {

					int success = jsonrequest.getInt(TAG_SUCCESS);
					if (success == 1) {

						gettingrequest = jsonrequest.getJSONArray(TAG_DATA);

						// Cleared before refilling so entries do not pile up: two polls that each
						// return [A] leave one A, not two.
						messages.clear();

						for (int i = 0; i < gettingrequest.length(); i++) {

							JSONObject c = gettingrequest.getJSONObject(i);

							strfrom = c.getString(TAG_FROM);

							messages.add(strfrom);

						}

						setListAdapter();

					} else if (success == 0) {

						// A success of 0 is handled as "no pending requests"; the list is cleared
						// only once an adapter exists to show the change.
						if (adapter2 != null) {

							messages.clear();
							adapter2.notifyDataSetChanged();

						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/*-------------------------Alert dialog------------------*/
	private void showErrorDialog(String title, String message) {
		// Built on the host activity; the OK button only dismisses the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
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

	private class Openplayboard extends AsyncTask<String, String, String> {
		/**
		 * Shows a blocking progress dialog around an empty background step and dismisses it when
		 * that step ends.
		 */
		protected void onPreExecute() {
			progressdialog = new ProgressDialog(getActivity());
			progressdialog.setMessage("loading...");
			progressdialog.setIndeterminate(false);
			progressdialog.setCancelable(false);
			progressdialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			return null;
		}

		protected void onPostExecute(String file_url) {

			progressdialog.dismiss();

		}

	}

	/* >>>>>>>>>>>>>>>>>>>>>>> sendaccepted <<<<<<<<<<<<<<<<<<<<<<< */
	class sendaccepted extends AsyncTask<String, String, String> {

		protected void onPreExecute() {
			// The dialog cannot be cancelled, so it blocks further taps until onPostExecute
			// dismisses it.
			progressdialog = new ProgressDialog(getActivity());
			progressdialog.setMessage("loading...");
			progressdialog.setIndeterminate(false);
			progressdialog.setCancelable(false);
			progressdialog.show();
		}

		protected String doInBackground(String... args) {

			Log.v("send getusername", getusername);

			params = new ArrayList<NameValuePair>();
			// From is the username stored in preferences, not the intent extra the poll sends; To
			// is the tapped name.
			params.add(new BasicNameValuePair("From", username));
			params.add(new BasicNameValuePair("To", sendusername));

			try {

				// A null reply leaves jsonaccepted null, which onPostExecute handles by restarting
				// the poll.
				jsonaccepted = jParserpost.makeHttpRequest(send_accepted, "POST",
						params);

			} catch (NullPointerException e) {
				Log.e("log_tag", "Error parsing data " + e.toString());

			}

			return null;
		}

		protected void onPostExecute(String file_url) {

			if (jsonaccepted != null) {
				try {

					int success = jsonaccepted.getInt(TAG_SUCCESS);

					// check for success tag
					if (success == 1) {

						gettingmsg = jsonaccepted.getJSONArray(TAG_DATA);
						// Each pass overwrites strmsg, so only the last entry's message is passed
						// on.
						for (int i = 0; i < gettingmsg.length(); i++) {

							JSONObject c = gettingmsg.getJSONObject(i);

							strmsg = c.getString(TAG_Message);

						}

						// finish() does not destroy the activity at once, so getActivity() still
						// returns it for building the Intent and starting the next screen.
						getActivity().finish();

						Intent in = new Intent(getActivity(),
								PlayboardActivity.class);
						// PlayboardActivity receives the accepted name, the literal "accept" and
						// the server's message under these keys.
						in.putExtra("deleteusername", sendusername);
						in.putExtra("accept", "accept");
						in.putExtra("getstautsmsg", strmsg);
						startActivity(in);

						progressdialog.dismiss();

					} else if (success == 0) {

						Log.v("no request", "");
						progressdialog.dismiss();
						// onItemClick cancelled the old timer and set it to null, so this creates
						// a fresh Timer and restarts polling from an immediate tick.
						callAsynchronousTask();

					}

				} catch (JSONException e) {
					e.printStackTrace();
					progressdialog.dismiss();
					// A malformed reply is handled like a refusal: the dialog is hidden and
					// polling resumes.
					callAsynchronousTask();
				}
			} else {
				progressdialog.dismiss();
				callAsynchronousTask();
			}

		}

	}

	/**
	 * Fragment has no back-press callback, so this runs only when something calls it; it closes
	 * the host activity and then stops the poll.
	 */
	public void onBackPressed() {

		getActivity().finish();

		// Cancel the Timer task and clean up
		if (timer != null) {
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
}

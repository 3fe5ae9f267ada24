/*
 * Lists the phone's contacts with their mobile numbers and, when one is tapped, sends that person
 * a game request through three chained HTTP calls before opening the game board. onCreateView
 * binds a cursor adapter and starts a background loader that fills a MatrixCursor from the
 * contacts provider. A tap normalizes the number to ten digits. getuseron_offstatus then looks up
 * the registered user, requestusers checks whether that user already sent a request, and
 * updatedserialno sends the request and launches PlayboardActivity. Each task starts the next from
 * its onPostExecute, so they run one after another and share params, the response fields,
 * userdbname and one progressdialog that the first task shows.
 */
package velnotor.app.velnotor_game;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import crossword.app.crossword_game.BuildConfig;
import crossword.app.crossword_game.R;

import velnotor.app.velnotor_game.db.JSONParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Contactlist extends Fragment implements AdapterView.OnItemClickListener {
	// JSON Node names
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_MSG = "msg";
	/**
	 * Form key under which the normalized ten-digit number is posted to the status lookup.
	 */
	private static final String TAG_MOBILENO = "contact";
	private List<String> mo_contactno = null;
	private List<String> mo_displayname = null;
	JSONArray gettingmsg;
	String username = "";
	String password = "";
	String phoneno = "";
	String category;
	private ProgressDialog progressdialog = null;
	public String USERNAME = "";
	// url to send a game request
	private static String send_request = "http://" + BuildConfig.HOST + ":8080/crossword/addUsers.php";
	// url to get the received requests
	private static String request_users = "http://" + BuildConfig.HOST + ":8080/crossword/getUsers.php";
	/**
	 * Status endpoint; its reply supplies the user name that the later two requests use.
	 */
	private static String getOn_Off = "http://" + BuildConfig.HOST + ":8080/crossword/userStatus.php";
	private static final String LOG_TAG = "log";
	private static Timer timer = null;
	private static TimerTask doAsynchronousTask = null;
	// JSON parser class
	JSONParser jParser = new JSONParser();

	// requests JSONArray
	JSONArray gettingrequestusers;

	// users who already sent a request
	private ArrayList<String> requestuser = new ArrayList<String>();

	// JSONObject
	JSONObject jsonsendrequest;
	/**
	 * Response holders written in doInBackground and read in onPostExecute of the same task; a
	 * null value means no usable reply.
	 */
	JSONObject jsonrequest, jsonrequestonoff, jsonarrayobj;
	String strmobileno;
	/**
	 * Reused by every task; this is workable only because the chain never runs two tasks at once.
	 */
	ArrayList<NameValuePair> params;
	// Array adapter
	ArrayAdapter<String> adaptercontact;
	SharedPreferences pref;
	SharedPreferences.Editor editor;
	ListView lstContacts;
	/**
	 * userdbname is the registered name returned for the tapped number; it becomes the "To" value
	 * and the extra passed to the game board.
	 */
	String userdbname,strfromusers;
	/**
	 * Set to 1 when the tapped user's name is among those who already sent a request, and reset to
	 * 0 once the decision is made.
	 */
	int intgotnotifi;
	Cursor contactsCursor = null;
	/**
	 * The "_id" column is required by the cursor adapter; "name" and "details" feed the two text
	 * views of each row.
	 */
	MatrixCursor mMatrixCursor;
	SimpleCursorAdapter mAdapter;
	ListViewContactsLoader listViewContactsLoader ;
	//TAGS
	private static final String TAG_DATA = "data";
	private static final String TAG_FROM = "From";
	private static final String TAG_datauser = "data";
	/**
	 * strsubcontactnovalue holds the ten-digit number actually sent to the server.
	 */
	String strsubcontactnovalue,sendusername;
	String contactnovalue = "123";
	/**
	 * Preferences are read before the loader starts so that username and category are set before
	 * any tap can start a request.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.contactlist, container, false);
		mo_contactno = new ArrayList<String>();
		mo_displayname = new ArrayList<String>();
		mMatrixCursor = new MatrixCursor(new String[] { "_id", "name", "details"});
		// Starts with no cursor; the loader swaps in the filled MatrixCursor when it finishes.
		mAdapter = new SimpleCursorAdapter(getActivity().getBaseContext(), R.layout.lv_layout, null,
				new String[] { "name", "details"}, new int[] { R.id.tv_name, R.id.tv_details}, 0);
		lstContacts = (ListView) rootView.findViewById(R.id.listcontacts);
		lstContacts.setAdapter(mAdapter);
		lstContacts.setOnItemClickListener(this);
		getsharedprefsettingdata();
		listViewContactsLoader = new ListViewContactsLoader();
		listViewContactsLoader.execute();
		return rootView;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
			// Reads the number from the row's details view, which holds the mobile number plus a
			// trailing newline, or nothing.
			String usermobilenumber = ((TextView) view.findViewById(R.id.tv_details)).getText().toString();
			if (usermobilenumber != null) {

				// Keeps digits and plus signs, drops plus signs between characters, strips a
				// leading "+" or "00", then a single leading zero; e.g. "+91 98765 43210" becomes
				// "919876543210", and "098765 43210" becomes "9876543210".
				contactnovalue = usermobilenumber.replaceAll("[^0-9\\+]", "")
						.replaceAll("(^[1-9].+)", "$1")
						.replaceAll("(.)(\\++)(.)", "$1$3")
						.replaceAll("(^0{2}|^\\+)(.+)", "$2")
						.replaceAll("^0([1-9])", "$1");

				Log.v("getting contactnovalue*********************",
						contactnovalue);
				
				Log.v("getting contactnovalue length ****************___________________",
						String.valueOf(contactnovalue.length()));

				// Twelve digits are treated as a two-digit country code plus ten digits:
				// "919876543210" yields "9876543210". Any length other than 10 or 12, including an
				// empty row, starts no request.
				if (contactnovalue.length() == 12) {
					// get substring
					strsubcontactnovalue = contactnovalue.substring(2, 12);
					Log.v("getting mobile no 12 $$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$",
							strsubcontactnovalue);
					Log.v("getting substringvalue&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&!!!!",
							strsubcontactnovalue);
					// call method
					new getuseron_offstatus().execute();

				} else if (contactnovalue.length()== 10) {
					strsubcontactnovalue = contactnovalue;
					Log.v("getting mobile no in 10 $$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$",
							strsubcontactnovalue);
					// call method
					new getuseron_offstatus().execute();
				}

			}
	}
	
	/**
	 * Reads login details from the private "MyPref" store; a missing key yields an empty string.
	 * category is later posted as "type".
	 */
	public void getsharedprefsettingdata() {
		SharedPreferences pref = getActivity().getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		username = pref.getString("username", "");
		Log.v("username", username);
		
		password = pref.getString("password", "");
		
		phoneno = pref.getString("phoneno", "");
		Log.v("phoneno", phoneno);
		
		category = pref.getString("category", "");
		Log.v("category", category);
		
	}
	/* Shows an error dialog */
	private void showErrorDialog(String errorTitle, String errorMessage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(errorTitle);
		builder.setMessage(errorMessage);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}
	/**
	 * Ends the hosting activity rather than popping this fragment.
	 */
	public void onBackPressed() {
		getActivity().finish();
	}
	
	private class ListViewContactsLoader extends
			AsyncTask<Void, Void, Cursor> {

		@Override
		protected Cursor doInBackground(Void... params) {
			// Runs off the UI thread; each contact costs a second query for its data rows.
			Uri contactsUri = ContactsContract.Contacts.CONTENT_URI; // The content URI of the phone contacts
			String sortOrder = "display_name ASC "; // The sort order for the
													// returned Cursor
			Cursor contactsCursor = getActivity().getContentResolver().query(contactsUri,null, null,null, sortOrder);
			
			
			// An empty contacts table returns the MatrixCursor with no rows.
			if (contactsCursor.moveToFirst()) { // false = Cursor is empty
				do {
					long contactId = contactsCursor.getLong(contactsCursor.getColumnIndex("_ID"));
					//Query and loop for every phone number of the contact
					
					Uri dataUri = ContactsContract.Data.CONTENT_URI;
					// Fetches every data row of this contact; only phone rows are inspected below.
					Cursor dataCursor = getActivity().getContentResolver().query(dataUri, null,ContactsContract.Data.CONTACT_ID + "=" + contactId, null, null);
					String details = "";
					String mobilePhone = "";

					// Contacts without data rows get no list row.
					if (dataCursor.moveToFirst()) {
						String displayName = dataCursor.getString(dataCursor.getColumnIndex("display_name"));
						do {
							if (!dataCursor.getString(
									dataCursor.getColumnIndex("mimetype")).equals(
									"vnd.android.cursor.item/phone_v2"))
								continue;
							// data2 holds the phone type; when a contact has several mobile
							// numbers, the last one read wins.
							switch (dataCursor.getInt(dataCursor
									.getColumnIndex("data2"))) {
							
							case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
								mobilePhone = dataCursor.getString(
										dataCursor.getColumnIndex("data1"));
								break;	
							default:
								break;
							}
 
						} while (dataCursor.moveToNext());
 
						details = "";
						
						// Contacts with no mobile number still get a row, with empty details,
						// which a tap then ignores.
						if (mobilePhone != null && !mobilePhone.equals("")) {
							details += mobilePhone + "\n";
						}
					
						mMatrixCursor.addRow(new Object[] { Long.toString(contactId), displayName, details});
					}
					dataCursor.close();
				} while (contactsCursor.moveToNext());
			}
			contactsCursor.close();
			return mMatrixCursor;
		}

		@Override
		protected void onPostExecute(Cursor cursor) {
			// Called on the UI thread, so the adapter is only updated there.
			mAdapter.swapCursor(cursor);
		}

	}   
	//get user online offline status
	class getuseron_offstatus extends AsyncTask<String, String, String> {
		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			 // The chain shares this one dialog; it stays up across all three tasks until a step
			 // that ends the chain dismisses it.
			 progressdialog = new ProgressDialog(getActivity());
			 progressdialog.setMessage("Connecting...");
			 progressdialog.setIndeterminate(false);
			 progressdialog.setCancelable(false);
			 progressdialog.show();
		}

		/**
		 * looking up the user registered with the selected number
		 * */
		protected String doInBackground(String... args) {
			// Building Parameters
			params = new ArrayList<NameValuePair>();
			// Sends the normalized number and the stored category.
			params.add(new BasicNameValuePair(TAG_MOBILENO, strsubcontactnovalue));
			params.add(new BasicNameValuePair("type", category));
			// getting JSON Object
			try {
				// If the parser returns null, logging throws NullPointerException, which is
				// caught, so onPostExecute sees null and only dismisses the dialog.
				jsonrequestonoff = jParser.makeHttpRequest(getOn_Off,"POST", params);

				// check log cat from response
				Log.d("getting online offline response ########################## in contact list",jsonrequestonoff.toString());

			} catch (NullPointerException i) {

			}

			return null;
		}

		/**
		 * After completing background task check the user status
		 * **/
		protected void onPostExecute(String file_url) {
			if(jsonrequestonoff!=null)
			{

				try {
					// Checking for SUCCESS TAG
					int success = jsonrequestonoff.getInt(TAG_SUCCESS);
					// Success 1 means the number belongs to a registered user, whose name is taken
					// from "data" and shown before the duplicate check starts. The dialog stays
					// open for the next task.
					if (success == 1) {

						String msg = jsonrequestonoff.getString(TAG_MSG);
						userdbname = jsonrequestonoff.getString(TAG_datauser);
						Toast.makeText(getActivity(), userdbname, Toast.LENGTH_SHORT).show();
						new requestusers().execute();

					} else{

                      // Success 0 carries a message for the user; any other value just closes the
                      // dialog.
                      if(success==0)
                      {
						String gettingmessage = jsonrequestonoff.getString(TAG_MSG);
						Toast.makeText(getActivity(), gettingmessage, Toast.LENGTH_SHORT).show();
                      }
						progressdialog.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					progressdialog.dismiss();
				}
			} else {
				progressdialog.dismiss();
			}

		}

	}
	//getrequest
		class requestusers extends AsyncTask<String, String, String> {

			/**
			 * getting the users who already sent a request
			 * */
			protected String doInBackground(String... args) {
				Log.v("send getusername", username);
				// Building Parameters
				params = new ArrayList<NameValuePair>();
				// Asks for the requests tied to the logged-in user.
				params.add(new BasicNameValuePair(TAG_FROM, username));
				Log.v("send getusername to", username);
				// getting JSON Object
				try {
					jsonrequest = jParser.makeHttpRequest(request_users,
							"GET", params);

					// check log cat from response
					Log.d("getting jsonrequest ########################## in request fragment", jsonrequest.toString());

				} catch (NullPointerException f) {

				}
				return null;
			}

			/**
			 * After completing background task send the request unless one was already received
			 * **/
			protected void onPostExecute(String file_url) {
				try {
					if (jsonrequest != null) {


						// Checking for SUCCESS TAG
						int success = jsonrequest.getInt(TAG_SUCCESS);

						// Success 1 returns the senders under "data"; the list is rebuilt from
						// scratch each time so older results do not linger.
						if (success == 1) {
							gettingrequestusers = jsonrequest.getJSONArray(TAG_datauser);
							requestuser.clear();
							for (int i = 0; i < gettingrequestusers.length(); i++) {
								JSONObject cusers = gettingrequestusers.getJSONObject(i);

								// Storing each json item in variable
								strfromusers = cusers.getString(TAG_FROM);
					               requestuser.add(strfromusers);
								String[] mStrArrrequestuser = requestuser.toArray(new String[requestuser.size()]);
								for (int o = 0; o <requestuser.size(); o++) {
									// The match ignores case, so "Alice" and "alice" count as the
									// same sender.
									if (mStrArrrequestuser[i].equalsIgnoreCase(userdbname)) {

										intgotnotifi=1;


									}

								}

							}
							// A match stops the chain here; otherwise the request is sent and the
							// dialog is left for updatedserialno to close.
							if(intgotnotifi==1) {
							Toast.makeText(getActivity(), "Already got request from this user", Toast.LENGTH_SHORT).show();
							intgotnotifi = 0;
							progressdialog.dismiss();
						}else if(intgotnotifi==0) {
								new updatedserialno().execute();
							intgotnotifi = 0;
						}

						} else if (success == 0) {

							Log.v("no request", "");

                              new updatedserialno().execute();

							intgotnotifi=0;
						}
					} else {
						progressdialog.dismiss();
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
					progressdialog.dismiss();
				}
			}

		}

		// Background Async Task to send the game request
		class updatedserialno extends AsyncTask<String, String, String> {

			/**
			 * Sending the request
			 * */
			protected String doInBackground(String... args) {
				// Building Parameters
				params = new ArrayList<NameValuePair>();

				// From is the logged-in user and To is the name found for the tapped number.
				params.add(new BasicNameValuePair(TAG_FROM, username));
				params.add(new BasicNameValuePair("To", userdbname));

				// sending data through http request
				try {

					jsonsendrequest = jParser.makeHttpRequest(send_request, "POST",params);

					Log.d("Single Product update new api  Details", jsonsendrequest.toString());

				} catch (NullPointerException g) {

				}

				return null;
			}

			/**
			 * After completing background task open the game board and dismiss the progress dialog
			 * **/
			protected void onPostExecute(String file_url) {
				if (jsonsendrequest == null) {
					// the request was not sent: stay in the lobby
					progressdialog.dismiss();
					return;
				}
				// Finishing first still leaves getActivity() usable for building and starting the
				// intent, since finish only schedules the close.
				getActivity().finish();
				Intent intent = new Intent(getActivity(),PlayboardActivity.class);
				// Passes the opponent's name to the board, along with fixed "0" flags for accept
				// and getstautsmsg.
				intent.putExtra("deleteusername",userdbname);
				intent.putExtra("accept","0");
				intent.putExtra("getstautsmsg","0");
				startActivity(intent);

				progressdialog.dismiss();

			}

		}
	 
	 

   
}

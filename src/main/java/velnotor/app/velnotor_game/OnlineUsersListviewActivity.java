/*
 * Shows the users the server reports as online, refreshes that list every five seconds, and on a
 * tap posts to one of two server endpoints before opening PlayboardActivity. A Timer hands each
 * tick to the main thread, where an Onlineusers task fetches names and rebuilds onlinelist without
 * the current user. A tap stops the timer and starts a chain: requestusers checks a server list
 * for the tapped name, then runs sendaccepted or updatedserialno. Each of these opens the board on
 * success or restarts polling on failure. The tasks share fields set earlier: username and
 * category from preferences, sendusername from the tap, and one progressdialog.
 */
package velnotor.app.velnotor_game;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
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
import velnotor.app.velnotor_game.db.UIUpdater;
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

public class OnlineUsersListviewActivity extends Fragment implements android.widget.AdapterView.OnItemClickListener{
	
	private static final String LOG_TAG = "log";
	ListView listonline,list1;
	String[] stronlineusers;
	String strname,username,password,phoneno,strstatus,getusername,getpassword,strfromusers,strreplace,category,strmsg;
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_DATA = "data";
	private static final String TAG_NAME = "name";
	private static final String TAG_Message = "message";
	private static final String TAG_FROM = "From";
	private Handler mHandler = new Handler();
	JSONObject json,jsonaccepted,jsonarrayobj,jsonsendrequest,jsonrequest;
	ArrayAdapter<String> adapter,adapter1;
	int intgotnotifi;
	JSONArray gettingmsg,gettingrequestusers;
	String sendusername;
	JSONParser jParser1 = new JSONParser();
	/**
	 * Filled by each successful poll and held by reference in adapter1, so clearing it and calling
	 * notifyDataSetChanged empties the shown list.
	 */
	private List<String> onlinelist = null;
	public String USERNAME = "";
	public static final String PASSWORD ="123"; 
	SharedPreferences pref;
	SharedPreferences.Editor editor ;
	String jsonarray;
	Resources res;
	ArrayList<NameValuePair> params;
	private ArrayList<String> messages=new ArrayList<String>();
	private static UIUpdater mUIUpdater;
	private ProgressDialog progressdialog = null;
	/**
	 * Endpoints on port 8080 of BuildConfig.HOST; each task calls one of them with the form
	 * parameters it builds in params.
	 */
	private static String online_users = "http://" + BuildConfig.HOST + ":8080/crossword/onlineusers.php";	
	private static String send_request = "http://" + BuildConfig.HOST + ":8080/crossword/addUsers.php";
	private static String request_users="http://" + BuildConfig.HOST + ":8080/crossword/getUsers.php";
	private static String send_accepted="http://" + BuildConfig.HOST + ":8080/crossword/getToUsers.php";
	JSONParser jParser = new JSONParser();
	JSONParser jParserpost = new JSONParser();
	private ArrayList<String> requestuser =new ArrayList<String>();
	
	private Timer timer = null;
	private TimerTask doAsynchronousTask= null;
	
	@Override


	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.onlineuserlistview, container,false);
		pref = getActivity().getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE); // 0 - for private mode
		editor = pref.edit();
		onlinelist = new ArrayList<String>();
		listonline=(ListView) rootView.findViewById(R.id.listview);
		list1=(ListView) rootView.findViewById(R.id.listMessages);
		listonline.setOnItemClickListener(this);
		// Preferences are read before polling starts because every poll and request sends username
		// and category.
		if(checknetwork.isInternetAvailable(getActivity()))
		{
			getsharedprefsettingdata();
			callAsynchronousTask();
		}
		else
		{
			// With no connection no poll is scheduled, so the list stays empty until the view is
			// created again.
			showErrorDialog("Network error", "Please check intenet connection");
		}
		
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
	
	// Polls the online user list every 5 seconds on the UI thread.
	public void callAsynchronousTask() {
	       
	   		timer = new Timer();
	   		
	   	     doAsynchronousTask= new TimerTask() {
	   	     
	   	        @Override
	   	        public void run() {
	   	            // getActivity() is null once the fragment is detached; the tick is then
	   	            // skipped instead of throwing.
	   	            if(getActivity()!=null)
	   	            {
	   	            // The task is started on the main thread, where AsyncTask expects execute to
	   	            // be called, so its onPostExecute can touch the views.
	   	            getActivity().runOnUiThread( new Runnable() {
	   	                public void run() {
	   	                    try {
	   	                    	
	   	                    	new Onlineusers().execute("Any paframeters my download task needs here");
	   	                       
	   	                    } catch (Exception e) {
	   	                    	
	   	                    }
	   	                }
	   	            });
	   	            }
	   	        }
	   	    };
	   	    
	   	    	// A delay of 0 gives a first poll at once, then one every 5000 ms; a tick does not
	   	    	// wait for the previous request to finish.
	   	    	timer.schedule(doAsynchronousTask, 0, 5000);
	   	    
	   	    }
	
	 private void setListAdapter(){
		 if ( getActivity()!= null )
		    {
		      
		        // Called from onPostExecute, already on the main thread, so the body runs at once;
		        // a new adapter over the same onlinelist is set after every successful poll.
		        getActivity().runOnUiThread(new Runnable() {
		            @Override
		            public void run() {
		           
		            		adapter1 = new ArrayAdapter<String>(getActivity(),
		            				R.layout.listitem, onlinelist);
		            		listonline.setAdapter(adapter1);
		            }
		        });
}
}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		
		// The tapped name becomes sendusername, which requestusers, sendaccepted and
		// updatedserialno read later.
		sendusername=(String) listonline.getItemAtPosition(position);
		Log.v("getting sendusername", sendusername);
		// Polling stops so the list and shared fields stay unchanged while the request chain runs;
		// each failure path of the chain calls callAsynchronousTask to resume it.
		if(timer!=null)
		{
		timer.cancel();
		Log.i(LOG_TAG, "Number of cancelled tasks purged: " + timer.purge());
		timer=null;
		}
		
		if(doAsynchronousTask!=null)
		{
		Log.i(LOG_TAG, "Tracking cancellation status: " + doAsynchronousTask.cancel());
		doAsynchronousTask=null;
		}
		new requestusers().execute("Any parameters my download task needs here");
		
	}
	/**
	 * Missing keys read as empty strings, so username and category are never null when the tasks
	 * send them; USERNAME is set only for a non-empty username.
	 */
	public void getsharedprefsettingdata()
	{
		SharedPreferences pref = getActivity().getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE); // 0 - for private mode
	    username = pref.getString("username", ""); // getting String
		Log.v("username", username);
		password = pref.getString("password", ""); // getting String
		phoneno = pref.getString("phoneno", ""); // getting String
		Log.v("phoneno", phoneno);
		category = pref.getString("category", ""); // getting String
		Log.v("category", category);
		if(username.equals("")){
			
		}
		else
		{
			
		USERNAME = username+"@ark";
		Log.v("getting from value", USERNAME);
		}
	
	}
	class Onlineusers extends AsyncTask<String, String, String> {
		
		
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}
		@Override
		protected String doInBackground(String... args) {
			
		// params is a field shared by all the tasks; each doInBackground builds a new list before
		// its request.
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user",username));
		params.add(new BasicNameValuePair("type",category));
		// The response is kept in a field so onPostExecute can read it on the main thread; a null
		// response leaves the shown list as it was.
		jsonarrayobj= jParser.makeHttpRequest(
				online_users, "POST", params);

		Log.v("getting in online usserlisssssssst &&&&&&&&&&&&&&&",
				String.valueOf(jsonarrayobj));

			return null;
		}

		@Override
		protected void onPostExecute (String file_url) {
			try {
				
				if (jsonarrayobj != null) {
				int success = jsonarrayobj.getInt(TAG_SUCCESS);
				
					Log.v("getting success", String.valueOf(success));

					// Success 1 rebuilds the list from the name values of the data array; a value
					// other than 0 or 1 changes nothing.
					if (success == 1) {
						
						gettingmsg = jsonarrayobj.getJSONArray(TAG_DATA);
						Log.v("getting gettingmsg", String.valueOf(gettingmsg));
						onlinelist.clear();
						for (int i = 0; i < gettingmsg.length(); i++) {
							JSONObject c = gettingmsg.getJSONObject(i);
							strname=c.getString(TAG_NAME);
							onlinelist.add(strname);

						}
						// Looping over this array copy lets names be removed from onlinelist
						// without disturbing the loop. Example: names ["amy", "Bob "] with
						// username "bob": "Bob " trimmed matches ignoring case and is removed,
						// leaving ["amy"].
						String[] strarronlinelist = onlinelist.toArray(new String[onlinelist.size()]);
						Log.v("getting strarronlinelist", strarronlinelist[0]);
						// Drop the current user from the online list
						for (int m = 0; m < strarronlinelist.length; m++) {	
							
						Log.v("getting online list value 1", strarronlinelist[m]);
						if(strarronlinelist[m].trim().equalsIgnoreCase(username))
						{
							Log.v("getting online list value 2", strarronlinelist[m]);
							if (onlinelist != null) {
								onlinelist.remove(strarronlinelist[m]);
							    }
							
						}
						}
					
						
						setListAdapter();
						
					} else if (success == 0) {
					
						// adapter1 exists only after a first successful poll; before that there is
						// no shown list to empty.
						if(adapter1!=null)
						{
						onlinelist.clear();	
						adapter1.notifyDataSetChanged();
						}
					
					}
				
				}
				

				
			} catch (JSONException e) {
				// A malformed response is only logged; the list keeps its last state until the
				// next tick.
				e.printStackTrace();
			}
		}
	}
	
	class requestusers extends AsyncTask<String, String, String> {


		@Override
		protected void onPreExecute() {

			// This dialog can stay open into updatedserialno, which opens none of its own and
			// dismisses this one when it finishes.
			progressdialog = new ProgressDialog(getActivity());
			progressdialog.setMessage("loading...");
			progressdialog.setIndeterminate(false);
			progressdialog.setCancelable(false);
			progressdialog.show();
		}

		
		@Override
		protected String doInBackground(String... args) {
			
			
			Log.v("send getusername", username);
			params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("From", username));
			Log.v("send getusername to", username);
			try{
			// If the request returns null, the logging call throws and the catch leaves
			// jsonrequest null, which onPostExecute treats as failure.
			jsonrequest = jParser.makeHttpRequest(request_users,"GET", params);
			Log.d("getting jsonrequest ########################## in request fragment", jsonrequest.toString());
			}catch(NullPointerException e){}
			
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			
			if (jsonrequest != null)
			try {
				
				int success = jsonrequest.getInt(TAG_SUCCESS);
				
				if (success == 1) {
						
					// Example: From values ["amy", "bob"] with sendusername "Bob" set intgotnotifi
					// to 1 at i = 1, so sendaccepted runs; with no match, updatedserialno runs.
					gettingrequestusers = jsonrequest.getJSONArray(TAG_DATA);
					// Cleared first so names returned for an earlier tap are not matched again.
					requestuser.clear();
					for (int i = 0; i < gettingrequestusers.length(); i++) {
						JSONObject cusers = gettingrequestusers.getJSONObject(i);
						strfromusers = cusers.getString(TAG_FROM);
						requestuser.add(strfromusers);
						String[] mStrArrrequestuser = requestuser.toArray(new String[requestuser.size()]);
						for (int o = 0; o < onlinelist.size(); o++) {
						
						if(mStrArrrequestuser[i].equalsIgnoreCase(sendusername))
						{
						 intgotnotifi = 1;	
					
						}
					    }
					
				}
					// The flag is reset to 0 in both branches so the next tap starts clear.
					if(intgotnotifi==1)
					{
						intgotnotifi = 0;	
						// Dismissed here because sendaccepted opens its own dialog in
						// onPreExecute.
						progressdialog.dismiss();
						new sendaccepted().execute("Any parameters my download task needs here");
					}
					else if(intgotnotifi==0)
					{
						new updatedserialno().execute("Any parameters my download task needs here");
						
						intgotnotifi = 0;	
					}

				} else if (success == 0) {
					Log.v("no request", "");
					// An empty result sends the tapped name straight to updatedserialno, keeping
					// the dialog open for it.
					new updatedserialno().execute("Any parameters my download task needs here");
					
					intgotnotifi = 0;
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				progressdialog.dismiss();
				callAsynchronousTask();
			}
			else {
				// A null response closes the dialog and resumes polling, leaving the user on the
				// list.
				progressdialog.dismiss();
				callAsynchronousTask();
			}
		}
	}
	
	class sendaccepted extends AsyncTask<String, String, String> {


		@Override
		protected void onPreExecute() {

			progressdialog = new ProgressDialog(getActivity());
			progressdialog.setMessage("loading...");
			progressdialog.setIndeterminate(false);
			progressdialog.setCancelable(false);
			progressdialog.show();
		}

		
		@Override
		protected String doInBackground(String... args) {
			
			

			// Sends the current user as From and the tapped name as To.
			params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("From", username));
			params.add(new BasicNameValuePair("To", sendusername));
			
			try{
			jsonaccepted = jParserpost.makeHttpRequest(send_accepted,
					"POST", params);
			}catch(NullPointerException e)
			{
				Log.e("log_tag", "Error parsing data "+e.toString());
				
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			if (jsonaccepted != null)
			try {
				
				int success = jsonaccepted.getInt(TAG_SUCCESS);
				
				if (success == 1) {
						
					gettingmsg = jsonaccepted.getJSONArray(TAG_DATA);
					
					// strmsg ends with the message of the last item; with an empty data array it
					// keeps the value it held before.
					for (int i = 0; i < gettingmsg.length(); i++) {
						JSONObject c = gettingmsg.getJSONObject(i);
						strmsg=c.getString(TAG_Message);
					}
					// finish() only asks the host to close, so getActivity() still returns it
					// while the Intent below is built.
					OnlineUsersListviewActivity.this.getActivity().finish();
					Intent intent = new Intent(getActivity(),PlayboardActivity.class);
					// The board gets the tapped name, the literal "accept" and the server message;
					// updatedserialno passes "0" for the last two and adds category.
					intent.putExtra("deleteusername", sendusername);
					intent.putExtra("accept", "accept");
					intent.putExtra("getstautsmsg", strmsg);
					startActivity(intent);
					progressdialog.dismiss();
				} else if (success == 0) {
					Log.v("no request", "");
					progressdialog.dismiss();
					// A refusal from the server closes the dialog and returns to polling the list.
					callAsynchronousTask();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				progressdialog.dismiss();
				callAsynchronousTask();
			}
			else {
				progressdialog.dismiss();
				callAsynchronousTask();
			}
		}
	}
	
	class updatedserialno extends AsyncTask<String, String, String> {
		
		
		@Override
		protected String doInBackground(String... args) {
			
				
			params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("From", username));
			params.add(new BasicNameValuePair("To", sendusername));
			try{
				// A null response makes the logging line throw; the empty catch leaves
				// jsonsendrequest null, which onPostExecute checks.
				jsonsendrequest = jParser.makeHttpRequest(send_request,
					"POST", params);

			// check your log for json response
			Log.d("Single Product update new api  Details", jsonsendrequest.toString());
			}catch(NullPointerException e){};
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			Log.v("getting category while sending intent (((((((((((((((((((((((", category);
			if (jsonsendrequest == null) {
				// the request was not sent: stay in the list
				progressdialog.dismiss();
				callAsynchronousTask();
				return;
			}
			
			// Any non-null response counts as sent; its content is not read before the board
			// opens.
			OnlineUsersListviewActivity.this.getActivity().finish();
			Intent intent = new Intent(getActivity(),PlayboardActivity.class);
			intent.putExtra("deleteusername", sendusername);
			intent.putExtra("accept", "0");
			intent.putExtra("getstautsmsg", "0");
			intent.putExtra("category", category);
			startActivity(intent);
			progressdialog.dismiss();
			
	 
		}
	}
		
	
	/**
	 * Builds a one-button alert on the host activity; Ok only dismisses it.
	 */
	private void showErrorDialog(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Finishes the host activity, then stops the timer and its task the same way onItemClick does,
	 * so no tick starts a poll afterwards.
	 */
	public void onBackPressed() {
		
		getActivity().finish();
		if(timer!=null)
		{
		timer.cancel();
		Log.i(LOG_TAG, "Number of cancelled tasks purged: " + timer.purge());
		timer=null;
		}
		
		if(doAsynchronousTask!=null)
		{
		Log.i(LOG_TAG, "Tracking cancellation status: " + doAsynchronousTask.cancel());
		doAsynchronousTask=null;
		}
		
	}
}

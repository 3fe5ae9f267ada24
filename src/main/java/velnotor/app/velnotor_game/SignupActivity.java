/*
 * Registers a user by posting the entered name and phone number to a server. A button click checks
 * that both fields are filled and that the phone is long enough, then starts the Registration
 * task. The task shows a blocking dialog and posts the fields in the background. Then it reads the
 * success flag and message from the JSON reply. On success it opens CategoriesActivity and stores
 * the name, phone and a fixed password in shared preferences. On any other reply it shows a
 * message and stays on this screen.
 */
package velnotor.app.velnotor_game;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import crossword.app.crossword_game.BuildConfig;
import crossword.app.crossword_game.R;

import velnotor.app.velnotor_game.db.JSONParser;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignupActivity extends Activity {

    Xmppconnection xp = new Xmppconnection();

    String username = "";
    String password = "";
    String phoneno = "";
    String strusername, strphone,strpassword;
    Button btnsignup;
    EditText edtusername, edtphone;

    public static final String HOST =BuildConfig.HOST;
    public static final String SERVICE="ark";
    public static final int PORT=5222;

    JSONParser jParser = new JSONParser();
    /**
     * Set in doInBackground and read in onPostExecute. It stays null when the request returns
     * nothing.
     */
    JSONObject jsonregistration;

    ArrayList<NameValuePair> params;
    String strmsg;

    // Registration url
    String Registration_url= "http://" + BuildConfig.HOST + ":8080/crossword/storeUsers.php";

    private static final String TAG_SUCCESS = "success";
    private static final String TAG_MSG ="message";

    JSONArray gettingmsg;

    private ProgressDialog progressdialog = null;

    SharedPreferences pref;
    SharedPreferences.Editor editor;

    private Handler mHandler = new Handler();
    /**
     * Holds the status of the last reply. Only the values 1 and 0 lead to a reaction.
     */
    int success;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup);

        // "MyPref" is private to this app. The one editor made here is reused by every later call
        // to SharedPreferencesetting.
        pref = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE); // 0 - for private mode
       editor = pref.edit();

        btnsignup = (Button) findViewById(R.id.btnsignup);
        edtusername = (EditText) findViewById(R.id.edtusername);
        edtphone = (EditText) findViewById(R.id.edtphone);


        btnsignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                strusername = edtusername.getText().toString();
                strphone = edtphone.getText().toString();

                // Empty fields are checked first, then only the length of the phone text. For
                // example, "12345" gets the ten-digit message, while any text of ten or more
                // characters goes on to registration.
                if (strusername.length() == 0 || strphone.length() == 0) {

                    Toast.makeText(SignupActivity.this, "please enter all details", Toast.LENGTH_SHORT).show();
                } else if (strphone.length() < 10) {
                    Toast.makeText(SignupActivity.this, "Enter 10 digits no", Toast.LENGTH_SHORT).show();
                } else {

                    // The argument is ignored, since doInBackground builds its own parameters.
                    new Registration().execute("Any parameters my download task needs here");

                }
            }
        });

    }


  /* creating shared perference*/

    public void SharedPreferencesetting(){
        // The puts below replace these removals for the same keys, so after commit each key holds
        // the new value. The password is the constant "123", not user input. commit writes to
        // storage synchronously.
        editor.remove("username"); // will delete key name
        editor.remove("password");
        editor.remove("phoneno");
        editor.putString("username", edtusername.getText().toString()); // Storing string
        editor.putString("password", "123"); // Storing string
        editor.putString("phoneno", edtphone.getText().toString()); // Storing string
        editor.commit();

    }

    // async task to send details to server
    class Registration extends AsyncTask <String,String,String>{
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            // Not cancelable, so the user cannot leave the screen until onPostExecute dismisses
            // the dialog.
            progressdialog=new ProgressDialog(SignupActivity.this);
            progressdialog.setMessage("Connecting...");
            progressdialog.setIndeterminate(false);
            progressdialog.setCancelable(false);
            progressdialog.show();
        }
        @Override
        protected String doInBackground(String... args) {
            params = new ArrayList<NameValuePair>();
            // The parameters take the current text of the fields at send time, not the strusername
            // and strphone copies from the click, and add type "0".
            params.add(new BasicNameValuePair("name",edtusername.getText().toString()));
            params.add(new BasicNameValuePair("contact",edtphone.getText().toString()));
            params.add(new BasicNameValuePair("type","0"));
            try {
                // When the request yields null, the toString call below throws
                // NullPointerException. The catch keeps jsonregistration null, which leads to
                // "Connection failed".
                jsonregistration = jParser.makeHttpRequest(Registration_url, "POST", params);
                Log.d("sending post of accepted Details", jsonregistration.toString());
            } catch (NullPointerException e) {
                Log.e("log_tag", "Error parsing data " + e.toString());
            }


            return null;
        }
        protected void onPostExecute(String file_url) {

            // Dismissed before any branch, so the dialog closes on every outcome, including a
            // JSONException.
            progressdialog.dismiss();

            try {
                if(jsonregistration!=null){
                    success =jsonregistration.getInt(TAG_SUCCESS);
                    if (success == 1) {

                        Intent send = new Intent(SignupActivity.this, CategoriesActivity.class);

                        startActivity(send);
                        // finish only asks the activity to close. The statements after it still
                        // run, so the preferences are saved and the server message is shown.
                        finish();

                        SharedPreferencesetting();
                        String gettingmsguser = jsonregistration.getString(TAG_MSG);
                        Log.v("gettingmsguser in 1 ", gettingmsguser);
                        Toast.makeText(SignupActivity.this, gettingmsguser, Toast.LENGTH_LONG).show();

                    }else if(success ==0){

                        // On failure the server's message is shown and the form stays open for
                        // another try.
                        String gettingmsguser = jsonregistration.getString(TAG_MSG);
                        Log.v("gettingmsguser in 0 ", gettingmsguser);
                        Toast.makeText(SignupActivity.this, gettingmsguser, Toast.LENGTH_LONG).show();

                    }
                } else {
                    Toast.makeText(SignupActivity.this, "Connection failed", Toast.LENGTH_LONG).show();
                }
            }catch (JSONException e) {
                // A reply without success, or without message, ends here with only a stack trace
                // and no message to the user.
                e.printStackTrace();
            }

        }
    }
}

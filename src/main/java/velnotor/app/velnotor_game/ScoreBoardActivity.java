/*
 * Loads a high-score list from a server and shows it as rows of a table. onCreate starts the
 * UsersScore task only when the network check passes, and shows an error dialog otherwise. The
 * task posts one parameter and keeps the parsed response in a field. onPostExecute copies each
 * entry's name and score into two parallel lists, then into arrays. fillScoretable reads those
 * arrays to build the rows. The typeface set at the end of onCreate is ready in time, because
 * onPostExecute runs later on the same main thread.
 */
package velnotor.app.velnotor_game;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import crossword.app.crossword_game.BuildConfig;
import crossword.app.crossword_game.R;

import velnotor.app.velnotor_game.db.JSONParser;
import velnotor.app.velnotor_game.db.checknetwork;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreBoardActivity extends Activity {
    TableLayout scoretable;
    Typeface myTypeface;
    ProgressDialog progressDialog;

    /**
     * strname and strscore hold only the entry being parsed. The two arrays are parallel:
     * fillScoretable reads both with one index. They stay the same length because each loop pass
     * adds to both lists.
     */
    String strname,strnamearray[];
    String strscore, strscorearray[];

    ArrayList<NameValuePair> params;
    /**
     * Both lists are created once in onCreate and are only ever appended to.
     */
    ArrayList<String> strnamearraylist, strscorearraylist;

    JSONParser jParser = new JSONParser();

    /**
     * The endpoint is built from the host set at build time, on port 8080.
     */
    private static String score = "http://" + BuildConfig.HOST + ":8080/crossword/highScore.php";

    private static final String TAG_SUCCESS = "success";
    private static final String TAG_DATA ="data";
    private static final String TAG_NAME ="name";
    private static final String TAG_SCORE ="score";

    JSONArray gettingdata;
    /**
     * Written by doInBackground on the worker thread and read in onPostExecute. AsyncTask runs
     * those two in that order. It is null when makeHttpRequest returned null.
     */
    JSONObject jsonarrayobj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scoreboard);

        strnamearraylist = new ArrayList<String>();
        strscorearraylist = new ArrayList<String>();

        scoretable = (TableLayout) findViewById(R.id.scoretable);

        // The string argument is never read, because doInBackground ignores its args.
        if (checknetwork.isInternetAvailable(this)) {
            new UsersScore().execute("Any paframeters my download task needs here");
        } else {
            showErrorDialog("Network error","Please check intenet connection");
        }

        myTypeface = Typeface.createFromAsset(getAssets(), "BAUHS93.TTF");
    }



 /*Alert dialog for connectivity*/
    private void showErrorDialog(String title, String message) {
        // The single Ok button only dismisses the dialog, so the activity stays open with an empty
        // table.
        final AlertDialog.Builder builder = new AlertDialog.Builder(ScoreBoardActivity.this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    class UsersScore extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute(){
            // The last two arguments make the dialog indeterminate and not cancelable by the user.
            // It stays up until onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(ScoreBoardActivity.this, "Getting data", "In Process", true, false);

        }

        @Override
        protected String doInBackground(String... args) {

            params = new ArrayList<NameValuePair>();
            // The request carries the single field score=0.
            params.add(new BasicNameValuePair("score", "0"));
            jsonarrayobj = jParser.makeHttpRequest(score, "POST", params);
            Log.v("getting in scores &&&&&&&&&&&&&&&",String.valueOf(jsonarrayobj));

            // The result travels through jsonarrayobj rather than this return value, so
            // onPostExecute ignores its argument.
            return null;
        }

        protected void onPostExecute(String file_url) {
            try {
                // A null response skips straight to the dismiss at the end, and nothing is shown
                // to the user.
                if (jsonarrayobj != null) {


                    int success = jsonarrayobj.getInt(TAG_SUCCESS);
                    Log.v("getting success",String.valueOf(success));
                    // Any success value other than 1 leaves the table empty, with no message.
                    if (success == 1) {
                        gettingdata = jsonarrayobj.getJSONArray(TAG_DATA);
                        Log.v("getting gettingdata",String.valueOf(gettingdata));
                        
                    for (int i = 0; i < gettingdata.length(); i++) {

                        // Each element needs both name and score. getString throws JSONException
                        // if either is missing. The catch below then stops the loop and skips the
                        // table, and entries already added stay in the lists.
                        JSONObject c = gettingdata.getJSONObject(i);
                        strname = c.getString(TAG_NAME);
                        strscore = c.getString(TAG_SCORE);


                        strnamearraylist.add(strname);
                        strscorearraylist.add(strscore);


                    }

                        strnamearray = strnamearraylist.toArray(new String[strnamearraylist.size()]);
                        strscorearray = strscorearraylist.toArray(new String[strscorearraylist.size()]);

                        // The table is filled only while the dialog is still showing. So rows are
                        // built at most once per dialog.
                        if (progressDialog != null) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();


                                // An empty data array, for example {"success":1,"data":[]}, gives
                                // the "Data not available" toast instead of rows.
                                if (!strnamearraylist.isEmpty()) {
                                    fillScoretable();

                                } else {
                                    Toast.makeText(ScoreBoardActivity.this, "Data not available", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                }

            }catch (JSONException e){
                e.printStackTrace();
            }
            // This dismiss also runs on the paths that skip the inner block: a null response, a
            // success other than 1, and a JSONException.
            progressDialog.dismiss();
        }
    }


    /**
     * Adds one row per entry, in the order the server returned them. The name is on the left and
     * the score on the right, both bold in the loaded typeface. strnamearray and strscorearray
     * must already be filled.
     */
    void fillScoretable(){

        for (int current = 0; current < strnamearray.length; current++) {

            final TableRow row = new TableRow(this);

            TextView tname = new TextView(this);
            tname.setTextColor(getResources().getColor(R.color.dark_blue));

            TextView tscore = new TextView(this);
            tscore.setTextColor(getResources().getColor(R.color.dark_blue));

            tname.setText(strnamearray[current]);
            tscore.setText(strscorearray[current]);

            tname.setTypeface(myTypeface, Typeface.BOLD);
            tscore.setTypeface(myTypeface, Typeface.BOLD);

            row.setBackgroundResource(R.drawable.titlebg);
            tname.setTextSize(17);
            tname.setPadding(20,0,10,2);
            tname.setGravity(Gravity.CENTER_VERTICAL);

            tscore.setPadding(0,2,25,10);
            tscore.setTextSize(17);
            tscore.setGravity(Gravity.CENTER_VERTICAL);
            tscore.setGravity(Gravity.RIGHT);


            row.setPadding(1,1,1,1);
            scoretable.setPadding(0, 0, 0, 0);
            row.addView(tname);
            row.addView(tscore);
           // Each row wraps its content in both directions, so its width follows the longest text
           // in it.
           scoretable.addView(row,new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        }
    }

}

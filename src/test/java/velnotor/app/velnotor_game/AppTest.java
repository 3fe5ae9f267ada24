package velnotor.app.velnotor_game;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import crossword.app.crossword_game.BuildConfig;
import crossword.app.crossword_game.R;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubs.ChatServer;
import stubs.ContactsProvider;
import stubs.GameServer;
import velnotor.app.velnotor_game.db.JSONParser;

// The stand-ins running, and what the tests share: waiting for the app, and setting up users.
public abstract class AppTest {

    @BeforeClass
    public static void startServers() throws Exception {
        GameServer.start();
        ChatServer.start();
    }

    @Before
    public void resetServer() throws Exception {
        GameServer.start();
        GameServer.reset();
    }

    // Holds the AsyncTasks until run(), so that a test can stop the server between two of them
    static PausedExecutorService holdTasks() {
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        return tasks;
    }

    // Runs the held tasks, then what they hand to the main looper
    static void run(PausedExecutorService tasks) {
        tasks.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean dialogShowing() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    // Runs the main looper until what gives a value other than null or false.
    static <T> T await(Supplier<T> what) {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = what.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
        return null;
    }

    static JSONObject post(String page, String... keysAndValues) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.add(new BasicNameValuePair(keysAndValues[i], keysAndValues[i + 1]));
        }
        return new JSONParser().makeHttpRequest(
                "http://" + BuildConfig.HOST + ":8080/crossword/" + page, "POST", params);
    }

    // A registered user playing category type
    static void register(String name, String phone, String type) {
        post("storeUsers.php", "name", name, "contact", phone, "type", "0");
        post("updateUser.php", "user", name, "type", type);
    }

    // A contact with one mobile number, in the contacts stand-in
    static void contact(ContactsProvider contacts, long id, String name, String number) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("display_name", name);
        contacts.insert(ContactsContract.Contacts.CONTENT_URI, values);
        values.remove("_id");
        values.put("contact_id", id);
        values.put("mimetype", "vnd.android.cursor.item/phone_v2");
        values.put("data1", number);
        values.put("data2", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        contacts.insert(ContactsContract.Data.CONTENT_URI, values);
    }

    // The app's own user, as sign-up and the home screen leave it in the prefs
    static void signIn(String name, String category) {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("MyPref", 0).edit().putString("username", name)
                .putString("password", "123").putString("category", category).commit();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    // Every text shown in a view and its children
    static String allText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(allText(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    // Taps a cell of the board and draws word from it with the keypad
    static void draw(Activity board, int cell, String word, boolean vertical) {
        board.findViewById(R.id.txt_view1 + cell).performClick();
        Dialog keypad = ShadowDialog.getLatestDialog();
        ((TextView) keypad.findViewById(R.id.edit_text)).setText(word);
        ((RadioButton) keypad.findViewById(vertical ? R.id.rdvert : R.id.rdhor)).setChecked(true);
        keypad.findViewById(R.id.draw).performClick();
    }

    // The letters of the board, a line a row, with . for an empty cell
    static String grid(Activity board) {
        StringBuilder grid = new StringBuilder();
        for (int cell = 0; cell < 400; cell++) {
            String letter = text(board, R.id.txt_view1 + cell);
            grid.append(letter.isEmpty() ? "." : letter).append(cell % 20 == 19 ? "\n" : "");
        }
        return grid.toString();
    }

    // Taps the item at position, as its list shows it
    static void tapItem(ListView list, int position) {
        View item = list.getAdapter().getView(position, null, list);
        list.performItemClick(item, position, list.getItemIdAtPosition(position));
    }
}

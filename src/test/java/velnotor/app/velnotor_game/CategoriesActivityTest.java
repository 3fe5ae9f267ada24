/*
 * Robolectric tests of the home screen and the scoreboard against the stub game and chat servers
 * that AppTest starts, with the game server reset before each test. Each test writes the user into
 * the prefs before starting the activity, then checks the category rows, the shown score, the chat
 * presence, the dialogs, the scoreboard order and its empty case. The last test also shows that
 * both screens stop waiting when the game server is down.
 */
package velnotor.app.velnotor_game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;

import crossword.app.crossword_game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.ChatServer;
import stubs.GameServer;

@RunWith(RobolectricTestRunner.class)
public class CategoriesActivityTest extends AppTest {

    /**
     * Signs in with an empty category, then creates and resumes the home screen.
     */
    CategoriesActivity home(String name) {
        signIn(name, "");
        return Robolectric.setupActivity(CategoriesActivity.class);
    }

    @Test
    public void homeListsTheCategoriesShowsTheScoreAndLogsInToChat() {
        // The scores go in through the same updateScore page the board posts to.
        register("erin", "9000000001", "0");
        register("bob", "9000000002", "0");
        post("updateScore.php", "user", "erin", "score", "9");
        post("updateScore.php", "user", "bob", "score", "4");
        final CategoriesActivity activity = home("erin");

        ListView list = (ListView) activity.findViewById(R.id.list_categories);
        // Five categories, with Animals at index 3 and anim as its icon.
        assertEquals(5, list.getCount());
        assertEquals("Animals", list.getItemAtPosition(3));
        View row = list.getAdapter().getView(3, null, list);
        assertEquals("Animals", allText(row).trim());
        ImageView icon = (ImageView) row.findViewById(R.id.icon);
        assertEquals(R.drawable.anim, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // The score arrives asynchronously, so the test waits for it; 9 is erin's posted score.
        await(() -> text(activity, R.id.text_userscore).length() > 0);
        assertEquals("erin", text(activity, R.id.text_username));
        assertEquals("9", text(activity, R.id.text_userscore));
        // Login to chat is shown by the user's presence on the chat server.
        await(() -> ChatServer.isAvailable("erin"));
        activity.onBackPressed();
    }

    @Test
    public void withoutANetworkHomeShowsTheNetworkError() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the home screen shows an alert titled Network error.
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.setupActivity(CategoriesActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Network error", shadowOf(dialog).getTitle());
    }

    @Test
    public void howToPlayAndTheModesOpenTheirDialogs() {
        CategoriesActivity activity = home("alice");
        activity.findViewById(R.id.txthow).performClick();
        Dialog howto = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.howto), allText(howto.getWindow().getDecorView()).trim());

        // Tapping a category opens the mode dialog with single and two-player buttons.
        shadowOf((ListView) activity.findViewById(R.id.list_categories)).performItemClick(3);
        Dialog mode = ShadowDialog.getLatestDialog();
        assertTrue(mode.isShowing());
        assertTrue(mode.findViewById(R.id.btn_single).isShown());
        assertTrue(mode.findViewById(R.id.btn_two).isShown());
        activity.onBackPressed();
    }

    @Test
    public void scoreboardListsEveryUserBestFirstOrSaysThereIsNone() {
        CategoriesActivity home = home("alice");
        home.findViewById(R.id.txtscore).performClick();
        // Robolectric only records the intent, so the test starts the scoreboard itself.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ScoreBoardActivity.class.getName(), intent.getComponent().getClassName());
        home.onBackPressed();
        Robolectric.buildActivity(ScoreBoardActivity.class, intent).setup();
        // No user is registered yet after the reset, so the board reports no data.
        await(() -> "Data not available".equals(toast()));

        // carol never scores, so she lists with 0; the three rows run bob 12, alice 5, carol 0,
        // best first.
        register("alice", "9000000001", "a");
        register("bob", "9000000002", "a");
        register("carol", "9000000003", "a");
        post("updateScore.php", "user", "bob", "score", "12");
        post("updateScore.php", "user", "alice", "score", "5");
        final ScoreBoardActivity board = Robolectric.setupActivity(ScoreBoardActivity.class);
        final TableLayout table = (TableLayout) board.findViewById(R.id.scoretable);
        await(() -> table.getChildCount() == 3);
        assertEquals("bob\n12\nalice\n5\ncarol\n0\n", allText(table));
    }

    @Test
    public void withTheGameServerDownHomeCarriesOnAndTheScoreboardStopsWaiting() {
        // Tasks are held so the server is down before any of them runs; run then executes them and
        // their results.
        PausedExecutorService tasks = holdTasks();
        GameServer.stop();
        CategoriesActivity home = home("erin");
        ScoreBoardActivity board = Robolectric.setupActivity(ScoreBoardActivity.class);
        run(tasks);
        // The score stays empty and the progress dialog is dismissed.
        assertEquals("", text(home, R.id.text_userscore));
        assertFalse(board.progressDialog.isShowing());
        home.onBackPressed();
    }
}

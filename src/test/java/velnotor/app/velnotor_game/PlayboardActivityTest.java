/*
 * Robolectric tests of the two-player board. Each player's board is built from the extras the
 * lobby would pass, and board() waits for its connection flag. The tests check that the asker
 * waits behind a dialog until the other accepts, that turns alternate, and that words and scores
 * reach the other board. They also check that chat lines appear on both boards with left and right
 * bubbles, and that leaving shows the other player a winner dialog while the game server records
 * scores. Every controller is kept, so the After method can destroy each board.
 */
package velnotor.app.velnotor_game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ListView;

import crossword.app.crossword_game.R;
import velnotor.app.velnotor_game.db.OneComment;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.GameServer;

@RunWith(RobolectricTestRunner.class)
public class PlayboardActivityTest extends AppTest {

    /**
     * Controllers in build order; board() returns the newest one's activity.
     */
    List<ActivityController<PlayboardActivity>> boards = new ArrayList<ActivityController<PlayboardActivity>>();

    // Destroys the boards, which logs them out of the chat server
    @After
    public void destroyBoards() {
        for (ActivityController<PlayboardActivity> board : boards) {
            board.pause().stop().destroy();
        }
    }

    // The board of name, who plays opponent, as the lobby opens it
    PlayboardActivity board(String name, String opponent, String accept, String message) {
        // Each player is signed in just before its own board is built.
        signIn(name, "a");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayboardActivity.class)
                .putExtra("deleteusername", opponent).putExtra("accept", accept)
                .putExtra("getstautsmsg", message);
        boards.add(Robolectric.buildActivity(PlayboardActivity.class, intent).setup());
        final PlayboardActivity board = boards.get(boards.size() - 1).get();
        // Tests use the board only once board.connection is true.
        await(() -> board.connection);
        return board;
    }

    static void say(PlayboardActivity board, String text) {
        type(board, R.id.chatET, text);
        board.findViewById(R.id.sendBtn).performClick();
    }

    /**
     * One line per message, each ending in a newline; no messages gives "".
     */
    static String chat(PlayboardActivity board) {
        StringBuilder chat = new StringBuilder();
        for (OneComment comment : board.messages) {
            chat.append(comment.comment).append("\n");
        }
        return chat.toString();
    }

    /**
     * Back shows a confirmation whose positive button leaves the game.
     */
    static void leave(PlayboardActivity board) {
        board.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    // What the one who stays sees once the other leaves; OK ends the game for it too
    static String exitDialog(PlayboardActivity board) {
        // Other dialogs can be the latest one first, so the wait continues until the latest title
        // ends with "left the game".
        AlertDialog dialog = await(() -> {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            return shadowOf(latest).getTitle().toString().endsWith("left the game") ? latest : null;
        });
        String seen = shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // OK must finish the board of the player who stayed.
        await(() -> board.isFinishing());
        return seen;
    }

    @Test
    public void twoPlayersTakeTurnsChatAndTheOneWhoStaysSeesTheWinner() {
        register("alice", "9000000001", "a");
        register("bob", "9000000002", "a");
        signIn("alice", "a");
        CategoriesActivity home = Robolectric.setupActivity(CategoriesActivity.class);
        final PlayboardActivity alice = board("alice", "bob", "0", "0");
        // alice asked, so her waiting dialog stays up until bob's board, opened with accept,
        // connects; bob's status line then starts her chat.
        assertTrue(alice.waiting.isShowing());
        final PlayboardActivity bob = board("bob", "alice", "accept", "bob accepted your request");
        await(() -> !alice.waiting.isShowing());
        assertEquals("bob accepted your request\n", chat(alice));
        assertEquals("bob\n0\n", text(alice, R.id.txtplayer2) + "\n" + text(alice, R.id.pointplayer2) + "\n");

        // The asker moves first: bob's tap before alice's move is refused.
        bob.findViewById(R.id.txt_view1).performClick();
        assertEquals("Wait for your turn", toast());
        draw(alice, 0, "cat", false);
        await(() -> grid(bob).startsWith("CAT"));
        // A word scores its length in these tests: CAT gives 3 and TIGER gives 5.
        assertEquals("3", text(bob, R.id.pointplayer2));
        alice.findViewById(R.id.txt_view1 + 2).performClick();
        assertEquals("Wait for your turn", toast());
        // TIGER runs down from cell 2 and crosses CAT at its T.
        draw(bob, 2, "tiger", true);
        await(() -> grid(alice).equals(grid(bob)));
        assertEquals("5", text(alice, R.id.pointplayer2));

        say(bob, "well done");
        // A blank message sends nothing, so bob's chat holds exactly three lines.
        say(bob, "  ");
        await(() -> chat(alice).endsWith("well done\n"));
        say(alice, "thanks");
        await(() -> chat(bob).endsWith("thanks\n"));
        assertEquals("bob accepted your request\nwell done\nthanks\n", chat(bob));
        ListView list = (ListView) alice.findViewById(R.id.listMessages);
        // On alice's board, row 1 is bob's line on the left in yellow, and row 2 is her own on the
        // right in green.
        LinearLayout theirs = (LinearLayout) list.getAdapter().getView(1, null, list);
        LinearLayout mine = (LinearLayout) list.getAdapter().getView(2, null, list);
        assertEquals(Gravity.LEFT, theirs.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(Gravity.RIGHT, mine.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(R.drawable.bubble_yellow,
                shadowOf(theirs.findViewById(R.id.comment).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.bubble_green,
                shadowOf(mine.findViewById(R.id.comment).getBackground()).getCreatedFromResId());

        leave(alice);
        // alice leaves with 3 against bob's 5, so bob is named winner and both scores are saved.
        assertEquals("alice left the game / Winner: bob", exitDialog(bob));
        await(() -> alice.isFinishing());
        assertEquals(3, GameServer.score("alice"));
        assertEquals(5, GameServer.score("bob"));
        home.onBackPressed();
    }

    @Test
    public void theOneWhoAskedWaitsAndAGameLeftAtATieNamesBoth() {
        register("alice", "9000000001", "a");
        register("bob", "9000000002", "a");
        final PlayboardActivity alice = board("alice", "bob", "0", "0");
        // Before bob joins, even the asker cannot move.
        alice.findViewById(R.id.txt_view1).performClick();
        assertEquals("Wait for your turn", toast());
        final PlayboardActivity bob = board("bob", "alice", "accept", "bob accepted your request");
        await(() -> !alice.waiting.isShowing());

        leave(bob);
        // At a 0 to 0 tie, both players are named.
        assertEquals("bob left the game / Winner: alice and bob", exitDialog(alice));
        assertEquals(0, GameServer.score("alice"));
    }
}

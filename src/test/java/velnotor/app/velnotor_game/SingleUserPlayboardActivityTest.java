/*
 * Robolectric tests of single-player play. A home-screen path opens the board with a category.
 * Words are drawn across or down, and each adds its length to the score. The checks cover how
 * letters land in the grid text (20 cells and a newline per row) and the back dialog. They also
 * check that the saved score reaches the home screen once it resumes. A second test goes through
 * each refusal a word can get and checks that only the accepted one stays on the board.
 */
package velnotor.app.velnotor_game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import crossword.app.crossword_game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.GameServer;

@RunWith(RobolectricTestRunner.class)
public class SingleUserPlayboardActivityTest extends AppTest {

    @Test
    public void aPlayerDrawsTwoCrossingAnimalsAndTheHomeScreenShowsTheNewScore() {
        register("alice", "9876543210", "0");
        signIn("alice", "");
        ActivityController<CategoriesActivity> homeController = Robolectric.buildActivity(CategoriesActivity.class).setup();
        final CategoriesActivity home = homeController.get();
        // Home shows alice's score of 0 once loaded, so it can later be seen to change.
        await(() -> "0".equals(text(home, R.id.text_userscore)));

        shadowOf((ListView) home.findViewById(R.id.list_categories)).performItemClick(3);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_single).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SingleUserPlayboardActivity.class.getName(), intent.getComponent().getClassName());
        // Picking item 3 stores category a before the board starts.
        assertEquals("a", home.getSharedPreferences("MyPref", 0).getString("category", ""));
        // Home is only stopped, so it can be resumed later to reload the score.
        homeController.pause().stop();

        final SingleUserPlayboardActivity board = Robolectric.buildActivity(
                SingleUserPlayboardActivity.class, intent).setup().get();
        assertEquals("alice", text(board, R.id.txtplayer1));
        draw(board, 0, "cat", false);
        // " Tiger " is trimmed and upper-cased before it is placed.
        draw(board, 2, " Tiger ", true);
        assertEquals("CAT", grid(board).substring(0, 3));
        // Rows are 21 characters in the grid text, so a word going down from cell 2 sits at 2, 23,
        // 44, 65 and 86.
        assertEquals("TIGER", "" + grid(board).charAt(2) + grid(board).charAt(23)
                + grid(board).charAt(44) + grid(board).charAt(65) + grid(board).charAt(86));
        // 3 for CAT plus 5 for TIGER.
        assertEquals("8", text(board, R.id.pointplayer1));

        board.onBackPressed();
        // The negative button keeps the game open; only the positive one finishes it and saves the
        // 8.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(board.isFinishing());
        board.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> board.isFinishing());
        assertEquals(8, GameServer.score("alice"));

        // Restarting home makes it fetch the score again.
        homeController.restart().start().resume();
        await(() -> "8".equals(text(home, R.id.text_userscore)));
        home.onBackPressed();
    }

    @Test
    public void aWordIsRefusedEmptyOutOfCategoryRepeatedOffTheEdgeClashingOrNotCrossing() {
        signIn("alice", "a");
        SingleUserPlayboardActivity board = Robolectric.setupActivity(SingleUserPlayboardActivity.class);
        draw(board, 0, "  ", false);
        assertEquals("Enter a word", toast());
        draw(board, 0, "pizza", false);
        assertEquals("PIZZA is not in this category", toast());
        draw(board, 0, "cat", false);
        // A word already placed is refused wherever it is drawn.
        draw(board, 40, "cat", false);
        assertEquals("CAT is already on the board", toast());
        // Eight letters across from cell 15, which is column 15 of a 20-column row, would run to
        // column 22.
        draw(board, 15, "elephant", false);
        assertEquals("ELEPHANT does not fit on the board", toast());
        // 380 - 100 + 2 = 282, which is row 14, column 2; eight letters down from there do not
        // fit.
        draw(board, 380 - 20 * 5 + 2, "kangaroo", true);
        assertEquals("KANGAROO does not fit on the board", toast());
        // DOG going down from cell 1 would put D where CAT has A.
        draw(board, 1, "dog", true);
        assertEquals("DOG does not match the letters on the board", toast());
        // Cell 100 starts row 5, far from CAT, so LION touches no word.
        draw(board, 100, "lion", false);
        assertEquals("LION must cross a word on the board", toast());

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Only CAT survives the refusals, and the score stays 3.
        assertEquals("CAT", grid(board).replace(".", "").replace("\n", ""));
        assertEquals("3", text(board, R.id.pointplayer1));
    }
}

/*
 * Robolectric tests of the multiplayer lobby. They check its three action-bar tabs and that a tap
 * on a contact, an online user or a request starts the playboard with the right opponent and
 * accept extras. They also check what the lobby does when the game server stops partway through a
 * request. Setup registers four players and signs in alice. lobby() builds a fresh lobby only
 * after leave() has backed out of the previous one, and leave() runs again after each test.
 * Contacts come from a provider subclass that records every cursor it returns. Several tests take
 * a PausedExecutorService from holdTasks and call run on it between server stops, so each failure
 * lands between two of the lobby's steps.
 */
package velnotor.app.velnotor_game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import crossword.app.crossword_game.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;

import stubs.ContactsProvider;
import stubs.GameServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineuserMainActivityTest extends AppTest {

    // The contacts stand-in, keeping the cursors it hands out
    public static class ServedContacts extends ContactsProvider {
        /**
         * Every cursor query has returned, in call order; the contacts test counts them and checks
         * each one was closed by its caller.
         */
        final List<Cursor> served = new ArrayList<Cursor>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The base provider builds the cursor; the same object is kept and returned, so
            // whether the activity closes it can be seen here later.
            Cursor cursor = super.query(uri, projection, selection, args, sortOrder);
            served.add(cursor);
            return cursor;
        }
    }

    ServedContacts contacts;
    /**
     * The lobby built last, read by leave() and playboard(); null until lobby() or a test assigns
     * it.
     */
    OnlineuserMainActivity lobby;

    @Before
    public void players() {
        // Registered under the contacts authority, so the lobby's contact queries reach this
        // provider and the rows a test adds through contact().
        contacts = Robolectric.setupContentProvider(ServedContacts.class, ContactsProvider.AUTHORITY);
        register("alice", "9876543210", "a");
        register("bob", "9000000001", "a");
        register("carol", "9000000002", "a");
        // dave gets f where the others get a; alice's online list later holds only bob and carol,
        // and erin, registered with a, brings it to three.
        register("dave", "9000000003", "f");
        signIn("alice", "a");
    }

    // Stops the lobby's polls
    @After
    public void leave() {
        // Pages 0 to 2 match the three tabs, and the tag is the one FragmentPagerAdapter gives the
        // page at each position; the null check covers the first call from lobby() and tests that
        // never built a lobby.
        for (int page = 0; lobby != null && page < 3; page++) {
            Fragment fragment = lobby.getSupportFragmentManager().findFragmentByTag(
                    "android:switcher:" + R.id.pager + ":" + page);
            // A page of another type, or one not yet created (null), is skipped.
            if (fragment instanceof OnlineUsersListviewActivity) {
                ((OnlineUsersListviewActivity) fragment).onBackPressed();
            } else if (fragment instanceof RequestFragment) {
                ((RequestFragment) fragment).onBackPressed();
            }
        }
        // The activity itself backs out after its pages.
        if (lobby != null) {
            lobby.onBackPressed();
        }
    }

    /**
     * Calls leave() first, so the previous lobby's polls stop before a new one starts; the
     * username extra names the signed-in alice.
     */
    OnlineuserMainActivity lobby() {
        leave();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlineuserMainActivity.class)
                .putExtra("username", "alice");
        lobby = Robolectric.buildActivity(OnlineuserMainActivity.class, intent).setup().get();
        return lobby;
    }

    /**
     * Checks the started playboard's extras: a new challenge passes "0", "0", and accepting a
     * request passes "accept" with "<name> accepted your request".
     */
    Intent playboard(String opponent, String accept, String message) {
        // The playboard starts only after the lobby's server requests return, so the intent is
        // awaited rather than read once.
        Intent intent = await(() -> shadowOf(lobby).getNextStartedActivity());
        assertEquals(PlayboardActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(opponent, intent.getStringExtra("deleteusername"));
        assertEquals(accept, intent.getStringExtra("accept"));
        assertEquals(message, intent.getStringExtra("getstautsmsg"));
        return intent;
    }

    @Test
    public void twoPlayersOpensTheLobbyWhoseRequestsTabIsFlaggedWhenSomeoneAsks() {
        post("updateUser.php", "user", "alice", "type", "f");
        CategoriesActivity home = Robolectric.setupActivity(CategoriesActivity.class);
        // Item 3 of the category list opens a dialog whose two-player button leads to the lobby
        // for alice.
        shadowOf((ListView) home.findViewById(R.id.list_categories)).performItemClick(3);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_two).performClick();
        Intent intent = await(() -> shadowOf(home).getNextStartedActivity());
        assertEquals(OnlineuserMainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("alice", intent.getStringExtra("username"));
        assertEquals(1, post("userStatus.php", "contact", "9876543210", "type", "a").optInt("success"));
        // Home is closed before the lobby is built from the captured intent.
        home.onBackPressed();

        lobby = Robolectric.buildActivity(OnlineuserMainActivity.class, intent).setup().get();
        ActionBar bar = lobby.getActionBar();
        assertEquals(3, bar.getTabCount());
        assertEquals("Contact List", bar.getTabAt(0).getText());
        assertEquals("Online Users", bar.getTabAt(1).getText());
        assertEquals("Requests", bar.getTabAt(2).getText());
        // The Requests tab has no icon while nobody has asked alice. Once bob asks, a later poll
        // sets the red drawable, so the test waits for it.
        assertNull(lobby.tab3.getIcon());
        post("addUsers.php", "From", "bob", "To", "alice");
        await(() -> lobby.tab3.getIcon() != null);
        assertEquals(R.drawable.red, shadowOf(lobby.tab3.getIcon()).getCreatedFromResId());
    }

    @Test
    public void contactListChallengesARegisteredNumberAndRefusesOthers() {
        // Bob's number is stored formatted, yet it must still reach bob, who is registered as
        // 9000000001.
        contact(contacts, 1, "Bob", "+91 90000 00001");
        contact(contacts, 2, "Carol", "9000000002");
        contact(contacts, 3, "Zed", "9111111111");
        // carol has already asked alice, so tapping Carol must not send a second request.
        post("addUsers.php", "From", "carol", "To", "alice");
        final ListView list = (ListView) lobby().findViewById(R.id.listcontacts);
        await(() -> list.getCount() == 3);
        // Row 0 is Bob, so rows run Bob, Carol, Zed, which makes index 1 Carol and index 2 Zed.
        assertEquals("Bob\n+91 90000 00001\n\n", allText(list.getAdapter().getView(0, null, list)));
        // Four queries are served for the three contacts, and each cursor is closed once the list
        // is filled.
        assertEquals(4, contacts.served.size());
        for (Cursor cursor : contacts.served) {
            assertTrue(cursor.isClosed());
        }

        tapItem(list, 2);
        await(() -> "This number is not registered".equals(toast()));
        tapItem(list, 1);
        await(() -> "Already got request from this user".equals(toast()));
        assertFalse(GameServer.hasRequest("alice", "carol"));
        // Only a registered number with no pending request from that player sends a challenge and
        // opens the board.
        tapItem(list, 0);
        playboard("bob", "0", "0");
        assertTrue(GameServer.hasRequest("alice", "bob"));
    }

    @Test
    public void onlineUsersListsTheOthersAndATapAsksOrAccepts() {
        post("addUsers.php", "From", "bob", "To", "alice");
        final ListView online = (ListView) lobby().findViewById(R.id.listview);
        await(() -> online.getCount() == 2);
        assertEquals("bob", online.getItemAtPosition(0));
        assertEquals("carol", online.getItemAtPosition(1));

        tapItem(online, 1);
        playboard("carol", "0", "0");
        assertTrue(GameServer.hasRequest("alice", "carol"));

        // A new lobby is needed because the first one opened a playboard for carol.
        final ListView again = (ListView) lobby().findViewById(R.id.listview);
        await(() -> again.getCount() == 2);
        tapItem(again, 0);
        playboard("bob", "accept", "alice accepted your request");
        // Accepting removes bob's request to alice.
        assertFalse(GameServer.hasRequest("bob", "alice"));
    }

    @Test
    public void aContactTapWhoseRequestFailsStaysInTheLobby() throws Exception {
        contact(contacts, 1, "Bob", "9000000001");
        // Tasks are held, so the server can be stopped between the lobby's steps.
        PausedExecutorService tasks = holdTasks();
        ListView list = (ListView) lobby().findViewById(R.id.listcontacts);
        run(tasks);
        tapItem(list, 0);
        run(tasks);
        GameServer.stop(); // bob plays Animals, and the requests to alice can't be read
        run(tasks);
        // After either failure no dialog is left showing, and no playboard is started.
        assertFalse(dialogShowing());

        GameServer.start();
        tapItem(list, 0);
        run(tasks);
        run(tasks);
        GameServer.stop(); // nobody asked alice, and her request can't be sent
        run(tasks);
        assertFalse(dialogShowing());
        assertNull(shadowOf(lobby).getNextStartedActivity());
    }

    @Test
    public void anOnlineUserTapThatFailsGivesTheListBackAndPollsAgain() throws Exception {
        post("addUsers.php", "From", "bob", "To", "alice");
        PausedExecutorService tasks = holdTasks();
        final ListView online = (ListView) lobby().findViewById(R.id.listview);
        // run is called inside the wait, so the held polls can fill the list.
        await(() -> { run(tasks); return online.getCount() == 2; });
        GameServer.stop(); // the requests to alice can't be read
        tapItem(online, 1);
        run(tasks);
        assertFalse(dialogShowing());

        GameServer.start();
        tapItem(online, 0);
        run(tasks);
        GameServer.stop(); // bob asked, and accepting fails
        run(tasks);
        assertFalse(dialogShowing());
        GameServer.start();
        register("erin", "9000000004", "a");
        // erin makes three, which shows the list is polled again after both failed taps.
        await(() -> { run(tasks); return online.getCount() == 3; });
        assertNull(shadowOf(lobby).getNextStartedActivity());
    }

    @Test
    public void requestsListsWhoAskedAndATapAccepts() throws Exception {
        post("addUsers.php", "From", "carol", "To", "alice");
        PausedExecutorService tasks = holdTasks();
        lobby().getActionBar().selectTab(lobby.tab3);
        // The Requests page's list exists only some time after its tab is selected, so the view
        // itself is awaited.
        final ListView requests = await(() -> (ListView) lobby.findViewById(R.id.listMessages));
        await(() -> { run(tasks); return requests.getCount() == 1; });
        assertEquals("carol", requests.getItemAtPosition(0));
        GameServer.stop(); // accepting fails: the list is back, and polled again
        tapItem(requests, 0);
        run(tasks);
        assertFalse(dialogShowing());
        GameServer.start();
        post("addUsers.php", "From", "bob", "To", "alice");
        // bob's request joins carol's, so the list is polling again after the failed accept.
        await(() -> { run(tasks); return requests.getCount() == 2; });

        // carol asked first and stays at index 0, so this tap accepts her.
        tapItem(requests, 0);
        run(tasks);
        playboard("carol", "accept", "alice accepted your request");
        assertFalse(GameServer.hasRequest("carol", "alice"));
    }

    @Test
    public void aClosedLobbyAndAHiddenRequestsPageStopPolling() {
        lobby().getActionBar().selectTab(lobby.tab3);
        final ListView requests = await(() -> (ListView) lobby.findViewById(R.id.listMessages));
        // Going back to tab 0 removes the Requests page's view, as the next wait checks.
        lobby.getActionBar().selectTab(lobby.getActionBar().getTabAt(0));
        await(() -> lobby.findViewById(R.id.listMessages) == null);
        // A second lobby is built and fully destroyed; the lobby field still holds the first one
        // for leave().
        ActivityController<OnlineuserMainActivity> closed = Robolectric.buildActivity(
                OnlineuserMainActivity.class, lobby.getIntent()).setup();
        closed.pause().stop().destroy();
        post("addUsers.php", "From", "carol", "To", "alice");
        // Nine seconds of wall-clock time pass after carol's request.
        final long end = System.currentTimeMillis() + 9000;
        await(() -> System.currentTimeMillis() > end);
        // The detached Requests list still holds no rows, and the destroyed lobby never flagged
        // its tab, so neither of them polled.
        assertEquals(0, requests.getCount());
        assertNull(closed.get().tab3.getIcon());
    }
}

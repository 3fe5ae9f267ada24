/*
 * Checks that makeHttpRequest returns null for a POST to a script the running game server lacks,
 * and for a GET sent to port 1 instead of 8080.
 */
package velnotor.app.velnotor_game.db;

import static org.junit.Assert.assertNull;

import crossword.app.crossword_game.BuildConfig;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.GameServer;

@RunWith(RobolectricTestRunner.class)
public class JSONParserTest {

    @Test
    public void aFailedRequestGivesNull() throws Exception {
        GameServer.start();
        JSONParser parser = new JSONParser();
        assertNull(parser.makeHttpRequest("http://" + BuildConfig.HOST + ":8080/crossword/nosuch.php",
                "POST", new ArrayList<NameValuePair>()));
        assertNull(parser.makeHttpRequest("http://" + BuildConfig.HOST + ":1/crossword/getUsers.php",
                "GET", new ArrayList<NameValuePair>()));
    }
}

/*
 * Robolectric tests of the sign-up screen. signUp fills in name and phone and clicks the button. A
 * valid entry reaches the home screen and saves the name, a password and the phone in MyPref. A
 * missing field, a short number or a taken name each give a toast instead.
 */
package velnotor.app.velnotor_game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import crossword.app.crossword_game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignupActivityTest extends AppTest {

    SignupActivity signUp(String name, String phone) {
        SignupActivity activity = Robolectric.setupActivity(SignupActivity.class);
        type(activity, R.id.edtusername, name);
        type(activity, R.id.edtphone, phone);
        activity.findViewById(R.id.btnsignup).performClick();
        return activity;
    }

    @Test
    public void aNewUserRegistersAndReachesTheHomeScreen() {
        final SignupActivity activity = signUp("alice", "9876543210");

        Intent next = await(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(CategoriesActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences pref = activity.getSharedPreferences("MyPref", 0);
        assertEquals("alice", pref.getString("username", ""));
        // No password is typed; 123 is saved all the same.
        assertEquals("123", pref.getString("password", ""));
        assertEquals("9876543210", pref.getString("phoneno", ""));
    }

    @Test
    public void missingDetailsAShortNumberAndATakenNameAreRefused() {
        SignupActivity activity = signUp("", "9876543210");
        // This refusal and the next are read at once, with no wait, unlike the taken name, whose
        // toast follows a server reply.
        assertEquals("please enter all details", toast());
        activity = signUp("bob", "98765");
        assertEquals("Enter 10 digits no", toast());

        register("carol", "9000000001", "a");
        final SignupActivity taken = signUp("carol", "9000000002");
        await(() -> toast().contains("taken"));
        assertEquals("The name carol is taken", toast());
        // A taken name starts no activity.
        assertNull(shadowOf(taken).getNextStartedActivity());
    }
}

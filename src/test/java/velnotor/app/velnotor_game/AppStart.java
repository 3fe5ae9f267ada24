package velnotor.app.velnotor_game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayDeque;
import java.util.Deque;

import crossword.app.crossword_game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.ContactsProvider;

// The start command (README.md): the launcher activity under Robolectric with the stand-ins
// running, with the users of -Dusers="name:phone:category,..." and the requests of
// -Drequests="from:to,..." on the game server, the contacts of -Dcontacts="name:number,..."
// (one mobile number each) on the phone, driven by -Dsteps="step; step; ...", each one of
//   type <view id> <text> | tap <view id> | item <list id> <position> | tab <n> | back
// on the dialog in front, else on the activity in front (button1 is a dialog's positive button;
// tab selects tab n of the action bar; back closes the dialog, else is the activity's back).
// After each step it prints the activity in front, its texts, the dialog and the latest toast.
@RunWith(RobolectricTestRunner.class)
public class AppStart extends AppTest {

    // The activities started and not finished, the one in front first
    Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<ActivityController<? extends Activity>>();
    Activity current;

    @Test
    public void start() throws Exception {
        ContactsProvider contacts = Robolectric.setupContentProvider(ContactsProvider.class, ContactsProvider.AUTHORITY);
        String[] names = System.getProperty("contacts", "").split(",");
        for (int i = 0; i < names.length; i++) {
            String[] fields = names[i].split(":", 2);
            if (fields.length == 2) {
                contact(contacts, i + 1, fields[0], fields[1]);
            }
        }
        for (String user : System.getProperty("users", "").split(",")) {
            String[] fields = user.split(":");
            if (fields.length == 3) {
                register(fields[0], fields[1], fields[2]);
            }
        }
        for (String request : System.getProperty("requests", "").split(",")) {
            String[] fields = request.split(":");
            if (fields.length == 2) {
                post("addUsers.php", "From", fields[0], "To", fields[1]);
            }
        }
        stack.push(Robolectric.buildActivity(SignupActivity.class).setup());
        current = stack.peek().get();
        show("start");
        for (String step : System.getProperty("steps", "").split(";")) {
            String[] words = step.trim().split(" ", 3);
            View front = front() != null ? front().getWindow().getDecorView() : current.getWindow().getDecorView();
            if (words[0].equals("type")) {
                ((TextView) front.findViewById(id(words[1]))).setText(words[2]);
            } else if (words[0].equals("tap")) {
                front.findViewById(id(words[1])).performClick();
            } else if (words[0].equals("item")) {
                tapItem((ListView) front.findViewById(id(words[1])), Integer.parseInt(words[2]));
            } else if (words[0].equals("tab")) {
                current.getActionBar().setSelectedNavigationItem(Integer.parseInt(words[1]));
            } else if (words[0].equals("back") && front() != null) {
                front().onBackPressed();
            } else if (words[0].equals("back")) {
                current.onBackPressed();
            } else {
                continue;
            }
            settle();
            Intent next = shadowOf(current).getNextStartedActivity();
            if (current.isFinishing()) {
                stack.pop();
            } else if (next != null) {
                stack.peek().pause().stop();
            }
            if (next != null) {
                stack.push(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup());
            } else if (current.isFinishing() && !stack.isEmpty()) {
                stack.peek().restart().start().resume();
            }
            current = stack.isEmpty() ? current : stack.peek().get();
            settle();
            show(step.trim());
        }
    }

    Dialog front() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    // An id of R.java, else of Android's (button1)
    static int id(String name) throws ReflectiveOperationException {
        try {
            return R.id.class.getField(name).getInt(null);
        } catch (NoSuchFieldException e) {
            return android.R.id.class.getField(name).getInt(null);
        }
    }

    // Lets the servers answer
    static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            await(() -> true);
            Thread.sleep(100);
        }
    }

    void show(String step) {
        System.out.println("> " + step + "\n[" + current.getClass().getSimpleName() + "]\n"
                + allText(current.getWindow().getDecorView()).replaceAll("\n+", "\n").trim());
        if (front() != null) {
            System.out.println("[dialog] " + allText(front().getWindow().getDecorView()).trim());
        }
        System.out.println("[toast] " + toast() + "\n");
    }
}

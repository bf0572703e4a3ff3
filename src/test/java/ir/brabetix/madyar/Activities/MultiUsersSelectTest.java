/*
 * Robolectric tests for MultiUsersSelect, which shows the saved accounts stored under
 * "users_manager_acc" in the MultiUser preferences. That value is a comma-separated list of
 * entries, each split by ";;" into phone, password value, ID, name and a blank field. The tests
 * cover showing at most four rows, deleting one or the last account, adding an account through
 * LoginActivity, and selecting an account, which saves it before a restart.
 */
package ir.brabetix.madyar.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import ir.brabetix.madyar.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MultiUsersSelectTest extends LoggedInTestBase {

    /**
     * Each entry ends in a blank field after the name; the name helper trims the shown text.
     */
    private static final String[] ACCOUNTS = {"09120000001;;m1;;1001;;علی رضایی;; ", "09120000002;;m2;;1002;;مریم احمدی;; ",
            "09120000003;;m3;;1003;;سارا کریمی;; ", "09120000004;;m4;;1004;;رضا;; ", "09120000005;;m5;;1005;;نرگس;; "};

    private static MultiUsersSelect open(int count) {
        logIn(1001);
        // Takes the first count entries (at most five) and joins them with commas, the same format
        // the activity writes back after a delete.
        String saved = String.join(",", java.util.Arrays.copyOf(ACCOUNTS, count));
        prefs("MultiUser").edit().putString("users_manager_acc", saved).commit();
        return Robolectric.buildActivity(MultiUsersSelect.class).setup().get();
    }

    private static String name(MultiUsersSelect activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString().trim();
    }

    @Test
    public void listsUpToFourAccountsAndDeletesOne() {
        // Five accounts are saved but the screen has rows only up to four.
        MultiUsersSelect activity = open(5);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.user4Layout).getVisibility());
        assertEquals("رضا", name(activity, R.id.username4));
        activity.findViewById(R.id.del2).performClick();
        // Deleting row 2 removes only the second entry; the fifth entry stays saved even though it
        // has no row.
        assertEquals(ACCOUNTS[0] + "," + ACCOUNTS[2] + "," + ACCOUNTS[3] + "," + ACCOUNTS[4],
                prefs("MultiUser").getString("users_manager_acc", ""));
        // Rows move up after the delete, so row 2 now shows the third account.
        assertEquals("سارا کریمی", name(activity, R.id.username2));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void deletingTheLastAccountLogsOut() {
        MultiUsersSelect activity = open(1);
        assertEquals(View.GONE, activity.findViewById(R.id.user2Layout).getVisibility());
        // Deleting the only account logs the user out: the server gets a logout, user_info is
        // emptied completely and USER is cleared.
        activity.findViewById(R.id.del1).performClick();
        waitFor(() -> !server.recorded("logout").isEmpty());
        assertEquals("1001", server.recorded("logout").get(0).get("UserID"));
        assertTrue(prefs("user_info").getAll().isEmpty());
        assertNull(StartActivity.USER);
        assertEquals("StartActivity", nextScreen(activity));
    }

    @Test
    public void addOpensLoginWithTheAddUserDescription() {
        MultiUsersSelect activity = open(2);
        activity.findViewById(R.id.addUser).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        // Builds LoginActivity from the intent the add button sent, to check the title that intent
        // produces.
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        assertEquals(activity.getString(R.string.AddUser),
                ((TextView) screen.findViewById(R.id.login_titleDescription_tv)).getText().toString());
    }

    @Test
    public void selectSavesTheChoiceBeforeTheRestart() {
        MultiUsersSelect activity = open(3);
        // The restart ends the process after starting StartActivity: with StartActivity unknown the
        // start throws, so the test stops there, after the choice is saved.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(activity.getPackageManager()).removeActivity(new ComponentName(activity, StartActivity.class));
        assertThrows(ActivityNotFoundException.class, () -> activity.findViewById(R.id.username2).performClick());
        assertEquals(1002, prefs("user_info").getInt("ID", 0));
        // The stored credentials are the entry's phone and its second field, joined with a comma.
        assertEquals("09120000002,m2", prefs("user_info").getString("uAndPOfUser", ""));
    }
}

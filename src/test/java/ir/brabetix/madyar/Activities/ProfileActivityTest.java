/*
 * Exercises the profile screen in both login states. Signed in, it shows the user's name and ID,
 * fetches the avatar and routes each menu entry to its own screen. Signed out, it hides the
 * profile block, refuses the account entries with a toast and starts LoginActivity with a flag to
 * return. The logout test follows the confirm dialog through the server call, the wiped
 * preferences and the cleared user to a restart of StartActivity.
 */
package ir.brabetix.madyar.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import ir.brabetix.madyar.Entities.User;
import ir.brabetix.madyar.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileActivityTest extends LoggedInTestBase {

    /**
     * Callers set StartActivity.USER before calling this, because the screen reads it during
     * setup.
     */
    private static ProfileActivity open() {
        return Robolectric.buildActivity(ProfileActivity.class).setup().get();
    }

    @Test
    public void loggedInShowsTheProfileAndOpensEachEntry() {
        logIn(1001);
        ProfileActivity activity = open();
        assertEquals("علی رضایی", ((TextView) activity.findViewById(R.id.username_tv_id)).getText().toString());
        assertEquals("1001", ((TextView) activity.findViewById(R.id.userID_tv_id)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.login_btn_id).getVisibility());
        // The avatar is requested in the background from Uploads/Users/u plus the user ID plus
        // .jpg, hence the wait on the server's request log.
        waitFor(() -> server.recorded("request").stream().anyMatch(r -> r.get("path").equals("Uploads/Users/u1001.jpg")));

        // entries and screens are parallel arrays: clicking entries[i] must start screens[i]. A
        // new menu entry needs a value in both arrays at the same index.
        int[] entries = {R.id.activation_btn_id, R.id.stuInfo_btn_id, R.id.users_btn_id, R.id.pass_btn_id,
                R.id.language_btn_id, R.id.contactus_btn_id, R.id.aboutSch_btn_id, R.id.aboutApp_btn_id,
                R.id.rules_btn_id, R.id.guidance_btn_id};
        String[] screens = {"ShowActivatedActivity", "StudentInfoActivity", "MultiUsersSelect", "ChoosePasswordOption",
                "LanguageSettingActivity", "ContactUs", "AboutSchActivity", "AboutAppActivity", "RuleActivity",
                "GuidanceActivity"};
        for (int i = 0; i < entries.length; i++) {
            activity.findViewById(entries[i]).performClick();
            assertEquals(screens[i], nextScreen(activity));
        }
    }

    @Test
    public void loggedOutAsksToLogIn() {
        StartActivity.USER = new User();
        ProfileActivity activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.user_profile_lay_id).getVisibility());
        // These five entries need an account. Signed out, each one starts nothing and shows the
        // enterURacc toast.
        for (int id : new int[]{R.id.activation_btn_id, R.id.stuInfo_btn_id, R.id.users_btn_id, R.id.pass_btn_id,
                R.id.aboutSch_btn_id}) {
            activity.findViewById(id).performClick();
            assertNull(nextScreen(activity));
            assertEquals(activity.getString(R.string.enterURacc), ShadowToast.getTextOfLatestToast());
        }
        // Rules stay reachable without an account.
        activity.findViewById(R.id.rules_btn_id).performClick();
        assertEquals("RuleActivity", nextScreen(activity));
        activity.findViewById(R.id.login_btn_id).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The flag tells LoginActivity to return to the profile after a successful login.
        assertTrue(login.getBooleanExtra(LoginActivity.EXTRA_SHOULT_GOTO_PROFILE, false));
    }

    @Test
    public void logoutAsksThenExitsAndForgetsTheAccount() {
        logIn(1001);
        // A language value is saved as well, so the empty preferences after logout show that all
        // of user_info is cleared, not only the account keys.
        prefs("user_info").edit().putString("Language", "en").commit();
        ProfileActivity activity = open();
        activity.findViewById(R.id.exit_btn_id).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Only the positive button logs out, and its server call completes in the background.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !server.recorded("logout").isEmpty());
        assertEquals("1001", server.recorded("logout").get(0).get("UserID"));
        assertTrue(prefs("user_info").getAll().isEmpty());
        assertNull(StartActivity.USER);
        Intent start = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        // CLEAR_TOP must be set so that the restarted StartActivity drops the screens above it.
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}

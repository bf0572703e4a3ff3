/*
 * Covers the launch screen's branches. With no saved account, it goes straight to MainActivity
 * signed out without calling the server. With a saved account, it loads the user's features and
 * profile from the test server and then opens MainActivity. A stored app password first shows a
 * password box that admits only the right value. A server that cannot be reached shows a retry
 * button and starts nothing.
 */
package ir.brabetix.madyar.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import ir.brabetix.madyar.AppTestBase;
import ir.brabetix.madyar.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class StartActivityTest extends AppTestBase {

    @Before
    public void notYetLetIn() {
        // userPassOk is static and outlives a test, so it is reset here, which keeps the app
        // password prompt reachable.
        MainActivity.userPassOk = false;
    }

    private static Intent next(StartActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void noSavedAccountOpensHomeLoggedOut() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), next(activity).getComponent().getClassName());
        assertFalse(StartActivity.USER.isLoginStatus());
        assertTrue(activity.isFinishing());
        // No request is recorded, so the signed-out path never contacts the server.
        assertTrue(server.recorded("request").isEmpty());
    }

    @Test
    public void savedAccountLoadsFeaturesAndProfileThenHome() {
        saveAccount(1001);
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Loading is asynchronous, and the start of the next screen marks its end.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), next(activity).getComponent().getClassName());
        assertTrue(StartActivity.USER.isLoginStatus());
        assertEquals(1001, StartActivity.USER.getUserID());
        assertEquals("دبستان نمونه مهر", StartActivity.USER.getSchoolName());
        // The feature flags come from user 1001's server data: grade is on and homework is off.
        assertTrue(StartActivity.USER.isGrade());
        assertFalse(StartActivity.USER.isHomework());
        assertEquals("علی رضایی", StartActivity.USER_INFO.getFullName());
    }

    @Test
    public void appPasswordRefusesWrongOneAndAdmitsRightOne() {
        saveAccount(1001);
        prefs("user_info").edit().putString("Password", "2468").commit();
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        View box = activity.findViewById(R.id.start_password_lay_id);
        waitFor(() -> box.getVisibility() == View.VISIBLE);
        EditText password = activity.findViewById(R.id.start_password_et_id);
        password.setText("1111");
        activity.findViewById(R.id.start_password_btn_id).performClick();
        // A wrong value sets passWrong on the field and starts no screen.
        assertEquals(activity.getString(R.string.passWrong), password.getError().toString());
        assertNull(next(activity));
        password.setText("2468");
        activity.findViewById(R.id.start_password_btn_id).performClick();
        assertEquals(MainActivity.class.getName(), next(activity).getComponent().getClassName());
        // The right value sets the static userPassOk flag as well as opening MainActivity.
        assertTrue(MainActivity.userPassOk);
    }

    @Test
    public void serverDownOffersRetry() {
        saveAccount(1001);
        // Stopping the server before launch makes the account load fail.
        server.stop();
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        View retry = activity.findViewById(R.id.start_retry_btn_id);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertNull(next(activity));
    }
}

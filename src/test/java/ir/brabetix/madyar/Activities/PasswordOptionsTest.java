/*
 * Drives a logged-in user's password screens through Robolectric and checks field errors, toasts,
 * recorded server calls and stored preferences. Each test types into the shared old, new and
 * repeat fields and presses a button. The site and student password screens reply from the test
 * server asynchronously, so their outcomes are awaited with waitFor. The app password screen works
 * locally, so its results are asserted right after the click. Every test starts with logIn(1001)
 * from the base class, so each screen sees a signed-in user while it is being set up.
 */
package ir.brabetix.madyar.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import ir.brabetix.madyar.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** ChoosePasswordOption and its three screens. */
public class PasswordOptionsTest extends LoggedInTestBase {

    /**
     * Fills the three shared password fields. A null old value leaves the old-password field
     * untouched, which is how screens that are driven without it are filled.
     */
    private static void type(Activity activity, String old, String pass, String again) {
        if (old != null)
            ((EditText) activity.findViewById(R.id.oldPass_et_id)).setText(old);
        ((EditText) activity.findViewById(R.id.setPass_et_id)).setText(pass);
        ((EditText) activity.findViewById(R.id.rePass_et_id)).setText(again);
    }

    /**
     * String.valueOf turns a missing error into the text "null", so a comparison fails with a
     * readable message instead of a NullPointerException.
     */
    private static String error(Activity activity, int id) {
        return String.valueOf(((EditText) activity.findViewById(id)).getError());
    }

    @Test
    public void optionsOpenTheirScreens() {
        logIn(1001);
        // setup() runs create, start and resume, so the menu's click listeners are attached before
        // the clicks.
        ChoosePasswordOption activity = Robolectric.buildActivity(ChoosePasswordOption.class).setup().get();
        activity.findViewById(R.id.change_main_pass).performClick();
        assertEquals("ChangePassword", nextScreen(activity));
        activity.findViewById(R.id.change_student_pass).performClick();
        assertEquals("ChangeStudentPassword", nextScreen(activity));
        activity.findViewById(R.id.change_secondary_pass).performClick();
        assertEquals("PasswordSettingActivity", nextScreen(activity));
    }

    @Test
    public void sitePasswordRefusesMismatchAndWrongOldOne() {
        logIn(1001);
        ChangePassword activity = Robolectric.buildActivity(ChangePassword.class).setup().get();
        type(activity, "1234", "abc", "abc");
        activity.findViewById(R.id.savePass_btn_id).performClick();
        // "abc" is too short, so the length check fires before the match check and the error lands
        // on the new-password field, not on the repeat field.
        assertEquals(activity.getString(R.string.passLengthLimitted), error(activity, R.id.setPass_et_id));
        type(activity, "1234", "secret1", "secret2");
        activity.findViewById(R.id.savePass_btn_id).performClick();
        assertEquals(activity.getString(R.string.passNotMatch), error(activity, R.id.rePass_et_id));
        // These values pass the local checks and reach the server with a wrong old password. The
        // refusal comes back as a toast rather than a field error, so the test waits for any toast
        // to appear.
        type(activity, "4321", "secret1", "secret1");
        activity.findViewById(R.id.savePass_btn_id).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.passNotMatch), ShadowToast.getTextOfLatestToast());
        type(activity, "1234", "secret1", "secret1");
        activity.findViewById(R.id.savePass_btn_id).performClick();
        // A successful change finishes the screen, so isFinishing marks the arrival of the
        // server's reply.
        waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.passwordChanged), ShadowToast.getTextOfLatestToast());
        // The recorded call carries the user ID as text and the new password as LoginActivity.md5
        // of what was typed, not the typed value.
        Map<String, String> changed = server.recorded("password").get(0);
        assertEquals("1001", changed.get("UserID"));
        assertEquals(LoginActivity.md5("secret1"), changed.get("NewPassword"));
    }

    @Test
    public void studentPasswordThenASitePasswordEqualToIt() {
        logIn(1001);
        ChangeStudentPassword activity = Robolectric.buildActivity(ChangeStudentPassword.class).setup().get();
        // No old password is typed on this screen, and a mismatch is still caught locally on the
        // repeat field.
        type(activity, null, "child12", "child21");
        activity.findViewById(R.id.savePass_btn_id).performClick();
        assertEquals(activity.getString(R.string.passNotMatch), error(activity, R.id.rePass_et_id));
        type(activity, null, "child12", "child12");
        activity.findViewById(R.id.savePass_btn_id).performClick();
        waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.passwordChanged), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.md5("child12"), server.recorded("studentPassword").get(0).get("NewPassword"));

        // the server's -2: a site password that is the student's one
        ChangePassword site = Robolectric.buildActivity(ChangePassword.class).setup().get();
        type(site, "1234", "child12", "child12");
        site.findViewById(R.id.savePass_btn_id).performClick();
        // The passwordChanged toast from the student change is still the latest one, so waiting
        // for any other text is what detects the site screen's reply.
        waitFor(() -> !activity.getString(R.string.passwordChanged).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("رمز عبور سایت و رمز عبور دانش‌آموز نباید یکسان باشند", ShadowToast.getTextOfLatestToast());
        // The refused change leaves nothing recorded under password.
        assertTrue(server.recorded("password").isEmpty());
    }

    @Test
    public void appPasswordIsSet() {
        logIn(1001);
        PasswordSettingActivity activity = Robolectric.buildActivity(PasswordSettingActivity.class).setup().get();
        // With no app password stored, the old-password field is hidden and the screen only sets a
        // first password.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.oldPass_et_id).getVisibility());
        type(activity, null, "2468", "2469");
        activity.findViewById(R.id.savePass_btn_id).performClick();
        assertEquals(activity.getString(R.string.passNotMatch), error(activity, R.id.rePass_et_id));
        type(activity, null, "2468", "2468");
        activity.findViewById(R.id.savePass_btn_id).performClick();
        // The app password is kept as typed under user_info's Password key and mirrored into
        // StartActivity.USER. No server call is involved, so the checks follow the click directly.
        assertEquals("2468", prefs("user_info").getString("Password", ""));
        assertEquals("2468", StartActivity.USER.getPassword());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void appPasswordIsChangedAndRemovedWithTheOldOne() {
        // Storing 2468 and setting userPassOk before the screen is built puts it in its
        // existing-password state, where the save button is hidden and the change and delete
        // buttons act.
        prefs("user_info").edit().putString("Password", "2468").commit();
        MainActivity.userPassOk = true;
        logIn(1001);
        PasswordSettingActivity activity = Robolectric.buildActivity(PasswordSettingActivity.class).setup().get();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.savePass_btn_id).getVisibility());
        type(activity, "1111", "1357", "1357");
        activity.findViewById(R.id.changePass_btn_id).performClick();
        // A wrong old value is refused on the old field before the new values are compared.
        assertEquals(activity.getString(R.string.passWrong), error(activity, R.id.oldPass_et_id));
        type(activity, "2468", "1357", "1358");
        activity.findViewById(R.id.changePass_btn_id).performClick();
        assertEquals(activity.getString(R.string.passNotMatch), error(activity, R.id.rePass_et_id));
        type(activity, "2468", "1357", "1357");
        activity.findViewById(R.id.changePass_btn_id).performClick();
        assertEquals("1357", prefs("user_info").getString("Password", ""));
        assertTrue(activity.isFinishing());

        // A new screen is built because the previous one finished. It now checks against the
        // just-saved 1357, so 2468 is wrong here.
        activity = Robolectric.buildActivity(PasswordSettingActivity.class).setup().get();
        type(activity, "2468", "", "");
        activity.findViewById(R.id.delPass_btn_id).performClick();
        assertEquals(activity.getString(R.string.passWrong), error(activity, R.id.oldPass_et_id));
        type(activity, "1357", "", "");
        activity.findViewById(R.id.delPass_btn_id).performClick();
        // Removal writes the "~nothing" marker into Password instead of deleting the key.
        assertEquals("~nothing", prefs("user_info").getString("Password", ""));
        assertEquals(activity.getString(R.string.passRemoved), ShadowToast.getTextOfLatestToast());
    }
}

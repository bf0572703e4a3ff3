/*
 * Walks the login screen through its two steps. A cell number is checked first, and only a known
 * number reveals the password field. The password then leads to a refusal, to activation payment
 * for an unpaid account, or to saving the account and restarting the app. The link for a new
 * activation code is tried with an invalid, an unknown and a known number. Each test starts from
 * an empty User in StartActivity.USER and a fresh screen, and waits for the screen's asynchronous
 * server replies before asserting.
 */
package ir.brabetix.madyar.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import ir.brabetix.madyar.AppTestBase;
import ir.brabetix.madyar.Entities.User;
import ir.brabetix.madyar.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestBase {

    private LoginActivity activity;
    private EditText user, pass;
    private TextView warning;

    @Before
    public void open() {
        StartActivity.USER = new User();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        user = activity.findViewById(R.id.user_et);
        pass = activity.findViewById(R.id.passwordAct_edt_id);
        warning = activity.findViewById(R.id.Warning);
    }

    /**
     * Types the number and presses confirm, the first step. The reply comes later, so callers wait
     * for its effect.
     */
    private void enterCell(String cell) {
        user.setText(cell);
        activity.findViewById(R.id.confirmation_btn_id).performClick();
    }

    /**
     * Sends the typed number again so the password field appears, then types the password and
     * confirms a second time. The order matters, because the password field stays hidden until the
     * number is accepted.
     */
    private void enterPassword(String password) {
        enterCell(user.getText().toString());
        waitFor(() -> pass.getVisibility() == View.VISIBLE);
        pass.setText(password);
        activity.findViewById(R.id.confirmation_btn_id).performClick();
    }

    /**
     * String.valueOf turns a missing error into the text null, so the comparison never throws.
     */
    private String fieldError() {
        TextInputLayout field = activity.findViewById(R.id.username_txtInputLayout);
        return String.valueOf(field.getError());
    }

    @Test
    public void usernameIsCheckedBeforeThePasswordFieldShows() {
        // Confirm with an empty number gives the required-field error.
        activity.findViewById(R.id.confirmation_btn_id).performClick();
        assertEquals(activity.getString(R.string.reqiredField), fieldError());
        enterCell("09129999999");
        waitFor(() -> warning.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.wrongUsername), warning.getText().toString());
        assertEquals(View.GONE, pass.getVisibility());
        // Persian digits and Latin letters mixed in one entry are refused: the field is cleared
        // and a toast asks for English typing.
        user.setText("۰۹۱۲ab");
        assertEquals("", user.getText().toString());
        assertEquals(activity.getString(R.string.TypeInEn), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongPasswordIsRefused() {
        user.setText("09120000001");
        // A wrong password shows a warning and empties the field. Nothing is saved in either
        // preference file.
        enterPassword("9999");
        waitFor(() -> warning.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.passWrong), warning.getText().toString());
        assertEquals("", pass.getText().toString());
        assertTrue(prefs("MultiUser").getAll().isEmpty());
        assertNull(prefs("user_info").getString("uAndPOfUser", null));
    }

    @Test
    public void unpaidAccountOpensActivationPayment() {
        user.setText("09120000001");
        enterPassword("1234");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayActivationActivityWeb.class.getName(), pay.getComponent().getClassName());
        assertEquals("09120000001", pay.getStringExtra("Extra_Cell"));
        assertEquals("1234", pay.getStringExtra("Extra_Pass"));
        assertEquals(0, pay.getIntExtra("Extra_UserID", -1));
        assertEquals(0, prefs("user_info").getInt("ID", 0));
    }

    @Test
    public void rightPasswordActivatesSavesTheAccountAndRestarts() {
        // Once 1001 is marked paid, the same login activates the account. The ID is saved, and so
        // are the cell and the MD5 of the password. The code 000000 is sent, and the account joins
        // the multi-user list as fields joined by ;;, the last of which holds a single space.
        server.setPaid(1001);
        user.setText("09120000001");
        enterPassword("1234");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent start = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        assertEquals(1001, prefs("user_info").getInt("ID", 0));
        assertEquals("09120000001," + LoginActivity.md5("1234"), prefs("user_info").getString("uAndPOfUser", ""));
        assertEquals("000000", server.recorded("code").get(0).get("ActivationCode"));
        assertEquals("09120000001;;" + LoginActivity.md5("1234") + ";;1001;;علی رضایی;; ",
                prefs("MultiUser").getString("users_manager_acc", ""));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newActivationCodeLink() {
        // Tries three numbers in turn. 0912 is too short and fails locally without an SMS request.
        // 09129999999 is unknown, and the server's message is shown as a toast. 09120000003 gets
        // an SMS request and the password field, and no new screen opens.
        View link = activity.findViewById(R.id.login_activationCode_tv);
        user.setText("0912");
        link.performClick();
        assertEquals(activity.getString(R.string.InvalidPhoneNumber), fieldError());
        assertTrue(server.recorded("sms").isEmpty());
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife takes the next click after a main-loop turn

        user.setText("09129999999");
        link.performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("این شماره در مدرسه ثبت نشده است.", ShadowToast.getTextOfLatestToast());

        user.setText("09120000003");
        link.performClick();
        waitFor(() -> !server.recorded("sms").isEmpty()
                && activity.getString(R.string.activationCodeSent).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("09120000003", server.recorded("sms").get(0).get("Cell"));
        waitFor(() -> pass.getVisibility() == View.VISIBLE);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

/*
 * Walks the cell-number login screen. The number is sent to the server first, and a known number
 * reveals a password field that the same confirm button then submits. An unknown number shows a
 * warning with a request button. A wrong password shows a warning and saves nothing. A right
 * password stores the account and restarts at StartActivity. Each test begins from a blank,
 * signed-out User set in open.
 */
package ir.brabetix.madyar.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ir.brabetix.madyar.AppTestBase;
import ir.brabetix.madyar.Entities.User;
import ir.brabetix.madyar.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SendActivationNumActivityTest extends AppTestBase {

    /**
     * Rebuilt before every test by open, so no screen state carries over between tests.
     */
    private SendActivationNumActivity activity;

    @Before
    public void open() {
        StartActivity.USER = new User();
        activity = Robolectric.buildActivity(SendActivationNumActivity.class).setup().get();
    }

    /**
     * The server's answer arrives later, so callers wait on a view's visibility after this.
     */
    private void enterCell(String cell) {
        ((EditText) activity.findViewById(R.id.user_et)).setText(cell);
        activity.findViewById(R.id.confirmation_btn_id).performClick();
    }

    @Test
    public void unknownCellOffersTheRequestScreen() {
        // The test server does not know 09129999999, so the screen shows passWrong and the request
        // button.
        enterCell("09129999999");
        View request = activity.findViewById(R.id.request_btn);
        waitFor(() -> request.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.passWrong),
                ((TextView) activity.findViewById(R.id.Warning)).getText().toString());
        request.performClick();
        assertEquals(SendRequestActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rightPasswordLogsInAndRestarts() {
        server.setPaid(1003);
        enterCell("09120000003");
        EditText pass = activity.findViewById(R.id.passwordAct_edt_id);
        waitFor(() -> pass.getVisibility() == View.VISIBLE);
        pass.setText("pass3");
        // The same confirm button, pressed with the password field showing, now submits the
        // password instead of the number.
        activity.findViewById(R.id.confirmation_btn_id).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent start = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        assertEquals(1003, prefs("user_info").getInt("ID", 0));
        // The saved credential is the cell and the MD5 of the password joined by a comma, e.g.
        // 09120000003 and pass3 give "09120000003," followed by md5("pass3").
        assertEquals("09120000003," + SendActivationNumActivity.md5("pass3"), prefs("user_info").getString("uAndPOfUser", ""));
        assertEquals("000000", server.recorded("code").get(0).get("ActivationCode"));
    }

    @Test
    public void wrongPasswordSavesNoCredential() {
        enterCell("09120000003");
        EditText pass = activity.findViewById(R.id.passwordAct_edt_id);
        waitFor(() -> pass.getVisibility() == View.VISIBLE);
        pass.setText("wrong3");
        activity.findViewById(R.id.confirmation_btn_id).performClick();
        View warning = activity.findViewById(R.id.Warning);
        waitFor(() -> warning.getVisibility() == View.VISIBLE);
        // The null default tells a missing key apart from a stored empty string.
        assertNull(prefs("user_info").getString("uAndPOfUser", null));
    }
}

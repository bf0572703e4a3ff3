/*
 * Drives the contact screen under Robolectric for a logged-in user. The message field stays hidden
 * until the direct-message button is pressed. Sending it empty sets the required-field error and
 * nothing reaches the test server. Sending it filled records the user ID and the text, shows a
 * toast and opens MainActivity.
 */
package ir.brabetix.madyar.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import ir.brabetix.madyar.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ContactUsTest extends LoggedInTestBase {

    @Test
    public void checkedMessageIsSentThenHome() {
        logIn(1001);
        // setup() runs create, start and resume, so the buttons' click listeners are attached
        // before the clicks below.
        ContactUs activity = Robolectric.buildActivity(ContactUs.class).setup().get();
        EditText message = activity.findViewById(R.id.problemMessage);
        assertEquals(View.INVISIBLE, message.getVisibility());
        activity.findViewById(R.id.directMsg_btn).performClick();
        assertEquals(View.VISIBLE, message.getVisibility());
        activity.findViewById(R.id.sendMsg_btn_id).performClick();
        assertEquals(activity.getString(R.string.reqiredField), String.valueOf(message.getError()));
        // Nothing may reach the "contact" endpoint while the field is empty; the error alone is
        // the result of that click.
        assertTrue(server.recorded("contact").isEmpty());
        message.setText("برنامه روی گوشی من کند است");
        activity.findViewById(R.id.sendMsg_btn_id).performClick();
        // The send completes in the background, so the test waits for the next screen to be
        // started before it reads the toast and the recorded request.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("MainActivity", nextScreen(activity));
        assertEquals("پیام شما ارسال شد.", ShadowToast.getTextOfLatestToast());
        assertEquals("1001", server.recorded("contact").get(0).get("UserID"));
        assertEquals("برنامه روی گوشی من کند است", server.recorded("contact").get(0).get("Content"));
    }
}

/*
 * Checks the request form's validation order: name, then mobile, then role. Each missing value
 * blocks the send and marks its own field. Only a complete form posts appRequest and opens
 * UrReqSentActivity with the typed values.
 */
package ir.brabetix.madyar.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import ir.brabetix.madyar.AppTestBase;
import ir.brabetix.madyar.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SendRequestActivityTest extends AppTestBase {

    @Test
    public void checksFieldsAndRoleThenSendsTheRequest() {
        SendRequestActivity activity = Robolectric.buildActivity(SendRequestActivity.class).setup().get();
        String required = activity.getString(R.string.reqiredField);
        EditText name = activity.findViewById(R.id.fullName_sendReq_tv_id);
        EditText mobile = activity.findViewById(R.id.mobile_sendReq_tv_id);
        Spinner role = activity.findViewById(R.id.role_sendReq_tv_id);
        activity.findViewById(R.id.sendReq_btn_id).performClick();
        // The first click, with every field empty, puts the required error on the name field.
        assertEquals(required, String.valueOf(name.getError()));

        // School and city are filled here, and with the name set, the next click's error moves to
        // the mobile field.
        name.setText("رضا کاظمی");
        ((EditText) activity.findViewById(R.id.school_sendReq_tv_id)).setText("دبیرستان فردوسی");
        ((EditText) activity.findViewById(R.id.city_sendReq_tv_id)).setText("مشهد");
        activity.findViewById(R.id.sendReq_btn_id).performClick();
        assertEquals(required, String.valueOf(mobile.getError()));

        mobile.setText("09151234567");
        activity.findViewById(R.id.sendReq_btn_id).performClick();
        // A missing role is shown as the spinner's selected row text rather than a field error,
        // and nothing reaches the server.
        assertEquals(required, ((TextView) role.getSelectedView()).getText().toString());
        assertTrue(server.recorded("appRequest").isEmpty());

        // The entry at position 2 is what the server records as Role below, so reordering the
        // spinner's entries changes that expectation.
        role.setSelection(2);
        activity.findViewById(R.id.sendReq_btn_id).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(UrReqSentActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The recorded fields carry the typed text as is.
        Map<String, String> request = server.recorded("appRequest").get(0);
        assertEquals("رضا کاظمی", request.get("Name"));
        assertEquals("مشهد", request.get("City"));
        assertEquals("09151234567", request.get("Mobile"));
        assertEquals("مدیر", request.get("Role"));
    }
}

/*
 * Checks that PayActivationActivityWeb turns its cell, pass and user ID extras into an activation
 * address on the test server and hands it on as an ACTION_VIEW intent.
 */
package ir.brabetix.madyar.Activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import ir.brabetix.madyar.AppTestBase;
import ir.brabetix.madyar.Entities.User;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PayActivationActivityWebTest extends AppTestBase {

    @Test
    public void opensTheActivationPageBuiltFromItsExtras() {
        // A blank User gives the screen a non-null, signed-out user.
        StartActivity.USER = new User();
        Intent intent = new Intent(context(), PayActivationActivityWeb.class)
                .putExtra("Extra_Cell", "09120000002").putExtra("Extra_Pass", "abcd").putExtra("Extra_UserID", 0);
        PayActivationActivityWeb activity = Robolectric.buildActivity(PayActivationActivityWeb.class, intent).setup().get();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The extras map into the query in a fixed order. UserID 0, cell 09120000002 and pass abcd
        // become UserID=0&CellPhone=09120000002&ActivationCode=abcd, so the pass extra travels as
        // the activation code.
        assertEquals(server.baseUrl() + "/home/activateuser?UserID=0&CellPhone=09120000002&ActivationCode=abcd",
                page.getDataString());
    }
}

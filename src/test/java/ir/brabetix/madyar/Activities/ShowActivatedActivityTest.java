/*
 * Opens both activation screens for a logged-in user and checks that each one reveals its text
 * once ready and animates the check-mark image. The two screens share view IDs, so one loop serves
 * both.
 */
package ir.brabetix.madyar.Activities;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import ir.brabetix.madyar.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** ShowActivatedActivity and ShowDeactivatedActivity. */
public class ShowActivatedActivityTest extends LoggedInTestBase {

    @Test
    public void activatedAccountGetsTheCheckMarkAndText() {
        logIn(1001);
        for (Class<? extends Activity> screen : java.util.Arrays.asList(ShowActivatedActivity.class, ShowDeactivatedActivity.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            View text = activity.findViewById(R.id.activatioan_tv_id);
            // The text becomes visible only after the screen's data arrives, so the loop waits on
            // it.
            waitFor(() -> text.getVisibility() == View.VISIBLE);
            // Robolectric's view shadow keeps the animations started on the view, so a non-empty
            // list shows the check mark was animated.
            assertFalse(shadowOf((View) activity.findViewById(R.id.checkedActivation_iv_id)).getAnimations().isEmpty());
        }
    }
}

/*
 * Drives the activation-code screen through its countdown using Robolectric's main looper and
 * system clock. The timer starts at 59, and the resend button shows only when it reaches 00. A
 * wrong six-digit code shows an error without sending anything, and resend hands over to
 * LoginActivity. The second test pauses during the countdown and checks that time spent away still
 * counts. Both tests put an empty User in StartActivity.USER before building the screen.
 */
package ir.brabetix.madyar.Activities;

import static org.junit.Assert.assertEquals;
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

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

public class InsertActivationNumActivityTest extends AppTestBase {

    /**
     * Runs main-looper tasks one at a time until the condition holds. It stops after 100 tasks, so
     * a condition that never comes true makes the next assertion fail instead of looping forever.
     */
    private static void step(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++)
            shadowOf(Looper.getMainLooper()).runOneTask();
    }

    @Test
    public void countdownWrongCodeAndResend() {
        StartActivity.USER = new User();
        // Not made visible: its timer reposts itself at once, so the looper is stepped a task at a time.
        InsertActivationNumActivity activity = Robolectric.buildActivity(InsertActivationNumActivity.class)
                .create().start().postCreate(null).resume().get();
        TextView timer = activity.findViewById(R.id.timer_tv_id);
        View resend = activity.findViewById(R.id.resend_activation_btn_id);
        // Waits for the first tick to write the timer text.
        step(() -> timer.length() > 0);
        assertEquals("59", timer.getText().toString());
        assertEquals(View.INVISIBLE, resend.getVisibility());
        // The first tick showed 59, so moving the clock 59 seconds should bring the count to 00.
        // Stepping lets the timer's pending task see the new time.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(59));
        step(() -> timer.getText().toString().equals("00"));
        assertEquals(View.VISIBLE, resend.getVisibility());

        ((EditText) activity.findViewById(R.id.activation_et_id)).setText("111111");
        TextInputLayout field = activity.findViewById(R.id.activation_txtInputLayout);
        assertEquals(activity.getString(R.string.insertedWrong), String.valueOf(field.getError()));
        assertTrue(server.recorded("code").isEmpty());

        // Resend does not request a code here. It starts LoginActivity with the go-to-profile flag
        // set and finishes this screen.
        resend.performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra(LoginActivity.EXTRA_SHOULT_GOTO_PROFILE, false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void countdownGoesOnAfterAPause() {
        StartActivity.USER = new User();
        ActivityController<InsertActivationNumActivity> controller = Robolectric
                .buildActivity(InsertActivationNumActivity.class).create().start().postCreate(null).resume();
        TextView timer = controller.get().findViewById(R.id.timer_tv_id);
        View resend = controller.get().findViewById(R.id.resend_activation_btn_id);
        step(() -> timer.length() > 0);
        controller.pause(); // the user reads the code in the messaging app
        // 70 seconds is longer than the 59-second countdown. After resume, the timer must count
        // elapsed clock time, not the ticks it missed while paused, for resend to appear.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(70));
        controller.resume();
        step(() -> resend.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, resend.getVisibility());
    }
}

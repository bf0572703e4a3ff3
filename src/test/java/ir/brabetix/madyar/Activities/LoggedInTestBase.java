/*
 * Gives screen tests a logged-in start. logIn saves an account, runs StartActivity until it starts
 * its next screen, and drops that intent so later checks see only the tested screen's intents.
 * nextScreen names the screen an activity started next.
 */
package ir.brabetix.madyar.Activities;

import static org.robolectric.Shadows.shadowOf;

import ir.brabetix.madyar.AppTestBase;

import org.robolectric.Robolectric;

/** Tests of screens behind the launch: StartActivity leaves USER and USER_INFO as the app has them. */
abstract class LoggedInTestBase extends AppTestBase {

    static void logIn(int id) {
        saveAccount(id);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
        shadowOf(start).getNextStartedActivity();
    }

    static String nextScreen(android.app.Activity activity) {
        android.content.Intent next = shadowOf(activity).getNextStartedActivity();
        // Strips everything up to the last dot, so a started ProfileActivity comes back as
        // ProfileActivity. It returns null when nothing was started.
        return next == null ? null : next.getComponent().getShortClassName().replaceFirst(".*\\.", "");
    }
}

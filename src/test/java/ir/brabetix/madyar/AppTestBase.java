/*
 * Gives every Robolectric test its own new SchoolServer, started before and stopped after each
 * test. The madyar.baseUrl system property points the app at that server. Subclasses read what the
 * server recorded through the protected field, and use the static helpers to reach the application
 * context and its private SharedPreferences and to mark an account as logged in.
 */
package ir.brabetix.madyar;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import schoolserver.SchoolServer;

/**
 * Runs each test against a fresh stub school server that the app's base-URL setting points at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected SchoolServer server;

    @Before
    public void startServer() {
        server = SchoolServer.start(0);
        System.setProperty("madyar.baseUrl", server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences prefs(String name) {
        return context().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Saves an account as a logged-in user, as LoginActivity leaves it. */
    protected static void saveAccount(int id) {
        // commit writes synchronously, unlike apply, so the ID is already stored when the code
        // under test reads it.
        prefs("user_info").edit().putInt("ID", id).commit();
    }

    /** Runs the main looper until the condition holds; the server answers on other threads. */
    protected static void waitFor(BooleanSupplier condition) {
        // The 15-second deadline turns a condition that never holds into a failed test instead of
        // a hang.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            // idle runs only the main-looper tasks posted so far. The 20 ms sleep then gives
            // worker threads time to post more before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

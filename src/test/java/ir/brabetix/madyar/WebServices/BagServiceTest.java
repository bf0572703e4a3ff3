/*
 * Drives BagService through Robolectric's service controller, against the school server and the
 * launcher installed by LauncherBadges. The tests check four things: a started service for a saved
 * account makes exactly one MessageCounter request and sets one badge; no request is made while
 * logged out or offline; destroying the service starts it again; and starting it twice leaves no
 * Timer thread after destroy. Requests are matched by the path and query the server recorded.
 */
package ir.brabetix.madyar.WebServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import ir.brabetix.madyar.AppTestBase;
import ir.brabetix.madyar.LauncherBadges;
import ir.brabetix.madyar.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

public class BagServiceTest extends AppTestBase {

    @Before
    public void launcher() {
        LauncherBadges.installLauncher();
    }

    private long counterRequests() {
        // Only MessageCounter requests are counted, so other calls the service may make don't
        // change these assertions.
        return server.recorded("request").stream().filter(r -> r.get("path").equals("MessageAPI/MessageCounter")).count();
    }

    @Test
    public void pollsTheCountersAndSetsTheLauncherBadge() {
        saveAccount(1001);
        // With these stored values the comment below works out as 2+3+2+5+2+5+2 = 21. The Exam
        // value of 3 changes nothing.
        prefs("notification").edit().putInt("Messages", 1).putInt("Gallery", 1).putInt("Exam", 3).commit();
        ServiceController<BagService> service = Robolectric.buildService(BagService.class).create().startCommand(0, 1);
        try {
            waitFor(() -> !LauncherBadges.counts().isEmpty());
            // messages 3-1, news 3, homework 2, grades 5, discipline 2, invoices 5, gallery 3-1; exams aren't counted
            assertEquals(Collections.singletonList(21), LauncherBadges.counts());
            assertEquals(1, counterRequests());
            assertTrue(server.recorded("request").stream().anyMatch(r -> r.get("query").equals("UserID=1001")));
        } finally {
            service.destroy();
        }
    }

    @Test
    public void pollsNothingOfflineOrLoggedOut() throws InterruptedException {
        // This first start happens before saveAccount, so it exercises the logged-out case.
        Robolectric.buildService(BagService.class).create().startCommand(0, 1).destroy();
        saveAccount(1001);
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the test expects the connection-problem toast and no polling.
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildService(BagService.class).create().startCommand(0, 1).destroy();
        assertEquals(context().getString(R.string.problemInConnection), ShadowToast.getTextOfLatestToast());
        // The half-second pause gives any request started on another thread time to reach the
        // server before the count is checked.
        Thread.sleep(500);
        assertEquals(0, counterRequests());
    }

    @Test
    public void aDestroyedServiceIsStartedAgain() {
        Robolectric.buildService(BagService.class).create().destroy();
        // Idling first means a restart that is posted, rather than made at once, is also recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent restarted = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BagService.class.getName(), restarted.getComponent().getClassName());
    }

    @Test
    public void aSecondStartLeavesNoTimerRunningAfterDestroy() {
        saveAccount(1001);
        // Timers left running from earlier tests are counted first, so the wait ends once this
        // service's timers are gone, however many existed before.
        long before = timers();
        Robolectric.buildService(BagService.class).create().startCommand(0, 1).startCommand(0, 2).destroy();
        waitFor(() -> timers() <= before);
    }

    private static long timers() {
        // java.util.Timer names its threads Timer-0, Timer-1 and so on, which is what this prefix
        // matches.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }
}

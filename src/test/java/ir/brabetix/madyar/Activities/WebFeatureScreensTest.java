/*
 * Tests the school feature screens that show web pages. Each screen loads its page on the test
 * server for student 1001 and stores a seen count under its own key in the notification
 * preferences. Each then applies its own link rules: some links go to an outside viewer or the
 * download manager, some load in place, and some are left to the WebView. The setup saves account
 * 1001 and fetches its user data through the app's own API, so the screens see real server data.
 */
package ir.brabetix.madyar.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;

import ir.brabetix.madyar.AppTestBase;
import ir.brabetix.madyar.R;
import ir.brabetix.madyar.WebServices.Base.APIHelper;

/** The school's feature pages: each screen's address and seen count, then its own link handling. */
public class WebFeatureScreensTest extends AppTestBase {

    @Before
    public void signIn() throws IOException {
        saveAccount(1001);
        // Retrofit's execute() runs the call synchronously, so USER holds user 1001's server data
        // before any screen is built.
        StartActivity.USER = APIHelper.getMadyarApi().getUserData(1001).execute().body();
    }

    /** Opens the screen and checks the page it loads for the student and the seen count it stores. */
    private <A extends Activity> A open(Class<A> screen, String page, String counter, int count) {
        A activity = Robolectric.buildActivity(screen).setup().get();
        // The page is loaded during setup, so the last loaded address is checked right away.
        assertEquals(server.baseUrl() + page, shadowOf(webView(activity)).getLastLoadedUrl());
        // A null counter skips the seen-count check. The -1 default tells a missing key apart from
        // a stored 0.
        if (counter != null)
            assertEquals(count, prefs("notification").getInt(counter, -1));
        return activity;
    }

    private static WebView webView(Activity activity) {
        return activity.findViewById(R.id.webView_id);
    }

    /**
     * Calls the screen's WebViewClient as the WebView would for a tapped link. True means the
     * screen handled the link itself; false means the WebView loads it.
     */
    private static boolean follow(Activity activity, String url) {
        WebView view = webView(activity);
        return view.getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void linksMarkedForTheBrowserAndDownloadsLeaveTheApp() {
        ReportActivityWeb report = open(ReportActivityWeb.class, "ReportWebView/Index?StudentID=1001", "ReportCounter", 1);
        String out = "https://example.org/page?target=browser";
        // The target=browser query marks a link to be opened outside, as an ACTION_VIEW intent.
        assertTrue(follow(report, out));
        assertEquals(Intent.ACTION_VIEW, next(report).getAction());
        String file = server.baseUrl() + "Uploads/School/logo.png";
        // A download is handed to an outside viewer with the file's address as its data.
        shadowOf(webView(report)).getDownloadListener().onDownloadStart(file, "", "", "image/png", 10);
        assertEquals(file, next(report).getDataString());
        String inner = server.baseUrl() + "ReportWebView/Details?ID=4";
        // An inner page on the server is also intercepted, but it is loaded into the same view.
        assertTrue(follow(report, inner));
        assertEquals(inner, shadowOf(webView(report)).getLastLoadedUrl());
    }

    @Test
    public void buffetOpensTheCreditPageOutsideAndRestartsOnTheAppLink() {
        BuffetActivityWeb buffet = open(BuffetActivityWeb.class, "BuffetWebView/Index?StudentID=1001", "BuffetCounter", 1);
        String credit = "https://portal.example/buffetresponsewebview/increasecredit?UserID=1001&Amount=50000";
        // The credit page is opened outside the app with its address unchanged.
        assertTrue(follow(buffet, credit));
        Intent browser = next(buffet);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(credit, browser.getDataString());

        assertTrue(follow(buffet, "madyar://"));
        assertEquals(BuffetActivityWeb.class.getName(), next(buffet).getComponent().getClassName());
        assertTrue(buffet.isFinishing());
    }

    @Test
    public void testimonialLetsItsPageFollowItsOwnLinks() {
        TestimonialActivityWeb testimonial = open(TestimonialActivityWeb.class,
                "/TestimonialWebView/Index?StudentID=1001", "TestimonialCounter", 1);
        // False leaves the link to the WebView itself, and no screen is started.
        assertFalse(follow(testimonial, server.baseUrl() + "TestimonialWebView/Response?ID=1"));
        assertNull(next(testimonial));
    }

    @Test
    public void testimonialBackFromAnInnerPageStaysOnThePageBefore() {
        TestimonialActivityWeb testimonial = open(TestimonialActivityWeb.class,
                "/TestimonialWebView/Index?StudentID=1001", "TestimonialCounter", 1);
        ShadowWebView page = shadowOf(webView(testimonial));
        String first = server.baseUrl() + "TestimonialWebView/Details?ID=1";
        // Two history entries let the back key go back one page, to the first entry, instead of
        // closing the screen.
        page.pushEntryToHistory(first);
        page.pushEntryToHistory(server.baseUrl() + "TestimonialWebView/Details?ID=2");
        testimonial.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(first, webView(testimonial).getUrl());
        assertFalse(testimonial.isFinishing());
    }

    @Test
    public void curriculumAndOnlineClassWithoutAUserOnlyOpenTheStartScreen() {
        // Both screens are checked the same way, with USER cleared before each run.
        for (Class<? extends Activity> screen : new Class[]{CameraActivityWeb.class, ClassOnlineActivity.class}) {
            StartActivity.USER = null;
            // Only create is run, because these screens start StartActivity and finish during
            // creation.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).create();
            Activity activity = controller.get();
            assertEquals(StartActivity.class.getName(), next(activity).getComponent().getClassName());
            // A second null shows that exactly one screen was started.
            assertNull(next(activity));
            assertTrue(activity.isFinishing());
            assertNull(StartActivity.USER);
            // Destroying the controller ends this run before the next screen is built.
            controller.destroy();
        }
    }

    @Test
    public void curriculumDownloadsItsFilesOnceStorageIsAllowed() {
        CameraActivityWeb curriculum = open(CameraActivityWeb.class,
                "curriculumwebview/curriculumcalendar?studendid=1001", "CurriculumCounter", 1);
        String file = "https://dl.school-portal.example/curriculum/week1.pdf";
        // With storage not yet granted, a file link asks for WRITE_EXTERNAL_STORAGE with request
        // code 300 and queues no download.
        assertTrue(follow(curriculum, file));
        ShadowActivity.PermissionsRequest asked = shadowOf(curriculum).getLastRequestedPermission();
        assertEquals(300, asked.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);

        shadowOf(curriculum.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once the permission is granted, following the same link queues exactly one
        // DownloadManager request for that address.
        assertTrue(follow(curriculum, file));
        android.app.DownloadManager downloads = curriculum.getSystemService(android.app.DownloadManager.class);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(file, shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
    }

    @Test
    public void weeklyScheduleLoadsItsInnerLinksInPlace() {
        WeeklyScheduleActivity schedule = open(WeeklyScheduleActivity.class,
                "WeekPlansWebView/HomeStudent?StudentID=1001", "WeekPlan", 2);
        String detail = server.baseUrl() + "WeekPlansWebView/DetailStudent?ID=3";
        assertTrue(follow(schedule, detail));
        assertEquals(detail, shadowOf(webView(schedule)).getLastLoadedUrl());
    }

    @Test
    public void onlineClassShowsTheCameraAndMicrophoneBarAndKeepsTheScreenOnInClass() {
        // The online class base is set on the user, and links under it count as class rooms.
        StartActivity.USER.setBaseUrlOnlineClass("https://class.example/");
        ClassOnlineActivity online = open(ClassOnlineActivity.class, "OnlineClassWebView/list?studentid=1001", null, 0);
        // Idling the main looper runs the work posted during setup that shows the permission
        // buttons.
        shadowOf(Looper.getMainLooper()).idle();
        View camera = online.findViewById(R.id.btn_permition_camera);
        View microphone = online.findViewById(R.id.btn_permition_audio);
        assertEquals(View.VISIBLE, camera.getVisibility());
        assertEquals(View.VISIBLE, microphone.getVisibility());

        camera.performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(online).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        shadowOf(online.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The test passes the grant result in itself. After it, the granted camera button hides
        // and the microphone button stays.
        online.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(View.GONE, camera.getVisibility());
        assertEquals(View.VISIBLE, microphone.getVisibility());

        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        assertTrue(follow(online, server.baseUrl() + "OnlineClassWebView/Details?ID=2"));
        // An inner details page loads without setting FLAG_KEEP_SCREEN_ON. A room page under the
        // online class base loads in place and sets it.
        assertEquals(0, online.getWindow().getAttributes().flags & keepOn);
        String room = "https://class.example/room/7";
        assertTrue(follow(online, room));
        assertEquals(room, shadowOf(webView(online)).getLastLoadedUrl());
        assertEquals(keepOn, online.getWindow().getAttributes().flags & keepOn);
    }

    @Test
    public void onlineClassKeepsItsPageWhenRecreated() {
        ActivityController<ClassOnlineActivity> controller = Robolectric.buildActivity(ClassOnlineActivity.class).setup();
        String details = server.baseUrl() + "OnlineClassWebView/Details?ID=2";
        shadowOf(webView(controller.get())).pushEntryToHistory(server.baseUrl() + "OnlineClassWebView/list?studentid=1001");
        shadowOf(webView(controller.get())).pushEntryToHistory(details);
        // Recreating the screen keeps the last history entry, so the details page survives instead
        // of the list page reloading.
        controller.recreate();
        assertEquals(details, webView(controller.get()).getUrl());
    }

    @Test
    public void executiveCalendarShowsItsPage() {
        // The seen counts differ per screen: Homework is stored as 2 here and QBank as 3 below.
        open(ExecutiveCalendarActivity.class, "ExecutiveCalendarWebView/Index?StudentID=1001", "Homework", 2);
    }

    @Test
    public void questionBankShowsItsPage() {
        open(QuestionBankActivity.class, "QuestionBankWebView/Index?StudentID=1001", "QBank", 3);
    }
}

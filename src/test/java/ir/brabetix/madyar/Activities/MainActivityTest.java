/*
 * Tests the home screen, MainActivity, as StartActivity opens it for no account or for account
 * 1001. It covers the grid items, their badges and the launcher badge total, and the featured news
 * and school name. It also covers slides and banners, the downloaded background and its text
 * colours, per-feature access, the permissions for online classes, the exit dialog, and screens
 * opened by a pending push kind. Before each test the LauncherBadges launcher is installed and the
 * push kind is cleared, both static, so no state carries over from an earlier test. The home is
 * always built from the intent StartActivity itself started.
 */
package ir.brabetix.madyar.Activities;

import static ir.brabetix.madyar.Adapters.MainMenuAdapter.MainItemType.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import ir.brabetix.madyar.Adapters.MainMenuAdapter;
import ir.brabetix.madyar.Adapters.MainMenuAdapter.MainItemType;
import ir.brabetix.madyar.AppTestBase;
import ir.brabetix.madyar.Entities.User;
import ir.brabetix.madyar.LauncherBadges;
import ir.brabetix.madyar.R;
import ir.brabetix.madyar.WebServices.MyFirebaseMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;

public class MainActivityTest extends AppTestBase {

    @Before
    public void setUp() {
        LauncherBadges.installLauncher();
        MyFirebaseMessagingService.FireBaseKind = null;
    }

    /** Runs StartActivity for the saved account (0: none) and returns the home screen it opens. */
    private Intent launch(int account) {
        // With 0 no account is saved, which gives the logged-out home.
        if (account != 0)
            saveAccount(account);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
        return shadowOf(start).getNextStartedActivity();
    }

    /** Opens the home screen; a logged-in one is waited for until counters, school data and slides are in. */
    private ActivityController<MainActivity> home(Intent launch) {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, launch).setup();
        // Only a logged-in home loads from the server, so only then is there anything to wait for.
        // The wait ends when there are at least three launcher badge counts, the background
        // address is in BackAddress, and the slide area is visible.
        if (StartActivity.USER.isLoginStatus())
            waitFor(() -> LauncherBadges.counts().size() >= 3 && prefs("BackAddress").contains("BackImageAddress")
                    && home.get().findViewById(R.id.rv_images_Layout).getVisibility() == View.VISIBLE);
        return home;
    }

    private static void layout() {
        // 50 ms of main-looper time lets the grid and the pager lay out their children. The reads
        // that follow need child views, which exist only after layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The grid's item of that type as laid out, or null when it isn't shown. */
    private static View item(MainActivity home, MainItemType type) {
        layout();
        GridView grid = home.findViewById(R.id.main_menu_gv);
        // Matches on the title text of the item type in the current language. The grid shows only
        // enabled items, so positions shift when some are hidden.
        for (int i = 0; i < grid.getChildCount(); i++)
            if (title(grid.getChildAt(i)).getText().toString().equals(home.getString(type.getTextId())))
                return grid.getChildAt(i);
        return null;
    }

    private static TextView title(View item) {
        return item.findViewById(R.id.mainItem_title_tv);
    }

    private static int badge(View item) {
        // A hidden badge frame counts as 0; a shown one must hold a whole number.
        if (item.findViewById(R.id.mainItem_badge_fl).getVisibility() != View.VISIBLE)
            return 0;
        return Integer.parseInt(((TextView) item.findViewById(R.id.mainItem_badge_tv)).getText().toString());
    }

    private static String text(MainActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private static String nextStarted(MainActivity home) {
        Intent next = shadowOf(home).getNextStartedActivity();
        if (next == null)
            return null;
        // An intent with no component, such as a permission request, is named by its action
        // instead.
        return next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
    }

    @Test
    public void loggedOutHomeAsksToLogIn() {
        MainActivity home = home(launch(0)).get();
        assertEquals("مدیار", text(home, R.id.schoolName_tv_id));
        assertEquals(home.getString(R.string.enterURacc), text(home, R.id.mainNotification_tv_id));
        assertEquals(View.GONE, home.findViewById(R.id.Todaytext).getVisibility());
        ImageView logo = home.findViewById(R.id.logo_iv_id);
        // Logged out, the logo is the app's launcher icon.
        assertEquals(R.drawable.ic_launcher, shadowOf(logo.getDrawable()).getCreatedFromResId());

        // While logged out, a grade tap sends to LoginActivity with the go-to-profile flag and a
        // toast. A gallery tap only shows the no-access toast.
        item(home, GRADE).performClick();
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra(LoginActivity.EXTRA_SHOULT_GOTO_PROFILE, false));
        assertEquals(home.getString(R.string.enterURacc), ShadowToast.getTextOfLatestToast());

        item(home, GALLERY).performClick();
        assertNull(nextStarted(home));
        assertEquals(home.getString(R.string.noAccess), ShadowToast.getTextOfLatestToast());

        home.findViewById(R.id.mainNotification_tv_id).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(home));
        home.findViewById(R.id.profile_iv_id).performClick();
        assertEquals(ProfileActivity.class.getName(), nextStarted(home));
        // The message counter is never requested while logged out.
        assertTrue(server.recorded("request").stream().noneMatch(r -> r.get("path").equals("MessageAPI/MessageCounter")));
    }

    @Test
    public void loggedInHomeShowsFeaturesBadgesNewsAndSchool() {
        prefs("notification").edit().putInt("Messages", 1).putInt("News", 3).putInt("Grade", 5).putInt("Gallery", 1)
                .putInt("Absence2Counter", 1).putInt("Exam", 2).putInt("Poll", 1).commit();
        Intent launch = launch(1001);
        // Report and buffet are switched off on USER after launch but before the home is built.
        // They leave the grid, and 16 items remain.
        StartActivity.USER.setReport(false);
        StartActivity.USER.setBuffet(false);
        MainActivity home = home(launch).get();

        assertNull(item(home, REPORT));
        assertNull(item(home, BUFFET));
        assertEquals(16, ((GridView) home.findViewById(R.id.main_menu_gv)).getChildCount());
        // server counters of account 1001 less those seen; exams, polls and competitions show the counter as is
        Object[][] badges = {{MESSAGE, 2}, {NEWS, 0}, {CALENDARS, 2}, {GRADE, 0}, {CURRICULUM, 1}, {ABSENCE, 1},
                {TESTIMONIAL, 1}, {ONLINE_EXAM, 3}, {SURVEY, 1}, {COMPETITION, 1}, {DISCIPLINE, 2}, {FINANCIAL, 5},
                {GALLERY, 2}, {SCHEDULE, 2}, {QUESTION_BANK, 3}, {ONLINE_CLASS, 0}};
        for (Object[] b : badges)
            assertEquals(b[0].toString(), b[1], badge(item(home, (MainItemType) b[0])));
        // gallery 2 + news 0 + grades 0 + homework 2 + messages 2 + discipline 2 + invoices 5
        assertEquals(Integer.valueOf(13), LauncherBadges.counts().get(LauncherBadges.counts().size() - 1));

        assertEquals(View.VISIBLE, home.findViewById(R.id.TopnotLayout).getVisibility());
        assertEquals("برگزاری جشن پایان سال", text(home, R.id.mainNotification_tv_id));
        assertEquals("دبستان نمونه مهر", text(home, R.id.schoolName_tv_id));
        // The school logo is fetched from its upload path, and waiting for that request shows that
        // the load started.
        waitFor(() -> server.recorded("request").stream().anyMatch(r -> r.get("path").equals("Uploads/School/logo.png")));
    }

    @Test
    public void shortFeaturedNewsIsHiddenAndPlanOneShowsTheAppsOwnName() {
        Intent launch = launch(1001);
        // The base URL now points at an address the home cannot reach, so the screen shows only
        // what USER holds. A two-letter featured news is hidden, and plan 1 shows the app's own
        // name and icon instead of the school's.
        System.setProperty("madyar.baseUrl", "http://127.0.0.1:1/");
        StartActivity.USER.setFeaturedNews("ab");
        StartActivity.USER.setPlanID(1);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertEquals(View.GONE, home.findViewById(R.id.TopnotLayout).getVisibility());
        assertEquals(home.getString(R.string.madyarSchoolSystem), text(home, R.id.schoolName_tv_id));
        ImageView logo = home.findViewById(R.id.logo_iv_id);
        assertEquals(R.drawable.ic_launcher, shadowOf(logo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void slidesAndBannersAreSplitAndOpenTheirNews() {
        MainActivity home = home(launch(1001)).get();
        ViewPager slides = (ViewPager) ((ViewGroup) home.findViewById(R.id.imageSlider)).getChildAt(0);
        RecyclerView banners = home.findViewById(R.id.main_banners_rv);
        // The server's news images are split: two go to the slider and one to the banner list. A
        // tap on either opens NewsDetailsActivity with that news ID, 13 for the first slide and 12
        // for the banner.
        assertEquals(2, slides.getAdapter().getCount());
        assertEquals(1, banners.getAdapter().getItemCount());
        layout();
        slides.getChildAt(0).findViewById(R.id.mainBanner_background_iv).performClick();
        Intent news = shadowOf(home).getNextStartedActivity();
        assertEquals(NewsDetailsActivity.class.getName(), news.getComponent().getClassName());
        assertEquals(13, news.getIntExtra(NewsDetailsActivity.EXTRA_NEWS_ID, -1));
        banners.getChildAt(0).findViewById(R.id.mainBanner_background_iv).performClick();
        assertEquals(12, shadowOf(home).getNextStartedActivity().getIntExtra(NewsDetailsActivity.EXTRA_NEWS_ID, -1));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void backgroundIsDownloadedKeptAndReusedWithContrastingItems() throws Exception {
        Intent launch = launch(1001);
        MainActivity home = home(launch).get();
        // Waits until the downloaded image is set as the background. It is also kept as back.png
        // in the app's private Images directory.
        waitFor(() -> home.findViewById(R.id.MainbackgroundSet).getBackground() instanceof BitmapDrawable);
        File kept = new File(context().getDir("Images", Context.MODE_PRIVATE), "back.png");
        assertTrue(kept.exists());
        // the seed's background averages (109, 123, 198): dark, so white items
        assertEquals(Color.WHITE, ((TextView) home.findViewById(R.id.schoolName_tv_id)).getCurrentTextColor());
        assertEquals(Color.WHITE, title(item(home, GRADE)).getCurrentTextColor());

        // next start, server out of reach: the kept file (now a light one) is applied with black items
        Bitmap light = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // A 4 by 4 bitmap in one light colour is written over back.png as PNG. This file is all
        // the next start has to go by.
        light.eraseColor(Color.rgb(230, 230, 200));
        try (FileOutputStream out = new FileOutputStream(kept)) {
            light.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty("madyar.baseUrl", "http://127.0.0.1:1/");
        // Built from the same intent with the server out of reach, this home applies the kept
        // file. Because the file is light, it draws its text in black.
        MainActivity next = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertTrue(next.findViewById(R.id.MainbackgroundSet).getBackground() instanceof BitmapDrawable);
        assertEquals(Color.BLACK, ((TextView) next.findViewById(R.id.schoolName_tv_id)).getCurrentTextColor());
        assertEquals(Color.BLACK, title(item(next, GRADE)).getCurrentTextColor());
    }

    @Test
    public void eachItemOpensItsScreenOrTellsOfNoAccess() {
        MainActivity home = home(launch(1001)).get();
        // Each row holds an item type and the screen it should start. The three items that share
        // ExamActivity also hold the ACTIVITY_NAME extra expected.
        Object[][] screens = {{GRADE, GradeActivityWeb.class}, {DISCIPLINE, AbsenceActivityWeb.class},
                {MESSAGE, MessageActivity.class}, {GALLERY, GalleryActivity.class}, {ABSENCE, Absence2ActivityWeb.class},
                {NEWS, NewsActivity.class}, {SURVEY, ExamActivity.class, ExamActivity.POLL_ACTIVITY},
                {FINANCIAL, FinancialActivity.class}, {QUESTION_BANK, QuestionBankActivity.class},
                {ONLINE_EXAM, ExamActivity.class, ExamActivity.EXAM_ACTIVITY}, {CALENDARS, ExecutiveCalendarActivity.class},
                {BUFFET, BuffetActivityWeb.class}, {TESTIMONIAL, TestimonialActivityWeb.class},
                {CURRICULUM, CameraActivityWeb.class}, {COMPETITION, ExamActivity.class, ExamActivity.COMPETITION_ACTIVITY},
                {SCHEDULE, WeeklyScheduleActivity.class}, {REPORT, ReportActivityWeb.class}};
        for (Object[] s : screens) {
            item(home, (MainItemType) s[0]).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(s[0].toString(), ((Class<?>) s[1]).getName(), next.getComponent().getClassName());
            if (s.length > 2)
                assertEquals(s[2], next.getStringExtra(ExamActivity.ACTIVITY_NAME));
        }

        // A logged-in User with no feature flags set. Every item now stays on the home and shows
        // the no-access toast, exactly one toast per item, counted from the toasts shown before.
        User noFeatures = new User();
        noFeatures.setLoginStatus(true);
        StartActivity.USER = noFeatures;
        int toasts = ShadowToast.shownToastCount();
        for (Object[] s : screens) {
            item(home, (MainItemType) s[0]).performClick();
            assertNull(s[0].toString(), nextStarted(home));
            assertEquals(home.getString(R.string.noAccess), ShadowToast.getTextOfLatestToast());
        }
        assertEquals(screens.length, ShadowToast.shownToastCount() - toasts);
    }

    @Test
    public void onlineClassAsksForCameraAndMicrophoneFirst() {
        MainActivity home = home(launch(1001)).get();
        // Online class first requests microphone and camera permissions with code 123. Only the
        // granted result starts ClassOnlineActivity.
        item(home, ONLINE_CLASS).performClick();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted(home));
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(123, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, asked.requestedPermissions);

        // The permissions are granted on the application as well as passed as granted results, so
        // a check of either kind in the handler passes.
        shadowOf(home.getApplication()).grantPermissions(asked.requestedPermissions);
        home.onRequestPermissionsResult(123, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(ClassOnlineActivity.class.getName(), nextStarted(home));
    }

    @Test
    public void backAsksBeforeLeaving() {
        // Back opens an exit dialog. No closes the dialog and keeps the home; yes finishes it.
        MainActivity home = home(launch(0)).get();
        home.onBackPressed();
        Dialog asked = ShadowDialog.getLatestDialog();
        asked.findViewById(R.id.exitBOx_no_btn_id).performClick();
        assertFalse(asked.isShowing());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.exitBox_yes_btn_id).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void aPushKindOpensItsScreenOnTheNextResume() {
        ActivityController<MainActivity> home = home(launch(1001));
        // With no push kind pending, a pause and resume opens nothing.
        home.pause().resume();
        assertNull(nextStarted(home.get()));
        Map<String, Class<?>> kinds = Map.of("MESSAGE", MessageActivity.class, "NEWS", NewsActivity.class,
                "GALLERY", GalleryActivity.class, "SCORE", GradeActivityWeb.class, "DISCIPLINE", AbsenceActivityWeb.class,
                "CALENDAR", ExecutiveCalendarActivity.class, "OTHER", MainActivity.class);
        // Each kind set on FireBaseKind opens its screen on the next resume and is then cleared,
        // so it fires only once. OTHER reopens MainActivity.
        for (Map.Entry<String, Class<?>> kind : kinds.entrySet()) {
            MyFirebaseMessagingService.FireBaseKind = kind.getKey();
            home.pause().resume();
            assertEquals(kind.getKey(), kind.getValue().getName(), nextStarted(home.get()));
            assertNull(MyFirebaseMessagingService.FireBaseKind);
        }
    }

    @Test
    public void visitingTheAbsencePageClearsTheAbsenceBadge() {
        Intent launch = launch(1001);
        // Setting up the absence page before the home is built leaves the absence badge at 0.
        Robolectric.buildActivity(Absence2ActivityWeb.class).setup();
        MainActivity home = home(launch).get();
        assertEquals(0, badge(item(home, ABSENCE)));
    }

    @Test
    public void theLastItemsHiddenComeBackInTheirPlace() {
        // Built straight from the adapter, with no screen. Hiding schedule and report, then
        // showing report again, leaves 17 items. Report's title at position 16, the last one,
        // shows it returns to its own place at the end.
        MainMenuAdapter menu = new MainMenuAdapter(context());
        menu.showItem(SCHEDULE, false);
        menu.showItem(REPORT, false);
        menu.showItem(REPORT, true);
        assertEquals(17, menu.getCount());
        assertEquals(context().getString(R.string.Reports), title(menu.getView(16, null, null)).getText().toString());
    }
}

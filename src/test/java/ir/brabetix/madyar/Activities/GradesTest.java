/*
 * Tests the grade screens for a logged-in student and provides helpers that the exam tests reuse:
 * logIn runs StartActivity until it moves on, row lays a list out to reach one row, and text reads
 * a TextView. The tests cover numeric and descriptive grades in the list, the seen count stored in
 * preferences, the chart page and an empty grade list. They also cover the web grades page with
 * its link handling and its back navigation through the score pages.
 */
package ir.brabetix.madyar.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import ir.brabetix.madyar.Adapters.GradeRecyclerAdapter;
import ir.brabetix.madyar.AppTestBase;
import ir.brabetix.madyar.R;

public class GradesTest extends AppTestBase {

    /** Runs StartActivity for the saved account until it opens the home screen, leaving USER as the app has it. */
    static void logIn(int id) {
        saveAccount(id);
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
        // Starting the next screen marks the end of the login; the test server answers for the
        // saved account ID.
        waitFor(() -> shadowOf(start.get()).getNextStartedActivity() != null);
    }

    /** Lays the list out at full height and returns the row at pos. */
    static View row(RecyclerView list, int pos) {
        // A 10000 px tall layout fits every row of the lists used here, so each has a bound view
        // holder; a row beyond that height would give null and throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 10000);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void gradesShowEachKindStoreTheSeenCountAndOpenTheChart() {
        logIn(1001);
        GradesActivity activity = Robolectric.buildActivity(GradesActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.showGrade_list_id);
        waitFor(() -> list.getAdapter() != null);

        // Five grades: two numeric ones shown as score/max, and three descriptive ones shown by
        // their string-resource labels.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("18/20", text(row(list, 0), R.id.gradeExam_item_id));
        assertEquals("9.5/10", text(row(list, 1), R.id.gradeExam_item_id));
        assertEquals(activity.getString(R.string.excellent), text(row(list, 2), R.id.gradeExam_item_id));
        assertEquals(activity.getString(R.string.good), text(row(list, 3), R.id.gradeExam_item_id));
        assertEquals(activity.getString(R.string.notSatisfactory), text(row(list, 4), R.id.gradeExam_item_id));
        assertEquals("فارسی", text(row(list, 2), R.id.titleExam_item_id));
        assertEquals("1403/02/10", text(row(list, 2), R.id.dateExam_item_id));
        assertEquals("توصیفی", text(row(list, 2), R.id.kindExam_item_id));
        // The stored seen count matches the five grades listed.
        assertEquals(5, prefs("notification").getInt("Grade", -1));

        activity.findViewById(R.id.gradeChart_btn_id).performClick();
        Intent chart = shadowOf(activity).getNextStartedActivity();
        assertEquals(GradeChartActivity.class.getName(), chart.getComponent().getClassName());
        GradeChartActivity chartActivity = Robolectric.buildActivity(GradeChartActivity.class, chart).setup().get();
        WebView page = chartActivity.findViewById(R.id.webView_id);
        // The chart page is loaded for the logged-in student's ID.
        assertEquals(server.baseUrl() + "/scorechartwebview/indexstudent?studentid=1001", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aSecondGradeAdapterLeavesTheFirstItsOwnRows() {
        logIn(1001);
        RecyclerView list = Robolectric.buildActivity(GradesActivity.class).setup().get().findViewById(R.id.showGrade_list_id);
        waitFor(() -> list.getAdapter() != null);
        // A second adapter made with an empty list must leave the shown list with its five rows.
        new GradeRecyclerAdapter(new ArrayList<>(), context());
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("18/20", text(row(list, 0), R.id.gradeExam_item_id));
    }

    @Test
    public void noGradesOnlySaysSo() {
        // User 1002 has no grades on the test server, so the screen shows only the empty toast and
        // never sets an adapter.
        logIn(1002);
        GradesActivity activity = Robolectric.buildActivity(GradesActivity.class).setup().get();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.isEmpty), ShadowToast.getTextOfLatestToast());
        assertEquals(null, ((RecyclerView) activity.findViewById(R.id.showGrade_list_id)).getAdapter());
    }

    @Test
    public void gradesPageLoadsStoresTheSeenCountAndLeadsBackThroughItsPages() {
        logIn(1001);
        GradeActivityWeb activity = Robolectric.buildActivity(GradeActivityWeb.class).setup().get();
        WebView page = activity.findViewById(R.id.webView_id);
        String base = server.baseUrl();
        // The page is loaded for student 1001 and stores the same seen count of five as the list
        // screen.
        assertEquals(base + "/ScoresWebView/IndexStudent?StudentID=1001", shadowOf(page).getLastLoadedUrl());
        assertEquals(5, prefs("notification").getInt("Grade", -1));

        // links: "target=browser" leaves the app, any other stays in the page
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, base + "x?a=1&target=browser"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        // Returning false lets the WebView load the link itself.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, base + "scoreswebview/scoresstudent?id=3"));

        // back from a final score goes to the final scores list, from there to the start page
        shadowOf(page).pushEntryToHistory(shadowOf(page).getLastLoadedUrl());
        shadowOf(page).pushEntryToHistory(base + "scoreswebview/FinalScores?ID=4");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(base + "/scoreswebview/FinalScoresList?StudentID=1001", shadowOf(page).getLastLoadedUrl());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(base + "/scoreswebview/indexstudent?studentid=1001", shadowOf(page).getLastLoadedUrl());
        // The first two backs are handled inside the page; only the third, from the index page,
        // finishes the activity.
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}

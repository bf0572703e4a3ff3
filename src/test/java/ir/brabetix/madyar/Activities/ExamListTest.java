/*
 * Exercises ExamActivity's exam and poll lists against the test server's data and holds static
 * helpers that ExamQuestionTest reuses. openList builds the activity lifecycle step by step and
 * waits for both list loads. tap and status read laid-out rows, and savedAnswers and clock query
 * the DBFlow tables in which the app keeps unsent answers and exam times for user 1001. The tests
 * check what each row state shows and what a tap on it starts, that answers left unsent are resent
 * and then deleted, that a poll opens without a start box or timer, and how the results page
 * routes its links.
 */
package ir.brabetix.madyar.Activities;

import static ir.brabetix.madyar.Activities.GradesTest.logIn;
import static ir.brabetix.madyar.Activities.GradesTest.row;
import static ir.brabetix.madyar.Activities.GradesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ir.brabetix.madyar.AppTestBase;
import ir.brabetix.madyar.Entities.exam.ExamAnswers;
import ir.brabetix.madyar.Entities.exam.ExamAnswers_Table;
import ir.brabetix.madyar.Entities.exam.ExamStartTime;
import ir.brabetix.madyar.Entities.exam.ExamStartTime_Table;
import ir.brabetix.madyar.R;

public class ExamListTest extends AppTestBase {

    /**
     * Opens ExamActivity with the given ACTIVITY_NAME and returns its list once both of its loads
     * (from onCreate and from onPostResume) have been shown.
     */
    static RecyclerView openList(String name) {
        // Only create() runs here, so the adapter set during onCreate can be captured before the
        // later lifecycle steps start the second load.
        ActivityController<ExamActivity> controller = Robolectric.buildActivity(ExamActivity.class,
                new Intent(context(), ExamActivity.class).putExtra(ExamActivity.ACTIVITY_NAME, name)).create();
        RecyclerView list = controller.get().findViewById(R.id.recyclerExam_rv_id);
        waitFor(() -> list.getAdapter() != null);
        RecyclerView.Adapter<?> first = list.getAdapter();
        controller.start().postCreate(null).resume().visible();
        // The second load installs a new adapter object, so waiting for one that differs from the
        // first makes sure the rows read later come from it; waiting for non-null alone would
        // return after the first load.
        waitFor(() -> list.getAdapter() != first);
        return list;
    }

    /** Taps a row and returns the screen it opened, or null. */
    static Intent tap(RecyclerView list, int pos) {
        // row() lays the list out first; pos must be below the adapter's item count, or no view
        // holder exists and this throws.
        row(list, pos).findViewById(R.id.examItem_lay_id).performClick();
        // getNextStartedActivity removes the intent it returns, so each tap sees only what it
        // started itself; null means the tap showed a toast or a dialog instead.
        return shadowOf((Activity) list.getContext()).getNextStartedActivity();
    }

    static ExamAnswers savedAnswers(int examId) {
        // Always filtered to user 1001, the account every test here logs in with; gives null once
        // the app has deleted the row.
        return SQLite.select().from(ExamAnswers.class).where(ExamAnswers_Table.examId.eq(examId))
                .and(ExamAnswers_Table.userId.eq(1001)).querySingle();
    }

    static ExamStartTime clock(int examId) {
        // Start-time rows are keyed by the user ID and exam ID joined as text, so user 1001 and
        // exam 6 give "10016", the id the resend test saves.
        return SQLite.select().from(ExamStartTime.class).where(ExamStartTime_Table.id.eq("1001" + examId)).querySingle();
    }

    static String status(RecyclerView list, int pos) {
        return text(row(list, pos), R.id.exam_newstatus_change);
    }

    @Test
    public void examListShowsEachStateAndEachTapDoesWhatTheStateAllows() {
        logIn(1001);
        RecyclerView list = openList(ExamActivity.EXAM_ACTIVITY);
        Activity activity = (Activity) list.getContext();
        assertEquals(activity.getString(R.string.OnlineTest), ((TextView) activity.findViewById(R.id.examActivityTitle_tv_id)).getText().toString());
        // The list stores a count under "Exam" in the notification preferences; the -1 default
        // makes a missing write fail the assertion.
        assertEquals(3, prefs("notification").getInt("Exam", -1));
        // The six rows cover the states checked below: open (0), results out (1), no deadline (2),
        // not yet started (4) and past its deadline (5).
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("آزمون ریاضی فصل ۳", text(row(list, 0), R.id.examTitle_tv_id));
        assertEquals("در حال برگزاری", status(list, 0));
        assertEquals("20 دقیقه", text(row(list, 0), R.id.exam_time_tv_change));
        assertEquals("اعلام نتایج", status(list, 1));
        assertEquals(activity.getString(R.string.free), text(row(list, 2), R.id.examDeadline_tv_id));
        assertEquals("۱۰ روز تا شروع آزمون", status(list, 4));
        assertEquals("پایان مهلت", status(list, 5));

        // results out: the answers page; not started yet or past its deadline: only a message
        assertEquals(ShowExamResult.class.getName(), tap(list, 1).getComponent().getClassName());
        // A row that has not started opens nothing; its toast repeats the row's status text.
        assertNull(tap(list, 4));
        assertEquals("۱۰ روز تا شروع آزمون", ShadowToast.getTextOfLatestToast());
        assertNull(tap(list, 5));
        assertEquals("مهلت پایان یافته است.", ShadowToast.getTextOfLatestToast());

        // an open exam not begun yet: the box with its time and question count, then the questions
        assertNull(tap(list, 0));
        // The open exam's tap returned null because it raises this start box first; the question
        // screen opens only from the box's start button, so its intent is read from the activity
        // directly.
        Dialog box = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) box.findViewById(R.id.boxExamTime_tv_id)).getText().toString().contains("20"));
        assertEquals("تعداد سوالات: 3", ((TextView) box.findViewById(R.id.boxQuestionCount_tv_id)).getText().toString());
        box.findViewById(R.id.start_dialogue_btn_id).performClick();
        assertEquals(ExamQuestionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void answersSavedEarlierAreResentByATapAndThenForgotten() {
        logIn(1001);
        // An exam 6 answer left unsent and a stored time of 1, far in the past, change row 5's
        // status from the deadline text to the resend prompt.
        ExamAnswers saved = new ExamAnswers();
        saved.examId = 6;
        saved.userId = 1001;
        saved.answersJson = "[{\"ID\":601,\"Answer\":\"2\"}]";
        saved.save();
        ExamStartTime clock = new ExamStartTime();
        clock.id = "10016";
        clock.startTime = 1;
        clock.save();

        RecyclerView list = openList(ExamActivity.EXAM_ACTIVITY);
        assertEquals("برای ارسال پاسخ ها کلیک کنید.", status(list, 5));
        assertNull(tap(list, 5));
        // The resend runs in the background, so the test waits until the "answers" endpoint has
        // recorded it before checking its ExamID and Json fields.
        waitFor(() -> !server.recorded("answers").isEmpty());
        assertEquals("6", server.recorded("answers").get(0).get("ExamID"));
        assertEquals("[{\"ID\":601,\"Answer\":\"2\"}]", server.recorded("answers").get(0).get("Json"));
        // After the send both rows are deleted, and row 5 falls back to the plain deadline-passed
        // status.
        waitFor(() -> savedAnswers(6) == null);
        assertNull(clock(6));
        assertEquals("پایان مهلت", status(list, 5));
    }

    @Test
    public void pollOpensItsQuestionsDirectlyAndRunsWithoutATimer() {
        logIn(1001);
        RecyclerView list = openList(ExamActivity.POLL_ACTIVITY);
        Activity activity = (Activity) list.getContext();
        // Polls store their own count under "Poll", separate from the exam count.
        assertEquals(1, prefs("notification").getInt("Poll", -1));
        assertEquals(1, list.getAdapter().getItemCount());
        // A poll has no time limit, so its time column shows the free label instead of minutes.
        assertEquals(activity.getString(R.string.free), text(row(list, 0), R.id.exam_time_tv_change));
        // Unlike an open exam, a poll row opens ExamQuestionActivity directly, with no start box
        // in between.
        Intent open = tap(list, 0);
        assertEquals(ExamQuestionActivity.class.getName(), open.getComponent().getClassName());

        ActivityController<ExamQuestionActivity> poll = Robolectric.buildActivity(ExamQuestionActivity.class, open).setup();
        ExamQuestionActivity questions = poll.get();
        // The counter reads "1 از 1" only once the single poll question has loaded.
        waitFor(() -> text(questions.getWindow().getDecorView(), R.id.questionNumber_tv_id).equals("1 از 1"));
        assertEquals(View.GONE, questions.findViewById(R.id.timer_lay_id).getVisibility());
        // No start-time row is written for a poll, in line with its hidden timer.
        assertNull(clock(7));
        questions.findViewById(R.id.option3_rb_id).performClick();
        // The choice is saved at once as JSON holding the question ID and the option number as a
        // string.
        assertEquals("[{\"ID\":701,\"Answer\":\"3\"}]", savedAnswers(7).answersJson);
        // back leaves at once, for the poll list
        questions.onBackPressed();
        // The poll list is reopened by passing POLL_ACTIVITY as ACTIVITY_NAME, and the question
        // screen finishes without a confirm box.
        assertEquals(ExamActivity.POLL_ACTIVITY, shadowOf(questions).getNextStartedActivity().getStringExtra(ExamActivity.ACTIVITY_NAME));
        assertTrue(questions.isFinishing());
        // Paused at the end, as ExamQuestionTest does for every question screen, so its timer work
        // stops before the next test.
        poll.pause();
    }

    @Test
    public void resultsPageLoadsTheTappedExamsAnswersAndHandlesItsLinks() {
        logIn(1001);
        Intent open = tap(openList(ExamActivity.EXAM_ACTIVITY), 1);
        // Row 1 is exam 2, so the results page is opened with examid=2 for user 1001.
        ShowExamResult result = Robolectric.buildActivity(ShowExamResult.class, open).setup().get();
        WebView page = result.findViewById(R.id.webView_id);
        String base = server.baseUrl();
        assertEquals(base + "/answerswebview?userid=1001&examid=2", shadowOf(page).getLastLoadedUrl());

        WebViewClient client = shadowOf(page).getWebViewClient();
        // Links within the answer pages are loaded into the same WebView by the app and reported
        // as handled.
        assertTrue(client.shouldOverrideUrlLoading(page, base + "answerswebview/q?id=201"));
        assertEquals(base + "answerswebview/q?id=201", shadowOf(page).getLastLoadedUrl());
        // A link carrying target=browser is handed to an ACTION_VIEW intent, and the results page
        // stays open.
        assertTrue(client.shouldOverrideUrlLoading(page, base + "sheet.pdf?target=browser"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(result).getNextStartedActivity().getAction());
        assertFalse(result.isFinishing());
        // The message.app URL opens MessageActivity and also finishes the results page.
        assertTrue(client.shouldOverrideUrlLoading(page, "http://message.app"));
        assertEquals(MessageActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
        assertTrue(result.isFinishing());
    }
}

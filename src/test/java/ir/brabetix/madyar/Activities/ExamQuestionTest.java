/*
 * Runs ExamQuestionActivity the way a user reaches it: log in, open the exam list, tap a row and
 * pass through the start box when one shows. The tests check that a chosen answer and the exam's
 * end time are stored per user and exam and survive a restart of the screen and database. They
 * also check that finishing, or running out of time, sends the answers and a finish request and
 * clears the stored rows. Descriptive, image and picture-choice questions are checked for showing
 * their views. Every screen opened is recorded so the @After step can stop its timer.
 */
package ir.brabetix.madyar.Activities;

import static ir.brabetix.madyar.Activities.ExamListTest.clock;
import static ir.brabetix.madyar.Activities.ExamListTest.openList;
import static ir.brabetix.madyar.Activities.ExamListTest.savedAnswers;
import static ir.brabetix.madyar.Activities.ExamListTest.tap;
import static ir.brabetix.madyar.Activities.GradesTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.raizlabs.android.dbflow.config.FlowManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ir.brabetix.madyar.AppTestBase;
import ir.brabetix.madyar.Entities.exam.ExamDatabase;
import ir.brabetix.madyar.Entities.exam.ExamStartTime;
import ir.brabetix.madyar.R;

public class ExamQuestionTest extends AppTestBase {

    /**
     * Holds every controller built by openQuestions, so cleanup reaches screens that a failed
     * assertion left running.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Question screens run a timer thread: stop it whatever the test's outcome. */
    @After
    public void pauseScreens() {
        // Screens the test already destroyed are skipped; only live ones are paused.
        for (ActivityController<?> screen : opened)
            if (!screen.get().isDestroyed()) screen.pause();
    }

    /** The timer shows the locale's digits. */
    private static String digits(String s) {
        StringBuilder out = new StringBuilder();
        // Maps each Persian digit to its ASCII digit by its offset from the Persian zero, so
        // "۱۹:۵۸" becomes "19:58", while characters such as ':' pass through unchanged; this lets
        // a plain regex match the timer.
        for (char c : s.toCharArray()) out.append(c >= '۰' && c <= '۹' ? (char) (c - '۰' + '0') : c);
        return out.toString();
    }

    /** Taps the exam list's row as a user does (through the start box when it shows) and opens the question screen. */
    private ActivityController<ExamQuestionActivity> openQuestions(int pos) {
        RecyclerView list = openList(ExamActivity.EXAM_ACTIVITY);
        Intent open = tap(list, pos);
        // A null intent means the tap raised the start box instead of opening the screen, so its
        // start button is pressed and the intent it fired is taken.
        if (open == null) {
            ShadowDialog.getLatestDialog().findViewById(R.id.start_dialogue_btn_id).performClick();
            open = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        }
        ActivityController<ExamQuestionActivity> screen = Robolectric.buildActivity(ExamQuestionActivity.class, open);
        // Registered before setup() runs, so the @After step covers this screen too.
        opened.add(screen);
        return screen.setup();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void waitForQuestions(Activity a) {
        // The counter takes the "n از m" form only after the questions have loaded.
        waitFor(() -> text(a, R.id.questionNumber_tv_id).contains("از"));
    }

    /** The shown question's ID in exam 1 (questions 101-103, shown as "پاسخ سوال n" in server order). */
    private static int shown(Activity a) {
        // Takes the number after the last space and adds 100, so a label ending in 2 gives 102;
        // this holds only for exam 1, whose question IDs are 101 to 103.
        String label = text(a, R.id.questionNumber_id);
        return 100 + Integer.parseInt(label.substring(label.lastIndexOf(' ') + 1));
    }

    private static void show(Activity a, int id) {
        // Goes back to the first question, then forward until the wanted ID shows; if id is not
        // one of this exam's questions, the second loop never ends.
        while (!text(a, R.id.questionNumber_tv_id).startsWith("1 "))
            a.findViewById(R.id.backTakingExam_btn_id).performClick();
        while (shown(a) != id)
            a.findViewById(R.id.nextTakingExam_btn_id).performClick();
    }

    private static void finishAndConfirm(Activity a) {
        a.findViewById(R.id.finishTakingExam_btn_id).performClick();
        // The finish button first shows a confirm box, and only its yes button goes on to send.
        ShadowDialog.getLatestDialog().findViewById(R.id.exitBox_yes_btn_id).performClick();
    }

    @Test
    public void answersAndTimerSurviveARestartAndFinishingSendsThem() {
        logIn(1001);
        // Taken before the screen opens, so the stored end time can be compared against it.
        long start = System.currentTimeMillis();
        ActivityController<ExamQuestionActivity> first = openQuestions(0);
        ExamQuestionActivity a = first.get();
        waitForQuestions(a);
        assertEquals("1 از 3", text(a, R.id.questionNumber_tv_id));
        ExamStartTime deadline = clock(1);
        // startTime holds the exam's end, about the opening time plus 20 minutes (20 × 60000 ms);
        // a 30 s margin allows for the test's own delay.
        assertTrue(Math.abs(deadline.startTime - start - 20 * 60000) < 30000);
        // Right after opening, the timer reads 20:00 or 19:xx once its Persian digits are
        // converted.
        waitFor(() -> digits(text(a, R.id.timer_takingExam_tv_id)).matches("19:[0-5]\\d|20:00"));

        // the choice is stored for this exam and user at once; moving away and back shows it again
        int answered = shown(a);
        a.findViewById(R.id.option2_rb_id).performClick();
        // The answer is written to the database at the moment it is chosen, not on finish.
        assertTrue(savedAnswers(1).answersJson.contains("{\"ID\":" + answered + ",\"Answer\":\"2\"}"));
        a.findViewById(R.id.nextTakingExam_btn_id).performClick();
        assertEquals("2 از 3", text(a, R.id.questionNumber_tv_id));
        assertNotEquals(answered, shown(a));
        // The same radio buttons serve every question, so this checks that the first question's
        // choice is not carried over to the second.
        assertFalse(((RadioButton) a.findViewById(R.id.option2_rb_id)).isChecked());
        a.findViewById(R.id.backTakingExam_btn_id).performClick();
        assertEquals(answered, shown(a));
        assertTrue(((RadioButton) a.findViewById(R.id.option2_rb_id)).isChecked());

        // leaving asks first, then goes back to the list
        a.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the dialog's click before the next activity is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ExamActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        first.pause().stop().destroy();

        // the app is started again: the database is opened anew, the exam is tapped again
        FlowManager.init(context(), ExamDatabase.create());
        ActivityController<ExamQuestionActivity> again = openQuestions(0);
        ExamQuestionActivity b = again.get();
        waitForQuestions(b);
        show(b, answered);
        assertTrue(((RadioButton) b.findViewById(R.id.option2_rb_id)).isChecked());
        // The end time is reused rather than reset, so reopening the exam does not grant fresh
        // time.
        assertEquals(deadline.startTime, clock(1).startTime);

        finishAndConfirm(b);
        // Sending runs in the background, so the test waits for the screen to finish before it
        // reads the recorded requests.
        waitFor(b::isFinishing);
        Map<String, String> sent = server.recorded("answers").get(0);
        assertEquals("1", sent.get("ExamID"));
        assertTrue(sent.get("Json").contains("{\"ID\":" + answered + ",\"Answer\":\"2\"}"));
        assertEquals("1", server.recorded("finish").get(0).get("ExamID"));
        Intent list = shadowOf(b).getNextStartedActivity();
        assertEquals(ExamActivity.EXAM_ACTIVITY, list.getStringExtra(ExamActivity.ACTIVITY_NAME));
        // Once the answers are sent, both the stored answers and the end time are deleted.
        assertNull(savedAnswers(1));
        assertNull(clock(1));
    }

    @Test
    public void timeRunningOutFinishesTheExam() {
        logIn(1001);
        // An end time one second in the past under key "1001" + "1" means exam 1's time is already
        // up when the screen opens.
        ExamStartTime late = new ExamStartTime();
        late.id = "10011";
        late.startTime = System.currentTimeMillis() - 1000;
        late.save();
        ActivityController<ExamQuestionActivity> exam = openQuestions(0);
        waitFor(() -> !server.recorded("finish").isEmpty());
        assertEquals("1", server.recorded("finish").get(0).get("ExamID"));
        waitFor(() -> exam.get().isFinishing());
        // The timed-out exam still sends its answers exactly once before it returns to the list.
        assertEquals(1, server.recorded("answers").size());
        assertEquals(ExamActivity.class.getName(), shadowOf(exam.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void descriptiveAnswerIsTypedAndSent() {
        logIn(1001);
        // Row 3 is the descriptive exam, whose only question has ID 401.
        ActivityController<ExamQuestionActivity> exam = openQuestions(3);
        ExamQuestionActivity a = exam.get();
        waitForQuestions(a);
        // Descriptive questions hide the option group and show a text field instead.
        assertEquals(View.GONE, a.findViewById(R.id.questions_rg_id).getVisibility());
        EditText answer = a.findViewById(R.id.examQuestions_descriptiveAnswer_et);
        assertEquals(View.VISIBLE, answer.getVisibility());
        answer.setText("بهار فصل شکوفه‌هاست.");
        // The typed text is not saved on each keystroke here; it is read on finish and sent as
        // question 401's answer.
        finishAndConfirm(a);
        waitFor(() -> !server.recorded("finish").isEmpty());
        assertEquals("[{\"ID\":401,\"Answer\":\"بهار فصل شکوفه‌هاست.\"}]", server.recorded("answers").get(0).get("Json"));
    }

    @Test
    public void imageExamStepsThroughTheExamsImagesWithNumberedChoices() {
        logIn(1001);
        // Row 2 is exam 3, the image exam.
        ExamQuestionActivity a = openQuestions(2).get();
        waitForQuestions(a);
        assertEquals(View.VISIBLE, a.findViewById(R.id.relative_layout_image_exam).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.questionTakingExam_tv_id).getVisibility());
        // Choices in an image exam are labelled only by their number followed by a space.
        assertEquals("4 ", text(a, R.id.option4_rb_id));
        // getPhotoVideos is static on the activity and lists the exam's images in order; the first
        // is ex3a.png, and there are two.
        assertEquals("/uploads/questions/ex3a.png", ExamQuestionActivity.getPhotoVideos().get(0).getPhotoUrl());
        assertEquals(2, ExamQuestionActivity.getPhotoVideos().size());
        View prev = a.findViewById(R.id.prev_image_exam), next = a.findViewById(R.id.next_image_exam);
        // The arrows hide at the ends: prev is invisible on the first image and next on the last.
        assertEquals(View.INVISIBLE, prev.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick(); // to the second, last picture
        assertEquals(View.VISIBLE, prev.getVisibility());
        assertEquals(View.INVISIBLE, next.getVisibility());
        prev.performClick();
        assertEquals(View.INVISIBLE, prev.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());
        a.findViewById(R.id.option4_rb_id).performClick();
        // A numbered choice is saved in the same form as other choices, the option number as a
        // string.
        assertTrue(savedAnswers(3).answersJson.contains("\"Answer\":\"4\""));
    }

    @Test
    public void questionAndOptionImagesOpenFullScreen() {
        logIn(1001);
        ActivityController<ExamQuestionActivity> exam = openQuestions(0);
        ExamQuestionActivity a = exam.get();
        waitForQuestions(a);
        show(a, 101);
        assertEquals(View.VISIBLE, a.findViewById(R.id.questionImage_iv_id).getVisibility());
        a.findViewById(R.id.questionImage_iv_id).performClick();
        Intent image = shadowOf(a).getNextStartedActivity();
        // The image's path travels in "photoPosition" and "EXAM2" in "activity";
        // GalleryDetailActivity accepts that pair without finishing.
        assertEquals("/Uploads/Questions/q1.png", image.getStringExtra("photoPosition"));
        assertEquals("EXAM2", image.getStringExtra("activity"));
        assertFalse(Robolectric.buildActivity(GalleryDetailActivity.class, image).setup().get().isFinishing());

        show(a, 102);
        // Question 102 has no question image, but its second option has one that opens in the same
        // way.
        assertEquals(View.GONE, a.findViewById(R.id.questionImage_iv_id).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.A2Image_iv_id).getVisibility());
        a.findViewById(R.id.A2Image_iv_id).performClick();
        assertEquals("/Uploads/Questions/a2.png", shadowOf(a).getNextStartedActivity().getStringExtra("photoPosition"));
    }
}

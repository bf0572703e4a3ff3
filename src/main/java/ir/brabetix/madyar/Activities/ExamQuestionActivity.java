/*
 * Runs one sitting of an exam for the signed-in user: it downloads the questions, shuffles them
 * and shows one at a time by index, as numbered choices beside a pageable set of exam images, as
 * text choices with optional pictures, or as a free-text answer. Every answer change is written
 * into the shared question objects and then persisted locally with the user and exam IDs, so
 * answers survive leaving and reopening the screen. For timed sittings a deadline is stored once
 * per user and exam, and a one-second timer counts down to it and submits when it runs out.
 * Submission sends the stored answers, then a finish call, and only after both succeed deletes the
 * local answers and deadline and returns to the exam list. The question index, question list,
 * deadline and image list are static, so they outlive a single instance of the screen.
 */
package ir.brabetix.madyar.Activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.github.chrisbanes.photoview.PhotoView;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import ir.brabetix.madyar.Adapters.ExamListAdapter;
import ir.brabetix.madyar.Base.BaseActivity;
import ir.brabetix.madyar.Entities.Exam;
import ir.brabetix.madyar.Entities.PhotoVideo;
import ir.brabetix.madyar.Entities.exam.ExamAnswers;
import ir.brabetix.madyar.Entities.exam.ExamAnswers_Table;
import ir.brabetix.madyar.Entities.exam.ExamStartTime;
import ir.brabetix.madyar.Entities.exam.ExamStartTime_Table;
import ir.brabetix.madyar.R;
import ir.brabetix.madyar.WebServices.Base.APICallback;
import ir.brabetix.madyar.WebServices.Base.APIHelper;
import ir.brabetix.madyar.WebServices.InternetConnectionCheck;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * The selected exam's getImageorText value picks the mode throughout: 1 shows exam-level images
 * with numbered choices, 0 shows question text with up to four text choices, and 2 shows question
 * text with a free-text answer field.
 */
public class ExamQuestionActivity extends BaseActivity {
    /**
     * Index into the shuffled questions list of the question on screen; it is static, so onCreate
     * resets it to 0, and the next and back handlers keep it within 0 to size-1.
     */
    private static int questionNumber = 0;
    private Timer timer;
    private TextView title_tv, timer_tv, question_tv, questionNumber_tv, questionNumberId;
    private LinearLayout question_lay, timer_ll;
    /**
     * The selected exam itself, not a question; its getImageorText value decides how answers are
     * shown and saved.
     */
    private Exam exam;
    /**
     * Holds the exam deadline in epoch milliseconds, computed or restored in onResume; -1 until
     * then.
     */
    private static long startTime = -1;
    private RadioGroup questions_rg;
    private RadioButton option1_rb, option2_rb, option3_rb, option4_rb;
    private Button back_btn, next_btn, done_btn;
    private ScrollView scrolViewFooterOptions;
    /**
     * Free-text answer field, shown in place of the radio group only when the exam mode is 2.
     */
    @BindView(R.id.examQuestions_descriptiveAnswer_et)
    EditText descriptiveAnswerET;

    /**
     * Remaining time in milliseconds, recomputed on every timer tick; it goes negative once the
     * deadline has passed.
     */
    long timeInMilliseconds = 0L;
    private static long updatedTime;
    /**
     * Copied from ExamActivity in onCreate; the value 1 means an untimed sitting, where the timer
     * is hidden and back leaves without confirmation.
     */
    private static int activityNumber;
    /**
     * Non-null once a submission has started; while it is showing, SendFinishMessage returns
     * early.
     */
    private ProgressDialog progressDialog;
    private ImageView QImage_iv, A1Image_iv, A2Image_iv, A3Image_iv, A4Image_iv;
    /**
     * Server order of the questions, kept before shuffling so the question on screen can report
     * its original number; it holds the same objects as questions.
     */
    private ArrayList<Exam> originalQuestions;

    //    image exam funcs
    private int imagePosition = 0;
    private ImageButton prevImageExam;
    private ImageButton nextImageExam;
    private PhotoView mPhotoImageView;
    /**
     * Exam-level images for mode 1, refilled by getImages and exposed through getPhotoVideos.
     */
    private static List<PhotoVideo> photoVideos = new ArrayList<>();
    private RelativeLayout relativeLayoutImageExam;
    private ScrollView mainScrollview_id1;
    ScrollView scrollViewTitleQuestion;

    /**
     * Questions in shuffled order; null until getData's response arrives, and each element's
     * answer field is the working copy of the user's answer.
     */
    private static List<Exam> questions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a signed-in user the screen restarts from StartActivity instead of building its
        // views.
        if (StartAgain()) {
            Log.e("CustomError", "" + StartAgain());
            startActivity(new Intent(this, StartActivity.class));
            finish();
        } else {
            setContentView(R.layout.activity_exam_question);
            ButterKnife.bind(this);
            timer_tv = (TextView) findViewById(R.id.timer_takingExam_tv_id);
            timer_ll = (LinearLayout) findViewById(R.id.timer_lay_id);

            title_tv = (TextView) findViewById(R.id.takingExam_title_tv_id);
            question_tv = (TextView) findViewById(R.id.questionTakingExam_tv_id);
            questionNumber_tv = (TextView) findViewById(R.id.questionNumber_tv_id);
            questionNumberId = (TextView) findViewById(R.id.questionNumber_id);
            // Placeholder counter text; set_info replaces both labels once the first question is
            // shown.
            questionNumber_tv.setText("1");
            questionNumberId.setText(" >>سوال   " + questionNumber);
            questions_rg = (RadioGroup) findViewById(R.id.questions_rg_id);
            option1_rb = (RadioButton) findViewById(R.id.option1_rb_id);
            option2_rb = (RadioButton) findViewById(R.id.option2_rb_id);
            option3_rb = (RadioButton) findViewById(R.id.option3_rb_id);
            option4_rb = (RadioButton) findViewById(R.id.option4_rb_id);
            QImage_iv = (ImageView) findViewById(R.id.questionImage_iv_id);
            A1Image_iv = (ImageView) findViewById(R.id.A1Image_iv_id);
            A2Image_iv = (ImageView) findViewById(R.id.A2Image_iv_id);
            A3Image_iv = (ImageView) findViewById(R.id.A3Image_iv_id);
            A4Image_iv = (ImageView) findViewById(R.id.A4Image_iv_id);
            back_btn = (Button) findViewById(R.id.backTakingExam_btn_id);
            next_btn = (Button) findViewById(R.id.nextTakingExam_btn_id);
            done_btn = (Button) findViewById(R.id.finishTakingExam_btn_id);
            question_lay = (LinearLayout) findViewById(R.id.question_lay_id);
            scrolViewFooterOptions = (ScrollView) findViewById(R.id.scrolViewFooterOptions);

            // Read on every creation because onResume and onBackPressed branch on it.
            activityNumber = ExamActivity.getActivityNumber();
            // The static index must be reset here, since an earlier sitting may have left it at a
            // later question.
            questionNumber = 0;

            prevImageExam = findViewById(R.id.prev_image_exam);

            nextImageExam = findViewById(R.id.next_image_exam);
            prevImageExam.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The previous arrow is only visible when imagePosition is above 0, and the
                    // next arrow only before the last image, so these steps stay in range.
                    imagePosition--;
                    setImages();
                }
            });
            nextImageExam.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    imagePosition++;
                    setImages();
                }
            });
            relativeLayoutImageExam = findViewById(R.id.relative_layout_image_exam);
            scrollViewTitleQuestion = findViewById(R.id.scroll_view_title_question);


            // Starts the asynchronous question download; the first question is shown in its
            // callback, which also reads exam, assigned just below, because the response is
            // handled after onCreate has returned.
            getData();
//        get the selected exam from adapter class
            exam = ExamListAdapter.getSelectedExam();
            // Mode 2 swaps the radio group for the text field; every other mode uses the radio
            // group.
            questions_rg.setVisibility(exam.getImageorText() == 2 ? View.GONE : View.VISIBLE);
            descriptiveAnswerET.setVisibility(questions_rg.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            /*
            if the user press the next button
            1- increase question number by one
            2- set the question information
             */
            next_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    //set student answer
                    if (exam.getImageorText()==2){
                        // Only free-text answers are saved on navigation; radio answers are
                        // already saved by the group's change listener.
                        saveAnswers();
                    }

                    // Clamps at the last question: pressing next there shows the same question
                    // again.
                    if (questionNumber < (questions.size() - 1)) {
                        questionNumber++;
                    }
                    // Showing the question also restores its stored answer in the radio group,
                    // which fires the group's listener with questionNumber already on the new
                    // question.
                    set_info(questions.get(questionNumber));

                    updateButtonsVisibility();
                }
            });
            /*
            if the user press the back button
            1- decrease question number by one
            2- set the question information
             */
            back_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //set student answer

                    if (exam.getImageorText()==2){
                        saveAnswers();
                    }

                    // Clamps at the first question, mirroring the next handler.
                    if (questionNumber > 0) {

                        questionNumber--;

                    }
                    set_info(questions.get(questionNumber));

                    //hide show buttons
                    updateButtonsVisibility();

                }
            });

            /*
             * if the user finished the exam
             * save its answers to DB
             */
            done_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //set student answer
                    if (exam.getImageorText()==2){
                        saveAnswers();
                    }

                    // Only asks for confirmation; nothing is sent until the user agrees.
                    finishExam();
                }
            });



            /*
             * set listener for radio button
             * set question answer
             */
            questions_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    // Runs for user taps and also when set_info checks or clears a button, by
                    // which time questionNumber already points at the shown question, so each save
                    // lands on that question.
                    saveAnswers();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
//          when the first time we open the exam
//          start the exam by setting the exam total time
//          and start the timer method
        if (timer == null) {
            // Runs on every resume because onPause clears the timer. For a timed sitting the
            // deadline is keyed by user ID and exam ID joined as text, e.g. user 12 and exam 34
            // give "1234".
            if (activityNumber != 1) {
                String id = StartActivity.USER.getUserID() + String.valueOf(ExamListAdapter.getSelectedExam().getID());
                // The stored deadline lets the countdown continue across pauses and reopenings
                // instead of restarting.
                ExamStartTime examStartTime = SQLite.select().from(ExamStartTime.class).where(ExamStartTime_Table.id.eq(id)).querySingle();
                if (examStartTime == null) {
                    // getTime is in minutes: for 30 the deadline is now plus 30 × 60000 =
                    // 1,800,000 ms.
                    startTime = System.currentTimeMillis() + ExamListAdapter.getSelectedExam().getTime() * 60000;
                    examStartTime = new ExamStartTime();
                    examStartTime.id = id;
                    examStartTime.startTime = startTime;
                    examStartTime.save();
                } else
                    startTime = examStartTime.startTime;
                startTimer();
            } else {
                timer_ll.setVisibility(View.GONE);
            }
        }

    }

    //  start the countdown timer
    private void startTimer() {
        // Cancelling first keeps two timers from ticking at once; ticks start immediately and
        // repeat every 1000 ms on the timer's own thread.
        if (timer != null)
            timer.cancel();
        timer = new Timer();
        timer.scheduleAtFixedRate(new ExamTimerTask(), 0, 1000);
    }

    //set graphical elements content like title
    private void set_info(Exam question) {
        // Looked up on each call; only setImages uses it, in mode 1.
        mPhotoImageView = (PhotoView) findViewById(R.id.iv_photo);

        // Mode 1: answers are bare numbers 1 to 4 laid out in a row, and the question content is
        // the exam's image set rather than per-question text.
        if (ExamListAdapter.getSelectedExam().getImageorText() == 1) {
            String imageString = ExamListAdapter.getSelectedExam().getImageAddress();
            String[] myImages = imageString.split("\\^", -1);
            int numImages = myImages.length;
            // Whenever index 0 is shown, including the first display from getData, the images are
            // reloaded and the option styling reset; other indexes keep what was set here.
            if (questionNumber == 0) {
                LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);


                //Loading the internet images
                if (InternetConnectionCheck.isOnline(ExamQuestionActivity.this)) {
                    getImages(imageString);
                }


                option1_rb.setBackgroundColor(Color.WHITE);
                option2_rb.setBackgroundColor(Color.WHITE);
                option3_rb.setBackgroundColor(Color.WHITE);
                option4_rb.setBackgroundColor(Color.WHITE);
                option1_rb.setPadding(20, 0, 20, 0);
                option2_rb.setPadding(20, 0, 20, 0);
                option3_rb.setPadding(20, 0, 20, 0);
                option4_rb.setPadding(20, 0, 20, 0);
                A1Image_iv.setVisibility(View.GONE);
                A2Image_iv.setVisibility(View.GONE);
                A3Image_iv.setVisibility(View.GONE);
                A4Image_iv.setVisibility(View.GONE);
                QImage_iv.setVisibility(View.GONE);
            }
            relativeLayoutImageExam.setVisibility(View.VISIBLE);
            scrollViewTitleQuestion.setVisibility(View.GONE);



            question_tv.setVisibility(View.GONE);


            option1_rb.setVisibility(View.VISIBLE);
            option1_rb.setText("1 ");
            option2_rb.setVisibility(View.VISIBLE);
            option2_rb.setText("2 ");
            option3_rb.setVisibility(View.VISIBLE);
            option3_rb.setText("3 ");
            option4_rb.setVisibility(View.VISIBLE);
            option4_rb.setText("4 ");

            questions_rg.setOrientation(LinearLayout.HORIZONTAL);
            questions_rg.setGravity(Gravity.CENTER);


        } else if (exam.getImageorText() == 0) {
            // Height 0 with weight 2 sizes the options area by its layout weight rather than by
            // its content.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            lp.weight = 2;
            scrolViewFooterOptions.setLayoutParams(lp);

            relativeLayoutImageExam.setVisibility(View.GONE);

            scrollViewTitleQuestion.setVisibility(View.VISIBLE);


            question_tv.setText(question.getTitle());
            if (question.getAttachment0() != null) {
                // Attachment names of two characters or fewer are treated as no image.
                if(question.getAttachment0().length()>2){
                    QImage_iv.setVisibility(View.VISIBLE);
                    Glide.with(this).load(APIHelper.getBaseUrl() + "/Uploads/Questions/" + question.getAttachment0()).into(QImage_iv);
                }else {
                    QImage_iv.setVisibility(View.GONE);
                }

            } else {
                QImage_iv.setVisibility(View.GONE);
            }

            // Each option image is hidden first, so a picture from the previous question does not
            // stay when this one has none.
            A1Image_iv.setVisibility(View.GONE);
            // A null option text hides that choice, so a question may show fewer than four
            // choices.
            if (question.getOption1() == null) {
                option1_rb.setVisibility(View.GONE);
            } else {
                option1_rb.setVisibility(View.VISIBLE);
                option1_rb.setText(question.getOption1());
                if (question.getAttachment1() != null) {
                    if(question.getAttachment1().length()>2) {
                        A1Image_iv.setVisibility(View.VISIBLE);
                        // Option pictures load through DownloadImageTask, which re-encodes the
                        // URL, while the question picture uses Glide.
                        new DownloadImageTask((ImageView) findViewById(R.id.A1Image_iv_id)).execute(APIHelper.getBaseUrl() + "/Uploads/Questions/" + question.getAttachment1());
                    }
                }
            }

            A2Image_iv.setVisibility(View.GONE);
            if (question.getOption2() == null) {
                option2_rb.setVisibility(View.GONE);
            } else {
                option2_rb.setVisibility(View.VISIBLE);
                option2_rb.setText(question.getOption2());
                if (question.getAttachment2() != null) {
                    if(question.getAttachment2().length()>2) {
                        A2Image_iv.setVisibility(View.VISIBLE);
                        new DownloadImageTask((ImageView) findViewById(R.id.A2Image_iv_id)).execute(APIHelper.getBaseUrl() + "/Uploads/Questions/" + question.getAttachment2());
                    }
                }
            }

            A3Image_iv.setVisibility(View.GONE);
            if (question.getOption3() == null) {
                option3_rb.setVisibility(View.GONE);
            } else {
                option3_rb.setVisibility(View.VISIBLE);
                option3_rb.setText(question.getOption3());
                if (question.getAttachment3() != null) {

                    if(question.getAttachment3().length()>2) {

                        A3Image_iv.setVisibility(View.VISIBLE);
                        new DownloadImageTask((ImageView) findViewById(R.id.A3Image_iv_id)).execute(APIHelper.getBaseUrl() + "/Uploads/Questions/" + question.getAttachment3());
                    }
                }
            }

            A4Image_iv.setVisibility(View.GONE);
            if (question.getOption4() == null) {
                option4_rb.setVisibility(View.GONE);
            } else {
                option4_rb.setVisibility(View.VISIBLE);
                option4_rb.setText(question.getOption4());
                if (question.getAttachment4() != null) {
                    if(question.getAttachment4().length()>2) {
                        A4Image_iv.setVisibility(View.VISIBLE);
                        new DownloadImageTask((ImageView) findViewById(R.id.A4Image_iv_id)).execute(APIHelper.getBaseUrl() + "/Uploads/Questions/" + question.getAttachment4());
                    }
                }
            }


        } else if (exam.getImageorText() == 2) {
            // Mode 2 shows only the question text and its picture; the answer goes in the
            // free-text field.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            lp.weight = 2;
            scrolViewFooterOptions.setLayoutParams(lp);

            relativeLayoutImageExam.setVisibility(View.GONE);

            scrollViewTitleQuestion.setVisibility(View.VISIBLE);


            question_tv.setText(question.getTitle());
            if (question.getAttachment0() != null) {
                if(question.getAttachment0().length()>2){
                    QImage_iv.setVisibility(View.VISIBLE);
                    Glide.with(this).load(APIHelper.getBaseUrl() + "/Uploads/Questions/" + question.getAttachment0()).into(QImage_iv);
                }else {
                    QImage_iv.setVisibility(View.GONE);
                }
            } else {
                QImage_iv.setVisibility(View.GONE);
            }


        }

        title_tv.setText(ExamListAdapter.getSelectedExam().getTitle());
        // Position within the shuffled order, e.g. the third of ten questions shows "3 از 10".
        questionNumber_tv.setText((questionNumber+1) + " از " + questions.size());

        // The number comes from the unshuffled list: if the question shown third was fifth from
        // the server, this shows 5.
        if (originalQuestions != null && !originalQuestions.isEmpty())
            questionNumberId.setText("پاسخ سوال " + (originalQuestions.indexOf(question) + 1));

        //set the existing answer for questions

        if (exam.getImageorText() == 2) {
            // Restores the working answer, which getData set to an empty string when none was
            // stored.
            descriptiveAnswerET.setText(question.getAnswer());
        } else {
            String answer = question.getAnswer();
            // "0" is what saveAnswers writes when nothing is checked, so it clears the group.
            if (answer == null || answer.equals("0"))
                questions_rg.clearCheck();
            else if (answer.equals("1")) {
                option1_rb.setChecked(true);
            } else if (answer.equals("2")) {
                option2_rb.setChecked(true);
            } else if (answer.equals("3")) {
                option3_rb.setChecked(true);
            } else if (answer.equals("4")) {
                option4_rb.setChecked(true);
            }

            // Picture taps open the gallery screen with the attachment path; the handlers are
            // bound again for each question so they capture its attachments, and they are not
            // bound in mode 2.
            QImage_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ExamQuestionActivity.this, GalleryDetailActivity.class);
                    intent.putExtra("photoPosition", "/Uploads/Questions/" + question.getAttachment0());
                    intent.putExtra("activity", "EXAM2");
                    startActivity(intent);
                }
            });
            A1Image_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ExamQuestionActivity.this, GalleryDetailActivity.class);
                    intent.putExtra("photoPosition", "/Uploads/Questions/" + question.getAttachment1());
                    intent.putExtra("activity", "EXAM2");
                    startActivity(intent);
                }
            });
            A2Image_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ExamQuestionActivity.this, GalleryDetailActivity.class);
                    intent.putExtra("photoPosition", "/Uploads/Questions/" + question.getAttachment2());
                    intent.putExtra("activity", "EXAM2");
                    startActivity(intent);
                }
            });
            A3Image_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ExamQuestionActivity.this, GalleryDetailActivity.class);
                    intent.putExtra("photoPosition", "/Uploads/Questions/" + question.getAttachment3());
                    intent.putExtra("activity", "EXAM2");
                    startActivity(intent);
                }
            });
            A4Image_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ExamQuestionActivity.this, GalleryDetailActivity.class);
                    intent.putExtra("photoPosition", "/Uploads/Questions/" + question.getAttachment4());
                    intent.putExtra("activity", "EXAM2");
                    startActivity(intent);
                }
            });

        }

        //hide show buttons
        showBtns();

    }

    //    save answer
    private void saveAnswers() {
//        set answer to the current question
        if (questions != null && !questions.isEmpty()) {
            int answer;
            // The answer belongs to the question at the current index, so callers save before
            // changing questionNumber, as the next and back handlers do.
            Exam currentQuestion = questions.get(questionNumber);
            if (exam.getImageorText() != 2) {
                // Maps the checked button to its choice number, e.g. the third button gives "3";
                // with none checked the id is -1 and the default stores "0".
                switch (questions_rg.getCheckedRadioButtonId()) {
                    case R.id.option1_rb_id:
                        answer = 1;
                        break;
                    case R.id.option2_rb_id:
                        answer = 2;
                        break;
                    case R.id.option3_rb_id:
                        answer = 3;
                        break;
                    case R.id.option4_rb_id:
                        answer = 4;
                        break;
                    default:
                        answer = 0;
                        break;
                }
                currentQuestion.setAnswer(String.valueOf(answer));
            } else
                currentQuestion.setAnswer(descriptiveAnswerET.getText().toString());

            // The whole list is persisted on every change, not just this answer.
            saveAnswersToDB();
        }
    }

    /**
     * Sets the answer of the question with this ID in the shuffled list; an ID that matches no
     * question is ignored.
     */
    private void setQuestionAnswer(int id, String answer) {
        Exam question = getQuestionWith(id);
        if (question != null)
            question.setAnswer(answer);
    }

    /**
     * Linear search by question ID; returns null when no question matches.
     */
    private Exam getQuestionWith(int id) {
        for (Exam question : questions) {
            if (question.getID() == id) return question;
        }
        return null;
    }


    //    save answers to DB
    private void saveAnswersToDB() {
        // Builds a record for the current user and exam and hands it the full question list before
        // saving it.
        ExamAnswers examAnswers = new ExamAnswers();
        examAnswers.userId = StartActivity.USER.getUserID();
        examAnswers.examId = ExamListAdapter.getSelectedExam().getID();
        examAnswers.setAnswers(questions);

        examAnswers.save();
    }

    //    ask for confirmation before finishing the exam
    private void finishExam() {
        // Confirmation dialog: only yes starts the submission, and no just closes it.
        final Dialog dialog = new Dialog(ExamQuestionActivity.this);
        dialog.setContentView(R.layout.box_exit);
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        final Button yes = dialog.findViewById(R.id.exitBox_yes_btn_id);
        final Button no = dialog.findViewById(R.id.exitBOx_no_btn_id);
        final TextView boxMessage_tv = dialog.findViewById(R.id.textView21);
        final TextView boxTitle_tv = dialog.findViewById(R.id.textView11);


        boxTitle_tv.setText("پایان آزمون");
        boxMessage_tv.setText(R.string.answersSendedAsk);
        yes.setText(R.string.yes);
        no.setText(R.string.no);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SendFinishMessage();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //    send user answers to the server
    private void SendFinishMessage() {
        // A submission still under way (its spinner showing) is not started a second time, e.g.
        // by the deadline passing while the answers the user sent are on their way.
        if (progressDialog != null && progressDialog.isShowing())
            return;
        // Outside taps do not cancel it, so the screen stays blocked until a response dismisses
        // it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getString(R.string.exam_sending_answers));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        // Answers are read back from the local database rather than from questions, so what is
        // sent is what saveAnswers last persisted.
        ExamAnswers examAnswers = SQLite.select().from(ExamAnswers.class).
                where(ExamAnswers_Table.examId.eq(ExamListAdapter.getSelectedExam().getID())).
                and(ExamAnswers_Table.userId.eq(StartActivity.USER.getUserID())).
                querySingle();
        // Without a stored record the current IDs are used and an empty answer string is sent.
        int userId = examAnswers == null ? StartActivity.USER.getUserID() : examAnswers.userId;
        int examId = examAnswers == null ? ExamListAdapter.getSelectedExam().getID() : examAnswers.examId;
        String answers = examAnswers == null ? "" : examAnswers.answersJson;

        // Two steps in order: the answers first, and the finish call only after the server accepts
        // them.
        APIHelper.getMadyarApi().sendExamAnswers(userId, examId, answers).enqueue(new APICallback<ResponseBody, ExamQuestionActivity>(this) {
            @Override
            public void onSuccessfulResponse(final ResponseBody body) {
                APIHelper.getMadyarApi().finishExam(StartActivity.USER.getUserID(), ExamListAdapter.getSelectedExam().getID()).enqueue(new APICallback<ResponseBody, ExamQuestionActivity>(ExamQuestionActivity.this) {
                    @Override
                    public void onSuccessfulResponse(ResponseBody body) {
                        // Local answers and the deadline are deleted only after both calls
                        // succeed, so a failure at either step keeps them for another attempt.
                        progressDialog.dismiss();
                        SQLite.delete().from(ExamAnswers.class).
                                where(ExamAnswers_Table.examId.eq(ExamListAdapter.getSelectedExam().getID())).
                                and(ExamAnswers_Table.userId.eq(StartActivity.USER.getUserID())).execute();

                        // The same user-plus-exam key that onResume used to store the deadline.
                        String id = StartActivity.USER.getUserID() + String.valueOf(ExamListAdapter.getSelectedExam().getID());
                        SQLite.delete().from(ExamStartTime.class).where(ExamStartTime_Table.id.eq(id)).execute();

                        Intent intent = new Intent(ExamQuestionActivity.this, ExamActivity.class);
                        intent.putExtra(ExamActivity.ACTIVITY_NAME, ExamActivity.getActivityName());
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        super.onFailure(call, t);
                        // Dismissing the spinner reopens the guard at the top of
                        // SendFinishMessage, so a later attempt can run.
                        progressDialog.dismiss();
                    }
                });

            }

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                // Same as the inner failure: the spinner closes and the local answers stay for a
                // retry.
                progressDialog.dismiss();
            }
        });
    }

    //    getting question information from server
    private void getData() {
        // Fetches the questions for this user and exam; every UI update that depends on them
        // happens in the callback.
        APIHelper.getMadyarApi().getQuestions(StartActivity.USER.getUserID(), ExamListAdapter.getSelectedExam().getID()).enqueue(new APICallback<List<Exam>, ExamQuestionActivity>(ExamQuestionActivity.this) {

            @Override
            public void onSuccessfulResponse(List<Exam> exams) {
                questions = new ArrayList<>();

                // An empty list, or a first entry with a negative ID, counts as no questions: the
                // user is told and sent back to the exam list.
                if (exams.isEmpty() || exams.get(0).getID() < 0) {
                    Toast.makeText(getApplicationContext(), R.string.isEmpty, Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(ExamQuestionActivity.this, ExamActivity.class);
                    intent.putExtra(ExamActivity.ACTIVITY_NAME, ExamActivity.getActivityName());
                    startActivity(intent);
                    finish();
                } else {
                    questions.addAll(exams);
                    // The copy is taken before shuffling, so it keeps the server order.
                    originalQuestions = new ArrayList<>(questions);
                    // The order is shuffled again on every load, so a reopened sitting may present
                    // the questions in a different order.
                    Collections.shuffle(questions);

                    ExamAnswers answers = SQLite.select().from(ExamAnswers.class).
                            where(ExamAnswers_Table.examId.eq(ExamListAdapter.getSelectedExam().getID())).
                            and(ExamAnswers_Table.userId.eq(StartActivity.USER.getUserID())).
                            querySingle();
                    // Stored answers are applied to the freshly loaded questions first, so the
                    // defaults below only touch questions whose answer is still null or empty.
                    if (answers != null)
                        answers.getAnswers(questions);
                    // A single question leaves nothing to move to.
                    if (questions.size() == 1)
                        next_btn.setVisibility(View.INVISIBLE);

                    // The defaults match what saveAnswers stores for no answer: an empty string in
                    // mode 2, "0" otherwise.
                    for (Exam question : questions)
                        if (question.getAnswer() == null || question.getAnswer().isEmpty())
                            question.setAnswer(exam.getImageorText() == 2 ? "" : "0");

                    if (!questions.isEmpty())
                        set_info(questions.get(0));
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the field as well as cancelling makes onResume build a new timer from the
        // stored deadline.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    //    it will called when the user press the back button
    @Override
    public void onBackPressed() {
        // Untimed sitting: leave at once, without confirmation.
        if (activityNumber == 1) {
            Intent intent = new Intent(ExamQuestionActivity.this, ExamActivity.class);
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            intent.putExtra(ExamActivity.ACTIVITY_NAME, ExamActivity.getActivityName());
            startActivity(intent);
            finish();
        } else {
            // Timed sitting: leaving needs confirmation, and the countdown display is paused while
            // the dialog shows.
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    ExamQuestionActivity.this);
            builder.setMessage(R.string.ifUexitTimepasing).setCancelable(false)
                    .setPositiveButton(R.string.yes,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    //set student answer
                                    if (exam.getImageorText()==2){
                                        saveAnswers();
                                    }

                                    Intent intent = new Intent(ExamQuestionActivity.this, ExamActivity.class);

                                    // The stored deadline is left in place, so time keeps running
                                    // against it while the user is away.
                                    ExamListAdapter.getSelectedExam().setStartTime("1");
                                    intent.putExtra(ExamActivity.ACTIVITY_NAME, ExamActivity.getActivityName());
                                    startActivity(intent);
                                    finish();
                                }
                            })
                    .setNegativeButton(R.string.no,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {

                                    // A new timer resumes ticking against the same deadline, so
                                    // time spent in the dialog still counts.
                                    startTimer();
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();

            // Cancelled while the dialog is up; choosing no starts a fresh timer.
            if (timer != null) {
                timer.cancel();
            }

        }
    }

    /*
      this is a timer task
      that updates the timer UI
    * */
    private class ExamTimerTask extends TimerTask {
        @Override
        public void run() {
            // Timer threads cannot touch views, so each tick moves its work to the UI thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Remaining time, e.g. 125,400 ms gives secs 125, then 2 minutes and 5
                    // seconds, shown as "02:05".
                    timeInMilliseconds = startTime - System.currentTimeMillis();
                    updatedTime = timeInMilliseconds;

                    int secs = (int) (updatedTime / 1000);
                    int mins = secs / 60;
                    secs = secs % 60;
                    timer_tv.setText(String.format("%02d:%02d", mins, secs));
                    // With under a minute left, or past the deadline, the countdown text changes
                    // colour.
                    if (mins <= 0) {
                        timer_tv.setTextColor(Color.parseColor("#FF4081"));
                        // With under a whole second left, e.g. 400 ms giving 0 minutes and 0
                        // seconds, the exam is submitted without asking.
                        if (secs <= 0 && timer != null) {
                            // Submission is started from the UI thread, and the timer is cancelled
                            // and cleared so it cannot start a second submission: ticks already
                            // queued find it cleared.
                            SendFinishMessage();
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                        }
                    }
                }
            });
        }
    }

    //updating visibility of next and back button
    private void updateButtonsVisibility() {
        // Hides back on the first question and next on the last; with ten questions, index 9 hides
        // next.
        back_btn.setVisibility(questionNumber == 0 ? View.INVISIBLE : View.VISIBLE);
        next_btn.setVisibility(questionNumber == questions.size() - 1 ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Only ever makes buttons visible; hiding at the ends comes from updateButtonsVisibility or
     * from getData's single-question check.
     */
    private void showBtns() {
        done_btn.setVisibility(View.VISIBLE);
        if (questionNumber > 0) {
            back_btn.setVisibility(View.VISIBLE);
        }
        if (questionNumber != (questions.size() - 1)) {
            next_btn.setVisibility(View.VISIBLE);
        }
    }

  /*
  *     image exam in this part
  * */

    //    fill the image list from the "^" separated image addresses
    private void getImages(String images) {
        // Splits on "^" and skips empty pieces, e.g. "a.jpg^^b.jpg" yields two entries,
        // "/uploads/questions/a.jpg" and "/uploads/questions/b.jpg", each of kind 1.
        String[] myImages = images.split("\\^");
        // The static list is cleared first so that images from an earlier exam do not remain.
        photoVideos.clear();
        int count = 0;
        for (int i = 0; i < myImages.length; i++) {
            if (!myImages[i].isEmpty()) {
                photoVideos.add(count, new PhotoVideo("/uploads/questions/" + myImages[i], 1));
                count++;
            }
        }
        setImages();
    }

    /**
     * Shows the entry of photoVideos at imagePosition in the photo viewer; with a single image
     * both arrows are hidden, since 0 is neither above 0 nor below size-1.
     */
    private void setImages() {
        // The previous arrow shows after the first image, the next arrow before the last one.
        prevImageExam.setVisibility(imagePosition > 0 ? View.VISIBLE : View.INVISIBLE);
        nextImageExam.setVisibility(imagePosition < photoVideos.size() - 1 ? View.VISIBLE : View.INVISIBLE);

        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .placeholder(R.drawable.image_outline)
                .priority(Priority.HIGH);
        // Glide fetches the image from the server base URL plus the relative path, caches it on
        // disk and shows a placeholder while loading.
        Glide.with(this).load(APIHelper.getBaseUrl() + photoVideos.get(imagePosition).getPhotoUrl()).apply(options).into(mPhotoImageView);
    }

    /**
     * Static accessor, so another screen can read the same image list.
     */
    public static List<PhotoVideo> getPhotoVideos() {
        return photoVideos;
    }


    /**
     * Loads one option picture off the main thread and puts it into the view given to the
     * constructor.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap bitmap = null;
            try {
                // The whole URL is form-encoded, then colons and slashes are put back, so e.g. "x
                // y.png" in the path becomes "x+y.png" and non-ASCII characters become
                // percent-encoded UTF-8.
                String EncoUrl = URLEncoder.encode(urldisplay, "UTF-8");
                EncoUrl = EncoUrl.replace("%3A", ":");
                EncoUrl = EncoUrl.replace("%2F", "/");
                InputStream in = new URL(EncoUrl).openStream();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                // On any failure the bitmap stays null, and onPostExecute then sets null, clearing
                // the view.
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return bitmap;
        }

        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }
    }

    /**
     * True when there is no signed-in user: if USER is null, the log call throws before the
     * return, and the catch answers true.
     */
    private boolean StartAgain() {
        try {
            Log.e("CustomError", "UserID" + StartActivity.USER.getUserID());

            return StartActivity.USER == null;
        } catch (Exception e) {

            Log.e("CustomError", "UserID : 0");
            return true;
        }
    }


    /**
     * RecyclerView adapter over a list of photos and videos; items of kind 1 load as images
     * through Glide, and the others show a video icon.
     */
    private class ImageGalleryAdapter extends RecyclerView.Adapter<ImageGalleryAdapter.MyViewHolder> {

        private Context mContext;
        private List<PhotoVideo> mPhotoVideos;

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public ImageView mPhotoImageView;

            public MyViewHolder(View view) {
                super(view);
                mPhotoImageView = (ImageView) view.findViewById(R.id.iv_photo);
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // The tapped position goes to the gallery screen as text with the "EXAM" tag,
                // unlike the question picture taps, which pass a path with "EXAM2".
                int position = getAdapterPosition();
                Intent intent = new Intent(mContext, GalleryDetailActivity.class);
                intent.putExtra("photoPosition", "" + position);
                intent.putExtra("activity", "EXAM");
                startActivity(intent);
            }
        }


        public ImageGalleryAdapter(Context mContext, List<PhotoVideo> mPhotoVideos) {
            this.mContext = mContext;
            this.mPhotoVideos = mPhotoVideos;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_exam_image, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            PhotoVideo photoVideo = mPhotoVideos.get(position);
            ImageView mPhotoImageView = holder.mPhotoImageView;

            if (photoVideo.getKind() == 1) {
                RequestOptions options = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .placeholder(R.drawable.image_outline)
                        .priority(Priority.HIGH);
                Glide.with(mContext).load(APIHelper.getBaseUrl() + photoVideo.getPhotoUrl()).apply(options).into(mPhotoImageView);
            } else {
                mPhotoImageView.setImageResource(R.drawable.video_ic);
            }
        }

        @Override
        public int getItemCount() {
            return mPhotoVideos.size();
        }
    }







}

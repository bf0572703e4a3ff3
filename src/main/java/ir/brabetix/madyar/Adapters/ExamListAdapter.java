/*
 * Shows the user's exams as rows, each with a status icon, start and end dates, a duration and a
 * status text, and routes each tap to the matching action. On every bind and every tap it queries
 * the local DBFlow ExamAnswers table for answers stored for this exam and user. When such answers
 * exist and the status is not 0, the row prompts the user to send them, and a tap uploads them
 * through SendExamAnswers. Otherwise an online tap opens the question screen, a start dialog, the
 * result screen or a toast, depending on the status. The tapped exam is kept in the static
 * selectedExam.
 */
package ir.brabetix.madyar.Adapters;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import ir.brabetix.madyar.Activities.ExamActivity;
import ir.brabetix.madyar.Activities.ExamQuestionActivity;
import ir.brabetix.madyar.Activities.ShowExamResult;
import ir.brabetix.madyar.Activities.StartActivity;
import ir.brabetix.madyar.Base.Destroyable;
import ir.brabetix.madyar.Entities.Exam;
import ir.brabetix.madyar.Entities.exam.ExamAnswers;
import ir.brabetix.madyar.Entities.exam.ExamAnswers_Table;
import ir.brabetix.madyar.Entities.exam.ExamStartTime;
import ir.brabetix.madyar.Entities.exam.ExamStartTime_Table;
import ir.brabetix.madyar.R;
import ir.brabetix.madyar.WebServices.Base.APICallback;
import ir.brabetix.madyar.WebServices.Base.APIHelper;
import ir.brabetix.madyar.WebServices.InternetConnectionCheck;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class ExamListAdapter extends RecyclerView.Adapter<ExamListAdapter.ViewHolderExam> {

    private List<Exam> exams;
    /**
     * SendExamAnswers casts this to Destroyable for the API callback, so the context passed in
     * must implement that interface.
     */
    Context ctx;
    /**
     * Static so the started activities can reach the tapped exam without Intent extras. Only a
     * tap or setSelectedExam changes it.
     */
    private static Exam selectedExam;
    /**
     * Shared by SendExamAnswers and its callbacks. Each send replaces it with a new dialog.
     */
    private ProgressDialog progressDialog;

    public ExamListAdapter(List<Exam> exams, Context context) {
        this.exams = exams;
        ctx = context;
    }

    @Override
    public ViewHolderExam onCreateViewHolder(ViewGroup parent , int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exam_list, parent , false);
        return new ViewHolderExam(view);
    }

    @Override
    public void onBindViewHolder(ViewHolderExam holder, int position) {

        final Exam exam = exams.get(position);

        holder.title.setText(exam.getTitle());

        Log.i("EXAMKIND", ""+exam.getTitle());
        Log.i("EXAMKIND", ""+exam.getStartDate());

        // Locally stored answers that have not been sent yet
        ExamAnswers answer = SQLite.select()
                .from(ExamAnswers.class)
                .where(ExamAnswers_Table.examId.eq(exam.getID()))
                .and(ExamAnswers_Table.userId.eq(StartActivity.USER.getUserID()))
                .querySingle();

            // The icon is tinted only when stored answers exist for a non-zero status. Clearing
            // the filter in every other case stops a recycled row from keeping the tint.
            if(answer == null ||exam.getStatus() ==0) {
                holder.examStatus_iv.setColorFilter(null);
            }else {
                holder.examStatus_iv.setColorFilter(Color.parseColor( "#FF7F55"), android.graphics.PorterDuff.Mode.SRC_ATOP);
            }
            // A recycled holder may still be right to left from an empty date.
            holder.date_tv.setTextDirection(View.TEXT_DIRECTION_INHERIT);
            holder.starttv.setTextDirection(View.TEXT_DIRECTION_INHERIT);
            // Stored unsent answers take priority over the status branches. Such a row shows the
            // dates and duration as in status 1, but with a prompt to tap and send the answers.
            if( answer != null &&exam.getStatus() !=0){
                holder.mainExamItemBack.setBackgroundColor(Color.parseColor("#FAFAFA"));
                holder.examStatus_iv.setImageResource(R.drawable.task_1);
                holder.date_tv.setText( (exam.getDeadline()) );
                holder.starttv.setText(exam.getStartDate());
                // An empty deadline is shown as the free string and forced right to left. The same
                // rule is applied to the start date below and repeated in every status branch.
                if(exam.getDeadline().equals("")) {
                    holder.date_tv.setText(R.string.free);
                    holder.date_tv.setTextDirection(View.TEXT_DIRECTION_RTL);
                }
                if(exam.getStartDate().equals("")) {
                    holder.starttv.setText(R.string.free);
                    holder.starttv.setTextDirection(View.TEXT_DIRECTION_RTL);
                }
                holder.ExamStatusChange.setText("برای ارسال پاسخ ها کلیک کنید.");
                // The duration is the original time followed by the Persian word for minutes, so
                // 45 is shown as "45 دقیقه".
                holder.Examtimechange.setText( exam.getOriginalTime()+" دقیقه");

            }else
            if (exam.getStatus() == 1) {
                holder.mainExamItemBack.setBackgroundColor(Color.parseColor("#FAFAFA"));
                holder.examStatus_iv.setImageResource(R.drawable.task_1);
                holder.date_tv.setText( (exam.getDeadline()) );
                holder.starttv.setText(exam.getStartDate());
                if(exam.getDeadline().equals("")) {
                    holder.date_tv.setText(R.string.free);
                    holder.date_tv.setTextDirection(View.TEXT_DIRECTION_RTL);
                }
                if(exam.getStartDate().equals("")) {
                    holder.starttv.setText(R.string.free);
                    holder.starttv.setTextDirection(View.TEXT_DIRECTION_RTL);
                }
                holder.ExamStatusChange.setText("انجام شده");
                holder.Examtimechange.setText( exam.getOriginalTime()+" دقیقه");
            } else if (exam.getStatus() == 2) {
                holder.mainExamItemBack.setBackgroundColor(Color.parseColor("#FAFAFA"));
                holder.examStatus_iv.setImageResource(R.drawable.task_2);
                holder.date_tv.setText( (exam.getDeadline()));
                holder.starttv.setText(exam.getStartDate());
                if(exam.getDeadline().equals("")) {
                    holder.date_tv.setText(R.string.free);
                    holder.date_tv.setTextDirection(View.TEXT_DIRECTION_RTL);
                }
                if(exam.getStartDate().equals("")) {
                    holder.starttv.setText(R.string.free);
                    holder.starttv.setTextDirection(View.TEXT_DIRECTION_RTL);
                }
                holder.ExamStatusChange.setText("اعلام نتایج");
                holder.Examtimechange.setText( exam.getOriginalTime()+" دقیقه");
            } else if (exam.getStatus() == 3) {
                holder.examStatus_iv.setImageResource(R.drawable.task_3);
                holder.date_tv.setText((exam.getDeadline()));
                holder.starttv.setText(exam.getStartDate());
                if(exam.getDeadline().equals("")) {
                    holder.date_tv.setText(R.string.free);
                    holder.date_tv.setTextDirection(View.TEXT_DIRECTION_RTL);
                }
                if(exam.getStartDate().equals("")) {
                    holder.starttv.setText(R.string.free);
                    holder.starttv.setTextDirection(View.TEXT_DIRECTION_RTL);
                }
                holder.ExamStatusChange.setText("پایان مهلت");
                holder.Examtimechange.setText( exam.getOriginalTime()+" دقیقه");
            } else if (exam.getStatus() == 4) {
                holder.examStatus_iv.setImageResource(R.drawable.task_4);
                holder.date_tv.setText((exam.getDeadline()));
                holder.starttv.setText(exam.getStartDate());
                if(exam.getDeadline().equals("")) {
                    holder.date_tv.setText(R.string.free);
                    holder.date_tv.setTextDirection(View.TEXT_DIRECTION_RTL);
                }
                if(exam.getStartDate().equals("")) {
                    holder.starttv.setText(R.string.free);
                    holder.starttv.setTextDirection(View.TEXT_DIRECTION_RTL);
                }
                holder.ExamStatusChange.setText(exam.getRemainText());
                holder.Examtimechange.setText( exam.getOriginalTime()+" دقیقه");
            } else if (exam.getStatus() == 0) {
                holder.examStatus_iv.setImageResource(R.drawable.task_0);
                holder.date_tv.setText((exam.getDeadline()));
                holder.starttv.setText(exam.getStartDate());
                if(exam.getDeadline().equals("")) {
                    holder.date_tv.setText(R.string.free);
                    holder.date_tv.setTextDirection(View.TEXT_DIRECTION_RTL);
                }
                if(exam.getStartDate().equals("")) {
                    holder.starttv.setText(R.string.free);
                    holder.starttv.setTextDirection(View.TEXT_DIRECTION_RTL);
                }
                holder.ExamStatusChange.setText("در حال برگزاری");
                holder.Examtimechange.setText( exam.getOriginalTime()+" دقیقه");
            }

            // Group 1 replaces the duration with the free string whatever the status. The same
            // group also skips the status 1 and 2 tap actions below.
            if(exam.getGroupID() == 1){
                holder.Examtimechange.setText( R.string.free );
            }

        holder.exam_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {

                // Set before any branch runs, so even a tap that only sends answers or shows a
                // toast changes the selected exam.
                selectedExam = exam;

                // Queried again at tap time instead of reusing the bind result, so answers saved
                // or deleted since the row was bound are taken into account.
                ExamAnswers answers = SQLite.select()
                        .from(ExamAnswers.class)
                        .where(ExamAnswers_Table.examId.eq(exam.getID()))
                        .and(ExamAnswers_Table.userId.eq(StartActivity.USER.getUserID()))
                        .querySingle();

                // This branch is checked before the online test. Every other action needs
                // InternetConnectionCheck.isOnline, and an offline tap in those cases does
                // nothing.
                if (answers != null && exam.getStatus()!= 0){
                    SendExamAnswers(answers);
                }else if(InternetConnectionCheck.isOnline(v.getContext())) {

                    if (exam.getStatus() == 0) {

                        // When ExamActivity reports activity number 1, the question screen opens
                        // directly and the start checks below are skipped.
                        if (ExamActivity.getActivityNumber() == 1) {
                            Intent detailIntent = new Intent(v.getContext(), ExamQuestionActivity.class);
                            v.getContext().startActivity(detailIntent);
                        } else {
                            // An exam that is finished, has no time left or has an empty start
                            // time does not open directly. The start dialog appears only when the
                            // time is positive: with time 30 and an empty start time the dialog
                            // offers 30 minutes, while with time 0 the tap does nothing.
                            if (exam.isFinished() || exam.getTime() <= 0 || exam.getStartTime().equals("")) {
                                if (exam.getTime() > 0)
                                    alertShowing(exam);
                            } else {
                                Intent detailIntent = new Intent(v.getContext(), ExamQuestionActivity.class);
                                v.getContext().startActivity(detailIntent);
                            }
                        }

                    } else if (exam.getStatus() == 1 && exam.getGroupID() != 1) {
                        // Only for status 1 outside group 1 this shows a results-not-published
                        // toast; status 2 outside group 1 opens the result screen instead. Group 1
                        // taps on these statuses do nothing.
                        Toast.makeText(ctx.getApplicationContext(), "نتایج منتشر نشده است.", Toast.LENGTH_SHORT).show();
                    } else if (exam.getStatus() == 2 && exam.getGroupID() != 1) {
                        Intent bringMeExamResult = new Intent(v.getContext(), ShowExamResult.class);
                        v.getContext().startActivity(bringMeExamResult);
                    } else if (exam.getStatus() == 3) {
                        Toast.makeText(ctx, "مهلت پایان یافته است.", Toast.LENGTH_SHORT).show();
                    } else if (exam.getStatus() == 4) {
                        Toast.makeText(ctx.getApplicationContext(), exam.getRemainText(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }


    /**
     * Shows a spinner that an outside touch cannot close and posts the user ID, the exam ID and
     * the stored answer JSON. On success it deletes the local answers row and the exam's
     * start-time row, then rebinds every row.
     */
    private void SendExamAnswers(final ExamAnswers answer) {
        progressDialog = new ProgressDialog(ctx);

        progressDialog.setCanceledOnTouchOutside(false);

        progressDialog.setMessage(ctx.getString(R.string.exam_sending_answers));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        // ctx is cast to Destroyable for the callback, so the adapter's context must implement
        // that interface.
        APIHelper.getMadyarApi().sendExamAnswers(answer.userId, answer.examId, answer.answersJson).enqueue(new APICallback<ResponseBody, Destroyable>((Destroyable) ctx) {
            @Override
            public void onSuccessfulResponse(ResponseBody resultBody) {
                progressDialog.dismiss();
                SQLite.delete()
                        .from(ExamAnswers.class)
                        .where(ExamAnswers_Table.examId.eq(answer.examId))
                        .and(ExamAnswers_Table.userId.eq(answer.userId))
                        .execute();
                // The start-time key joins the user ID and the exam ID as text, so user 12 with
                // exam 345 gives "12345". It uses the exam whose answers were sent.
                String startTimeId = StartActivity.USER.getUserID() + String.valueOf( answer.examId );
                SQLite.delete()
                        .from(ExamStartTime.class)
                        .where(ExamStartTime_Table.id.eq(startTimeId))
                        .execute();

                // A full rebind is needed because the stored-answers branch in onBindViewHolder
                // depends on the row just deleted. The item then falls back to its plain status
                // display.
                notifyDataSetChanged();
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Keeps APICallback's own failure handling and only adds closing the spinner. The
                // stored answers are not deleted, so a later tap sends them again.
                super.onFailure(call, t);
                progressDialog.dismiss();
            }
        });


    }


    /**
     * Builds a start box with the exam's time and question count. Its button starts
     * ExamQuestionActivity without dismissing the dialog first.
     */
    private void alertShowing(Exam exam) {
        final Dialog dialog = new Dialog( ctx );
        dialog.setContentView(R.layout.box_exam_alert);

        final TextView boxTimeTv = dialog.findViewById(R.id.boxExamTime_tv_id);
        final TextView boxQuestionCountTv = dialog.findViewById(R.id.boxQuestionCount_tv_id);
        final Button button = dialog.findViewById(R.id.start_dialogue_btn_id);

        // The text is the testTime string, the minutes and then the minute string, so an exam with
        // time 20 shows testTime + "20" + minute.
        boxTimeTv.setText(ctx.getString(R.string.testTime) + exam.getTime() + ctx.getString(R.string.minute));
        boxQuestionCountTv.setText("تعداد سوالات: " + exam.getQuestionCounter());

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent detailIntent = new Intent(v.getContext(), ExamQuestionActivity.class);
                v.getContext().startActivity(detailIntent);
            }
        });

        dialog.show();
    }

    @Override
    public int getItemCount() {
        // Returns 0 when the list is null by catching the NullPointerException from size().
        try{
            return exams.size();
        }catch (NullPointerException e){
            return 0;
        }

    }

    /**
     * Returns the exam last tapped or set through setSelectedExam, and null before either happens.
     */
    public static Exam getSelectedExam() {
        return selectedExam;
    }

    public static void setSelectedExam(Exam selectedItem) {
        selectedExam = selectedItem;
    }

    /**
     * Finds the item's views once for each inflated row, so onBindViewHolder does no lookups.
     */
    public class ViewHolderExam extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView Examtime;
        public TextView ExamStatus;
        public TextView date_tv;
        public TextView starttv;
        public TextView deadlineOrDate_tv;
        public TextView StartDate_tv;
        public TextView Examtimechange;
        public TextView ExamStatusChange;
        public LinearLayout exam_lay;
        public LinearLayout mainExamItemBack;
        public ImageView examStatus_iv;

        public ViewHolderExam(View view) {
            super(view);
            mainExamItemBack = view.findViewById(R.id.mainExamItemBack_id);
            title = view.findViewById(R.id.examTitle_tv_id);
            date_tv = view.findViewById(R.id.examDeadline_tv_id);
            exam_lay = view.findViewById(R.id.examItem_lay_id);
            examStatus_iv = view.findViewById(R.id.examStatus_iv_id);
            deadlineOrDate_tv = view.findViewById(R.id.deadlineOrDate_tv_id);
            StartDate_tv = view.findViewById(R.id.StartDate_tv_id);
            starttv = view.findViewById(R.id.examStartDate_tv_id);
            Examtime = view.findViewById(R.id.exam_time_tv);
            Examtimechange = view.findViewById(R.id.exam_time_tv_change);
            ExamStatus = view.findViewById(R.id.exam_newstatus);
            ExamStatusChange = view.findViewById(R.id.exam_newstatus_change);

        }

    }
}

/*
 * Lists the student's grades in a RecyclerView, filled from a server request made only when the
 * device is online. onCreate first checks StartActivity.USER and restarts at StartActivity if it
 * can't be read. It then records the score counter and wires a button to GradeChartActivity.
 * getGradesFromServer replaces the shared static grade list with the response and binds a new
 * adapter to it. Back always goes to MainActivity.
 */
package ir.brabetix.madyar.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.brabetix.madyar.Adapters.GradeRecyclerAdapter;
import ir.brabetix.madyar.Base.BaseActivity;
import ir.brabetix.madyar.Entities.Exam;
import ir.brabetix.madyar.Entities.Grade;
import ir.brabetix.madyar.R;
import ir.brabetix.madyar.WebServices.Base.APICallback;
import ir.brabetix.madyar.WebServices.Base.APIHelper;
import ir.brabetix.madyar.WebServices.InternetConnectionCheck;

import java.util.ArrayList;
import java.util.List;

public class GradesActivity extends BaseActivity {

    /**
     * These fields are static, so they are shared by every instance and keep their values after
     * the activity is destroyed.
     */
    private static RecyclerView showGrade_rv;
    private static GradeRecyclerAdapter adapter;
    private static Button gradeChart_btn;
    /**
     * Is cleared on each response before refilling, so repeated fetches don't add duplicates.
     */
    private static List<Grade> grades = new ArrayList<>();
    private static GradeRecyclerAdapter gradeRecyclerAdapter;
    private static List<Exam> courses;


    private static int courseID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (StartAgain()) {
            Log.e("CustomError", "" + StartAgain());
            startActivity(new Intent(GradesActivity.this, StartActivity.class));
            finish();
        } else {
            setContentView(R.layout.activity_grade);

            showGrade_rv = findViewById(R.id.showGrade_list_id);
            gradeChart_btn = findViewById(R.id.gradeChart_btn_id);
            showGrade_rv.setLayoutManager(new LinearLayoutManager(this));

            // Stores the current score counter under "Grade" in the "notification" preferences,
            // matching what GradeActivityWeb writes.
            SharedPreferences preferences = getApplicationContext().getSharedPreferences("notification", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("Grade", StartActivity.USER.getScoreCounter());
            editor.apply();


            gradeChart_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(GradesActivity.this, GradeChartActivity.class));
                }
            });

            // Offline, no request is made and no message is shown, so the list stays empty.
            if (InternetConnectionCheck.isOnline(GradesActivity.this)) {
                getGradesFromServer();
            }
        }
    }

    public void getGradesFromServer() {
        APIHelper.getMadyarApi().getScore(StartActivity.USER.getUserID()).enqueue(new APICallback<List<Grade>, GradesActivity>(GradesActivity.this) {
            @Override
            public void onSuccessfulResponse(List<Grade> response) {
                grades.clear();
                // Only the first item is checked. For example, a response of one grade with ID -1
                // counts as empty and shows the isEmpty toast, while [ID 5, ID -1] is shown in
                // full.
                if (!response.isEmpty() && response.get(0).getID() >= 0) {
                    grades.addAll(response);
                    // A new adapter is built on each response, wrapping the shared static list.
                    gradeRecyclerAdapter = new GradeRecyclerAdapter(grades, GradesActivity.this);
                    showGrade_rv.setAdapter(gradeRecyclerAdapter);
                    gradeRecyclerAdapter.notifyDataSetChanged();

                } else {
                    // Runs for an empty response as well as a negative first ID; grades was
                    // already cleared above, so a later adapter over it would show nothing.
                    Toast.makeText(getApplicationContext(), R.string.isEmpty, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Static, so callers can read the shared course ID without an instance.
     */
    public static int getCourseID() {
        return courseID;
    }

    @Override
    public void onBackPressed() {
        // Starts MainActivity explicitly instead of returning to the previous screen.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Returns true when USER is null or its getter throws; the null case is caught as an exception
     * raised by the log line.
     */
    private boolean StartAgain() {
        try {
            Log.e("CustomError", "UserID" + StartActivity.USER.getUserID());
            if (StartActivity.USER == null) {
                return true;
            }
        } catch (Exception e) {
            Log.e("CustomError", "UserID : " + 0);
            return true;
        }
        return false;
    }
}

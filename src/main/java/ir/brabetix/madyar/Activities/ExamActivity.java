/*
 * Lists online tests, polls or competitions for the current user, with the ACTIVITY_NAME intent
 * extra choosing which. onCreate maps that name to group number 2, 1 or 3, sets the title and
 * stores the user's matching counter in the notification preferences. getData then fetches all of
 * the user's items and shows only those whose group ID equals that number. The chosen name and
 * number are kept in static fields and exposed through static getters.
 */
package ir.brabetix.madyar.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.brabetix.madyar.Adapters.ExamListAdapter;
import ir.brabetix.madyar.Base.BaseActivity;
import ir.brabetix.madyar.Entities.Exam;
import ir.brabetix.madyar.Entities.User;
import ir.brabetix.madyar.R;
import ir.brabetix.madyar.WebServices.Base.APICallback;
import ir.brabetix.madyar.WebServices.Base.APIHelper;
import ir.brabetix.madyar.WebServices.InternetConnectionCheck;

import java.util.ArrayList;
import java.util.List;

public class ExamActivity extends BaseActivity {

    /**
     * These are the values accepted for the ACTIVITY_NAME extra.
     */
    public static String POLL_ACTIVITY = "pollActivity";
    public static String EXAM_ACTIVITY = "examActivity";
    public static String COMPETITION_ACTIVITY = "competitionActivity";
    public static String ACTIVITY_NAME = "activityName";
    private static RecyclerView recyclerExam_rv;
    private static ExamListAdapter examListAdapter;
    private static String activityName;
    /**
     * Holds the group filter used by getData: 1 for poll, 2 for exam and 3 for competition.
     */
    private static int activityNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if(StartAgain())
        {
            Log.e("CustomError",""+ StartAgain());
            startActivity(new Intent(this, StartActivity.class));
            finish();
        }
        else
        {
            setContentView(R.layout.activity_exam);

            recyclerExam_rv = (RecyclerView) findViewById(R.id.recyclerExam_rv_id);
            recyclerExam_rv.setLayoutManager(new LinearLayoutManager(this));
            TextView activityTitle = (TextView) findViewById(R.id.examActivityTitle_tv_id);


            activityName = getIntent().getStringExtra(ExamActivity.ACTIVITY_NAME);

            if (activityName.equals(ExamActivity.EXAM_ACTIVITY)) {

                activityNumber = 2;
                activityTitle.setText(R.string.OnlineTest);

                // Saves the user's current exam counter under the key Exam in the notification
                // preferences. apply writes it asynchronously, and the other two branches do the
                // same under Poll and Competition.
                SharedPreferences prefs = getApplicationContext().getSharedPreferences("notification", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("Exam", StartActivity.USER.getExamCounter());
                editor.apply();
            } else if (activityName.equals(ExamActivity.POLL_ACTIVITY)) {

                activityNumber = 1;
                activityTitle.setText(R.string.poll);

                SharedPreferences prefs = getApplicationContext().getSharedPreferences("notification", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("Poll", StartActivity.USER.getPollCounter());
                editor.apply();
            } else if (activityName.equals(ExamActivity.COMPETITION_ACTIVITY)) {

                activityNumber = 3;
                activityTitle.setText(R.string.onlineCompettion);

                SharedPreferences prefs = getApplicationContext().getSharedPreferences("notification", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("Competition", StartActivity.USER.getCompetitionCounter());
                editor.apply();
            }

            // Skips fetching when offline, which leaves the list empty.
            if (InternetConnectionCheck.isOnline(this)) {
                getData();
            }
        }
    }


    @Override
    protected void onPostResume() {
        // onPostResume also runs right after the first onCreate, so on launch the list is fetched
        // twice. Every return to the screen fetches it again and builds a new adapter.
        super.onPostResume();

        if (InternetConnectionCheck.isOnline(this)) {
            getData();
        }
    }

    public void getData(){

        // Requests all of the user's items, and the group filtering happens in the client.
        APIHelper.getMadyarApi().getExam(StartActivity.USER.getUserID())
                .enqueue(new APICallback<List<Exam>, ExamActivity>(ExamActivity.this) {
                    @Override
                    public void onSuccessfulResponse(List<Exam> response) {

                        List<Exam> lstTempExam= new ArrayList<>();
                        List<Exam> lstExam;

                        // An empty response, or one whose first element has a negative ID, leaves
                        // the current adapter untouched.
                        if (!response.isEmpty())
                        {
                            if(response.get(0).getID() >= 0)
                            {

                                lstExam = new ArrayList<>(response);

                                // Keeps the items whose group ID equals activityNumber. For
                                // example, with activityNumber 2 and response group IDs 1, 2, 3,
                                // 2, the adapter gets the second and fourth items in that order.
                                for (int i = 0; i < response.size(); i++)
                                {
                                    if(activityNumber == 2)
                                    {
                                        if (lstExam.get(i).getGroupID() == 2)
                                        {
                                            lstTempExam.add(lstExam.get(i));
                                        }
                                    }
                                    else if(activityNumber == 1)
                                    {
                                        if (lstExam.get(i).getGroupID() == 1)
                                        {
                                            lstTempExam.add(lstExam.get(i));
                                        }
                                    }
                                    else if (activityNumber == 3)
                                    {
                                        if (lstExam.get(i).getGroupID() == 3)
                                        {
                                            lstTempExam.add(lstExam.get(i));
                                        }
                                    }
                                }
                                // A new adapter is created for each fetch rather than updating the
                                // old one.
                                examListAdapter = new ExamListAdapter(lstTempExam, ExamActivity.this);
                                recyclerExam_rv.setAdapter(examListAdapter);
                                examListAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
    }

    /**
     * Static so that other classes can read the current mode without an activity reference. The
     * value reflects the most recent onCreate.
     */
    public static int getActivityNumber() {
        return activityNumber;
    }

    public static String getActivityName() {
        return activityName;
    }

    @Override
    public void onBackPressed(){
        // Back always starts MainActivity and closes this screen.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Returns true when USER is null or getUserID throws, because a null USER fails in the log
     * call and the catch returns true.
     */
    private boolean StartAgain()
    {

        try
        {
            Log.e("CustomError","UserID"+ StartActivity.USER.getUserID());
            if (StartActivity.USER == null)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        catch (Exception ex)
        {
            Log.e("CustomError","UserID : 0");
            return true;
        }
    }
}

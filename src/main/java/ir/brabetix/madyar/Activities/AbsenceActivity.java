/*
 * Lists the current student's absences in a RecyclerView, fetched from the web API. onCreate sends
 * the user to StartActivity when StartActivity.USER is missing. Otherwise it stores the absence
 * counter under the "Absence" key in "notification", the same key AbsenceActivityWeb writes. It
 * requests the list only when InternetConnectionCheck reports a connection, so when offline the
 * list stays empty and no message is shown.
 */
package ir.brabetix.madyar.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.brabetix.madyar.Adapters.AbsenceRecyclerAdapter;
import ir.brabetix.madyar.Base.BaseActivity;
import ir.brabetix.madyar.Entities.Absence;
import ir.brabetix.madyar.R;
import ir.brabetix.madyar.WebServices.Base.APICallback;
import ir.brabetix.madyar.WebServices.Base.APIHelper;
import ir.brabetix.madyar.WebServices.InternetConnectionCheck;

import java.util.ArrayList;
import java.util.List;

public class AbsenceActivity extends BaseActivity {

    private static List<Absence> absences = new ArrayList<>();

    private static AbsenceRecyclerAdapter absenceListAdapter;
    private static RecyclerView absenceList_rv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (StartAgain()) {
            Log.e("CustomError", "" + StartAgain());
            startActivity(new Intent(this, StartActivity.class));
            finish();
        } else {
            setContentView(R.layout.activity_absence);

            absenceList_rv = (RecyclerView) findViewById(R.id.recyclerExam_rv_id);
            absenceList_rv.setLayoutManager(new LinearLayoutManager(this));

            //store absenceCounter for notification
            SharedPreferences messagePref = getApplicationContext().getSharedPreferences("notification", Context.MODE_PRIVATE);
            SharedPreferences.Editor myEditor = messagePref.edit();
            myEditor.putInt("Absence", StartActivity.USER.getAbsenceCounter());
            myEditor.apply();

            if (InternetConnectionCheck.isOnline(AbsenceActivity.this)) {
                getData();
            }
        }
    }

    public void getData() {

        // APICallback binds the request to this activity. Only the success case is overridden
        // here, so failed requests follow APICallback's own handling.
        APIHelper.getMadyarApi().getAbsenceList(StartActivity.USER.getUserID()).enqueue(new APICallback<List<Absence>, AbsenceActivity>(AbsenceActivity.this) {
            @Override
            public void onSuccessfulResponse(List<Absence> callbackData) {

                // A response counts as empty when it has no items or its first item has a negative
                // ID. For example, a single entry with ID -1 shows the isEmpty toast and no
                // adapter is set.
                if (!callbackData.isEmpty() && callbackData.get(0).getID() >= 0) {

                    // Each successful call builds a new adapter over the returned list and
                    // replaces the earlier one.
                    absenceListAdapter = new AbsenceRecyclerAdapter(callbackData, AbsenceActivity.this);
                    absenceList_rv.setAdapter(absenceListAdapter);
                    absenceListAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.isEmpty, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    //region user null
    private boolean StartAgain() {
        // A null USER makes this log line throw, and the catch returns true; any other exception
        // from getUserID() does the same.
        try {
            Log.e("CustomError", "UserID" + StartActivity.USER.getUserID());
            if (StartActivity.USER == null) {
                return true;
            }
        } catch (Exception ex) {
            Log.e("CustomError", "UserID : 0");
            return true;
        }
        return false;
    }
    //endregion
}

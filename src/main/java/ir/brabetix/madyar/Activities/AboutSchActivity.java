/*
 * Shows the school's about text from StartActivity.USER on the shared text page. When USER is
 * null, for example after the process was recreated, it sends the user back to StartActivity and
 * closes itself.
 */
package ir.brabetix.madyar.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import ir.brabetix.madyar.Base.BaseActivity;
import ir.brabetix.madyar.R;

/**
 * About the school: the AboutSchool text StartActivity loaded into USER with the school's data.
 */
public class AboutSchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only StartActivity builds USER, so without it there is no school text to show and the
        // launch sequence has to run again.
        if (StartAgain()) {
            Log.e("CustomError", "" + StartAgain());
            startActivity(new Intent(this, StartActivity.class));
            finish();
        } else {
            setContentView(R.layout.activity_text_page);
            TextView title_tv = findViewById(R.id.text_page_title_tv_id);
            title_tv.setText(R.string.sc_about_school);
            TextView text_tv = findViewById(R.id.text_page_tv_id);
            text_tv.setText(StartActivity.USER.getAboutSchool());
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private boolean StartAgain() {
        return StartActivity.USER == null;
    }
}

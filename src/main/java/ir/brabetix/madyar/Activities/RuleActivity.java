package ir.brabetix.madyar.Activities;

import android.os.Bundle;
import android.widget.TextView;

import ir.brabetix.madyar.Base.BaseActivity;
import ir.brabetix.madyar.Entities.PrimaryInfo;
import ir.brabetix.madyar.R;
import ir.brabetix.madyar.WebServices.Base.APICallback;
import ir.brabetix.madyar.WebServices.Base.APIHelper;

/**
 * The app's rules: the Rules text of the primary info MainActivity loads (fetched here when it
 * is not loaded yet).
 */
public class RuleActivity extends BaseActivity {

    private TextView text_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_page);
        TextView title_tv = findViewById(R.id.text_page_title_tv_id);
        title_tv.setText(R.string.sc_rules);
        text_tv = findViewById(R.id.text_page_tv_id);

        if (MainActivity.PRIMARY_INFO != null) {
            text_tv.setText(MainActivity.PRIMARY_INFO.getRules());
        } else {
            APIHelper.getMadyarApi().getPrimaryInfo().enqueue(new APICallback<PrimaryInfo, RuleActivity>(this) {
                @Override
                public void onSuccessfulResponse(PrimaryInfo response) {
                    if (response != null) {
                        MainActivity.PRIMARY_INFO = response;
                        text_tv.setText(response.getRules());
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}

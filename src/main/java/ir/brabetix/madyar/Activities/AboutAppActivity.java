/*
 * Shows a title and a block of text on the shared text page. The text comes from the cached
 * MainActivity.PRIMARY_INFO, or from one getPrimaryInfo request whose result is stored there for
 * later screens. Subclasses change only title() and text(), so the fetch and caching path stays
 * common to both screens.
 */
package ir.brabetix.madyar.Activities;

import android.os.Bundle;
import android.widget.TextView;

import ir.brabetix.madyar.Base.BaseActivity;
import ir.brabetix.madyar.Entities.PrimaryInfo;
import ir.brabetix.madyar.R;
import ir.brabetix.madyar.WebServices.Base.APICallback;
import ir.brabetix.madyar.WebServices.Base.APIHelper;

/**
 * About the app: the AboutApp text of the primary info MainActivity loads (fetched here when it
 * is not loaded yet). RuleActivity shows the Rules text the same way.
 */
public class AboutAppActivity extends BaseActivity {

    /**
     * Kept as a field so the asynchronous callback can fill it after onCreate has returned.
     */
    private TextView text_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_page);
        TextView title_tv = findViewById(R.id.text_page_title_tv_id);
        title_tv.setText(title());
        text_tv = findViewById(R.id.text_page_tv_id);

        if (MainActivity.PRIMARY_INFO != null) {
            text_tv.setText(text(MainActivity.PRIMARY_INFO));
        } else {
            APIHelper.getMadyarApi().getPrimaryInfo().enqueue(new APICallback<PrimaryInfo, AboutAppActivity>(this) {
                @Override
                public void onSuccessfulResponse(PrimaryInfo response) {
                    // A null response leaves the text empty and the cache unset, so the next open
                    // requests the data again.
                    if (response != null) {
                        MainActivity.PRIMARY_INFO = response;
                        text_tv.setText(text(response));
                    }
                }
            });
        }
    }

    /**
     * RuleActivity overrides these two hooks; text() is only called with a non-null info.
     */
    protected int title() {
        return R.string.sc_about_app;
    }

    protected String text(PrimaryInfo info) {
        return info.getAboutApp();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}

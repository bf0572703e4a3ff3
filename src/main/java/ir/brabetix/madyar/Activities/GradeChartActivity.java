/*
 * Shows the student's score chart page from the server in a WebView. onCreate first checks
 * StartActivity.USER and restarts at StartActivity if it can't be read. Otherwise it applies the
 * saved language, loads the chart URL for the user ID and shows a spinner. MyBrowser dismisses the
 * spinner when a page finishes and sends "target=browser" links to an external app.
 */
package ir.brabetix.madyar.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import ir.brabetix.madyar.Base.BaseActivity;
import ir.brabetix.madyar.R;
import ir.brabetix.madyar.TypefaceUtil;
import ir.brabetix.madyar.WebServices.Base.APIHelper;

import java.util.Locale;

public class GradeChartActivity extends BaseActivity {
    private WebView showGrade_webView;
    private ProgressDialog progressDialog;
    private TextView title_webView_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When StartAgain is true the activity closes before setContentView, so the WebView and
        // dialog fields stay null.
        if (StartAgain()) {
            Log.e("CustomError", "" + StartAgain());
            startActivity(new Intent(GradeChartActivity.this, StartActivity.class));
            finish();
        } else {
            setContentView(R.layout.activity_web_view);
            String url = APIHelper.getBaseUrl() + "/scorechartwebview/indexstudent?studentid=" + StartActivity.USER.getUserID();
            showGrade_webView = findViewById(R.id.webView_id);
            showGrade_webView.getSettings().setJavaScriptEnabled(true);
            // Called before the title is set, so R.string.gradeChart resolves in the saved
            // language.
            loadLocale();
            showGrade_webView.loadUrl(url);
            // Attached after loadUrl, but the first page's callbacks are posted to the main thread
            // after onCreate ends, so the first onPageFinished still reaches MyBrowser.
            showGrade_webView.setWebViewClient(new MyBrowser());
            title_webView_tv = findViewById(R.id.title_webView_tv_id);
            title_webView_tv.setText(R.string.gradeChart);
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Touching outside can't close the spinner; it stays until the first onPageFinished.
            progressDialog.show();

        }
    }

    private void loadLocale() {
        String language;
        SharedPreferences pref = getApplicationContext().getSharedPreferences("user_info", MODE_PRIVATE);
        // "fa" is the default; any value other than "fa" or "en" applies neither locale nor font.
        language = pref.getString("Language", "fa");
        if (language.equals("fa")) {
            setLocale("fa");
            TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/iransans.ttf");
        } else if (language.equals("en")) {
            TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/candara.ttf");
            setLocale("en");
        }

    }

    private void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    private class MyBrowser extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only URLs containing "target=browser" leave the WebView; false lets the WebView
            // handle all other links itself.
            if (url != null && url.contains("target=browser")) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }

            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes only this activity, returning to whatever screen started it.
        finish();
    }

    /**
     * A null USER throws inside the log call, and the catch returns true, so both an unset user
     * and a failing getter send the app back to StartActivity.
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

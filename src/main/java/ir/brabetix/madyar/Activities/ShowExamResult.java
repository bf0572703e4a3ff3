/*
 * Shows a selected exam's answers in a WebView. If no current user can be read, it sends the app
 * back to StartActivity. Otherwise it loads the server page for the user ID and the exam chosen in
 * ExamListAdapter, applies the saved language and font, and shows a spinner dialog until a page
 * finishes loading. MyBrowser keeps links inside the view, except links marked for an external
 * browser and two in-app addresses that open other screens.
 */
package ir.brabetix.madyar.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import ir.brabetix.madyar.Adapters.ExamListAdapter;
import ir.brabetix.madyar.Base.BaseActivity;
import ir.brabetix.madyar.R;
import ir.brabetix.madyar.TypefaceUtil;
import ir.brabetix.madyar.WebServices.Base.APIHelper;

import java.util.Locale;

public class ShowExamResult extends BaseActivity {
    private WebView result_webView;
    private TextView title_webView_tv;
    private ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a user the answers URL below cannot be built, so this screen is skipped and
        // StartActivity is opened instead.
        if (StartAgain()) {
            Log.e("CustomError", "" + StartAgain());
            Intent intent = new Intent(ShowExamResult.this, StartActivity.class);
            startActivity(intent);
            finish();
        } else {
            setContentView(R.layout.activity_web_view);
            // With user ID 12 and exam ID 5, this gives the base URL followed by
            // "/answerswebview?userid=12&examid=5".
            String webUrl = APIHelper.getBaseUrl() + "/answerswebview?userid=" + StartActivity.USER.getUserID() + "&examid=" + ExamListAdapter.getSelectedExam().getID();
            result_webView = findViewById(R.id.webView_id);
            result_webView.getSettings().setJavaScriptEnabled(true);
            result_webView.loadUrl(webUrl);
            result_webView.setWebViewClient(new MyBrowser());
            loadLocale();

            title_webView_tv = findViewById(R.id.title_webView_tv_id);
            title_webView_tv.setText(R.string.examResult);

            try {
                getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // The dialog cannot be closed by a tap outside; it is dismissed in
            // MyBrowser.onPageFinished.
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

    }

    /**
     * Reads "Language" from the "user_info" preferences, defaulting to "fa". "fa" and "en" each
     * set the locale and a matching font; any other value changes neither.
     */
    private void loadLocale() {
        SharedPreferences sp = getApplicationContext().getSharedPreferences("user_info", MODE_PRIVATE);
        String language = sp.getString("Language", "fa");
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

        // Changes the locale of this activity's base context resources, so strings looked up
        // afterwards use the chosen language.
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView's history first and closes the screen only when there is
        // none. Returning true stops the default back handling.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (result_webView.canGoBack()) {
                result_webView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onBackPressed() {
        finish();
    }

    /**
     * Returns true when StartActivity.USER is null or reading its ID throws. An exception from the
     * logging line is caught and treated the same way.
     */
    private boolean StartAgain() {
        try {

            Log.e("CustomError", "UserID" + StartActivity.USER.getUserID());
            if (StartActivity.USER == null) {
                return true;
            }

        } catch (Exception e) {
            Log.e("CustomError", "UserID : 0");
            return true;
        }
        return false;
    }

    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links containing "target=browser" are handed to an external app through ACTION_VIEW.
            if (url != null && url.contains("target=browser")) {
                Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browse);
                return true;
            }
            // These two addresses act as in-app commands: each opens its screen and closes this
            // one.
            switch (url) {
                case "http://profile.app":
                    startActivity(new Intent(ShowExamResult.this, ProfileActivity.class));
                    finish();
                    return true;
                case "http://message.app":
                    startActivity(new Intent(ShowExamResult.this, MessageActivity.class));
                    finish();
                    return true;
            }
            // Any other URL loads in this same WebView, so navigation stays inside the app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs after every finished page, including later navigations inside the view.
            progressDialog.dismiss();
        }
    }
}

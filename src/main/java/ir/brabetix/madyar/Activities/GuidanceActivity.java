/*
 * Shows the server's help page in a WebView and keeps every link inside it, except
 * "target=browser" links and the profile link. onCreate checks StartActivity.USER and restarts at
 * StartActivity if it can't be read. Otherwise it loads "/help?from=app", applies the saved
 * language and shows a spinner. MyBrowser decides where each clicked URL goes and dismisses the
 * spinner when pages finish. The back key always closes the activity, with no history navigation.
 */
package ir.brabetix.madyar.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import ir.brabetix.madyar.Base.BaseActivity;
import ir.brabetix.madyar.R;
import ir.brabetix.madyar.TypefaceUtil;
import ir.brabetix.madyar.WebServices.Base.APIHelper;

import java.util.Locale;

public class GuidanceActivity extends BaseActivity {
    /**
     * Static, so a later instance overwrites these views and the dialog, and the last created
     * instance's objects are the ones MyBrowser dismisses.
     */
    private static WebView guidance_webView;
    private static ProgressDialog progressDialog;
    private static TextView title_webView_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (StartAgain()) {
            Log.e("CustomError", "" + StartAgain());
            startActivity(new Intent(GuidanceActivity.this, StartActivity.class));
            finish();
        } else {
            setContentView(R.layout.activity_web_view);
            String url = APIHelper.getBaseUrl() + "/help?from=app";
            guidance_webView = findViewById(R.id.webView_id);
            guidance_webView.getSettings().setJavaScriptEnabled(true);
            guidance_webView.loadUrl(url);
            guidance_webView.setWebViewClient(new MyBrowser());
            title_webView_tv = findViewById(R.id.title_webView_tv_id);
            // Runs before the title is set, so R.string.UserGuide resolves in the saved language.
            loadLocale();
            title_webView_tv.setText(R.string.UserGuide);
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }
    }

    private void loadLocale() {
        String language;
        SharedPreferences pref = getApplicationContext().getSharedPreferences("user_info", MODE_PRIVATE);
        // Defaults to "fa"; values other than "fa" and "en" leave locale and font as they are.
        language = pref.getString("Language", "fa");
        if (language.equals("fa")) {
            setLocale("fa");
            TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/iransans.ttf");
        } else {
            if (language.equals("en")) {
                TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/candara.ttf");
                setLocale("en");
            }
        }
    }

    private void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        // Sets the process-wide default locale and updates this activity's base-context resources
        // to match.
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    private class MyBrowser extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A URL containing "target=browser" opens in an external app.
            if (url != null && url.contains("target=browser")) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            } else {
                switch (url) {
                    case "http://profile.app":
                        startActivity(new Intent(GuidanceActivity.this, ProfileActivity.class));
                        finish();
                        break;
                    default:
                        view.loadUrl(url);
                }
                // Returning true in both cases means the WebView never loads a link itself; loads
                // happen only through the explicit view.loadUrl above.
                return true;
            }
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Called after every page, including help pages loaded through the switch, so the
            // spinner is dismissed each time.
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key-down and closes the activity, even if the WebView has pages to go
        // back to.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * True when USER is null or its ID can't be read; a null USER throws on the log line, and the
     * catch returns true.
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

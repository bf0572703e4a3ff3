/*
 * Shows the student's score pages from the server in a WebView and adds its own back-key routing
 * between those pages. onCreate first checks that StartActivity.USER is usable and otherwise
 * restarts at StartActivity. It then records the score counter, loads the index page and shows a
 * spinner, which MyBrowser.onPageFinished dismisses. The back key goes up one level in the score
 * pages by loading a fixed URL rather than using WebView history, and closes the activity from the
 * index page.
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
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import ir.brabetix.madyar.Base.BaseActivity;
import ir.brabetix.madyar.R;
import ir.brabetix.madyar.TypefaceUtil;
import ir.brabetix.madyar.WebServices.Base.APIHelper;

import java.util.Locale;

public class GradeActivityWeb extends BaseActivity {
    private WebView webView;
    private ProgressDialog progressDialog;
    private TextView title_webView_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // StartAgain is called twice here, once for the check and once for the log, and each call
        // logs on its own; when it returns true nothing below runs, so no field is assigned.
        if (StartAgain()) {
            Log.e("CustomError", "" + StartAgain());
            startActivity(new Intent(GradeActivityWeb.this, StartActivity.class));
            finish();
        } else {
            setContentView(R.layout.activity_web_view);


            // Saves the user's current score counter under "Grade" in the "notification"
            // preferences, so any code reading that key sees the count as of this visit.
            SharedPreferences preferences = getApplicationContext().getSharedPreferences("notification", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("Grade", StartActivity.USER.getScoreCounter());
            editor.apply();

            String url = APIHelper.getBaseUrl() + "/ScoresWebView/IndexStudent?StudentID=" + StartActivity.USER.getUserID();
            webView = findViewById(R.id.webView_id);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);



            // Files the page offers for download are handed to another app through an ACTION_VIEW
            // intent on the download URL instead of being saved by the WebView.
            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            });

            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
            webView.loadUrl(url);
            // The load starts before the client is attached, but WebView callbacks arrive on the
            // main thread after onCreate returns, so MyBrowser still gets onPageFinished for this
            // first page.
            webView.setWebViewClient(new MyBrowser());

            title_webView_tv = findViewById(R.id.title_webView_tv_id);
            // Runs before the title text is set, so R.string.mark resolves in the saved language.
            loadLocale();
            title_webView_tv.setText(R.string.mark);
            // The dialog can't be dismissed by touching outside it; only onPageFinished closes it.
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a back key-down is handled here, and it always returns true, so no other handler
        // sees it.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {

            if (webView.canGoBack()) {
                // The default target is the index page, used when the current URL matches none of
                // the cases below.
                String url = APIHelper.getBaseUrl() + "/scoreswebview/indexstudent?studentid=" + StartActivity.USER.getUserID();

                // Matching is done on the lowercased current URL. For example, a page ending in
                // "FinalScores?id=3" contains "finalscores?" and goes back to FinalScoresList.
                // "finalscoreslist" does not contain "finalscores?", so the two FinalScores cases
                // never overlap.
                if (webView.getUrl().toLowerCase().contains("scoresstudent?")){
                    url = APIHelper.getBaseUrl() + "/scoreswebview/indexstudent?studentid=" + StartActivity.USER.getUserID();
                }
                else if (webView.getUrl().toLowerCase().contains("finalscoreslist")){
                    url = APIHelper.getBaseUrl() + "/scoreswebview/indexstudent?studentid=" + StartActivity.USER.getUserID();
                }
                else if (webView.getUrl().toLowerCase().contains("finalscores?")){
                    url = APIHelper.getBaseUrl() + "/scoreswebview/FinalScoresList?StudentID=" + StartActivity.USER.getUserID();
                }
                else if (webView.getUrl().toLowerCase().contains("indexstudent")){
                    // finish() does not return from the method, so the loadUrl below still runs on
                    // the activity that is closing.
                    finish();
                }


                webView.loadUrl(url);
            } else {
                // With no WebView history the first page is showing, so back closes the activity.
                finish();
            }
            return true;

        }

        return super.onKeyDown(keyCode, event);
    }

    class MyBrowser extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A link whose URL contains "target=browser" opens in an external app; returning false
            // for every other URL lets the WebView load it in place.
            if (url != null && url.contains("target=browser")) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }

            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs after every finished page, so the dialog is dismissed again after in-app
            // navigation as well as after the first load.
            progressDialog.dismiss();
        }
    }

    private void loadLocale() {
        String language;
        SharedPreferences pref = getApplicationContext().getSharedPreferences("user_info", MODE_PRIVATE);
        // Defaults to "fa" when no language is saved; any value other than "fa" or "en" leaves the
        // locale and font unchanged.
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
        // Locale.setDefault changes the default for the whole process, and updateConfiguration
        // changes only this activity's base-context resources.
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Returns true when the user can't be read. A null USER throws on the log line before the null
     * check and is caught, so it also returns true.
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

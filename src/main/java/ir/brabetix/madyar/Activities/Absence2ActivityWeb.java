/*
 * Shows the server's absence web page for the current student inside a WebView. onCreate sends the
 * user to StartActivity when StartActivity.USER is missing. Otherwise it stores the user's
 * Absence2Counter, loads the page for the user ID and shows a spinner that
 * MyBrowser.onPageFinished dismisses. MyBrowser keeps most links inside the view but passes some
 * to outside apps. The back key walks WebView history and closes the screen when it lands on the
 * entry page.
 */
package ir.brabetix.madyar.Activities;

import android.app.ProgressDialog;
import android.content.Context;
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

public class Absence2ActivityWeb extends BaseActivity {

    /**
     * These fields are static, so MyBrowser and onKeyDown act on the views and dialog of whichever
     * instance last ran onCreate.
     */
    private static WebView webView;
    private static TextView title_webView_tv;

    private static ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //check with startAgain()
        if (StartAgain()) {
            Log.e("CustomError", "" + StartAgain());
            startActivity(new Intent(this, StartActivity.class));
            finish();
        } else {
            setContentView(R.layout.activity_web_view);

            //store Absence2Counter for notification
            SharedPreferences messagePref = getApplicationContext().getSharedPreferences("notification", Context.MODE_PRIVATE);
            // apply() writes in the background, and each visit overwrites the stored value with
            // the user's current counter.
            SharedPreferences.Editor messageEditor = messagePref.edit();
            messageEditor.putInt("Absence2Counter", StartActivity.USER.getAbsence2Counter());
            messageEditor.apply();

            // For user ID 42 this is the base URL followed by absencewebview/index?studentid=42,
            // and onKeyDown looks for this same path.
            String absenceURL = APIHelper.getBaseUrl() + "absencewebview/index?studentid=" + StartActivity.USER.getUserID();

            webView = findViewById(R.id.webView_id);
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            // Files the page offers for download go to an ACTION_VIEW intent, so the system picks
            // an app to open the URL; the WebView does not save them.
            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }
            });
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
            webView.loadUrl(absenceURL);
            webView.setWebViewClient(new MyBrowser());

            title_webView_tv = findViewById(R.id.title_webView_tv_id);

            loadLocale();

            title_webView_tv.setText(R.string.absence);

            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(this.getString(R.string.loading));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            progressDialog.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode,
                             KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack()) {
                webView.goBack();
                // The URL is read right after goBack() and lowercased, so the match ignores case.
                // If it shows either form of the entry page, the screen closes instead of staying
                // on the first page.
                if (webView.getUrl().toLowerCase().contains("absencewebview/index?") || webView.getUrl().toLowerCase().contains("absencewebview?")) {
                    finish();
                }
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads "Language" from "user_info" and uses "fa" when it is absent. Only "fa" and "en" change
     * the locale and the SERIF font, so any other stored value leaves both as they were.
     */
    private void loadLocale() {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String language = preferences.getString("Language", "fa");
        if (language.equals("fa")) {
            setLocale("fa");
            TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/iransans.ttf");
        }
        if (language.equals("en")) {
            TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/candara.ttf");
            setLocale("en");
        }
    }

    /**
     * Sets both the JVM default locale and the base context's resources. The new Configuration
     * carries only the locale.
     */
    private void setLocale(String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    //region user null
    private boolean StartAgain() {
        // A null USER throws in this log line, and the catch turns that into true. Any other
        // exception from getUserID() also means a restart.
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

    class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The cases are checked in order: target=browser links, then the IncreaseCredit
            // prefix, then everything else, which is loaded into this view. Returning true in
            // every branch means the WebView never navigates on its own.
            if (url != null && url.contains("target=browser")) {
                Intent internetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(internetIntent);
                return true;
            } else {
                // Both sides are lowercased, so a link beginning with HTTPS and a lowercase
                // buffetresponsewebview/increasecredit?userid= path still goes to an outside app.
                String compareString = "https://portal.example/BuffetResponseWebView/IncreaseCredit?UserID=".toLowerCase();
                if (url != null && url.toLowerCase().startsWith(compareString)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    view.getContext().startActivity(intent);
                    return true;
                } else {
                    view.loadUrl(url);
                    return true;
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressDialog.dismiss();
        }
    }
}

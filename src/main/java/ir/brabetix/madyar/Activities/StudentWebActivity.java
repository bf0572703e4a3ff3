/*
 * Base class for the student web screens. onCreate checks that USER exists, writes counter() under
 * counterKey() in the notification preferences, and opens page() plus the user ID under the base
 * URL in a WebView with JavaScript enabled. A spinner dialog shows until MyBrowser reports a
 * finished page. In-page links stay in the WebView unless they carry "target=browser", and
 * downloads are handed to an external app. Back first walks the WebView history and only then
 * closes the screen.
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

/**
 * A school page for the student in the pattern of TestimonialActivityWeb: each screen names its
 * page, title and the seen counter its home badge reads.
 */
public abstract class StudentWebActivity extends BaseActivity {

    /**
     * Kept as a field so onKeyDown can walk the page history.
     */
    private WebView webView;
    private ProgressDialog progressDialog;

    /** The page under the base URL, followed by the student's id. */
    protected abstract String page();

    protected abstract int title();

    /** The "notification" preferences key its home badge reads, and the counter stored there. */
    protected abstract String counterKey();

    /**
     * Called once per open, after USER is known to be non-null, so subclasses may read USER
     * directly.
     */
    protected abstract int counter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (StartAgain()) {
            Log.e("CustomError", "" + StartAgain());
            startActivity(new Intent(this, StartActivity.class));
            finish();
        } else {
            setContentView(R.layout.activity_web_view);

            SharedPreferences messagePref = getApplicationContext().getSharedPreferences("notification", Context.MODE_PRIVATE);
            SharedPreferences.Editor myEditor = messagePref.edit();
            // The write happens before the page loads, so opening the screen is what records the
            // counter.
            myEditor.putInt(counterKey(), counter());
            myEditor.apply();

            // For example, page() "QuestionBankWebView/Index?StudentID=" with user ID 42 gives the
            // base URL followed by "QuestionBankWebView/Index?StudentID=42".
            String weburl = APIHelper.getBaseUrl() + page() + StartActivity.USER.getUserID();

            webView = findViewById(R.id.webView_id);
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            // Download links become an ACTION_VIEW intent, so another app fetches the file.
            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            });
            webView.loadUrl(weburl);
            webView.setWebViewClient(new MyBrowser());

            TextView title_webView_tv = findViewById(R.id.title_webView_tv_id);
            // Runs before the title is set, so the title resolves in the saved language.
            loadLocale();
            title_webView_tv.setText(title());

            progressDialog = new ProgressDialog(this);
            // Touches outside the dialog don't close it; onPageFinished does.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the system's own back handling doesn't also run.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The same language and font handling that StartActivity applies at launch.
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

    private boolean StartAgain() {
        return StartActivity.USER == null;
    }

    class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links containing "target=browser" open in an external app. All others load in this
            // WebView, and returning true means the WebView doesn't also load them itself.
            if (url != null && url.contains("target=browser")) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs for every finished page; dismissing a dialog that is already closed has no
            // effect.
            progressDialog.dismiss();
        }
    }
}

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

public class BuffetActivityWeb extends BaseActivity {

    private WebView webView;
    private TextView title_webView_tv;

    private ProgressDialog progressDialog;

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

            //store BuffetCounter for notification
            SharedPreferences messagePref = getApplicationContext().getSharedPreferences("notification", Context.MODE_PRIVATE);
            SharedPreferences.Editor myEditor = messagePref.edit();
            myEditor.putInt("BuffetCounter", StartActivity.USER.getBuffetCounter());
            myEditor.apply();

            // For user ID 42 the address ends in BuffetWebView/Index?StudentID=42. onKeyDown
            // compares the lowercased URL with buffetwebview/index to recognise this page.
            String buffetUrl = APIHelper.getBaseUrl() + "BuffetWebView/Index?StudentID=" + StartActivity.USER.getUserID();

            webView = findViewById(R.id.webView_id);
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            // Download links are handed to an ACTION_VIEW intent, so another app opens them
            // instead of the WebView.
            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            });
            // Overview mode with a wide viewport fits the page to the screen width. Pinch zoom
            // stays available, while the on-screen zoom buttons are hidden.
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
            webView.loadUrl(buffetUrl);
            webView.setWebViewClient(new MyBrowser());

            title_webView_tv = findViewById(R.id.title_webView_tv_id);

            loadLocale();

            title_webView_tv.setText(R.string.buffet);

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
                // The URL read right after goBack() is lowercased, so "BuffetWebView?" and
                // "BuffetWebView/Index" both match and close the screen.
                if (webView.getUrl().toLowerCase().contains("buffetwebview?") || webView.getUrl().toLowerCase().contains("buffetwebview/index")) {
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
     * Uses "fa" when "user_info" holds no language. Any value other than "fa" or "en" keeps the
     * current locale and font.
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

    //region user null
    private boolean StartAgain() {
        // A null USER throws while the log message is built, and that exception is what makes this
        // return true.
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
            // The order matters: target=browser is tested first, then the IncreaseCredit prefix,
            // then the app link. Anything left is loaded into this view, and returning true keeps
            // the WebView from navigating on its own.
            if (url != null && url.contains("target=browser")) {
                Intent internetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(internetIntent);
                return true;
            } else {
                // The prefix comparison ignores case because both strings are lowercased. A link
                // with an uppercase scheme and host still goes to an outside app.
                String compareString = "https://portal.example/BuffetResponseWebView/IncreaseCredit?UserID=".toLowerCase();
                if (url != null && url.toLowerCase().startsWith(compareString)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    view.getContext().startActivity(intent);
                    return true;
                } else {
                    // the app link restarts the buffet screen
                    switch (url) {
                        case "madyar://": {
                            startActivity(new Intent(BuffetActivityWeb.this, BuffetActivityWeb.class));
                            finish();
                            return true;
                        }
                    }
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

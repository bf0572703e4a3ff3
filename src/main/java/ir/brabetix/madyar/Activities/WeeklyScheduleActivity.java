/*
 * Shows the student's weekly schedule pages in an AdvancedWebView with zoom enabled. onCreate
 * checks StartActivity.USER through StartAgain, saves the week-plan counter in the "notification"
 * preferences, loads the HomeStudent page for the user's ID, applies the stored language and font,
 * and shows a spinner. MyBrowser sends each link to an external app, to the download helper, or
 * back into the WebView, and dismisses the spinner when a page finishes loading. The back key
 * sends detail pages to the student index page.
 */
package ir.brabetix.madyar.Activities;

import android.Manifest;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import im.delight.android.webview.AdvancedWebView;

import ir.brabetix.madyar.Base.BaseActivity;
import ir.brabetix.madyar.Download;
import ir.brabetix.madyar.Entities.User;
import ir.brabetix.madyar.R;
import ir.brabetix.madyar.TypefaceUtil;
import ir.brabetix.madyar.WebServices.Base.APIHelper;

import java.util.Locale;

import pub.devrel.easypermissions.EasyPermissions;

public class WeeklyScheduleActivity extends BaseActivity implements AdvancedWebView.Listener {
    private AdvancedWebView webView;
    private TextView title_webView_tv;
    private ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a usable USER no page URL can be built, so control goes back to StartActivity
        // and this activity closes.
        if (StartAgain()) {
            Log.e("CustomError", "" + StartAgain());
            startActivity(new Intent(this, StartActivity.class));
            finish();
        } else {
            SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("notification", Context.MODE_PRIVATE).edit();
            editor.putInt("WeekPlan", StartActivity.USER.getWeekPlanCounter());
            editor.apply();
            setContentView(R.layout.activity_advance_webview);
            String weburl = APIHelper.getBaseUrl()+"WeekPlansWebView/HomeStudent?StudentID=" + StartActivity.USER.getUserID();
            webView = (AdvancedWebView) findViewById(R.id.webView_id);
            // Registers this activity as the AdvancedWebView listener. The listener callbacks
            // below have empty bodies.
            webView.setListener(this, this);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            // Overview mode with a wide viewport fits the page to the screen width. Pinch zoom
            // works while the on-screen zoom buttons stay hidden.
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
            // Download events open the URL with ACTION_VIEW in another app.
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
            title_webView_tv = (TextView) findViewById(R.id.title_webView_tv_id);
            loadLocale();
            title_webView_tv.setText(R.string.weeklySche);
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }
    }

    class MyBrowser extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links containing "target=browser" open externally. URLs containing the download host
            // go to Download.Start when write-storage permission is held; otherwise permission is
            // requested with request code 300 and the load is cancelled. All other URLs are loaded
            // into this same view, and returning true stops the default handling.
            if (url != null && url.contains("target=browser")) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
            else if(url.toLowerCase().contains("dl.portal.example"))
            {
                // Download.Start's result is returned as is, so it decides whether the WebView
                // still handles the URL.
                if (EasyPermissions.hasPermissions(WeeklyScheduleActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    return Download.Start(url,(DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE),getApplicationContext());
                else {
                    EasyPermissions.requestPermissions(WeeklyScheduleActivity.this, getString(R.string.needingPersmission), 300,Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    return true;
                }
            }
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The spinner is shown only once, in onCreate, so later page loads just call dismiss
            // again.
            progressDialog.dismiss();
        }
    }

    /**
     * Only "fa" and "en" change anything: each sets the locale and replaces the SERIF font with
     * its own asset. Any other stored value keeps the current settings.
     */
    private void loadLocale()
    {
        SharedPreferences prefs = (getApplicationContext().getSharedPreferences("user_info", Context.MODE_PRIVATE));
        String language = prefs.getString("Language", "fa");

        if(language.equals("fa"))
        {
            setLocale("fa");
            TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/iransans.ttf");
        }
        else if(language.equals("en"))
        {
            TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/candara.ttf");
            setLocale("en");

        }
    }

    private void setLocale(String lang)
    {
        // Runs before the title is set, so R.string.weeklySche resolves in the chosen language.
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with history checks the current URL. A "weekplanswebview/detailstudent" page loads
        // IndexStudent for the user. Any other page calls finish() and then still loads the
        // HomeStudent URL. With no history, the activity finishes. The key is consumed in every
        // case.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack()) {
                String url=APIHelper.getBaseUrl()+"/WeekPlansWebView/HomeStudent?StudentID="+StartActivity.USER.getUserID();
                if(webView.getUrl().toLowerCase().contains("weekplanswebview/detailstudent"))
                {
                   url = APIHelper.getBaseUrl()+"/WeekPlansWebView/IndexStudent?StudentID="+StartActivity.USER.getUserID();
                }
                else
                {
                    finish();

                }
                webView.loadUrl(url);
            } else {
                finish();

            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * These methods are required by AdvancedWebView.Listener, and their bodies are empty, so these
     * events have no effect here.
     */
    @Override
    public void onPageStarted(String url, Bitmap favicon) {

    }

    @Override
    public void onPageFinished(String url) {

    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {

    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

    }

    @Override
    public void onExternalPageRequest(String url) {

    }

    /**
     * Returns true when USER cannot be used. A null USER makes the getUserID call in the log line
     * throw, and the catch returns true. Otherwise it returns false.
     */
    private boolean StartAgain()
    {
        try
        {
            Log.e("CustomError","UserID"+StartActivity.USER.getUserID());
            if(StartActivity.USER==null)
            {
                return true;
            }
        }
        catch (Exception e)
        {
            Log.e("CustomError","UserID : 0");
            return true;
        }

        return false;
    }
}

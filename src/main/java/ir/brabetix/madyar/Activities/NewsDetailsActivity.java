/*
 * Shows one news item as a web page from the server and routes the links tapped in it. onCreate
 * builds the page address from the base URL, the news ID extra and the user ID, and loads it in an
 * AdvancedWebView. It also applies the saved language and font and shows a spinner, which
 * MyBrowser dismisses when a page finishes. For each link, MyBrowser opens it externally, hands it
 * to the download manager, jumps to another app screen, or loads it in place. The back key walks
 * the web history before closing the activity.
 */
package ir.brabetix.madyar.Activities;

import android.Manifest;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import im.delight.android.webview.AdvancedWebView;

import ir.brabetix.madyar.Base.BaseActivity;
import ir.brabetix.madyar.Download;
import ir.brabetix.madyar.R;
import ir.brabetix.madyar.TypefaceUtil;
import ir.brabetix.madyar.WebServices.Base.APIHelper;

import java.util.Locale;

import pub.devrel.easypermissions.EasyPermissions;

public class NewsDetailsActivity extends BaseActivity implements AdvancedWebView.Listener {

    private AdvancedWebView news_webView;
    private TextView title_webView_tv;
    private ProgressDialog progressDialog;

    /**
     * Intent extra key for the news ID. A missing extra gives 0.
     */
    public static final String EXTRA_NEWS_ID = "extra-news-id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a signed-in user the page is not built, since the URL needs StartActivity.USER.
        if (StartAgain()) {
            Log.e("CustomError", "" + StartAgain());
            Intent intent = new Intent(NewsDetailsActivity.this, StartActivity.class);
            startActivity(intent);
            finish();
        } else {

            setContentView(R.layout.activity_advance_webview);

            // Example: news ID 12 and user 5 give the base URL followed by
            // "home/news?id=12&UserID=5".
            int newsID = getIntent().getIntExtra(EXTRA_NEWS_ID, 0);
            String newsUrl = APIHelper.getBaseUrl() + "home/news?id=" + newsID + "&UserID=" + StartActivity.USER.getUserID();

            news_webView = (AdvancedWebView) findViewById(R.id.webView_id);
            news_webView.setListener(NewsDetailsActivity.this, this);
            news_webView.getSettings().setJavaScriptEnabled(true);
            news_webView.loadUrl(newsUrl);
            // MyBrowser routes link taps and dismisses the spinner shown at the end of onCreate
            // once a page finishes.
            news_webView.setWebViewClient(new MyBrowser());

            title_webView_tv = (TextView)findViewById(R.id.title_webView_tv_id);

            loadLocale();

            // Set after loadLocale, so the title string is read from resources with the saved
            // language applied.
            title_webView_tv.setText(R.string.news);

            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }
    }

    /**
     * Reads the saved language (default "fa") and sets both the locale and the SERIF font
     * replacement. Any value other than "fa" or "en" changes neither.
     */
    private void loadLocale() {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String language = prefs.getString("Language", "fa");
        if (language.equals("fa")) {
            setLocale("fa");
            TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/iransans.ttf");
        } else if (language.equals("en")) {
            TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/candara.ttf");
            setLocale("en");
        }
    }

    /**
     * Changes the process-wide default Locale as well as this context's resource configuration, so
     * formatting elsewhere in the app follows it too.
     */
    private void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here in both cases, so the default back handling never runs for this
        // screen.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (news_webView.canGoBack()) {
                news_webView.goBack();
            } else {
                this.finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * These listener callbacks are required by AdvancedWebView.Listener but do nothing. Link and
     * page-finish handling is in MyBrowser.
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
     * Chooses how each link in the page is handled. Returning true stops the WebView from loading
     * the URL itself.
     */
    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Links marked "target=browser" are handed to another app through ACTION_VIEW.
            if (url != null && url.contains("target=browser")){

                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));


                return true;
            }else{
                // Links to the download host are never loaded in the page. With storage permission
                // they go to Download.Start, and its result becomes the return value. Without it,
                // permission is requested with code 300 and this tap is dropped, so the user must
                // tap again after granting.
                if(url.toLowerCase().contains("dl.school-portal.example")){
                    if (EasyPermissions.hasPermissions(NewsDetailsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        DownloadManager dm = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
                        return Download.Start(url,dm,getApplicationContext());
                    } else {
                        EasyPermissions.requestPermissions(NewsDetailsActivity.this, getString(R.string.needingPersmission), 300, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    return true;
                }else {
                    // Fixed addresses in the page act as menu links: each one opens its screen and
                    // closes this one. Matching is on the lower-cased URL, so the case labels must
                    // stay lower case.
                    switch (url.toLowerCase()) {
                        case "http://profile.app":
                            startActivity(new Intent(NewsDetailsActivity.this, ProfileActivity.class));
                            finish();
                            return true;

                        case "http://message.app":
                            startActivity(new Intent(NewsDetailsActivity.this, MessageActivity.class));
                            finish();
                            return true;
                        case "http://onlineexam.app":
                            startActivity(new Intent(NewsDetailsActivity.this, ExamActivity.class).putExtra(ExamActivity.ACTIVITY_NAME, ExamActivity.EXAM_ACTIVITY));
                            finish();
                            return true;
                        case "http://grades.app":
                            startActivity(new Intent(NewsDetailsActivity.this, GradesActivity.class));
                            finish();
                            return true;

                        case "http://gallery.app":
                            startActivity(new Intent(NewsDetailsActivity.this, GalleryActivity.class));
                            finish();
                            return true;

                        case "http://news.app":
                            startActivity(new Intent(NewsDetailsActivity.this, NewsActivity.class));
                            finish();
                            return true;
                        case "http://financial.app":
                            startActivity(new Intent(NewsDetailsActivity.this, FinancialActivity.class));
                            finish();
                            return true;
                        case "http://competition.app":
                            startActivity(new Intent(NewsDetailsActivity.this, ExecutiveCalendarActivity.class));
                            finish();
                            return true;
                        case "https://www.google.com/preferences?hl=en":
                            startActivity(new Intent(NewsDetailsActivity.this, ProfileActivity.class));
                            finish();
                            return true;
                        // Any other link loads in this same view, which adds it to the history
                        // that onKeyDown walks back through.
                        default:
                            // for other links:
                            view.loadUrl(url);
                            return true;
                    }
                }


            }


        }

        /**
         * Dismisses the loading spinner when a page finishes. Later pages call dismiss again on
         * the same dialog.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressDialog.dismiss();
        }
    }

    /**
     * Returns true when no user is signed in: a null StartActivity.USER throws in the log line and
     * the catch returns true.
     */
    private boolean StartAgain() {
        try {
            Log.e("CustomError", "UserID" + StartActivity.USER.getUserID());
            if (StartActivity.USER == null) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            Log.e("CustomError", "UserID : 0");
            return true;
        }
    }
}

/*
 * Shows the logged-in user's curriculum calendar page in an AdvancedWebView, or hands off to
 * StartActivity when no user is loaded. onCreate saves the user's curriculum counter to the
 * "notification" preferences, sets up the web view and loads a URL built from APIHelper's base URL
 * and the user ID. It then shows a spinner that MyBrowser closes when a page finishes. MyBrowser
 * sends links marked target=browser to an external app, and sends download-host links to
 * Download.Start once storage permission is held. Lifecycle and activity results are forwarded to
 * the web view, and pages may use device resources only when they come from the API's own origin.
 */
package ir.brabetix.madyar.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.DownloadListener;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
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

public class CameraActivityWeb extends BaseActivity implements AdvancedWebView.Listener {
    private AdvancedWebView webView;
    private ProgressDialog progressDialog;
    private TextView title_webView_tv;


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only logs the user ID, and runs even before super.onCreate; it does not change the flow
        // below.
        checkUserLogin();


        super.onCreate(savedInstanceState);
        // StartAgain is true when StartActivity.USER is null, so the activity redirects instead of
        // building its view; the second call is only for the log.
        if (StartAgain()) {
            Log.e("CustomError", StartAgain() + "");
            startActivity(new Intent(this, StartActivity.class));
            finish();
        } else {

            // Saves the current curriculum counter under CurriculumCounter in the "notification"
            // preferences; apply writes in the background.
            SharedPreferences preferences = getApplicationContext().getSharedPreferences("notification", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("CurriculumCounter", StartActivity.USER.getCurriculumCounter());
            editor.apply();
            setContentView(R.layout.activity_web_view);
            webView = (AdvancedWebView) findViewById(R.id.webView_id);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            // JavaScript is enabled, but pages loaded from file URLs may not read other files or
            // cross-origin content.
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            // Any download the page starts is handed to whichever app handles ACTION_VIEW for the
            // URL, rather than saved by this activity.
            webView.setDownloadListener(new DownloadListener() {

                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }
            });

            webView.setWebChromeClient(new WebChromeClient() {

                @Override
                public void onPermissionRequest(final PermissionRequest request) {
                    // Grants exactly the resources asked for, but only to pages that share scheme,
                    // host and port with the API base URL; a null origin or any other site is
                    // denied.
                    if (isAppOrigin(request.getOrigin())) {
                        request.grant(request.getResources());
                    } else {
                        request.deny();
                    }
                }
            });
            // The user ID goes in the studendid query parameter, with the name spelled exactly as
            // written here.
            String url = APIHelper.getBaseUrl() + "curriculumwebview/curriculumcalendar?studendid=" + StartActivity.USER.getUserID();
            webView.loadUrl(url);
            webView.setWebViewClient(new CameraActivityWeb.MyBrowser());
            title_webView_tv = findViewById(R.id.title_webView_tv_id);
            // loadLocale runs before setText so the title is resolved in the chosen language.
            loadLocale();
            title_webView_tv.setText(R.string.curriculum);
            // Touching outside cannot close the spinner, so it stays until
            // MyBrowser.onPageFinished dismisses it.
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through web history and finishes if the resulting URL contains camerawebview?
        // or camerawebview/index; with no history it finishes at once. Returning true consumes the
        // key.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack()) {
                webView.goBack();
                if (webView.getUrl().toLowerCase().contains("camerawebview?")
                        || webView.getUrl().toLowerCase().contains("camerawebview/index")) {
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
     * The AdvancedWebView.Listener callbacks are empty; page progress is handled by MyBrowser
     * instead.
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

    @Override
    protected void onResume() {
        // Resume reaches the web view after super, and pause reaches it before super.
        super.onResume();
        webView.onResume();

    }

    @Override
    protected void onPause() {
        webView.onPause();

        super.onPause();
    }


    @Override
    protected void onDestroy() {
        // The null check covers the StartAgain path, where onCreate finishes before webView is
        // assigned.
        if (webView != null)
            webView.onDestroy();

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the web view gets the results of requests it started itself.
        webView.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onBackPressed() {
        // The back action finishes the activity directly, without the web-history walk in
        // onKeyDown.
        finish();
    }

    /**
     * Chooses which links leave the web view; returning true stops the web view from loading the
     * URL itself.
     */
    private class MyBrowser extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A target=browser marker anywhere in the URL sends the link to an external app.
            if (url != null && url.contains("target=browser")) {

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                        .parse(url));
                startActivity(intent);
                return true;
            } else if (url.toLowerCase().contains("dl.school-portal.example")) {
                // Download-host links need write-storage permission; if it is missing, the
                // permission is requested with code 300 and the link is not loaded.
                if (EasyPermissions.hasPermissions(CameraActivityWeb.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Whatever Download.Start returns becomes the override decision.
                    return Download.Start(url, (DownloadManager) getSystemService(DOWNLOAD_SERVICE), getApplicationContext());
                } else {
                    EasyPermissions.requestPermissions(CameraActivityWeb.this, getString(R.string.needingPersmission),
                            300, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    return true;
                }
            }
            // All other URLs load inside the web view.
            return false;
        }

        /**
         * Runs after every finished page, not only the first, and dismisses the loading dialog.
         */
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressDialog.dismiss();
        }

    }

    private static boolean isAppOrigin(Uri origin) {
        if (origin == null) {
            return false;
        }
        Uri base = Uri.parse(APIHelper.getBaseUrl());
        return base.getHost() != null && base.getHost().equalsIgnoreCase(origin.getHost())
                && base.getScheme() != null && base.getScheme().equalsIgnoreCase(origin.getScheme())
                && base.getPort() == origin.getPort();
    }

    /**
     * Reads Language from user_info, with fa as the default. fa and en each set the locale and put
     * a bundled font in place of SERIF; any other value changes nothing.
     */
    private void loadLocale() {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("user_info", MODE_PRIVATE);
        String language = preferences.getString("Language", "fa");
        if (language.equals("fa")) {
            setLocale("fa");
            TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/iransans.ttf");
        } else if (language.equals("en")) {
            TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/candara.ttf");
            setLocale("en");
        }
    }

    /**
     * Sets the JVM default locale and applies a new Configuration holding only this locale to the
     * base context's resources, so later resource lookups use it.
     */
    private void setLocale(String lang) {

        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());


    }

    private void checkUserLogin() {
        try {
            // If USER is null the call throws, and the catch logs 0 instead.
            Log.i("USERID2checkUserLogin", StartActivity.USER.getUserID() + "");
        } catch (Exception e) {
            Log.i("USERID2Exception", 0 + "");
        }
    }

    /**
     * A null USER makes getUserID throw, and the catch turns that into true; so the null
     * comparison only ever sees a non-null USER and returns false.
     */
    private boolean StartAgain() {
        try {
            Log.e("CustomError", "UserID" + StartActivity.USER.getUserID());
            return StartActivity.USER == null;
        } catch (Exception e) {
            Log.e("CustomError", "UserID : 0");
            return true;
        }

    }
}

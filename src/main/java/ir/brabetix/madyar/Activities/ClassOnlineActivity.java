/*
 * Hosts the online-class pages in an AdvancedWebView, starting at a list page built from
 * APIHelper.getBaseUrl() and the ID of StartActivity.USER. onCreate asks for camera and microphone
 * through PermissionView, configures the view with its download, permission and navigation
 * clients, and shows a spinner that MyBrowser.onPageFinished dismisses. MyBrowser routes each
 * navigation to an external app, a file download or an in-view load, and it toggles zoom and
 * keep-screen-on for online-class URLs. The back key undoes that toggle and steers back to the
 * list. Lifecycle callbacks are forwarded to the web view, and its history is saved and restored
 * across recreation.
 */
package ir.brabetix.madyar.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;

import im.delight.android.webview.AdvancedWebView;

import ir.brabetix.madyar.Base.BaseActivity;
import ir.brabetix.madyar.CustomViews.PermissionView.PermissionView;
import ir.brabetix.madyar.Download;
import ir.brabetix.madyar.R;
import ir.brabetix.madyar.TypefaceUtil;
import ir.brabetix.madyar.WebServices.Base.APIHelper;

import java.util.Locale;

import pub.devrel.easypermissions.EasyPermissions;

public class ClassOnlineActivity extends BaseActivity implements AdvancedWebView.Listener {

    private AdvancedWebView webView;
    private TextView title_webView_tv;
    private ProgressDialog progressDialog;
    private PermissionView permissionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only logs the current user ID, or logs 0 if reading it throws. It runs before
        // super.onCreate and changes no state.
        checkUserLogin();
        super.onCreate(savedInstanceState);
        this.permissionView = new PermissionView(this);
        // The results of this request come back through onRequestPermissionsResult, which hands
        // them to this same PermissionView.
        permissionView.show(PermissionView.Type.CAMERA, PermissionView.Type.MICROPHONE);
        // When no user is available the activity returns to StartActivity without inflating the
        // layout, so webView and the progress dialog are never created.
        if (StartAgain())
        {
            Log.e("CustomError",""+ StartAgain());
            startActivity(new Intent(this, StartActivity.class));
            finish();
        }
        else
        {
            setContentView(R.layout.activity_class_online);

            webView = findViewById(R.id.webView_id);
            webView.setListener(this, this);
            WebSettings webSettings = webView.getSettings();

            webSettings.setJavaScriptEnabled(true);
            webSettings.setPluginState(WebSettings.PluginState.ON);
            webSettings.setAllowFileAccessFromFileURLs(true);
            webSettings.setAllowUniversalAccessFromFileURLs(true);
            webSettings.setMediaPlaybackRequiresUserGesture(false);
            webSettings.setAllowFileAccess(true);
            webSettings.setAllowContentAccess(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setBlockNetworkImage(false);
            webSettings.setBlockNetworkLoads(false);
            webSettings.setDisplayZoomControls(false);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

            // Downloads the page starts are handed to whatever app handles ACTION_VIEW for the
            // URL, rather than saved by this screen.
            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent,
                                            String contentDisposition, String mimetype,
                                            long contentLength) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);

                }
            });

            webView.setWebChromeClient(new WebChromeClient(){
                @Override
                public void onPermissionRequest(PermissionRequest request) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (isClassOrigin(request.getOrigin())) {
                            request.grant(request.getResources());
                        } else {
                            request.deny();
                        }
                    }
                }
            });

            // The list URL carries the user's ID as studentid. onKeyDown rebuilds the same string
            // as its back-navigation target.
            String WebViewLink = APIHelper.getBaseUrl() + "OnlineClassWebView/list?studentid=" + StartActivity.USER.getUserID();
            // On recreation the page is not reloaded here, because onRestoreInstanceState restores
            // the saved history instead.
            if (savedInstanceState == null)
                webView.loadUrl(WebViewLink);
            webView.setWebViewClient(new ClassOnlineActivity.MyBrowser());
            title_webView_tv = (TextView) findViewById(R.id.title_webView_tv_id);
            // The stored language is applied before setText so that the title string resolves from
            // the chosen locale's resources.
            loadLocale();
            title_webView_tv.setText(R.string.executiveSchedule);

            // Stays up until the first page finishes. Touches outside cannot cancel it, so only
            // MyBrowser.onPageFinished dismisses it.
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the web view's back/forward history into the bundle so that onRestoreInstanceState
        // can restore it.
        webView.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        webView.restoreState(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN ) {
            switch (keyCode) {
                // When there is history, pages whose URL contains qgwebview/indexstudent or list
                // (compared in lowercase) close the activity. An online-class page first undoes
                // the zoom and keep-screen-on that MyBrowser set. In every one of these branches
                // the list page is then loaded, and the key is consumed. When there is no history,
                // back just finishes.
                case KeyEvent.KEYCODE_BACK:
                    if (webView.canGoBack()) {
                        String listUrl = APIHelper.getBaseUrl() + "OnlineClassWebView/list?studentid=" + StartActivity.USER.getUserID();
                        String currentUrl = webView.getUrl();
                        // Any URL containing "list" counts as the list, including the start page.
                        // For example, .../OnlineClassWebView/list?studentid=5 finishes the
                        // activity rather than reloading itself.
                        if (currentUrl.toLowerCase().contains("qgwebview/indexstudent")) {
                            finish();
                        } else if (currentUrl.toLowerCase().contains("list")) {
                            finish();
                        } else if (currentUrl.contains(APIHelper.getOnlineClassBaseUrl()))
                        {
                            webView.getSettings().setBuiltInZoomControls(false);
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                        webView.stopLoading();
                        webView.loadUrl(listUrl);
                    } else {
                        finish();
                    }
                    return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onPause() {
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (webView != null)
            webView.onDestroy();
        super.onDestroy();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Forwards results so that AdvancedWebView can complete requests it started itself, such
        // as its file chooser.
        webView.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed(){

        finish();
    }

    /**
     * Decides, for each navigation inside the web view, whether the URL opens externally, is
     * downloaded or is loaded in place. Every path returns true, so the WebView never does its own
     * default load.
     */
    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Links marked with target=browser open in an external app and are not loaded here.
            if (url != null && url.contains("target=browser")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            } else {

                // Entering an online-class page turns on pinch zoom and keeps the screen awake.
                // The back handler in onKeyDown clears both.
                if (url.contains(APIHelper.getOnlineClassBaseUrl()))
                {
                    webView.getSettings().setBuiltInZoomControls(true);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                // Links on the download host are saved through Download.Start when storage
                // permission is held. Without that permission, it is requested with code 300 and
                // nothing is loaded for this tap.
                if (url.toLowerCase().contains("dl.eduportal.example")) {
                    if (EasyPermissions.hasPermissions(ClassOnlineActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        return Download.Start(url, (DownloadManager) getSystemService(DOWNLOAD_SERVICE), getApplicationContext());
                    } else {
                        EasyPermissions.requestPermissions(ClassOnlineActivity.this, getString(R.string.needingPersmission), 300, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                } else {
                    // Every other URL is loaded in this same view. Returning true afterwards stops
                    // the WebView from loading it a second time.
                    view.loadUrl(url);
                }

                return true;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Dismisses the spinner shown in onCreate. Later page loads call this again on a
            // dialog that is already dismissed.
            progressDialog.dismiss();

        }
    }

    /**
     * Compares only host names, ignoring case, against the hosts of the online-class and API base
     * URLs. Scheme and port are ignored, so http and https on the same host both match. A null
     * origin or a null host returns false.
     */
    static boolean isClassOrigin(Uri origin) {
        if (origin == null || origin.getHost() == null) {
            return false;
        }
        String host = origin.getHost();
        return host.equalsIgnoreCase(Uri.parse(String.valueOf(APIHelper.getOnlineClassBaseUrl())).getHost())
                || host.equalsIgnoreCase(Uri.parse(String.valueOf(APIHelper.getBaseUrl())).getHost());
    }

    private void loadLocale() {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Defaults to fa when nothing is stored. Any value other than fa or en leaves the locale
        // and font unchanged.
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
     * Sets both the JVM default locale and the base context's resource configuration, so later
     * getString calls use the new language.
     */
    private void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    private void checkUserLogin()
    {
        try {
            Log.i("USERID2checkUserLogin", String.valueOf(StartActivity.USER.getUserID()));
        } catch (Exception e) {
            Log.i("USERID2Exception","0");
        }
    }

    /**
     * Returns true when USER is null or getUserID throws, because a null USER fails in the log
     * call and the catch returns true.
     */
    private boolean StartAgain()
    {

        try
        {
            Log.e("CustomError","UserID"+ StartActivity.USER.getUserID());
            if (StartActivity.USER == null)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        catch (Exception ex)
        {
            Log.e("CustomError","UserID : 0");
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults
    ) {
        // Forwards every result to PermissionView whatever its request code. This includes the
        // storage request made with code 300.
        this.permissionView.onPermissionResult();
    }

    /**
     * The callbacks required by AdvancedWebView.Listener are all left empty, so these events
     * trigger no action here.
     */
    @Override
    public void onPageStarted(String url, Bitmap favicon) {}

    @Override
    public void onPageFinished(String url) {}

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {}

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {}

    @Override
    public void onExternalPageRequest(String url) {}
}

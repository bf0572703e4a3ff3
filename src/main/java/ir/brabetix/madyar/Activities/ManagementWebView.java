/*
 * Hosts the signed-in user's management panel in an AdvancedWebView. On create it checks the
 * shared static user, then posts the stored credentials to the server's login form and shows a
 * spinner until a page finishes. MyBrowser routes every navigation the page makes: to an external
 * app, a download, the multi-user screen, logout, a permission prompt, or a load in this view.
 * checkForPermission and PermissionView show permission hints for each panel section. The back key
 * walks web history and asks before exiting, while Exit clears stored and static user state and
 * returns to StartActivity.
 */
package ir.brabetix.madyar.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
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
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import im.delight.android.webview.AdvancedWebView;

import ir.brabetix.madyar.Base.BaseActivity;
import ir.brabetix.madyar.CustomViews.PermissionView.PermissionView;
import ir.brabetix.madyar.Download;
import ir.brabetix.madyar.R;
import ir.brabetix.madyar.TypefaceUtil;
import ir.brabetix.madyar.WebServices.Base.APICallback;
import ir.brabetix.madyar.WebServices.Base.APIHelper;

import java.util.Locale;

import me.leolin.shortcutbadger.ShortcutBadger;

import pub.devrel.easypermissions.EasyPermissions;

public class ManagementWebView extends BaseActivity implements AdvancedWebView.Listener {



    private TextView title_webView_tv;

    private ProgressDialog progressDialog;
    /**
     * Assigned only in the branch of onCreate that runs when a user is present; onDestroy checks
     * it for null before use.
     */
    public AdvancedWebView management_webView;
    /**
     * Created at the end of onCreate in both branches, and used by checkForPermission and
     * onRequestPermissionsResult.
     */
    private PermissionView permissionView;


    @SuppressLint("SetJavaScriptEnabled")

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only logs the current user ID, so calling it before super.onCreate changes no state.
        checkUserLogin();
        super.onCreate(savedInstanceState);
        // With no user in memory the panel cannot sign in, so control goes back to StartActivity
        // and this screen closes.
        if(StartAgain()){
            Log.e("CustomError",""+StartAgain());
            Intent intent = new Intent(ManagementWebView.this, StartActivity.class);
            startActivity(intent);
            finish();
        }else {
            setContentView(R.layout.activity_advance_webview);
            final SharedPreferences sharedPreferences =getApplicationContext().getSharedPreferences("user_info", MODE_PRIVATE);
            final String user_passwordForLoginToMadyar = sharedPreferences.getString("uAndPOfUser","");
            // The preference holds "username,password", so "ali,1234" splits into index 0 "ali"
            // and index 1 "1234".
            String username_password[] = user_passwordForLoginToMadyar.split(",");

            String url2home = APIHelper.getBaseUrl() + "/home/Login_Submit";
            // Uri.encode escapes '&' and '=', so a password such as "a&b" is sent as "a%26b" and
            // cannot break the form fields.
            String loginForm = "Username=" + Uri.encode(username_password[0]) + "&Password=" + Uri.encode(username_password[1]) + "&RememberMe=true";

            management_webView = (AdvancedWebView) findViewById(R.id.webView_id);
            management_webView.setListener(this, this);

            WebSettings s = management_webView.getSettings();
            s.setJavaScriptEnabled(true);
            // Pages loaded from file URLs may not read other file URLs or other origins.
            s.setAllowFileAccessFromFileURLs(false);
            s.setAllowUniversalAccessFromFileURLs(false);
            // Lets pages start audio or video without a tap first.
            s.setMediaPlaybackRequiresUserGesture(false);


            // A fixed desktop-browser user agent, so the server sees every request as coming from
            // that browser.
            s.setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/78.0.3904.97 Safari/537.36");


            // Downloads are not stored by this view; each URL is handed to whatever app handles
            // ACTION_VIEW for it.
            management_webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            });

            // On API 21 and later, only origins that ClassOnlineActivity.isClassOrigin accepts get
            // every resource they ask for, such as camera or microphone; all other origins are
            // denied. On older releases no action is taken.
            management_webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onPermissionRequest(PermissionRequest request) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (ClassOnlineActivity.isClassOrigin(request.getOrigin())) {
                            request.grant(request.getResources());
                        } else {
                            request.deny();
                        }
                    }
                }
            });


            // This login POST is a direct load rather than a link the page followed, so
            // MyBrowser's rule that treats Login_Submit URLs as logout does not apply to it.
            management_webView.postUrl(url2home, loginForm.getBytes());
            management_webView.setWebViewClient(new MyBrowser());

            loadLocale();

            // Stays on screen until MyBrowser.onPageFinished dismisses it. Tapping outside cannot
            // close it.
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("در حال دریافت اطلاعات");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        permissionView = new PermissionView(ManagementWebView.this);
    }

    /**
     * Reads "Language" from the user prefs, defaulting to "fa". "fa" and "en" each set the locale
     * and swap the SERIF font; any other value leaves both unchanged.
     */
    private void loadLocale() {
        final SharedPreferences sharedPreferences =getApplicationContext().getSharedPreferences("user_info", MODE_PRIVATE);
        String language = sharedPreferences.getString("Language","fa");
        if (language.equals("fa")){
            setLocale("fa");
            TypefaceUtil.overrideFont(getApplicationContext() , "SERIF","fonts/iransans.ttf");
        } else if (language.equals("en")){
            TypefaceUtil.overrideFont(getApplicationContext() , "SERIF","fonts/candara.ttf");
            setLocale("en");
        }
    }

    /**
     * Changes both the process default locale and the base context's resources, so later resource
     * lookups use the new language.
     */
    private void setLocale(String locale) {
        Locale myLocale = new Locale(locale);
        Locale.setDefault(myLocale);
        Configuration configuration = new Configuration();
        configuration.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());


    }




    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is consumed only on ACTION_DOWN. Other keys and actions fall through to the
        // superclass.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK)
            {
                if (management_webView.canGoBack())
                {
                    management_webView.goBack();
                    // Reaching the panel home while going back counts as the root, so the exit
                    // dialog appears instead of leaving silently.
                    if (management_webView.getUrl().toLowerCase().contains("/panel/panelhome")){
                        finishapp();
                    }

                    // Re-evaluates the permission hint for the page being returned to.
                    checkForPermission(management_webView.getOriginalUrl());

                }
                else
                {   finishapp();

                }
                return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The web view's resume and pause follow the activity lifecycle so its timers and media
        // run only while this screen is visible.
        management_webView.onResume();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onPause() {
        management_webView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (management_webView != null)
            management_webView.onDestroy();
        super.onDestroy();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results, such as a file chosen for an upload, through to the web view.
        management_webView.onActivityResult(requestCode, resultCode, data);
    }


    private void checkUserLogin() {
        try {
            Log.i("USERID2checkUserLogin",""+StartActivity.USER.getUserID());
        }catch (Exception e){
            Log.i("USERID2Exception",""+"0");
        }
    }

    /**
     * The checks run in a fixed order and the first match wins. Every branch returns true, so the
     * WebView never loads a URL on its own.
     */
    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // A "target=browser" marker in the URL sends it to an external app instead of this
            // view.
            if (url != null && url.contains("target=browser"))
            {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
            else if (url.toLowerCase().contains("dl.schoolportal.example"))
            {
                // Storage permission is needed before DownloadManager can save the file. Without
                // it, permission is requested under code 300 and the link is consumed without
                // starting a download.
                if (EasyPermissions.hasPermissions(ManagementWebView.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    return Download.Start(url, downloadManager , getApplicationContext());
                } else {
                    EasyPermissions.requestPermissions(ManagementWebView.this, getString(R.string.needingPersmission),
                            300, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                return true;

            }
            else if (url.toLowerCase().equals("http://my.schoolportal.example/multiuser"))
            {
                Intent intent = new Intent(ManagementWebView.this, MultiUsersSelect.class);
                startActivity(intent);
                return true;

            }


            else if(url.toLowerCase().contains("home/Login_Submit".toLowerCase()) || url.toLowerCase().contains("home/LoginSubmit".toLowerCase()))
            {
                Exit();
                return true;
            }
            else if(url.toLowerCase().contains("/allowmicrophone".toLowerCase()))
            {
                // These pseudo-URLs only trigger a runtime permission request under code 101. They
                // are never loaded.
                if(!EasyPermissions.hasPermissions(ManagementWebView.this,
                        Manifest.permission.RECORD_AUDIO)) {
                    EasyPermissions.requestPermissions(ManagementWebView.this,
                            "Madyar needs this permission to work properly",
                            101,
                            Manifest.permission.RECORD_AUDIO);

                }
                return true;
            }else if(url.toLowerCase().contains("/allowcamera".toLowerCase()))
            {
                if(!EasyPermissions.hasPermissions(ManagementWebView.this,
                        Manifest.permission.CAMERA)) {
                    EasyPermissions.requestPermissions(ManagementWebView.this,
                            " needMadyars this permission to work properly",
                            101,
                            Manifest.permission.CAMERA);

                }
                return true;
            }
            // Updates the permission hint before the page loads.
            checkForPermission(url);

            switch (url) {
                // An exact, case-sensitive match. Any other casing of this URL is loaded in the
                // view normally.
                case "https://schoolportal.example/Panel/PanelHome/Exit": {
                    Exit();
                    return true;
                }
            }
            // Loading the URL by hand and returning true keeps all other navigation inside this
            // view.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs on every finished page. After the first page, the dialog is already dismissed.
            progressDialog.dismiss();
        }
    }

    /**
     * Shows a confirmation dialog. "Yes" closes the whole task through exitApp, and "No" only
     * closes the dialog.
     */
    public void finishapp() {
        final Dialog dialog = new Dialog(ManagementWebView.this);
        dialog.setContentView(R.layout.box_exit);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Button yes = (Button) dialog.findViewById(R.id.exitBox_yes_btn_id);
        Button no = (Button) dialog.findViewById(R.id.exitBOx_no_btn_id);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitApp();
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Returns true whenever reading StartActivity.USER's ID throws, which includes USER being
     * null. Otherwise it returns false.
     */
    private boolean StartAgain() {
        try {
            Log.e("CustomError","UserID"+StartActivity.USER.getUserID());
            return StartActivity.USER == null;
        }catch (Exception e){
            Log.e("CustomError","UserID : 0");
            return true;
        }
    }

    /**
     * The user ID is sent to the server before USER is cleared below, because it is read from
     * USER. The server call runs asynchronously and its result is ignored.
     */
    public void Exit() {
        // set user default and static data to null

        APIHelper.getMadyarApi().exit(""+StartActivity.USER.getUserID()).enqueue(new APICallback<String, ManagementWebView>(this) {
            @Override
            public void onSuccessfulResponse(String response) {

            }
        });

        SharedPreferences settings = getApplicationContext().getSharedPreferences("user_info", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Wipes every "user_info" entry, including the saved credentials and language. commit
        // writes synchronously, so the data is gone before StartActivity starts.
        editor.clear();
        editor.commit();

        StartActivity.USER = null;


        // Resets the launcher icon badge count to zero.
        ShortcutBadger.applyCount(ManagementWebView.this, 0);
        StartActivity.PRIMARY_INFO = null;

        Intent intent = new Intent(ManagementWebView.this , StartActivity.class);
        // CLEAR_TOP removes activities above an existing StartActivity, so Back cannot return to
        // the panel.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
        finish();
    }

    private void exitApp() {
        Log.i("TIMING" , "exit");
        // Finishes every activity below this one that shares its affinity, then finishes this one.
        finishAffinity();
        finish();
    }



    /**
     * Required by AdvancedWebView.Listener. All of these callbacks are intentionally empty.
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
     * Case-sensitive substring checks in which the first match wins. For example,
     * ".../OnlineClass/Room" asks for both microphone and camera, and any unmatched URL hides the
     * view.
     */
    private void checkForPermission(String url) {
        if (url.contains("/Messages/") || url.contains("/SMStables/"))
          {
            permissionView.show(PermissionView.Type.MICROPHONE);
        }
        else if (url.contains("/OnlineClass/") || url.contains("/OnlineClassWebView/"))
        {
            permissionView.show(PermissionView.Type.MICROPHONE ,PermissionView.Type.CAMERA);
        }
        else if (url.contains("/QuestionsBanks/"))
        {
            permissionView.show(PermissionView.Type.MICROPHONE);
        }
        else if (url.contains("/qgwebview/"))
        {
            permissionView.show(PermissionView.Type.MICROPHONE);
        }
        else
        {
            permissionView.hide();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Every permission result, whatever its request code, is passed to PermissionView so it
        // can refresh.
        permissionView.onPermissionResult();
    }
}

/*
 * Shows the current student's testimonial page in a WebView. onCreate first uses StartAgain to
 * check that StartActivity.USER is usable, and goes back to StartActivity if it is not. Otherwise
 * it saves the testimonial counter, loads the page for the user's ID, applies the stored language
 * and font, and shows a spinner that MyBrowser dismisses when a page finishes loading. The back
 * key walks the WebView history and sends response pages back to the index page.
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
import ir.brabetix.madyar.Entities.User;
import ir.brabetix.madyar.R;
import ir.brabetix.madyar.TypefaceUtil;
import ir.brabetix.madyar.WebServices.Base.APIHelper;

import java.util.Locale;

public class TestimonialActivityWeb extends BaseActivity {

    private WebView webView;
    private TextView title_webView_tv;
    private ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a usable USER the page URL cannot be built, so control goes back to
        // StartActivity and this activity closes.
        if(StartAgain())
        {
            Log.e("CustomError",""+StartAgain());
            startActivity(new Intent(this, StartActivity.class));
            finish();
        }
        else {
            setContentView(R.layout.activity_web_view);
            // Each time this screen opens, the counter from USER is saved under
            // "TestimonialCounter" in the "notification" preferences.
            getApplicationContext().getSharedPreferences("notification", Context.MODE_PRIVATE).edit()
                    .putInt("TestimonialCounter", StartActivity.USER.getTestimonialCounter()).apply();

            String weburl = APIHelper.getBaseUrl()+"/TestimonialWebView/Index?StudentID=" + StartActivity.USER.getUserID();

            webView = (WebView) findViewById(R.id.webView_id);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            // Downloads started from the page are handed to whichever app handles ACTION_VIEW for
            // that URL.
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
            // The locale is applied before the title is set so that R.string.testimonial resolves
            // in the chosen language.
            loadLocale();
            title_webView_tv.setText(R.string.testimonial);
            progressDialog = new ProgressDialog(this);
            // Tapping outside does not close the spinner; MyBrowser.onPageFinished dismisses it.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with history steps back, then checks the URL in lower case. The index page
        // ("testimonialwebview?" or "testimonialwebview/index") closes the activity. A
        // "testimonialwebview/response" page reloads the index for the current user ID. An empty
        // url means nothing is reloaded. With no history, back closes the activity. The key is
        // consumed in every case.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack()) {
                webView.goBack();
                if(webView.getUrl().toLowerCase().contains("testimonialwebview?") || webView.getUrl().toLowerCase().contains("testimonialwebview/index")) {
                    finish();
                }
                String url="";
                if(webView.getUrl().toLowerCase().contains("testimonialwebview/response")) {
                    url = APIHelper.getBaseUrl() + "/testimonialwebview/index?studentid=" + StartActivity.USER.getUserID();
                }
                if(!url.isEmpty()) {
                    webView.loadUrl(url);
                }
            } else {
                finish();

            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    class MyBrowser extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links containing "target=browser" open in an external app. All others return false,
            // so the WebView loads them itself.
            if(url!=null && url.contains("target=browser"))
            {
                startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
                return true;
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressDialog.dismiss();
        }
    }

    /**
     * Reads "Language" from the "user_info" preferences, defaulting to "fa". Only "fa" and "en"
     * change anything: each sets the locale and replaces the SERIF font with its own asset.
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
        // Sets the default locale and updates the base context's resources, so later string
        // lookups use the chosen language.
        Locale myLocale = new Locale(lang);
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
     * Returns true when USER cannot be used. If USER is null, the getUserID call in the log line
     * throws, and the catch returns true. Otherwise it returns false.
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

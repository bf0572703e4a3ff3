/*
 * Opens the web address passed in the launching Intent's "URL" extra, in the shared WebView layout
 * with the title hidden. onCreate returns to StartActivity when StartActivity.USER is missing.
 * Otherwise it loads the address, applies the stored language, installs MyBrowser and shows a
 * spinner that MyBrowser dismisses. The back key steps through WebView history and closes the
 * screen once there is no earlier page.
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
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import ir.brabetix.madyar.Base.BaseActivity;
import ir.brabetix.madyar.R;
import ir.brabetix.madyar.TypefaceUtil;

import java.util.Locale;

public class AparatVideoActivity extends BaseActivity {
    private WebView aparat_webView;
    private ProgressDialog progressDialog;
    private TextView title_webView_tv;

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

            // The caller must supply the address under the extra key "URL"; this screen builds no
            // address of its own.
            String videoURL = getIntent().getStringExtra("URL");

            aparat_webView = (WebView) findViewById(R.id.webView_id);
            aparat_webView.getSettings().setJavaScriptEnabled(true);
            aparat_webView.loadUrl(videoURL);

            loadLocale();

            aparat_webView.setWebViewClient(new MyBrowser());

            title_webView_tv = (TextView) findViewById(R.id.title_webView_tv_id);
            // The title is hidden rather than given text, so no heading shows above the page.
            title_webView_tv.setVisibility(View.GONE);

            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(this.getString(R.string.loading));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            progressDialog.show();
        }
    }

    /**
     * When nothing is stored, the language defaults to "fa". Only "fa" and "en" set a locale and a
     * SERIF font override.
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
    public boolean onKeyDown(int keyCode,
                             KeyEvent event) {
        // Only the back key's press is handled. With history, the view steps back and the screen
        // stays open; without history, the activity finishes. Either way, returning true keeps
        // super.onKeyDown from handling the key.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (aparat_webView.canGoBack()) {
                aparat_webView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //region user null
    private boolean StartAgain() {
        // A null USER throws in the log line, and the catch returns true so onCreate restarts from
        // StartActivity.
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

    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only target=browser links go to an outside app. Any other link returns false and
            // opens in this WebView.
            if (url != null && url.contains("target=browser")) {
                Intent internetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(internetIntent);
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // This runs for every finished page, including pages reached by links. dismiss() on a
            // dialog that is no longer showing does nothing.
            progressDialog.dismiss();
        }
    }

}

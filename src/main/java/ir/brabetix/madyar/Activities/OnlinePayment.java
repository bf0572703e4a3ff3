/*
 * Sends a logged-in user to the invoice payment page in the external browser, and keeps this
 * screen as the one the user returns to. If StartActivity.USER holds no user, onCreate forwards to
 * StartActivity and finishes instead. The invoice ID comes in as an intent extra and is joined
 * with the user ID into the payment URL. The nested WebViewClient and the back-key handler work on
 * a WebView held in a static field, and the locale helpers switch language and font from the
 * "user_info" preferences.
 */
package ir.brabetix.madyar.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import ir.brabetix.madyar.Base.BaseActivity;
import ir.brabetix.madyar.R;
import ir.brabetix.madyar.TypefaceUtil;
import ir.brabetix.madyar.WebServices.Base.APIHelper;

import java.util.Locale;

public class OnlinePayment extends BaseActivity {

    /**
     * Static, so every instance of this screen shares one reference; the back-key handler checks
     * it for null before use.
     */
    private static WebView payment_webView;
    private static TextView title_webView_tv;
    /**
     * Read from the "InvoiceID" extra in onCreate. If the extra is missing, the value is null, and
     * string concatenation puts the text "null" into the URL.
     */
    private static String InvoiceID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (StartAgain()) {
            Log.e("CustomError", "" + StartAgain());
            startActivity(new Intent(this, StartActivity.class));
            finish();
        } else {

            setContentView(R.layout.activity_web_view);

            InvoiceID = getIntent().getStringExtra("InvoiceID");

            // The payment page is opened in the external browser, once: a screen recreated with
            // saved state (rotation, process restore) is the one the user comes back to from it.
            String url = APIHelper.getBaseUrl() + "invoiceAPI/payInvoice?UserID=" + StartActivity.USER.getUserID() + "&InvoiceID=" + InvoiceID;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            if (savedInstanceState == null)
                startActivity(intent);

        }
    }

    /**
     * Reads "Language" with "fa" as the default and sets both the locale and the SERIF font
     * override. Any stored value other than "fa" or "en" leaves both unchanged.
     */
    private void loadLocale() {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String lan = prefs.getString("Language", "fa");

        if (lan.equals("fa")) {
            setLocale("fa");
            TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/iransans.ttf");

        } else if (lan.equals("en")) {
            TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/candara.ttf");
            setLocale("en");
        }
    }

    /**
     * Sets the JVM default locale, then pushes a new Configuration that carries only this locale
     * into the base context's resources, so later resource lookups use it.
     */
    private void setLocale(String lang) {

        Locale myLocale;
        myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.locale = myLocale;
        OnlinePayment.this.getBaseContext().getResources().updateConfiguration(config, OnlinePayment.this.getBaseContext().getResources().getDisplayMetrics());
    }

    private class MyBrowser extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A URL that contains "target=browser" anywhere, for example "...?a=1&target=browser",
            // is handed to the external browser, and the WebView does not load it.
            if(url!=null && url.contains("target=browser")) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
            // Only an exact match of the custom-scheme URL leaves the WebView: it opens
            // FinancialActivity and closes this screen. Any other URL is loaded into the same
            // view. Both paths return true, so the WebView never handles the load itself.
            switch (url) {
                case "madyar://":
                    startActivity(new Intent(OnlinePayment.this, FinancialActivity.class));
                    finish();

                    break;
                default:
                    view.loadUrl(url);
                    return true;
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back first walks the WebView history. When there is no history, or no WebView, the
        // screen closes. Returning true consumes the key so the default back handling does not
        // also run.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                (keyCode == KeyEvent.KEYCODE_BACK)) {

            if (payment_webView != null && payment_webView.canGoBack()) {
                payment_webView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true when there is no logged-in user. A null StartActivity.USER makes the logging
     * line throw, and the catch turns that, or any other exception from getUserID, into true.
     */
    private boolean StartAgain() {
        boolean result = false;
        try {
            Log.e("CustomError", "UserID" + StartActivity.USER.getUserID());
            if (StartActivity.USER == null) {
                result = true;
            }
        } catch (Exception e) {
            Log.e("CustomError", "UserID : 0");
            result = true;
        }
        return result;
    }
}

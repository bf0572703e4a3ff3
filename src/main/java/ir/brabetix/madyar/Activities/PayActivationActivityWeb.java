/*
 * Sends the user to a server page that activates an account, opening it in the external browser.
 * onCreate first requires a logged-in StartActivity.USER and otherwise goes to StartActivity. The
 * phone number, activation code and user ID come from intent extras and become query parameters in
 * the URL, after which the saved language and font are applied. The nested WebViewClient routes
 * pages to the external browser, to StartActivity, or back into a WebView.
 */
package ir.brabetix.madyar.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import ir.brabetix.madyar.Base.BaseActivity;
import ir.brabetix.madyar.R;
import ir.brabetix.madyar.TypefaceUtil;
import ir.brabetix.madyar.WebServices.Base.APIHelper;

import java.util.Locale;

public class PayActivationActivityWeb extends BaseActivity{
    private static TextView title_webView_tv;
    private static WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (StartAgain()) {
            Log.e("CustomError", "" + StartAgain());
            startActivity(new Intent(this, StartActivity.class));
            finish();
        } else {
            setContentView(R.layout.activity_web_view);

            String cellPhone = getIntent().getStringExtra("Extra_Cell");
            String code = getIntent().getStringExtra("Extra_Pass");
            // The login screens put the user ID as an int.
            String userID = "" + getIntent().getIntExtra("Extra_UserID", 0);

            // For example, user ID 7 and code 1234 give
            // "...activateuser?UserID=7&CellPhone=...&ActivationCode=1234". A missing ID extra
            // gives UserID=0, and a missing string extra gives the text "null".
            String detail = APIHelper.getBaseUrl() + "/home/activateuser?UserID=" + userID + "&CellPhone=" + cellPhone + "&ActivationCode=" + code;

            // The activation page is opened in the external browser
            String url = detail;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // Unlike the payment screen, there is no saved-state check here, so every creation of
            // this screen, recreations included, opens the browser again.
            startActivity(intent);

            // Locale and font are applied after the layout has been set, so they affect only
            // resources looked up from this point on.
            loadLocale();
        }
    }

    /**
     * Same rules as the payment screen: "fa" is the default, "en" switches font and locale, and
     * any other value changes nothing.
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

    private void setLocale(String lang) {

        Locale myLocale;
        myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.locale = myLocale;
        PayActivationActivityWeb.this.getBaseContext().getResources().updateConfiguration(config, PayActivationActivityWeb.this.getBaseContext().getResources().getDisplayMetrics());
    }


    /**
     * Back always closes this screen rather than stepping through WebView history.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    class MyBrowser extends WebViewClient {


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(url!=null && url.contains("target=browser")) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
            // An exact match of the custom-scheme URL returns to StartActivity and closes this
            // screen. Any other URL, apart from the "target=browser" links handled above, loads in
            // the same WebView.
            switch (url) {
                case "madyar://":
                    PayActivationActivityWeb.this.startActivity(new Intent(PayActivationActivityWeb.this, StartActivity.class));

                    PayActivationActivityWeb.this.finish();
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


    /**
     * Returns true when no user is held: a null USER makes the log call throw, and the catch
     * yields true.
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

/*
 * Shows the student's discipline records web page in a WebView and also tries to fetch that page
 * through HttpURLConnection. onCreate returns to StartActivity when StartActivity.USER is missing.
 * Otherwise it builds the page URL and calls download() twice: once on the calling thread, storing
 * the result as the PrefManager token, and once on a new thread. It then loads the URL, applies
 * the stored language, sets the title and shows a spinner that MyBrowser dismisses. There is no
 * onKeyDown override, so back closes the screen without walking WebView history.
 */
package ir.brabetix.madyar.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import ir.brabetix.madyar.Base.BaseActivity;
import ir.brabetix.madyar.PrefManager;
import ir.brabetix.madyar.R;
import ir.brabetix.madyar.TypefaceUtil;
import ir.brabetix.madyar.WebServices.Base.APIHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class AbsenceActivityWeb extends BaseActivity {

    private WebView webView;
    private TextView title_webView_tv;
    PrefManager prefManager;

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

            String disciplineURL = APIHelper.getBaseUrl() + "/discipline_recordswebview/indexstudent?studentid=" + StartActivity.USER.getUserID();

            prefManager = new PrefManager(this);
            // download() returns the local file name only if every step finishes. Any exception,
            // such as a network failure, is printed, and setToken is not called.
            try {
                prefManager.setToken(download(disciplineURL));
            } catch (Exception e) {
                e.printStackTrace();
            }

            //region new Thread//
            try {
                // The thread runs the whole download again and discards the file name. Its
                // exceptions are caught inside run(), so the outer catch only sees failures to
                // create or start the thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // code to download and save the webpage
                        try {
                            download(disciplineURL);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
//endregion

            webView = (WebView) findViewById(R.id.webView_id);
            webView.getSettings().setJavaScriptEnabled(true);

            webView.loadUrl(disciplineURL);
            webView.setWebViewClient(new MyBrowser());

            title_webView_tv = (TextView) findViewById(R.id.title_webView_tv_id);

            loadLocale();

            title_webView_tv.setText(R.string.absenceOrPresence);

            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(this.getString(R.string.loading));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            progressDialog.show();

            //store absenceCounter for notification
            SharedPreferences messagePref = getApplicationContext().getSharedPreferences("notification", Context.MODE_PRIVATE);
            SharedPreferences.Editor myEditor = messagePref.edit();
            // AbsenceActivity writes this same "Absence" key, so whichever of the two screens
            // opened last sets the stored value.
            myEditor.putInt("Absence", StartActivity.USER.getAbsenceCounter());
            myEditor.apply();
        }
    }

    /**
     * "fa" is the default when no language is stored. Only "fa" and "en" switch the locale and
     * SERIF font; other values change nothing.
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
        // Dereferencing a null USER in the log line throws, and the catch reports true.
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
            // Only target=browser links leave the app. Returning false for every other URL lets
            // the WebView load it itself.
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
            progressDialog.dismiss();
        }
    }

    private void loadArchive() {
        String str = null; // html source code of the page
        try {
            str = getStringFromFile(
                    Environment.getExternalStorageDirectory() +
                            File.separator + "myArchive.mht"
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        webView.loadDataWithBaseURL
                (null, str, "application/x-webarchive-xml", "UTF-8", null);
    }

    /**
     * Reads the whole file through convertStreamToString. A missing file makes FileInputStream
     * throw to the caller.
     */
    public String getStringFromFile(String filePath) throws Exception {
        File file = new File(filePath);
        FileInputStream fileInputStream = new FileInputStream(file);
        String ret = convertStreamToString(fileInputStream);
        fileInputStream.close();
        return ret;
    }

    /**
     * Reads line by line with the default charset and appends "\n" after every line. So "a\r\nb"
     * becomes "a\nb\n", and an empty stream gives an empty string.
     */
    public String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }

    /**
     * @return 实际下载的本地文件路径
     */
    String download(String url) throws Exception {
        // The page is saved first, then each image URL found in it is saved under its local name,
        // and then the image links in the saved page are rewritten. The image helpers are passed
        // the literal "local.html", not fileName, so they point at the saved page only while
        // archiveDir stays empty.
        String archiveDir = "";
        String fileName = archiveDir + "local.html"; // 本地网页
        save(url, fileName);
        // 网页中的所有图片的原始 URL
        List<String> imageURLList = getImageURLs("local.html");
        Iterator<String> imageURLListIterator = imageURLList.iterator();
        while (imageURLListIterator.hasNext()) {
            String imageURL = imageURLListIterator.next();
            String imageFileName = getImageName(imageURL);
            save(imageURL, imageFileName);
        }
        convertImageURLs("local.html");
        return fileName;
    }

    void save(String urlString, String fileName) throws Exception {
        // The cast needs an http or https URL; any other scheme throws ClassCastException. An HTTP
        // error status makes getInputStream() throw an IOException, which reaches download()
        // unchanged.
        URL url = new URL(urlString);
        URLConnection urlConnection = url.openConnection();
        HttpURLConnection httpURLConnection = (HttpURLConnection) urlConnection;
        httpURLConnection.connect();
        InputStream inputStream = httpURLConnection.getInputStream();
        save(inputStream, fileName);
        inputStream.close();
        httpURLConnection.disconnect();
    }

    void save(InputStream urlInputStream, String fileName) {
    }

    List<String> getImageURLs(String fileName) {
        return Collections.emptyList();
    }

    void convertImageURLs(String fileName) {
    }

    String getImageName(String imageURL) {
        return null;
    }
}

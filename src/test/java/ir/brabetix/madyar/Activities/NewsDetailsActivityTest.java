/*
 * Robolectric tests for NewsDetailsActivity, which shows one news item in a WebView and routes
 * links from it. The activity is opened with news id 12 and user 1001, and the tests check the
 * page URL built from them. They then call the client's shouldOverrideUrlLoading directly:
 * browser-target links go out as ACTION_VIEW, file links go to DownloadManager, other links load
 * in the same WebView, and special ".app" hosts open app screens.
 */
package ir.brabetix.madyar.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ir.brabetix.madyar.AppTestBase;
import ir.brabetix.madyar.Entities.User;
import ir.brabetix.madyar.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class NewsDetailsActivityTest extends AppTestBase {

    private NewsDetailsActivity details;
    private WebView web;

    @Before
    public void open() {
        User user = new User();
        user.setUserID(1001);
        user.setLoginStatus(true);
        StartActivity.USER = user;
        // The news id comes only from this extra; the page URL below repeats it.
        Intent intent = new Intent(context(), NewsDetailsActivity.class).putExtra(NewsDetailsActivity.EXTRA_NEWS_ID, 12);
        details = Robolectric.buildActivity(NewsDetailsActivity.class, intent).setup().get();
        web = details.findViewById(R.id.webView_id);
    }

    private boolean follow(String url) {
        WebViewClient client = web.getWebViewClient();
        return client.shouldOverrideUrlLoading(web, url);
    }

    @Test
    public void loadsTheNewsPageForTheNewsAndUser() {
        // The URL joins the server base, the news id and the user's ID.
        assertEquals(server.baseUrl() + "home/news?id=12&UserID=1001", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void linksOpenOutsideDownloadOrLoadInPlace() {
        // A query with target=browser is handed to an outside app as ACTION_VIEW with the same
        // URI.
        assertTrue(follow("https://site.example/page?target=browser"));
        Intent browser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://site.example/page?target=browser"), browser.getData());

        // The permission is granted before the file link so the download path is used.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(follow("http://dl.school-portal.example/files/plan.pdf"));
        DownloadManager downloads = (DownloadManager) details.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(details.getString(R.string.downloading), ShadowToast.getTextOfLatestToast());

        // Returns true but still loads the link in the same WebView, and starts no activity.
        assertTrue(follow("https://other.example/more"));
        assertEquals("https://other.example/more", shadowOf(web).getLastLoadedUrl());
        assertEquals(null, shadowOf(details).getNextStartedActivity());
    }

    @Test
    public void appLinksOpenTheirScreens() {
        // This host, with its mixed case, opens MessageActivity and finishes the details screen.
        assertTrue(follow("http://Message.app"));
        assertEquals(MessageActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        assertTrue(details.isFinishing());

        assertTrue(follow("http://onlineexam.app"));
        // The message intent was already taken from the queue, so this reads the exam start.
        Intent exams = shadowOf(details).getNextStartedActivity();
        assertEquals(ExamActivity.class.getName(), exams.getComponent().getClassName());
        // ExamActivity is told which screen opened it through the ACTIVITY_NAME extra.
        assertEquals(ExamActivity.EXAM_ACTIVITY, exams.getStringExtra(ExamActivity.ACTIVITY_NAME));
    }
}

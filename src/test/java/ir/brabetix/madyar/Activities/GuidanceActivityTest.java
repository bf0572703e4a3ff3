/*
 * Logs in account 1001 through the launch screen, opens the help screen, and checks the URL it
 * loads first. It then checks how the page's WebViewClient routes three kinds of link. An address
 * on the app's own server stays in the WebView. A foreign https address goes out as an ACTION_VIEW
 * intent. A profile.app link opens ProfileActivity and finishes the help screen.
 */
package ir.brabetix.madyar.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ir.brabetix.madyar.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GuidanceActivityTest extends LoggedInTestBase {

    @Test
    public void loadsTheHelpPageAndFollowsItsAppLinks() {
        logIn(1001);
        GuidanceActivity activity = Robolectric.buildActivity(GuidanceActivity.class).setup().get();
        WebView page = activity.findViewById(R.id.webView_id);
        assertEquals(server.baseUrl() + "/help?from=app", shadowOf(page).getLastLoadedUrl());
        WebViewClient client = shadowOf(page).getWebViewClient();

        // An address on the app's own server. Returning true means the client loaded it into this
        // WebView itself, so the system does not handle it.
        String other = server.baseUrl() + "help/news";
        assertTrue(client.shouldOverrideUrlLoading(page, other));
        assertEquals(other, shadowOf(page).getLastLoadedUrl());
        // The return value is not checked for the other two links; only the intent each one starts
        // is checked.
        client.shouldOverrideUrlLoading(page, "https://example.org/app?target=browser");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/app?target=browser", browser.getDataString());
        client.shouldOverrideUrlLoading(page, "http://profile.app");
        assertEquals("ProfileActivity", nextScreen(activity));
        assertTrue(activity.isFinishing());
    }
}

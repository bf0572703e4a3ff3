/*
 * Robolectric tests for ManagementWebView, the screen that shows the web panel in a WebView.
 * Before each test, openPanel stores an account and its "phone,hash" credentials, loads the user
 * from the test server into the static StartActivity.USER, and builds the activity. Most tests
 * then call the WebView client's shouldOverrideUrlLoading directly and check where each kind of
 * link leads: the account list, logout, the camera and microphone bar, and downloads. One test
 * swaps in a shadow that records postUrl so it can check the automatic login post.
 */
package ir.brabetix.madyar.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import ir.brabetix.madyar.AppTestBase;
import ir.brabetix.madyar.R;
import ir.brabetix.madyar.WebServices.Base.APIHelper;

public class ManagementWebViewTest extends AppTestBase {

    /** Keeps what the page posts: Robolectric's WebView has no record of postUrl (costs a sandbox of its own). */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Both stay null until the activity posts; only the last call's values are kept.
         */
        String postedUrl;
        byte[] postedData;

        /**
         * Replaces WebView.postUrl while this shadow is active, so nothing is loaded and the
         * arguments are only stored.
         */
        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = postData;
        }
    }

    /**
     * Goes after the phone number in uAndPOfUser and must come back unchanged as the Password
     * field of the login post.
     */
    private static final String PASSWORD_MD5 = "81aaec388138a8a2b5d0e79943c660c6"; // md5("1234")

    private ManagementWebView panel;

    /**
     * The order matters: the account and credentials must exist, and USER must be set, before the
     * activity is built. With USER null the activity opens StartActivity instead, as the second
     * test shows. exitLinksLogOut calls this again to get a fresh panel.
     */
    @Before
    public void openPanel() throws IOException {
        saveAccount(1001);
        prefs("user_info").edit().putString("uAndPOfUser", "09120000001," + PASSWORD_MD5).commit();
        // execute() runs the call synchronously, so USER is filled before buildActivity runs.
        StartActivity.USER = APIHelper.getMadyarApi().getUserData(1001).execute().body();
        panel = Robolectric.buildActivity(ManagementWebView.class).setup().get();
    }

    /**
     * Calls the client without loading anything. True means the activity handled the URL itself
     * rather than leaving it to the WebView.
     */
    private boolean follow(String url) {
        WebView view = panel.findViewById(R.id.webView_id);
        return view.getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    /**
     * Moves the main looper one second ahead in virtual time, so work the activity posted with a
     * delay has run before the permission buttons are checked.
     */
    private void showBar() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    @Config(shadows = PostingWebView.class)
    public void savedCredentialsArePostedToThePanelLogin() {
        // Shadow.extract returns the PostingWebView bound to the activity's WebView, because this
        // test registers that shadow through @Config.
        PostingWebView web = Shadow.extract(panel.findViewById(R.id.webView_id));
        assertEquals(server.baseUrl() + "/home/Login_Submit", web.postedUrl);
        // The body is form-encoded and decoded as UTF-8 here; RememberMe is always sent as true.
        assertEquals("Username=09120000001&Password=" + PASSWORD_MD5 + "&RememberMe=true",
                new String(web.postedData, StandardCharsets.UTF_8));
    }

    @Test
    public void withoutAUserThePanelOnlyOpensTheStartScreen() {
        // Cleared before building, and only create() is run, so the redirect decision made in
        // onCreate is what gets checked.
        StartActivity.USER = null;
        ActivityController<ManagementWebView> controller = Robolectric.buildActivity(ManagementWebView.class).create();
        ManagementWebView alone = controller.get();
        assertEquals(StartActivity.class.getName(), shadowOf(alone).getNextStartedActivity().getComponent().getClassName());
        // A second poll returning null proves StartActivity was the only screen started.
        assertNull(shadowOf(alone).getNextStartedActivity());
        assertTrue(alone.isFinishing());
        controller.destroy();
    }

    @Test
    public void multiuserLinkOpensTheAccountList() {
        assertTrue(follow("http://my.schoolportal.example/multiuser"));
        assertEquals(MultiUsersSelect.class.getName(), shadowOf(panel).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exitLinksLogOut() throws IOException {
        // Two different URLs both count as exits: the panel's Exit path on another host, and the
        // login-submit path on the test server.
        String[] exits = {"https://schoolportal.example/Panel/PanelHome/Exit", server.baseUrl() + "home/Login_Submit"};
        for (int i = 0; i < exits.length; i++) {
            // The first exit finished the panel and cleared the account, so both are rebuilt
            // before the next URL.
            if (i > 0)
                openPanel();
            assertTrue(follow(exits[i]));
            // The server's logout record builds up across iterations, so after exit i there are i
            // + 1 entries and entry i belongs to this pass.
            int logouts = i + 1;
            waitFor(() -> server.recorded("logout").size() == logouts);
            assertEquals("1001", server.recorded("logout").get(i).get("UserID"));
            assertEquals(0, prefs("user_info").getInt("ID", 0));
            assertNull(StartActivity.USER);
            Intent start = shadowOf(panel).getNextStartedActivity();
            assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
            // Masks the flags because other flags may also be set; only CLEAR_TOP is required.
            assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            assertTrue(panel.isFinishing());
        }
    }

    @Test
    public void permissionBarFollowsThePage() {
        // The messages page needs only the microphone. The room page below needs both buttons, and
        // the home page removes the bar.
        assertTrue(follow(server.baseUrl() + "Panel/Messages/Index"));
        showBar();
        View camera = panel.findViewById(R.id.btn_permition_camera);
        View microphone = panel.findViewById(R.id.btn_permition_audio);
        assertEquals(View.VISIBLE, microphone.getVisibility());
        assertEquals(View.GONE, camera.getVisibility());

        // No showBar here: once the bar is visible, the camera button changes as soon as the link
        // is followed.
        follow(server.baseUrl() + "Panel/OnlineClass/Room?ID=2");
        assertEquals(View.VISIBLE, camera.getVisibility());
        assertEquals(View.VISIBLE, microphone.getVisibility());

        String home = server.baseUrl() + "Panel/PanelHome/Index";
        assertTrue(follow(home));
        // The home link returns true, but the activity still loads it into the same WebView
        // itself.
        assertEquals(home, shadowOf((WebView) panel.findViewById(R.id.webView_id)).getLastLoadedUrl());
        showBar();
        // findViewById returns null, so the bar's buttons are removed from the layout, not just
        // hidden.
        assertNull(panel.findViewById(R.id.btn_permition_audio));
    }

    @Test
    public void downloadLinkIsHandedToTheDownloadManager() {
        // The permission is granted first because the download path is only checked with it in
        // place.
        shadowOf(panel.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String file = "https://dl.schoolportal.example/files/report.pdf";
        assertTrue(follow(file));
        DownloadManager downloads = panel.getSystemService(DownloadManager.class);
        // Exactly one request is queued for the file link.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(panel.getApplicationContext().getString(R.string.downloading), ShadowToast.getTextOfLatestToast());
    }
}

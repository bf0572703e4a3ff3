/*
 * Checks the token refresh service in two states of StartActivity.USER: logged out, then logged in
 * as 1001. Each refresh sets the token, calls onTokenRefresh on a created service and idles the
 * main looper. The test then expects each token saved as regId in ah_firebase and announced by a
 * local registrationComplete broadcast. Only the logged-in token is expected to be sent to the
 * server.
 */
package ir.brabetix.madyar.WebServices;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;

import ir.brabetix.madyar.Activities.StartActivity;
import ir.brabetix.madyar.AppTestBase;
import ir.brabetix.madyar.Entities.User;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class MyFirebaseInstanceIDServiceTest extends AppTestBase {

    private static void refresh(String token) {
        FirebaseInstanceId.getInstance().setToken(token);
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        // LocalBroadcastManager delivers sendBroadcast on the main looper, so idling is what makes
        // the registrationComplete receiver run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aRefreshedTokenIsKeptAnnouncedAndSentForALoggedInUser() {
        List<String> announced = new ArrayList<>();
        LocalBroadcastManager.getInstance(context()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                announced.add(intent.getStringExtra("token"));
            }
        }, new IntentFilter("registrationComplete"));
        // as StartActivity leaves it: logged out, then account 1001
        StartActivity.USER = new User();
        refresh("token-out");
        assertEquals("token-out", prefs("ah_firebase").getString("regId", null));

        StartActivity.USER.setLoginStatus(true);
        StartActivity.USER.setUserID(1001);
        refresh("token-in");
        assertEquals("token-in", prefs("ah_firebase").getString("regId", null));
        assertEquals(List.of("token-out", "token-in"), announced);
        // The upload finishes on another thread, hence the wait. A single recorded entry also
        // shows the logged-out refresh sent nothing.
        waitFor(() -> !server.recorded("code").isEmpty());
        assertEquals(Collections.singletonList("1001 token-in"), server.recorded("code").stream()
                .map(c -> c.get("UserID") + " " + c.get("TokenID")).collect(Collectors.toList()));
    }
}

/*
 * Handles Firebase instance ID token refreshes. It saves the new token under "regId" in the
 * "ah_firebase" preferences. If StartActivity.USER is logged in, it registers the token with the
 * server. It then broadcasts the token locally as "registrationComplete" with a "token" extra. The
 * server call fetches the token from FirebaseInstanceId again rather than using the one passed in,
 * and its responses and failures are ignored.
 */
package ir.brabetix.madyar.WebServices;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import ir.brabetix.madyar.Activities.StartActivity;
import ir.brabetix.madyar.WebServices.Base.APIHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = MyFirebaseInstanceIDService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // Storing happens first, so the saved token is on disk before the server call and the
        // local broadcast.
        storeRegIdInPref(refreshedToken);
        sendRegistrationToServer(refreshedToken);
        Intent registrationComplete = new Intent("registrationComplete");
        registrationComplete.putExtra("token", refreshedToken);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    private void sendRegistrationToServer(final String token) {
        // The token is sent only when StartActivity.USER is logged in; otherwise it is only stored
        // and broadcast.
        if (StartActivity.USER.isLoginStatus() == true) {
            sendingTokenID();
            Log.e(TAG, "sendRegistrationToServer: " + token);
        }
    }

    private void storeRegIdInPref(String token) {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("regId", token);
        // commit writes synchronously and returns only after the value is saved.
        editor.commit();
    }

    public void sendingTokenID() {
        // The user ID becomes a String via + "". The mobile fills the ActivationCode parameter.
        // Concatenating the token with "" turns a null token into the text "null".
        APIHelper.getMadyarApi().insertCode(StartActivity.USER.getUserID() + "", StartActivity.USER.getMobile(), FirebaseInstanceId.getInstance().getToken() + "").enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }

}

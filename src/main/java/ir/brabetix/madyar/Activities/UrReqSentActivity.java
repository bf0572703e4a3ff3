/*
 * Shown after a request has been sent. Its demo button saves a fixed user ID and the device's
 * Firebase token to the "user_info" preferences, sets the ID on StartActivity.USER, and restarts
 * StartActivity with the activities above it cleared. Back goes to MainActivity.
 */
package ir.brabetix.madyar.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.firebase.iid.FirebaseInstanceId;

import ir.brabetix.madyar.Base.BaseActivity;
import ir.brabetix.madyar.R;

public class UrReqSentActivity extends BaseActivity {

    private static Button demoLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ur_req_sent);
        demoLogin= (Button) findViewById(R.id.demo_login);
        demoLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ID is a fixed literal, so every demo login acts as the same user.
                saveUserInfo(3062);
                Intent intent=new Intent(UrReqSentActivity.this,StartActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    private void saveUserInfo(int userID)
    {
        SharedPreferences.Editor editor=getApplicationContext().getSharedPreferences("user_info",Context.MODE_PRIVATE).edit();
        editor.putInt("ID",userID);
        // Joining with "" turns a null token into the text "null".
        editor.putString("tokenID",""+ FirebaseInstanceId.getInstance().getToken());
        editor.apply();
        // This also sets the ID on the shared StartActivity.USER object, so USER must not be null
        // here.
        StartActivity.USER.setUserID(userID);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent=new Intent(UrReqSentActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}

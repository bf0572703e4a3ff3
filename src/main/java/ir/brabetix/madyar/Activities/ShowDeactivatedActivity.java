/*
 * Fetches the signed-in user's details and reflects the activation flag on screen. It inflates the
 * same layout as the activated screen. When online it calls getStudentInfo with the ID from
 * StartActivity.USER. Only when the returned user is active does the check image fade in and the
 * text become visible.
 */
package ir.brabetix.madyar.Activities;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import ir.brabetix.madyar.Base.BaseActivity;
import ir.brabetix.madyar.Entities.User;
import ir.brabetix.madyar.R;
import ir.brabetix.madyar.WebServices.Base.APICallback;
import ir.brabetix.madyar.WebServices.Base.APIHelper;
import ir.brabetix.madyar.WebServices.InternetConnectionCheck;

public class ShowDeactivatedActivity extends BaseActivity {
    private ImageView activation_iv;
    private TextView activation_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_activated);
        activation_iv = findViewById(R.id.checkedActivation_iv_id);
        activation_tv = findViewById(R.id.activatioan_tv_id);
        // Without a connection no request is sent and nothing retries later, so the screen keeps
        // its layout defaults.
        if (InternetConnectionCheck.isOnline(this))
            getData();
    }


    /**
     * An inactive user causes no change, so the inactive state is whatever the layout shows by
     * default.
     */
    private void checkInfo(User user) {
        if (user.isActivation()) {
            Animation animFadein = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
            activation_iv.startAnimation(animFadein);
            activation_tv.setVisibility(View.VISIBLE);
        }
    }

    public void getData() {
        APIHelper.getMadyarApi()
                .getStudentInfo(StartActivity.USER.getUserID())
                .enqueue(new APICallback<User, ShowDeactivatedActivity>(this) {
                    @Override
                    public void onSuccessfulResponse(User result) {
                        checkInfo(result);
                    }
                });
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}

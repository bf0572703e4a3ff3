/*
 * Shows the account and settings menu and sends each button to its screen. Depending on
 * StartActivity.USER's login status, onCreate shows either the signed-in profile block (name, ID
 * and picture) or the login button. Clicks arrive through the public onClick(View), which matches
 * the view by identity against the button fields; several targets are refused with a toast until
 * the user logs in. Exiting notifies the server, wipes the stored and in-memory user state, and
 * restarts from StartActivity, while back returns to MainActivity.
 */
package ir.brabetix.madyar.Activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import ir.brabetix.madyar.Base.BaseActivity;
import ir.brabetix.madyar.R;
import ir.brabetix.madyar.WebServices.Base.APICallback;
import ir.brabetix.madyar.WebServices.Base.APIHelper;

import me.leolin.shortcutbadger.ShortcutBadger;

public class ProfileActivity extends BaseActivity{

    Button activation_btn;
    Button contactUs_btn;
    Button login_btn;
    Button stuInfo_btn;
    Button users_btn;
    Button users_btn_id;
    Button aboutSch_btn;
    Button passSetting;
    Button pass2Setting;
    Button languageSetting_btn;
    Button aboutApp_btn;
    Button rules_btn;
    Button guidance_btn;
    Button exit_btn;
    Button rateApp_btn;

    TextView username_tv;
    TextView userID_tv;

    ImageView user_image;

    /**
     * Static, so every instance of this screen shares one reference.
     */
    private static LinearLayout userProfileLay;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        activation_btn = findViewById(R.id.activation_btn_id);
        users_btn = findViewById(R.id.users_btn_id);
        login_btn = findViewById(R.id.login_btn_id);
        passSetting = findViewById(R.id.pass_btn_id);
        stuInfo_btn = findViewById(R.id.stuInfo_btn_id);
        guidance_btn = findViewById(R.id.guidance_btn_id);
        rules_btn = findViewById(R.id.rules_btn_id);
        aboutApp_btn = findViewById(R.id.aboutApp_btn_id);
        aboutSch_btn = findViewById(R.id.aboutSch_btn_id);
        languageSetting_btn = findViewById(R.id.language_btn_id);
        rateApp_btn = findViewById(R.id.rateApp_btn_id);

        contactUs_btn = findViewById(R.id.contactus_btn_id);

        userProfileLay = findViewById(R.id.user_profile_lay_id);

        user_image = findViewById(R.id.userImage_iv_id);
        username_tv = findViewById(R.id.username_tv_id);
        userID_tv = findViewById(R.id.userID_tv_id);
        exit_btn=findViewById(R.id.exit_btn_id);

        // StartActivity.USER is read here without a null check, so this screen expects to be
        // opened only while a user object exists.
        if (StartActivity.USER.isLoginStatus()) {
            login_btn.setVisibility(View.GONE);
            contactUs_btn.setVisibility(View.VISIBLE);
            userProfileLay.setVisibility(View.VISIBLE);
            username_tv.setText(StartActivity.USER_INFO.getFullName());
            userID_tv.setText(StartActivity.USER.getUserID() + "");
            // The picture is fetched only when getImage is non-null. Its URL is the base URL plus
            // getFullImage; Glide center-crops it and shows the student drawable while it loads.
            if (StartActivity.USER_INFO.getImage() != null) {

                RequestOptions requestOptions = new RequestOptions()
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .placeholder(R.drawable.student)
                        .priority(Priority.NORMAL);
                Glide.with(this)
                        .load(APIHelper.getBaseUrl() + StartActivity.USER_INFO.getFullImage())
                        .apply(requestOptions)
                        .into(user_image);
            }
        } else {
            userProfileLay.setVisibility(View.GONE);
            login_btn.setVisibility(View.VISIBLE);
            contactUs_btn.setVisibility(View.GONE);
            // Logged-out users also lose the contact and exit buttons, and the login button leads
            // them to LoginActivity.
            exit_btn.setVisibility(View.GONE);
        }


    }

    /**
     * Each branch compares the clicked view by reference with a field and returns once the click
     * is handled, so the first matching branch wins. A view that matches no field does nothing.
     */
    public void onClick(View view) {
        if (view == activation_btn) {
            // The login-only targets all follow this pattern: open the screen when logged in,
            // otherwise show a short toast asking the user to enter their account.
            if (StartActivity.USER.isLoginStatus()) {
                startActivity(new Intent(this, ShowActivatedActivity.class));
            } else {
                showToast(getString(R.string.enterURacc));
            }
            return;
        }
        if (view == stuInfo_btn) {
            if (StartActivity.USER.isLoginStatus()) {
                startActivity(new Intent(this, StudentInfoActivity.class));
            } else {
                showToast(getString(R.string.enterURacc));
            }
            return;
        }
        if (view == users_btn) {
            if (StartActivity.USER.isLoginStatus()) {
                startActivity(new Intent(this, MultiUsersSelect.class));
            } else {
                showToast(getString(R.string.enterURacc));
            }
            return;
        }
        if (view == passSetting) {
            if (StartActivity.USER.isLoginStatus()) {
                startActivity(new Intent(this, ChoosePasswordOption.class));
            } else {
                showToast(getString(R.string.enterURacc));
            }
            return;
        }
        if (view == pass2Setting) {
            if (StartActivity.USER.isLoginStatus()) {
                startActivity(new Intent(this, ChangePassword.class));
            } else {
                showToast(getString(R.string.enterURacc));
            }
            return;
        }
        if (view == login_btn) {
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            intent.putExtra("extra-should-goto-profile", true);
            startActivity(intent);
            return;
        }
        if (view == users_btn) {
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            intent.putExtra("extra-should-goto-profile", true);
            startActivity(intent);
            return;
        }
        if (view == guidance_btn) {
            startActivity(new Intent(this, GuidanceActivity.class));
            return;
        }
        if (view == rules_btn) {
            startActivity(new Intent(this, RuleActivity.class));
            return;
        }
        if (view == aboutApp_btn) {
            startActivity(new Intent(this, AboutAppActivity.class));
            return;
        }
        if (view == languageSetting_btn) {
            startActivity(new Intent(this, LanguageSettingActivity.class));
            return;
        }
        if (view == contactUs_btn) {
            startActivity(new Intent(this, ContactUs.class));
            return;
        }
        if(view==rateApp_btn){
            // Opens the app page in the Bazaar store app
            try {
                // Because setPackage restricts the intent to the store app, startActivity throws
                // ActivityNotFoundException when that app is missing, and the catch below turns
                // this into a toast.
                Intent intent = new Intent(Intent.ACTION_EDIT);
                intent.setData(Uri.parse("bazaar://details?id=ir.brabetix.madyar"));
                intent.setPackage("com.farsitel.bazaar");
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                showToast(getString(R.string.bazarNotInstalled));
            }
            return;
        }
        if (view == aboutSch_btn) {
            if (StartActivity.USER.isLoginStatus()) {
                startActivity(new Intent(this, AboutSchActivity.class));
            } else {
                showToast(getString(R.string.enterURacc));
            }
            return;
        }
        if(view==exit_btn){
            // Nothing changes until the user confirms; No only closes the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.doUwanExit);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The user ID is read while the call is built, before USER is set to null
                    // below. The response is ignored, and logout continues without waiting for it.
                    APIHelper.getMadyarApi().exit(StartActivity.USER.getUserID()+"").enqueue(new APICallback<String, ProfileActivity>(ProfileActivity.this) {
                        @Override
                        public void onSuccessfulResponse(String response) {

                        }
                    });
                    // Clears every key in "user_info", the same file that holds Language and
                    // Password for the other screens, so those settings are reset too. commit
                    // writes synchronously, before the restart.
                    SharedPreferences prefs = getApplicationContext().getSharedPreferences("user_info", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.clear();
                    editor.commit();

                    // The in-memory user and PRIMARY_INFO are dropped and the launcher badge count
                    // is set to 0, so StartActivity begins with no user.
                    StartActivity.USER=null;
                    ShortcutBadger.applyCount(ProfileActivity.this,0);
                    StartActivity.PRIMARY_INFO=null;
                    Intent intent=new Intent(ProfileActivity.this,StartActivity.class);
                    // CLEAR_TOP closes any activities above an existing StartActivity in the task,
                    // so the restarted screen sits on top.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ProfileActivity.this.startActivity(intent);
                    ProfileActivity.this.finish();
                }
            });

            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            builder.show();
        }

    }


    /**
     * Takes the message text itself, not a resource ID.
     */
    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // Back always goes to MainActivity with CLEAR_TOP and closes this screen; the custom
        // transition is applied after finish.
        Intent intent=new Intent(ProfileActivity.this,MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.out2, R.anim.in2);
    }
}

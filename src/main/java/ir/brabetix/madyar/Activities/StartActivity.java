/*
 * Runs the launch sequence. loadLocale applies the saved language and font, checkUserLogin
 * rebuilds USER from the saved "ID" and "Password", and a logged-out user goes straight to
 * MainActivity. For a logged-in user it starts BagService; loadUserData then fetches the school
 * data into USER and chains to loadStudentInfo, which fills USER_INFO and calls checkAppPassword.
 * Only after that does openMain run or the password box appear. No connection, or a failure at
 * either request, shows the retry button, which restarts at loadUserData. The static USER and
 * USER_INFO are what the other screens read.
 */
package ir.brabetix.madyar.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import ir.brabetix.madyar.Base.BaseActivity;
import ir.brabetix.madyar.Entities.PrimaryInfo;
import ir.brabetix.madyar.Entities.User;
import ir.brabetix.madyar.R;
import ir.brabetix.madyar.TypefaceUtil;
import ir.brabetix.madyar.WebServices.BagService;
import ir.brabetix.madyar.WebServices.Base.APICallback;
import ir.brabetix.madyar.WebServices.Base.APIHelper;
import ir.brabetix.madyar.WebServices.InternetConnectionCheck;

import java.util.Locale;

import retrofit2.Call;

/**
 * Launcher: builds the shared USER from the saved account ("user_info" preferences), loads the
 * school's data and the profile of a logged-in user, asks for the app password when one is set,
 * then opens the home screen.
 */
public class StartActivity extends BaseActivity {

    /**
     * Null until onCreate runs; the other screens treat a null USER as the signal to restart here.
     */
    public static User USER, USER_INFO;
    public static PrimaryInfo PRIMARY_INFO;

    private ProgressBar progress;
    private Button retry_btn;
    private LinearLayout password_lay;
    private EditText password_et;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        progress = findViewById(R.id.start_progress_id);
        retry_btn = findViewById(R.id.start_retry_btn_id);
        password_lay = findViewById(R.id.start_password_lay_id);
        password_et = findViewById(R.id.start_password_et_id);
        Button password_btn = findViewById(R.id.start_password_btn_id);

        retry_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUserData();
            }
        });
        password_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A match lets the user in for the rest of the process; a wrong one keeps the box.
                if (password_et.getText().toString().equals(USER.getPassword())) {
                    // userPassOk is static on MainActivity, so checkAppPassword skips the box on
                    // later launches in the same process.
                    MainActivity.userPassOk = true;
                    openMain();
                } else {
                    // Clearing the field and showing the error keeps the box open for another try.
                    password_et.setText("");
                    password_et.setError(getString(R.string.passWrong));
                }
            }
        });

        loadLocale();
        // Must run before the login check below, because it is what creates USER.
        checkUserLogin();

        // A logged-out user goes straight to the home screen, which has its own logged-out state.
        if (!USER.isLoginStatus()) {
            openMain();
        } else {
            startService(new Intent(this, BagService.class));
            loadUserData();
        }
    }

    /**
     * Builds USER from the saved account as BagService does, with the app password ("~nothing"
     * means none) that PasswordSettingActivity compares against.
     */
    private void checkUserLogin() {
        SharedPreferences userLocalData = getApplicationContext().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        USER = new User();
        // USER_INFO starts empty and stays that way if the profile request returns null.
        USER_INFO = new User();
        // A stored ID of 0, or no stored ID, means logged out; any other value is the user ID that
        // every later request sends.
        int id = userLocalData.getInt("ID", 0);
        USER.setLoginStatus(id != 0);
        USER.setUserID(id);
        USER.setPassword(userLocalData.getString("Password", "~nothing"));
    }

    /**
     * The school's data (features, counters, plan, logo, background, about text) becomes USER,
     * keeping the ID, login status and app password; then the profile is loaded into USER_INFO.
     */
    private void loadUserData() {
        // Offline, no request is made; a toast and the retry button let the user try again.
        if (!InternetConnectionCheck.isOnline(this)) {
            Toast.makeText(getApplicationContext(), R.string.problemInConnection, Toast.LENGTH_SHORT).show();
            showRetry();
            return;
        }
        progress.setVisibility(View.VISIBLE);
        retry_btn.setVisibility(View.GONE);
        APIHelper.getMadyarApi().getUserData(USER.getUserID())
                .enqueue(new APICallback<User, StartActivity>(this) {
                    @Override
                    public void onSuccessfulResponse(User response) {
                        if (response == null) {
                            showRetry();
                            return;
                        }
                        // The server's object replaces USER, so the locally known ID, login flag
                        // and app password are copied onto it first; otherwise they would be lost.
                        response.setUserID(USER.getUserID());
                        response.setLoginStatus(true);
                        response.setPassword(USER.getPassword());
                        USER = response;
                        // The profile request runs only after USER has been replaced, and it uses
                        // the same user ID.
                        loadStudentInfo();
                    }

                    @Override
                    public void onFailure(Call<User> call, Throwable t) {
                        super.onFailure(call, t);
                        showRetry();
                    }
                });
    }

    private void loadStudentInfo() {
        APIHelper.getMadyarApi().getStudentInfo(USER.getUserID())
                .enqueue(new APICallback<User, StartActivity>(this) {
                    @Override
                    public void onSuccessfulResponse(User response) {
                        // A null profile keeps the previous USER_INFO but still continues to the
                        // password check.
                        if (response != null)
                            USER_INFO = response;
                        checkAppPassword();
                    }

                    @Override
                    public void onFailure(Call<User> call, Throwable t) {
                        super.onFailure(call, t);
                        showRetry();
                    }
                });
    }

    private void checkAppPassword() {
        // For example, a stored password of "~nothing", or an earlier correct entry, opens the
        // home screen at once; any other stored password hides the spinner and shows the box.
        if (USER.getPassword().equals("~nothing") || MainActivity.userPassOk) {
            openMain();
        } else {
            progress.setVisibility(View.GONE);
            password_lay.setVisibility(View.VISIBLE);
            password_et.requestFocus();
        }
    }

    private void showRetry() {
        progress.setVisibility(View.GONE);
        retry_btn.setVisibility(View.VISIBLE);
    }

    private void openMain() {
        Intent intent = new Intent(StartActivity.this, MainActivity.class);
        // CLEAR_TOP finishes any screens above an existing MainActivity, and finish() removes this
        // launcher from the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void loadLocale() {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String language = preferences.getString("Language", "fa");
        // Only "fa" and "en" are handled; any other stored value leaves the locale and font
        // unchanged.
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
        // updateConfiguration changes the base context's resources, so strings loaded afterwards
        // use the chosen language.
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }
}

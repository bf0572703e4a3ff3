/*
 * Checks the six-digit activation code the user types, then registers the device with the server.
 * onCreate sets a one-minute deadline. While the activity is resumed, updateTimerThread counts
 * down to that deadline on the main thread and swaps the countdown for the resend button when it
 * runs out. Both resend and back return to LoginActivity. Once the six typed digits match
 * LoginActivity.getRandomNum(), sendingActivation posts the code with the user ID and Firebase
 * token. Its success callback stores them in the shared "user_info" preferences and
 * StartActivity.USER, then opens StartActivity.
 */
package ir.brabetix.madyar.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.iid.FirebaseInstanceId;

import ir.brabetix.madyar.Base.BaseActivity;
import ir.brabetix.madyar.R;
import ir.brabetix.madyar.WebServices.Base.APICallback;
import ir.brabetix.madyar.WebServices.Base.APIHelper;
import ir.brabetix.madyar.WebServices.InternetConnectionCheck;

/**
 * activationNum is static, so every instance shares the last six-digit entry, and
 * sendingActivation reads it after the text watcher sets it.
 */
public class InsertActivationNumActivity extends BaseActivity {

    //activation number that inserting in et
    private static String activationNum;

    //edittext that contain activation number
    private AppCompatEditText activationNum_ed;

    /**
     * Wraps the code field; it shows the wrong-code error and the six-character counter set up in
     * onCreate.
     */
    private TextInputLayout activationLay;

    //for resend activation number
    private Button resendActivation;

    //it is phone number that inserted in phone number et
    private TextView phoneNum_tv, timer_tv, retryText_tv, retry_tv;

    //to handle runnables in insert activation number activity
    private android.os.Handler customHandler = new android.os.Handler();

    /**
     * Root layout; its only use here is having its click listener set to null in onCreate.
     */
    private LinearLayout linearlay;

    //for start time of thread
    private long startTime = 0L;

    //for time in mileseconds
    long timeInMilliseconds = 0L;

    //for time in milli seconds
    long updatedTime = 0L;

    /**
     * this is for timer of resending activation number
     */
    private Runnable updateTimerThread = new Runnable() {
        @Override
        public void run() {
            // This is time remaining, not time elapsed: startTime is a future uptime, so the value
            // starts near 59999 and falls toward zero and below.
            timeInMilliseconds = startTime - SystemClock.uptimeMillis();
            updatedTime = timeInMilliseconds;
            // Integer division truncates toward zero, e.g. 30500 ms gives 30 and 800 ms gives 0,
            // so the resend branch below starts once less than a full second is left.
            int secs = (int) (updatedTime / 1000);
            int mins = secs / 60;
            secs = secs % 60;

            // Only the seconds part is shown, zero-padded, e.g. 5 becomes "05"; the 59999 ms start
            // keeps it at 59 or less.
            timer_tv.setText(String.format("%02d", secs));

            // Re-posting with no delay makes this run on every pass of the main looper, not once a
            // second. It stops only when onPause or onBackPressed removes the handler's callbacks.
            customHandler.postDelayed(this, 0);
            // startTime never moves, so once this holds it holds on every later pass and the views
            // are set to the same states again each time.
            if (secs <= 0) {
                resendActivation.setVisibility(View.INVISIBLE);
                timer_tv.setVisibility(View.INVISIBLE);
                retryText_tv.setVisibility(View.INVISIBLE);
                retry_tv.setVisibility(View.VISIBLE);
                resendActivation.setVisibility(View.VISIBLE);
            }
        }
    };

    //    ******************** LIFECYCLES ********************

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // StartAgain is true when StartActivity.USER can't be read; the layout is never set then,
        // so no view field is assigned.
        if (StartAgain()) {
            Log.e("CustomError", "" + StartAgain());
            startActivity(new Intent(InsertActivationNumActivity.this, StartActivity.class));
            finish();
        } else {
            setContentView(R.layout.activity_insert_activation);

            //initialize views
            resendActivation = (Button) findViewById(R.id.resend_activation_btn_id);
            retryText_tv = (TextView) findViewById(R.id.retryText_tv_id);
            activationLay = (TextInputLayout) findViewById(R.id.activation_txtInputLayout);
            activationNum_ed = (AppCompatEditText) findViewById(R.id.activation_et_id);
            phoneNum_tv = (TextView) findViewById(R.id.yourPhone_tv_id);
            timer_tv = (TextView) findViewById(R.id.timer_tv_id);
            linearlay = (LinearLayout) findViewById(R.id.insert_layout);
            retry_tv = (TextView) findViewById(R.id.retry_tv_id);

            //set phone number on tv
            phoneNum_tv.setText(LoginActivity.getPhoneNumber());

            //counting down of 1 mins to active resend activation number button (started in onResume)
            startTime = SystemClock.uptimeMillis() + 59999;

            // The resend button and retry label stay hidden until the timer's run reaches zero
            // seconds.
            resendActivation.setVisibility(View.INVISIBLE);
            retry_tv.setVisibility(View.INVISIBLE);

            resendActivation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Same destination and extra as onBackPressed; finishing brings onPause, which
                    // clears the timer callbacks here too.
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    intent.putExtra("extra-should-goto-profile", true);
                    startActivity(intent);
                    finish();
                }
            });

            //to check if activation number was inserted correctly
            activationNum_ed.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Acts only when exactly six characters are present, matching the counter
                    // limit; every later edit that leaves six characters checks again.
                    if (activationNum_ed.getText().toString().length() == 6) {

                        activationNum = activationNum_ed.getText().toString();

                        // The typed text is compared with LoginActivity.getRandomNum() turned into
                        // a String, e.g. 482913 must be typed as "482913".
                        if (activationNum.equals(LoginActivity.getRandomNum() + "")) {
                            // When offline nothing is sent and no error is shown; the user has to
                            // edit the field to trigger another check.
                            if (InternetConnectionCheck.isOnline(InsertActivationNumActivity.this)) {
                                //insert code send
                                sendingActivation(LoginActivity.getPhoneNumber() + "");
                            }
                        } else {
                            activationLay.setErrorEnabled(true);
                            activationLay.setError(getString(R.string.insertedWrong));
                        }
                    }
                }
            });

            activationLay.setCounterEnabled(true);
            activationLay.setCounterMaxLength(6);

            linearlay.setOnClickListener(null);
        }
    }

    //    ******************** METHODS ********************


    /**
     * saves user id and firebase token in shared preferences
     */
    private void saveUserInfo(String phoneNumber, int userId) {

        // "user_info" is the same preferences file the language screens store "Language" in, so
        // these keys sit beside that choice.
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("user_info", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();

        //put user ID
        editor.putInt("ID", userId);
        // Concatenating "" always yields a String, so a null token is stored as the text "null".
        editor.putString("tokenID", FirebaseInstanceId.getInstance().getToken() + "");
        // apply makes the values readable from these preferences at once and writes them to disk
        // in the background.
        editor.apply();

        //it is used to have access to user id in most of classes
        StartActivity.USER.setUserID(userId);
    }

    /**
     * this method makes an end point for inserting activation number and saves user id that
     * get back from server
     *
     * @param phoneNumber
     */
    public void sendingActivation(final String phoneNumber) {
        // The user ID sent is whatever StartActivity.USER already holds, and the success callback
        // saves that same ID; activationNum is the static value captured when the six-digit check
        // passed.
        APIHelper.getMadyarApi()
                .insertCode(StartActivity.USER.getUserID() + "", activationNum, FirebaseInstanceId.getInstance().getToken() + "")
                .enqueue(new APICallback<String, InsertActivationNumActivity>(InsertActivationNumActivity.this) {
                    @Override
                    public void onSuccessfulResponse(String response) {
                        //save phone number and user ID
                        saveUserInfo(phoneNumber, StartActivity.USER.getUserID());

                        //go to start Activity and do next stuff
                        Intent intent = new Intent(InsertActivationNumActivity.this, StartActivity.class);
                        // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing
                        // StartActivity in the task; finish then removes this one too.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                });
    }

    /**
     * if the back button is pressed , the app will bring you to previous activity
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(InsertActivationNumActivity.this, LoginActivity.class);
        intent.putExtra("extra-should-goto-profile", true);
        startActivity(intent);
        // Drops the pending timer run before leaving, so the timer doesn't keep updating views
        // after finish.
        customHandler.removeCallbacksAndMessages(null);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The timer runs only between onResume and onPause, but the deadline was fixed in
        // onCreate. Uptime keeps advancing while paused, apart from deep sleep, so paused time
        // still counts.
        customHandler.postDelayed(updateTimerThread, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        customHandler.removeCallbacksAndMessages(null);
    }

    private boolean StartAgain() {
        try {
            // When USER is null this concatenation throws before the null check below, so the
            // catch returns true; any exception from getUserID does the same.
            Log.e("CustomError", "UserID" + StartActivity.USER.getUserID());

            if (StartActivity.USER == null) {

                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Log.e("CustomError", "UserID : 0");
            return true;
        }
    }
}

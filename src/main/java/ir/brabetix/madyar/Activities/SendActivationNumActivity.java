/*
 * Signs a user in with a phone number and password, in two steps on one screen. The button first
 * sends the phone number to checkPermission. A positive numeric reply is stored as the user ID on
 * StartActivity.USER and sets isSendingPass, so the next press sends the MD5 hex of the password
 * through checkPassword instead. If the reply equals that ID, the credentials and Firebase token
 * are saved to the "user_info" preferences, insertCode is called, and the app returns to
 * StartActivity. A reply of "-4" opens the payment web screen. Both text fields accept only ASCII
 * letters, digits and spaces.
 */
package ir.brabetix.madyar.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.iid.FirebaseInstanceId;

import ir.brabetix.madyar.Base.BaseActivity;
import ir.brabetix.madyar.R;
import ir.brabetix.madyar.WebServices.Base.APICallback;
import ir.brabetix.madyar.WebServices.Base.APIHelper;
import ir.brabetix.madyar.WebServices.MadyarAPI;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SendActivationNumActivity extends BaseActivity {
    private  AppCompatEditText phoneNum;
    private  TextInputLayout phoneNumLay;
    private EditText pass_et;
    private Button signUp_btn;
    private TextView Warningview;
    private Button requestbtn;

    /**
     * These fields are static, so they outlive the activity and are shared by every instance.
     * password holds the plain text typed in step two and is cleared after a wrong reply.
     */
    private static String password, phoneNumber;
    /**
     * False while the screen asks for the phone number, and true once the server has accepted it
     * and the password field is shown. onCreate resets it, so a new screen always starts at the
     * phone step.
     */
    private static boolean isSendingPass;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        phoneNum= findViewById(R.id.user_et);
        signUp_btn= findViewById(R.id.confirmation_btn_id);
        phoneNumLay= findViewById(R.id.username_txtInputLayout);
        pass_et = findViewById(R.id.passwordAct_edt_id);
        // The password field stays hidden until checkPermission returns a positive user ID.
        pass_et.setVisibility(View.GONE);
        requestbtn= findViewById(R.id.request_btn);
        Warningview = findViewById(R.id.Warning);
        isSendingPass =false;

        signUp_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard before any request, so the warning text and the revealed
                // password field are not covered.
                if(getCurrentFocus() != null)
                {
                    InputMethodManager imm=
                            (InputMethodManager)getSystemService(SendActivationNumActivity.this.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
                }

                // The same button drives both steps, and isSendingPass picks which request runs.
                if (!isSendingPass) {
                    if( phoneNum.getText().length() > 0)
                    {
                        phoneNumber = phoneNum.getText().toString();
                        checkUserPermission(phoneNumber);
                    }
                    else
                        phoneNumLay.setError(getString(R.string.reqiredField));

                } else {
                    if( pass_et.getText().toString().length()>0) {
                        password = pass_et.getText().toString();
                        sendingPass();
                    }
                    else
                        pass_et.setError(getString(R.string.reqiredField));

                }


            }
        });

        requestbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SendActivationNumActivity.this, SendRequestActivity.class));
            }
        });

        phoneNum.setFilters(new InputFilter[]{
                new InputFilter(){
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                               int dstart, int dend) {

                        // Deleting text passes an empty source, and returning it unchanged lets
                        // the deletion through.
                        if(source.equals("")){ // for backspace
                            return source;
                        }
                        // The whole inserted chunk must match. Pasting "ab-c" is rejected
                        // entirely: the filter returns an empty string and a toast asks for
                        // English input.
                        if(source.toString().matches("[a-zA-Z0-9 ]+")){
                            return source;
                        }
                        Toast.makeText(getApplicationContext(),getString(R.string.TypeInEn),Toast.LENGTH_SHORT).show();
                        return "";
                    }
                }
        });
        // Same rule as the phone field, so the password that gets hashed contains only ASCII
        // letters, digits and spaces.
        pass_et.setFilters(new InputFilter[]{
                new InputFilter(){
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                               int dstart, int dend) {

                        if(source.equals("")){ // for backspace
                            return source;
                        }
                        if(source.toString().matches("[a-zA-Z0-9 ]+")){
                            return source;
                        }
                        Toast.makeText(getApplicationContext(),getString(R.string.TypeInEn),Toast.LENGTH_SHORT).show();
                        return "";  }
                }
        });
    }

    /**
     * Asks the server whether this phone number has an account. The body is read as text and
     * parsed as an integer. A positive value becomes the user ID and switches the screen to the
     * password step. Any other value shows the wrong-credentials warning and the request button.
     */
    private void checkUserPermission(final String phoneNumber)
    {
        APIHelper.getMadyarApi()
                .checkPermission(""+phoneNumber)
                .enqueue(new APICallback<ResponseBody, SendActivationNumActivity>(this) {
                    @Override
                    public void onSuccessfulResponse(ResponseBody result) {
                        String UserId = null;

                        try {
                            // string() reads and consumes the body, so it can be read only once. A
                            // read error is passed to the callback's failure handling, and nothing
                            // else on screen changes.
                            UserId = result.string();
                        } catch (IOException e) {
                            onFailure(null, e);
                            return;
                        }
                        if (UserId != null && (Integer.parseInt(UserId) > 0)) {
                            // The ID is kept on the shared StartActivity.USER because sendingPass,
                            // saveUserInfo and later screens read it from there.
                            StartActivity.USER.setUserID(Integer.parseInt(UserId));
                            phoneNum.clearFocus();
                            pass_et.setVisibility(View.VISIBLE);
                            pass_et.requestFocus();
                            signUp_btn.setText(R.string.enter);
                            isSendingPass = true;
                            Warningview.setVisibility(View.INVISIBLE);
                            requestbtn.setVisibility(View.INVISIBLE);
                        } else {
                            Warningview.setText(getString(R.string.passWrong));
                            Warningview.setVisibility(View.VISIBLE);
                            requestbtn.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Persists the login under "user_info": the numeric ID, the phone text and the password's MD5
     * hex joined by a comma, and the Firebase token. Phone "abc" with any password is stored as
     * "abc," followed by 32 hex digits.
     */
    private void saveUserInfo(int Id)
    {
        SharedPreferences sp = getApplicationContext().getSharedPreferences("user_info", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("ID", Id);
        editor.putString("uAndPOfUser",phoneNum.getText().toString()+","+md5(password));
        // Appending "" turns a null token into the literal text "null" rather than storing
        // nothing.
        editor.putString("tokenID", FirebaseInstanceId.getInstance().getToken() + "");
        // apply() writes in the background, so the values are visible in memory at once but may
        // reach disk later.
        editor.apply();
        StartActivity.USER.setUserID(Id);
    }

    /**
     * Sends the stored user ID and the MD5 hex of the password, and handles three kinds of reply.
     * "-4" opens PayActivationActivityWeb with the phone, the raw password and a user ID of 0. A
     * reply equal to the current user ID as text saves the login and starts activation. Anything
     * else clears the password and shows the warning.
     */
    public void sendingPass() {
        APIHelper.getMadyarApi()
                .checkPassword("" + StartActivity.USER.getUserID(), md5(password))
                .enqueue(new APICallback<ResponseBody, SendActivationNumActivity>(this) {
                    @Override
                    public void onSuccessfulResponse(ResponseBody body) {
                        try {
                            String result = body.string();
                            if(result.equals("-4"))
                            {
                                Intent intent=new Intent(SendActivationNumActivity.this, PayActivationActivityWeb.class);
                                intent.putExtra("Extra_Cell",phoneNum.getText().toString());
                                intent.putExtra("Extra_Pass",pass_et.getText().toString());
                                intent.putExtra("Extra_UserID",0);
                                startActivity(intent);
                            }
                            else if (result.equals("" + StartActivity.USER.getUserID())) {
                                saveUserInfo(StartActivity.USER.getUserID());
                                sendingActivation();
                            }
                            else {
                                pass_et.setText("");
                                password = "";
                                Warningview.setText(getString(R.string.passWrong));
                                Warningview.setVisibility(View.VISIBLE);
                                requestbtn.setVisibility(View.VISIBLE);
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                            pass_et.setText("");
                            password = "";
                            onFailure(null, e);
                        }
                    }
                });
    }

    /**
     * Registers the device through insertCode, sending the user ID, a fixed code string and the
     * Firebase token. On success the login is saved again and StartActivity is opened with
     * FLAG_ACTIVITY_CLEAR_TOP, which removes the activities above it; then this screen finishes.
     */
    public void sendingActivation()
    {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(APIHelper.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MadyarAPI api = retrofit.create(MadyarAPI.class);
       APIHelper.getMadyarApi()
               .insertCode(StartActivity.USER.getUserID()+"","000000",FirebaseInstanceId.getInstance().getToken()+"")
               .enqueue(new APICallback<String, SendActivationNumActivity>(this) {
           @Override
           public void onSuccessfulResponse(String result) {
               saveUserInfo(StartActivity.USER.getUserID());
               Intent intent = new Intent(SendActivationNumActivity.this,StartActivity.class);
               intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
               startActivity(intent);
               finish();
           }
       });
    }

    /**
     * Returns the lowercase hex MD5 of s, always 32 characters, or an empty string if the digest
     * algorithm is unavailable. s.getBytes() uses the platform default charset, but the input
     * filters keep the password ASCII.
     */
    public  final static String md5(final String s) {
        final String MD5 = "MD5";
        try {
            MessageDigest digest = MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF reads the signed byte as 0 to 255. Byte -1 gives "ff" and byte
                // 10 gives "a", which the loop below pads to "0a", so each byte yields exactly two
                // digits.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the number from the last submit in any instance, or null before the first submit.
     */
    public String getPhoneNumber()
    {
        return phoneNumber;
    }


    /**
     * Back always leads to ProfileActivity rather than to the previous screen in the stack.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(SendActivationNumActivity.this,ProfileActivity.class));
        finish();
    }


}

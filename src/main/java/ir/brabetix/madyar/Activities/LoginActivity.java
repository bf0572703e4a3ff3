/*
 * Runs a two-step sign-in: the accept button first sends the cell number, and a positive numeric
 * reply becomes the user ID on StartActivity.USER and reveals the password field; the same button
 * then sends that ID with an MD5 hex hash of the password. isSendingPass selects which step a
 * click runs. A reply equal to the ID registers a fixed code and the Firebase token, stores
 * credentials in shared preferences, fetches the student's name, adds the account to a
 * comma-separated account list and returns to StartActivity. A separate link requests an
 * activation code and, while still in the first step, runs the username check itself.
 */
package ir.brabetix.madyar.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.iid.FirebaseInstanceId;

import ir.brabetix.madyar.Base.BaseActivity;
import ir.brabetix.madyar.Entities.ForgetPassword;
import ir.brabetix.madyar.Entities.User;
import ir.brabetix.madyar.R;
import ir.brabetix.madyar.WebServices.Base.APICallback;
import ir.brabetix.madyar.WebServices.Base.APIHelper;
import ir.brabetix.madyar.utils.StringUtils;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class LoginActivity extends BaseActivity {

    /**
     * Optional string extra that replaces the default activation message shown in the title
     * description.
     */
    public static final String EXTRA_DESCRIPTION = "extra-description";
    /**
     * Boolean extra; when true, pressing back opens ProfileActivity instead of the default back
     * behaviour.
     */
    public static final String EXTRA_SHOULT_GOTO_PROFILE = "extra-should-goto-profile";
    /**
     * Static, so the last entered cell number and password outlive this activity instance;
     * getPhoneNumber exposes the cell number to other classes.
     */
    private static String username, password;
    @BindView(R.id.user_et)
    AppCompatEditText usernameET;
    @BindView(R.id.passwordAct_edt_id)
    EditText passwordET;
    @BindView(R.id.username_txtInputLayout)
    TextInputLayout usernameTIL;
    @BindView(R.id.confirmation_btn_id)
    Button acceptBT;
    @BindView(R.id.Warning)
    TextView warningTV;
    @BindView(R.id.login_titleDescription_tv)
    TextView titleDescriptionTV;
    @BindView(R.id.login_activationCode_tv)
    TextView activationTV;
    private static String randomNum;
    /**
     * False during the username step and set true once the server accepts the username; it decides
     * what the accept button submits and stays true for the rest of this instance.
     */
    private boolean isSendingPass;
    /**
     * Guards against overlapping activation-code requests; cleared when the request succeeds or
     * fails.
     */
    private boolean isSendingActivationCode;

    public static String getRandomNum() {
        return randomNum;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        // Wraps the label in anchor markup so it renders as link text; taps reach
        // onSendActivationCodeClick through the click listener set by the binding, not through the
        // link target.
        activationTV.setText(Html.fromHtml(String.format("<a href=\\\"http://\\\">%s</a> ", getString(R.string.sendActivationcode))));
        // The password field stays hidden until checkUserPermission accepts the username.
        passwordET.setVisibility(View.GONE);
        String description = getString(R.string.activatoinMsg);
        // The default description is kept unless the launching intent supplies EXTRA_DESCRIPTION.
        if (getIntent().hasExtra(EXTRA_DESCRIPTION))
            description = getIntent().getStringExtra(EXTRA_DESCRIPTION);
        titleDescriptionTV.setText(description);

        acceptBT.setOnClickListener(
                v -> {
                    // Hiding the keyboard needs a window token, so it is skipped when no view has
                    // focus.
                    if (getCurrentFocus() != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }
                    // Clears any earlier warning before a new request; the callbacks show it again
                    // when the reply is rejected.
                    warningTV.setVisibility(View.INVISIBLE);

                    if (!isSendingPass) {
                        // Username step: an empty field sets an error on the TextInputLayout and
                        // sends nothing.
                        if (usernameET.getText().length() > 0) {
                            username = usernameET.getText().toString();
                            checkUserPermission(username);
                        } else
                            usernameTIL.setError(LoginActivity.this.getString(R.string.reqiredField));
                    } else {
                        // Password step: the user ID stored by the username step is sent together
                        // with the hashed password.
                        if (passwordET.getText().toString().length() > 0) {
                            password = passwordET.getText().toString();
                            sendingPass();
                        } else
                            passwordET.setError(LoginActivity.this.getString(R.string.reqiredField));
                    }
                });

        //only enable english
        usernameET.setFilters(new InputFilter[]{
                (source, start, end, dest, dstart, dend) -> {
                    // The filter sees each inserted chunk; returning source keeps it and returning
                    // "" drops it. An empty source is a deletion and passes. Typing "a" passes,
                    // while pasting "ab-c" is dropped whole because one character fails, and a
                    // toast asks for English input.
                    if (source.equals("")) {
                        return source;
                    } else if (source.toString().matches("[a-zA-Z0-9 ]+")) {
                        return source;
                    }
                    Toast.makeText(getApplicationContext(), getString(R.string.TypeInEn), Toast.LENGTH_SHORT).show();
                    return "";
                }
        });
        // Same rule as the username filter: deletions pass and any chunk with a character outside
        // ASCII letters, digits and space is dropped with a toast.
        passwordET.setFilters(new InputFilter[]{

                (source, start, end, dest, dstart, dend) -> {
                    if (source.equals("")) { // for backspace
                        return source;
                    }
                    if (source.toString().matches("[a-zA-Z0-9 ]+")) {
                        return source;
                    }
                    Toast.makeText(getApplicationContext(), getString(R.string.TypeInEn), Toast.LENGTH_SHORT).show();
                    return "";
                }
        });
    }

    @OnClick(R.id.login_activationCode_tv)
    public void onSendActivationCodeClick() {
        // A tap while a request is still pending is ignored.
        if (isSendingActivationCode)
            return;
        String cell = usernameET.getText().toString();
        // Only a number StringUtils accepts as a phone number is sent; otherwise the error stays
        // on the field and no request starts.
        if (StringUtils.isValidPhoneNumber(cell)) {
            usernameTIL.setError(null);
        } else {
            usernameTIL.setError(getString(R.string.InvalidPhoneNumber));
            return;
        }
        // Set before enqueueing so taps made during the request are refused.
        isSendingActivationCode = true;
        APIHelper.getMadyarApi().forgetPassword(cell).enqueue(new APICallback<ForgetPassword,
                LoginActivity>(this) {
            @Override
            public void onSuccessfulResponse(ForgetPassword response) {
                isSendingActivationCode = false;
                if (response.isOk()) {
                    // Still in the username step, so the accept button is clicked programmatically
                    // to run the username check and reveal the password field.
                    if (!isSendingPass)
                        acceptBT.performClick();
                    Toast.makeText(getApplicationContext(), getString(R.string.activationCodeSent), Toast.LENGTH_LONG).show();
                } else {
                    // The server refused the request; its message is shown as received.
                    Toast.makeText(getApplicationContext(), response.getMsg(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // Base handling runs first, then the guard is cleared so the link can be tapped
                // again.
                super.onFailure(call, t);
                isSendingActivationCode = false;
            }
        });
    }

    /**
     * method to check user name and if it was correct shows password field
     */
    private void checkUserPermission(String username) {
        APIHelper.getMadyarApi().checkPermission("" + username).enqueue(new APICallback<ResponseBody, LoginActivity>(this) {
            @Override
            public void onSuccessfulResponse(ResponseBody body) {
                String responseString = null;
                try {
                    // body.string() reads the whole plain-text body; a read error goes to the same
                    // onFailure path as a network failure.
                    responseString = body.string();
                } catch (IOException e) {
                    onFailure(null, e);
                    return;
                }
                // A positive number is taken as the user ID and kept on StartActivity.USER for
                // sendingPass, and the form switches to the password step; zero or a negative
                // reply shows the wrong-username warning. Example: reply "57" sets ID 57 and
                // changes the button text to the enter label.
                if (responseString != null && Integer.parseInt(responseString) > 0) {
                    StartActivity.USER.setUserID(Integer.parseInt(responseString));
                    usernameET.clearFocus();
                    passwordET.setVisibility(View.VISIBLE);
                    passwordET.requestFocus();
                    acceptBT.setText(R.string.enter);
                    isSendingPass = true;
                    warningTV.setVisibility(View.INVISIBLE);
                } else {
                    warningTV.setText(LoginActivity.this.getString(R.string.wrongUsername));
                    warningTV.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Stores the sign-in in the private "user_info" preferences: the ID, "cell,md5hex" under
     * uAndPOfUser, and the Firebase token; apply writes asynchronously.
     */
    private void saveUserInfo(int userId) {
        SharedPreferences sharedPreferences = LoginActivity.this.getApplicationContext().getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("ID", userId);
        editor.putString("uAndPOfUser", usernameET.getText().toString() + "," + md5(password));
        // String concatenation turns a null token into the text "null" rather than a null value.
        editor.putString("tokenID", "" + FirebaseInstanceId.getInstance().getToken());
        editor.apply();
        StartActivity.USER.setUserID(userId);
    }

    /**
     * Posts the user ID from the username step with the MD5 hash of the static password; the
     * plain-text reply decides the next screen.
     */
    public void sendingPass() {
        APIHelper.getMadyarApi().checkPassword("" + StartActivity.USER.getUserID(), md5(password))
                .enqueue(new APICallback<ResponseBody, LoginActivity>(this) {
                    @Override
                    public void onSuccessfulResponse(ResponseBody body) {
                        try {
                            String code = body.string();
                            // Reply "-4" opens PayActivationActivityWeb with the cell, the plain
                            // password and a user ID extra of 0, leaving this activity open.
                            if (code.equals("-4")) {
                                Intent intent = new Intent(LoginActivity.this, PayActivationActivityWeb.class);
                                intent.putExtra("Extra_Cell", usernameET.getText().toString());
                                intent.putExtra("Extra_Pass", passwordET.getText().toString());
                                intent.putExtra("Extra_UserID", 0);
                                startActivity(intent);
                            } else if (code.equals("" + StartActivity.USER.getUserID())) {
                                saveUserInfo(StartActivity.USER.getUserID());
                                sendingActivation();
                            } else {
                                // Any other reply clears both the field and the stored password
                                // and shows the wrong-password warning.
                                passwordET.setText("");
                                password = "";
                                warningTV.setText(LoginActivity.this.getString(R.string.passWrong));
                                warningTV.setVisibility(View.VISIBLE);
                            }
                        } catch (IOException e) {
                            // A read failure also clears the password before passing the error to
                            // onFailure.
                            e.printStackTrace();
                            passwordET.setText("");
                            password = "";
                            onFailure(null, e);
                        }
                    }
                });
    }

    /**
     * Registers the fixed code "000000" with the user ID and Firebase token, then on success saves
     * the sign-in again and loads the student's profile to finish login.
     */
    public void sendingActivation() {
        APIHelper.getMadyarApi().insertCode("" + StartActivity.USER.getUserID(), "000000",
                "" + FirebaseInstanceId.getInstance().getToken())
                .enqueue(new APICallback<String, LoginActivity>(this) {
                    @Override
                    public void onSuccessfulResponse(String response) {
                        saveUserInfo(StartActivity.USER.getUserID());
                        APIHelper.getMadyarApi().getStudentInfo(StartActivity.USER.getUserID())
                                .enqueue(new APICallback<User, LoginActivity>(LoginActivity.this) {

                                    @Override
                                    public void onSuccessfulResponse(User user) {
                                        try {
                                            // A missing user or name is turned into an exception
                                            // so the catch below shows one error toast and the
                                            // activity stays open.
                                            if (user == null || user.getFullName() == null)
                                                throw new Exception("");
                                            SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(
                                                    "MultiUser", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = sharedPreferences.edit();
                                            // The list is a comma-separated string of entries in
                                            // the form cell;;md5;;id;;fullName;; with a trailing
                                            // space on each entry.
                                            String accounts = sharedPreferences.getString("users_manager_acc", "");
                                            // an account logged in again takes the place of its old entry
                                            accounts = accounts.replaceAll("(^|,)[^,]*;;" + StartActivity.USER.getUserID()
                                                    + ";;[^,]*", "").replaceFirst("^,", "");
                                            // Example for ID 7: "a;;h1;;7;;Ali;; ,b;;h2;;9;;Sara;;
                                            // " loses its first entry to the regex, leaving
                                            // ",b;;…", and then the leading comma is stripped;
                                            // ";;7;;" must be delimited, so ID 17 is untouched. A
                                            // comma is added only when entries remain, so an empty
                                            // list gets no leading comma.
                                            if (!accounts.isEmpty()) {
                                                accounts += ",";
                                            }
                                            // The hash is taken from the password field's current
                                            // text, not from the static password.
                                            String pass = md5(passwordET.getText().toString());
                                            accounts = accounts + usernameET.getText() + ";;"
                                                    + pass + ";;" + StartActivity.USER.getUserID() + ";;" + user.getFullName() + ";; ";
                                            editor.putString("users_manager_acc", accounts);
                                            editor.apply();
                                            Intent intent = new Intent(LoginActivity.this, StartActivity.class);
                                            // CLEAR_TOP returns to an existing StartActivity by
                                            // dropping activities above it; finish also removes
                                            // this screen.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                            finish();
                                        } catch (Exception e) {
                                            Toast.makeText(getApplicationContext(), "خطا", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                    }
                });

    }

    /**
     * Returns the lowercase hex MD5 of the string's bytes in the platform default charset, or an
     * empty string if MD5 is unavailable; a null argument throws NullPointerException.
     */
    public static final String md5(final String s) {
        try {
            MessageDigest digest = MessageDigest
                    .getInstance("MD5");
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF makes negative bytes positive: byte -1 becomes 255, "ff". Byte
                // 0x0A gives "a", padded to "0a", so every byte adds two characters and the result
                // is 32 characters long.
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
     * Returns the cell number saved on the last accept click in the username step, or null before
     * any such click.
     */
    public static String getPhoneNumber() {
        return username;
    }

    @Override
    public void onBackPressed() {
        // When launched with the profile flag, back opens ProfileActivity and closes this screen
        // instead of returning to the previous one.
        boolean gotoProfile = getIntent().getBooleanExtra(EXTRA_SHOULT_GOTO_PROFILE,
                false);
        if (gotoProfile) {
            startActivity(new Intent(this, ProfileActivity.class));
            finish();
        } else {
            super.onBackPressed();
        }
    }
}

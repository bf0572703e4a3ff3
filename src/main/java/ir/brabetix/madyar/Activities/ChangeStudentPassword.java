/*
 * Lets a logged-in user set a student password without giving the old one. It checks the new
 * password and its confirmation the same way as the site-password screen: not empty, at least six
 * characters, and equal. Then it sends the user ID and the MD5 of the new password through
 * changeSiteStudentPassword. The server's text reply chooses the toast, and only "200" closes the
 * screen. Without a loaded StartActivity.USER, the activity redirects to StartActivity first.
 */
package ir.brabetix.madyar.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import ir.brabetix.madyar.Base.BaseActivity;
import ir.brabetix.madyar.R;
import ir.brabetix.madyar.WebServices.Base.APICallback;
import ir.brabetix.madyar.WebServices.Base.APIHelper;

public class ChangeStudentPassword extends BaseActivity {

    private EditText setPass_et, rePass_et;
    private Button savePass_btn;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (StartAgain()) {
            Log.e("CustomError", StartAgain() + "");
            startActivity(new Intent(this, StartActivity.class));
            finish();
        } else {
            setContentView(R.layout.activity_change_student_password);

            setPass_et = findViewById(R.id.setPass_et_id);
            rePass_et = findViewById(R.id.rePass_et_id);

            savePass_btn = findViewById(R.id.savePass_btn_id);
            savePass_btn.setOnClickListener(view -> {

                // Checks run in order: empty, too short, then mismatch, and only the first failure
                // is flagged. A five-character entry such as "abc12" stops at the length check.
                if (setPass_et.getText().length() > 0) {
                    if (setPass_et.getText().length() > 5) {
                        if (setPass_et.getText().toString().equals(rePass_et.getText().toString())) {

                            // Only the new password's MD5 is sent, with the user ID; the leading
                            // "" + turns each argument into a String.
                            APIHelper.getMadyarApi().changeSiteStudentPassword("" + StartActivity.USER.getUserID(),
                                    "" + LoginActivity.md5(setPass_et.getText().toString())
                            ).enqueue(new APICallback<String, ChangeStudentPassword>(this) {
                                @Override
                                public void onSuccessfulResponse(String response) {
                                    // "200" shows success and finishes, and "-2" shows
                                    // passNotMatchWithStuPass. Any other reply shows passNotMatch
                                    // and keeps the form open for another try.
                                    if (response.equals("200")) {
                                        Toast.makeText(getApplicationContext(), R.string.passwordChanged, Toast.LENGTH_LONG)
                                                .show();
                                        finish();
                                    } else if (response.equals("-2")) {
                                        Toast.makeText(getApplicationContext(), R.string.passNotMatchWithStuPass, Toast.LENGTH_LONG)
                                                .show();

                                    } else {
                                        Toast.makeText(getApplicationContext(), R.string.passNotMatch, Toast.LENGTH_LONG)
                                                .show();
                                    }
                                }
                            });

                        } else {
                            // Only the confirmation field is flagged when the two entries differ.
                            rePass_et.setError(getString(R.string.passNotMatch));

                        }
                    } else {
                        // A password that is too short flags both fields with the length message.
                        rePass_et.setError(getString(R.string.passLengthLimitted));
                        setPass_et.setError(getString(R.string.passLengthLimitted));
                    }
                } else {
                    // An empty new password gets a fixed inline message instead of a string
                    // resource.
                    setPass_et.setError("رمز عبور را وارد کنید");

                }

            });
        }
    }

    /**
     * A null USER makes getUserID throw, and the catch returns true; a non-null USER gives false.
     */
    private boolean StartAgain() {
        try {
            Log.e("CustomError", "UserID" + StartActivity.USER.getUserID());
            return StartActivity.USER == null;
        } catch (Exception e) {
            Log.e("CustomError", "UserID : 0");
            return true;
        }

    }
}

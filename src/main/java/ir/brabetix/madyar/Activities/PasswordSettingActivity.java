/*
 * Lets the user create, change or remove a local app password stored under "Password" in the
 * "user_info" preferences, where "~nothing" means no password is set. After the same logged-in
 * check the other screens use, onCreate reads that stored value to decide which fields and buttons
 * to show. The three click handlers share one preferences editor and compare the entered old
 * password against StartActivity.USER's in-memory password, not the stored one. Each successful
 * action writes the preference, shows a toast and closes the screen.
 */
package ir.brabetix.madyar.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import ir.brabetix.madyar.Base.BaseActivity;
import ir.brabetix.madyar.R;

public class PasswordSettingActivity extends BaseActivity {

    private EditText oldPass_et;
    private EditText setPass_et;
    private EditText rePass_et;

    private Button delPass_btn;
    private Button savePass_btn;
    private Button changePass_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (StartAgain()) {
            Log.e("CustomError", "" + StartAgain());
            startActivity(new Intent(this, StartActivity.class));
            finish();
        } else {

            setContentView(R.layout.activity_password_setting);

            oldPass_et = (EditText) findViewById(R.id.oldPass_et_id);
            setPass_et = (EditText) findViewById(R.id.setPass_et_id);
            rePass_et = (EditText) findViewById(R.id.rePass_et_id);

            delPass_btn = (Button) findViewById(R.id.delPass_btn_id);
            savePass_btn = (Button) findViewById(R.id.savePass_btn_id);
            changePass_btn = (Button) findViewById(R.id.changePass_btn_id);

            SharedPreferences prefs = getApplicationContext().getSharedPreferences("user_info", Context.MODE_PRIVATE);
            // The "~nothing" default also serves as the stored marker for no password, so a
            // missing key and a removed password read the same way.
            String stPass = prefs.getString("Password", "~nothing");
            // One editor is created here and captured by all three click handlers, which is why it
            // must be final.
            final SharedPreferences.Editor edit = prefs.edit();
            // With no password, only the new and repeat fields and the save button are shown.
            // Otherwise save is hidden, and the old, new and repeat fields plus delete and change
            // are shown. INVISIBLE keeps each hidden view's space in the layout.
            if (stPass.equals("~nothing")) {
                setPass_et.setVisibility(View.VISIBLE);
                rePass_et.setVisibility(View.VISIBLE);
                savePass_btn.setVisibility(View.VISIBLE);
                oldPass_et.setVisibility(View.INVISIBLE);
                delPass_btn.setVisibility(View.INVISIBLE);
                changePass_btn.setVisibility(View.INVISIBLE);
            } else {
                savePass_btn.setVisibility(View.INVISIBLE);
                setPass_et.setVisibility(View.VISIBLE);
                oldPass_et.setVisibility(View.VISIBLE);
                delPass_btn.setVisibility(View.VISIBLE);
                rePass_et.setVisibility(View.VISIBLE);
                changePass_btn.setVisibility(View.VISIBLE);
            }

            savePass_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty new password is rejected first. The repeat must then match exactly:
                    // "1234" and "1243" put the error on the repeat field and nothing is saved.
                    if (setPass_et.getText().length()>0) {
                        if (setPass_et.getText().toString().equals(rePass_et.getText().toString())) {
                            // Both the in-memory user and the preference are updated, so the new
                            // password takes effect without a reload; apply writes asynchronously.
                            StartActivity.USER.setPassword(setPass_et.getText().toString());
                            edit.putString("Password", setPass_et.getText().toString());
                            edit.apply();
                            Toast.makeText(getApplicationContext(), R.string.passwordChanged, Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            rePass_et.setError(getString(R.string.passNotMatch));
                        }
                    }else{
                        setPass_et.setError("رمز عبور را وارد کنید");
                    }
                }
            });

            changePass_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (setPass_et.getText().length()>0) {
                        // The old password must equal USER.getPassword() exactly before the new
                        // and repeat pair is checked. A wrong old password is reported on the old
                        // field even when the pair also differs.
                        if (oldPass_et.getText().toString().equals(StartActivity.USER.getPassword().toString())) {
                            if (setPass_et.getText().toString().equals(rePass_et.getText().toString())) {
                                StartActivity.USER.setPassword(setPass_et.getText().toString());
                                edit.putString("Password", setPass_et.getText().toString());
                                edit.apply();
                                Toast.makeText(getApplicationContext(), R.string.passwordChanged, Toast.LENGTH_LONG).show();
                                finish();
                            } else {
                                rePass_et.setError(getString(R.string.passNotMatch));
                            }
                        } else {
                            oldPass_et.setError(getString(R.string.passWrong));
                        }
                    }else{
                        setPass_et.setError(getString(R.string.insertpass));
                    }
                }
            });

            delPass_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removal needs only the correct old password; the new and repeat fields are
                    // ignored.
                    if (oldPass_et.getText().toString().equals(StartActivity.USER.getPassword().toString())) {

                        Toast.makeText(getApplicationContext(), R.string.passRemoved, Toast.LENGTH_SHORT).show();
                        // Only the preference is reset to the marker; USER's in-memory password is
                        // not changed here.
                        edit.putString("Password", "~nothing");
                        edit.apply();
                        finish();
                    } else {
                        oldPass_et.setError(getString(R.string.passWrong));
                    }
                }
            });

        }
    }

    /**
     * Same check as the other screens: it returns true when StartActivity.USER is null, because
     * the logging line then throws and the catch returns true.
     */
    private boolean StartAgain() {
        boolean result = false;
        try {
            Log.e("CustomError", "UserID" + StartActivity.USER.getUserID());
            if (StartActivity.USER == null) {
                result = true;
            }
        } catch (Exception e) {
            Log.e("CustomError", "UserID : 0");
            result = true;
        }
        return result;
    }

}

/*
 * Offers three password-change routes and opens the matching screen only when the shared
 * StartActivity.USER is logged in. onCreate first calls StartAgain, and when no user is available
 * it returns to StartActivity and finishes without inflating the layout, so the three button
 * fields stay null. Otherwise it inflates the layout and keeps the buttons so that onClick can
 * tell them apart by reference.
 */
package ir.brabetix.madyar.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import ir.brabetix.madyar.Base.BaseActivity;
import ir.brabetix.madyar.Entities.User;
import ir.brabetix.madyar.R;

public class ChoosePasswordOption extends BaseActivity {
    Button main_pass, student_pass, secondary_pass;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if(StartAgain())
        {
            Log.e("CustomError",""+ StartAgain());
            startActivity(new Intent(this, StartActivity.class));
            finish();
        }
        else
        {
            setContentView(R.layout.activity_choose_password_option);
            main_pass = findViewById(R.id.change_main_pass);
            student_pass =findViewById(R.id.change_student_pass);
            secondary_pass = findViewById(R.id.change_secondary_pass);
        }
    }

    /**
     * Matches the clicked view by reference against the three stored buttons, and any other view
     * does nothing. Each branch repeats the same login test and shows the enterURacc message
     * instead of navigating when USER reports it is not logged in.
     */
    public void onClick(View v)
    {
        if(v == secondary_pass)
        {
            if (StartActivity.USER.isLoginStatus())
            {
                startActivity(new Intent(this, PasswordSettingActivity.class));
            }
            else
            {
                showToast(getString(R.string.enterURacc));
            }
        }
        else if(v == main_pass)
        {
            if (StartActivity.USER.isLoginStatus())
            {
                startActivity(new Intent(this, ChangePassword.class));
            }
            else
            {
                showToast(getString(R.string.enterURacc));
            }
        }
        else if(v == student_pass)
        {
            if (StartActivity.USER.isLoginStatus())
            {
                startActivity(new Intent(this, ChangeStudentPassword.class));
            }
            else
            {
                showToast(getString(R.string.enterURacc));
            }
        }
    }

    private void showToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns true when USER is null or reading its ID fails. A null USER makes the log call throw
     * before the null test is reached, and the catch turns that into true, so false comes back
     * only for a non-null user whose getUserID succeeds.
     */
    private boolean StartAgain()
    {

        try
        {
            Log.e("CustomError","UserID"+ StartActivity.USER.getUserID());
            if (StartActivity.USER == null)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        catch (Exception ex)
        {
            Log.e("CustomError","UserID : 0");
            return true;
        }
    }
}

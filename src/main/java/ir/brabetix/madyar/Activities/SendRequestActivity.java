/*
 * Collects a contact request (name, school, city, address, landline, mobile and a role) and sends
 * it through sendRequest on the API helper. Name, school, city, mobile and a real role are
 * required; address and landline may be empty. On success the user moves to UrReqSentActivity and
 * this screen closes. On failure the button is re-enabled so the request can be retried.
 */
package ir.brabetix.madyar.Activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import ir.brabetix.madyar.Base.BaseActivity;
import ir.brabetix.madyar.R;
import ir.brabetix.madyar.WebServices.Base.APICallback;
import ir.brabetix.madyar.WebServices.Base.APIHelper;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class SendRequestActivity extends BaseActivity {
    private EditText fullName_sendReq_tv,
            school_sendReq_tv, city_sendReq_tv,
            address_sendReq_tv, phone_sendReq_tv,
            mobile_sendReq_tv;
    private Spinner role_sendReq_tv;
    private Button sendReq_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_request);
        fullName_sendReq_tv = findViewById(R.id.fullName_sendReq_tv_id);
        school_sendReq_tv = findViewById(R.id.school_sendReq_tv_id);
        city_sendReq_tv = findViewById(R.id.city_sendReq_tv_id);
        address_sendReq_tv = findViewById(R.id.address_sendReq_tv_id);
        phone_sendReq_tv = findViewById(R.id.phone_sendReq_tv_id);
        mobile_sendReq_tv = findViewById(R.id.mobile_sendReq_tv_id);
        sendReq_btn = findViewById(R.id.sendReq_btn_id);
        role_sendReq_tv = findViewById(R.id.role_sendReq_tv_id);
        // Entry 0 is the prompt text, not a role. The remaining entries are fixed labels that are
        // sent to the server exactly as written here.
        List<String> roles = new ArrayList<>();
        roles.add(getString(R.string.role));
        roles.add("دانش آموز یا اولیا");
        roles.add("مدیر");
        roles.add("معاون");
        roles.add("مشاور");
        roles.add("مسئول IT مدرسه");
        roles.add("معلم");

        final ArrayAdapter<String> role_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, roles);
        role_sendReq_tv.setAdapter(role_adapter);

        sendReq_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are checked in order and only the first empty one gets an error. With
                // both name and city empty, only the name shows a message.
                if (fullName_sendReq_tv.getText().toString().length() > 0) {
                    if (school_sendReq_tv.getText().toString().length() > 0) {
                        if (city_sendReq_tv.getText().toString().length() > 0) {
                            if (mobile_sendReq_tv.getText().toString().length() > 0) {
                                // Position 0 is the prompt, so any position above 0 counts as a
                                // chosen role.
                                if (role_sendReq_tv.getSelectedItemPosition() > 0) {
                                    sendRequest();
                                } else
                                    setSpinnerError(role_sendReq_tv, getString(R.string.reqiredField));
                            } else
                                mobile_sendReq_tv.setError(getString(R.string.reqiredField));
                        } else
                            city_sendReq_tv.setError(getString(R.string.reqiredField));
                    } else
                        school_sendReq_tv.setError(getString(R.string.reqiredField));
                } else
                    fullName_sendReq_tv.setError(getString(R.string.reqiredField));
            }
        });
    }

    /**
     * Marks the spinner as invalid by replacing the text of its selected view with the error in
     * red, focusing it and opening the dropdown. Nothing happens if the selected view is missing
     * or is not a TextView.
     */
    private void setSpinnerError(Spinner spinner, String error) {
        View selectedView = spinner.getSelectedView();
        if (selectedView != null && selectedView instanceof TextView) {
            spinner.requestFocus();
            TextView selectedTextView = (TextView) selectedView;
            selectedTextView.setError(error);
            selectedTextView.setTextColor(Color.RED);
            selectedTextView.setText(error);
            spinner.performClick();

        }
    }

    private void sendRequest() {
        // The button is disabled before the call so repeated taps cannot send the same request
        // twice while it is in flight.
        sendReq_btn.setEnabled(false);
        // Every field is sent as its current text, including empty optional fields. The role is
        // sent as its label, not its position.
        APIHelper.getMadyarApi()
                .sendRequest(
                fullName_sendReq_tv.getText().toString(),
                school_sendReq_tv.getText().toString(),
                city_sendReq_tv.getText().toString(),
                address_sendReq_tv.getText().toString(),
                phone_sendReq_tv.getText().toString(),
                mobile_sendReq_tv.getText().toString(),
                role_sendReq_tv.getSelectedItem().toString())
                .enqueue(new APICallback<ResponseBody, SendRequestActivity>(this) {
                    @Override
                    public void onSuccessfulResponse(ResponseBody result) {
                        startActivity(new Intent(SendRequestActivity.this, UrReqSentActivity.class));
                        finish();
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        // The base callback's failure handling runs first, and then the button is
                        // re-enabled for another attempt.
                        super.onFailure(call, t);
                        sendReq_btn.setEnabled(true);
                    }
                });

    }

    /**
     * Back simply closes this screen, returning to whatever launched it.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

}

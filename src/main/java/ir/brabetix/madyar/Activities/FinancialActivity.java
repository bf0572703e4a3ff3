/*
 * Lists the user's invoices. After confirming that StartActivity.USER exists, it records the
 * current invoice counter under "Financial" in the notification preferences. When online, it then
 * fetches the invoices for the user ID and hands those with a non-negative ID to
 * InvoiceListAdapter. When offline, no request is made, so the list and the empty message stay as
 * the layout defines them. Back always goes to MainActivity, not to the previous screen.
 */
package ir.brabetix.madyar.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.brabetix.madyar.Adapters.InvoiceListAdapter;
import ir.brabetix.madyar.Base.BaseActivity;
import ir.brabetix.madyar.Entities.Invoice;
import ir.brabetix.madyar.R;
import ir.brabetix.madyar.WebServices.Base.APICallback;
import ir.brabetix.madyar.WebServices.Base.APIHelper;
import ir.brabetix.madyar.WebServices.InternetConnectionCheck;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's invoices; a row opens InvoiceDetailsActivity through InvoiceListAdapter.
 */
public class FinancialActivity extends BaseActivity {

    /**
     * Static so the callback can reach them; onCreate assigns both before any request is made.
     */
    private static RecyclerView invoices_rv;
    private static TextView empty_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (StartAgain()) {
            Log.e("CustomError", "" + StartAgain());
            startActivity(new Intent(this, StartActivity.class));
            finish();
        } else {
            setContentView(R.layout.activity_financial);

            invoices_rv = findViewById(R.id.financial_rv_id);
            empty_tv = findViewById(R.id.financial_empty_tv_id);
            invoices_rv.setLayoutManager(new LinearLayoutManager(this));

            // Storing the server's counter under "Financial" records the current invoices as seen,
            // as the StudentWebActivity screens do with their own keys.
            SharedPreferences sp = getApplicationContext().getSharedPreferences("notification", Context.MODE_PRIVATE);
            SharedPreferences.Editor spEditor = sp.edit();
            spEditor.putInt("Financial", StartActivity.USER.getInvoiceCounter());
            spEditor.apply();

            if (InternetConnectionCheck.isOnline(this)) {
                getData();
            }
        }
    }

    private void getData() {
        APIHelper.getMadyarApi().getInvoice(StartActivity.USER.getUserID())
                .enqueue(new APICallback<List<Invoice>, FinancialActivity>(this) {
                    @Override
                    public void onSuccessfulResponse(List<Invoice> response) {
                        // A fresh list is built on each response. Entries with a negative ID are
                        // dropped, and a null response counts as empty, which shows the empty
                        // message. For example, IDs 5, -1 and 0 keep 5 and 0.
                        List<Invoice> invoices = new ArrayList<>();
                        if (response != null)
                            for (Invoice invoice : response)
                                if (invoice.getID() >= 0)
                                    invoices.add(invoice);
                        empty_tv.setVisibility(invoices.isEmpty() ? View.VISIBLE : View.GONE);
                        invoices_rv.setAdapter(new InvoiceListAdapter(invoices, FinancialActivity.this));
                    }
                });
    }

    /**
     * InvoiceDetailsActivity and OnlinePayment come back by starting a new FinancialActivity, so
     * Back returns to the existing home screen and drops what is above it.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private boolean StartAgain() {
        return StartActivity.USER == null;
    }
}

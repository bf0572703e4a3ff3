/*
 * Shows the one invoice chosen in InvoiceListAdapter and lets the user pay it. onCreate applies
 * the stored language before setInfo fills the views, so the strings load in that language.
 * setInfo picks labels and which controls appear from the invoice's paid state (0, 1, 2) and
 * payment kind (1, 2, 3). The payment button opens OnlinePayment for kind 1. For kind 3 it opens a
 * receipt dialog whose text offlinePayment posts to the server, and a successful post returns to
 * FinancialActivity, as back does.
 */
package ir.brabetix.madyar.Activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ir.brabetix.madyar.Adapters.InvoiceListAdapter;
import ir.brabetix.madyar.Base.BaseActivity;
import ir.brabetix.madyar.Entities.Invoice;
import ir.brabetix.madyar.R;
import ir.brabetix.madyar.TypefaceUtil;
import ir.brabetix.madyar.WebServices.Base.APICallback;
import ir.brabetix.madyar.WebServices.Base.APIHelper;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * invoice is static, so it holds the last invoice opened by any instance; each onCreate reassigns
 * it from the adapter.
 */
public class InvoiceDetailsActivity extends BaseActivity {

    //tvs that are in invoice details activity
    private TextView invoiceTitle_tv, amount_invoice_tv, paymentStatus_invoice_tv, description_invoice_tv, chequeOrAccNumTxt_invoice_tv,
            chequeOrAccNumNum_invoice_tv, creationDate_invoice_tv, DeadlineOrText_invoice_tv, paymentKind_invoice_tv, paymentDeadlineOrDate_invoice_tv, lbl_Paid;

    //there are an obj of each classes that is for datas that we need
    private static Invoice invoice;

    //these views comes from layout
    private Button payment_btn;

    //layout for cheque or accountNumber information
    private LinearLayout cheque_lay, btnLay_ll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without StartActivity.USER no views are set up, so setInfo and the payment button never
        // run.
        if (StartAgain()) {
            Log.e("CustomError", "" + StartAgain());
            startActivity(new Intent(InvoiceDetailsActivity.this, StartActivity.class));
            finish();
        } else {
            setContentView(R.layout.activity_invoice_details);

            //initialize views
            invoiceTitle_tv = (TextView) findViewById(R.id.invoiceTitle_tv_id);
            amount_invoice_tv = (TextView) findViewById(R.id.amount_invoice_tv_id);
            paymentStatus_invoice_tv = (TextView) findViewById(R.id.paymentStatus_invoice_tv_id);
            description_invoice_tv = (TextView) findViewById(R.id.description_invoice_tv_id);
            chequeOrAccNumTxt_invoice_tv = (TextView) findViewById(R.id.chequeOrAccNumTxt_invoice_tv_id);
            chequeOrAccNumNum_invoice_tv = (TextView) findViewById(R.id.chequeOrAccNumNum_invoice_tv_id);
            creationDate_invoice_tv = (TextView) findViewById(R.id.creationDate_invoice_tv_id);
            lbl_Paid = (TextView) findViewById(R.id.lbl_Paid);
            DeadlineOrText_invoice_tv = (TextView) findViewById(R.id.DeadlineOrText_invoice_tv_id);
            paymentKind_invoice_tv = (TextView) findViewById(R.id.paymentKind_invoice_tv_id);
            paymentDeadlineOrDate_invoice_tv = (TextView) findViewById(R.id.paymentDeadlineOrDate_invoice_tv_id);
            payment_btn = (Button) findViewById(R.id.payment_btn_id);
            cheque_lay = (LinearLayout) findViewById(R.id.cheque_lay_id);
            btnLay_ll = (LinearLayout) findViewById(R.id.btnLay_ll_id);

            //get current invoice from InvoiceListAdapter Class
            invoice = InvoiceListAdapter.getCurrentInvoice();

            //for set locale (first, so the texts set below are in the user's language)
            loadLocale();

            //set information on views
            setInfo();

            payment_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only kinds 1 and 3 act on a tap; for any other kind nothing happens, and
                    // setInfo already hides the button layout for kind 2.
                    if (invoice.getKind() == 1) {
                        Intent intent = new Intent(InvoiceDetailsActivity.this, OnlinePayment.class);
                        // The invoice ID goes as a String extra named "InvoiceID", and this screen
                        // finishes after starting OnlinePayment.
                        intent.putExtra("InvoiceID", invoice.getID() + "");
                        startActivity(intent);
                        finish();
                    } else if (invoice.getKind() == 3) {


                        final Dialog dialog;
                        // A new dialog, with its own empty receipt field, is built on every tap.
                        dialog = new Dialog(InvoiceDetailsActivity.this);

                        dialog.setContentView(R.layout.box_receipt);
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        // Not cancelable, so back and outside taps don't close it; only its back
                        // button or a successful send does.
                        dialog.setCancelable(false);

                        //initialize views of dialogue
                        final EditText receiptInput = (EditText) dialog.findViewById(R.id.receiptInput_dialogue_et_id);
                        Button send_btn = (Button) dialog.findViewById(R.id.sendReceipt_dialogue_btn_id);
                        Button back_btn = (Button) dialog.findViewById(R.id.Back_dialogue_btn_id);

                        send_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // An empty receipt sends nothing and leaves both buttons as they
                                // are.
                                if (receiptInput.getText().length() > 0) {
                                    // Send stays off while the report is on its way, so a second tap can't
                                    // send it again; offlinePayment closes the box once it is sent, or
                                    // turns send back on if sending fails.
                                    view.setEnabled(false);
                                    offlinePayment(receiptInput.getText().toString(), dialog);
                                    // The page's payment button stays off after a send; on failure
                                    // only the dialog's send button is turned back on.
                                    payment_btn.setEnabled(false);
                                }
                            }
                        });

                        back_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Dismissing only closes the box; payment_btn keeps its state, so
                                // after a failed send it stays off.
                                dialog.dismiss();
                            }
                        });

                        dialog.show();

                    }
                }
            });
        }
    }

    //    ******************** METHODS ********************

    /**
     * to set tvs position and invoice's info
     */
    private void setInfo() {
        invoiceTitle_tv.setText(invoice.getTitle());
        description_invoice_tv.setText(invoice.getDescription());
        creationDate_invoice_tv.setText(invoice.getCreationDate());

        // This payment date is a default: each paid-state branch below overwrites it, so it
        // survives only for a paid value other than 0, 1 or 2.
        paymentDeadlineOrDate_invoice_tv.setText(invoice.getPaymentDate());

        //change number format
        try {
            // "###,###" groups by thousands, e.g. "1250000" becomes "1,250,000" followed by the
            // rial string. The separator comes from the default locale that loadLocale just set.
            NumberFormat formatter = new DecimalFormat("###,###");

            // Long.parseLong throws NumberFormatException for a null, empty or non-numeric amount;
            // the catch then leaves the amount view as the layout had it.
            String number = formatter.format(Long.parseLong(invoice.getAmount()));
            //put format on tv
            amount_invoice_tv.setText(number + " " + getString(R.string.rial));
        } catch (NumberFormatException e) {

        }

        // Paid state 0 shows the deadline and enables payment; 1 shows the payment date and hides
        // the button layout; 2 keeps the deadline but also hides it. Any other value changes none
        // of these views.
        if (invoice.getPaid() == 0) {
            paymentStatus_invoice_tv.setText(R.string.unpaid);
            DeadlineOrText_invoice_tv.setText(R.string.paymentDeadline);
            paymentDeadlineOrDate_invoice_tv.setText(invoice.getDeadline());
            payment_btn.setEnabled(true);
            btnLay_ll.setVisibility(View.VISIBLE);
        } else if (invoice.getPaid() == 1) {
            paymentStatus_invoice_tv.setText(R.string.paid);
            DeadlineOrText_invoice_tv.setText(R.string.paymentDate);
            paymentDeadlineOrDate_invoice_tv.setText(invoice.getPaymentDate());
            payment_btn.setEnabled(false);
            btnLay_ll.setVisibility(View.GONE);
        } else if (invoice.getPaid() == 2) {
            paymentStatus_invoice_tv.setText(R.string.waitingverification);
            DeadlineOrText_invoice_tv.setText(R.string.paymentDeadline);
            paymentDeadlineOrDate_invoice_tv.setText(invoice.getDeadline());
            payment_btn.setEnabled(false);
            btnLay_ll.setVisibility(View.GONE);
        }

        // Runs after the paid-state block and can override it. Kind 3 makes btnLay_ll visible
        // again even when the invoice is paid or waiting, while payment_btn keeps the enabled
        // state set above.
        if (invoice.getKind() == 1) {
            lbl_Paid.setVisibility(View.GONE);
            payment_btn.setVisibility(View.VISIBLE);

            // For kind 1 the receipt number from getResid is shown only when paid state is 1;
            // otherwise the cheque row is hidden.
            if (invoice.getPaid()==1){
                cheque_lay.setVisibility(View.VISIBLE);
                chequeOrAccNumNum_invoice_tv.setText(invoice.getResid());
                chequeOrAccNumTxt_invoice_tv.setText(getString(R.string.receiptNumber)+":");

            }else {
                cheque_lay.setVisibility(View.GONE);
            }
            paymentKind_invoice_tv.setText(R.string.online);
        } else if (invoice.getKind() == 2) {
            cheque_lay.setVisibility(View.VISIBLE);
            chequeOrAccNumTxt_invoice_tv.setText(R.string.chequeNum);
            chequeOrAccNumNum_invoice_tv.setText(invoice.getChekNumber());
            // Puts the cheque drawable at the right of the text; a 0 leaves the left, top and
            // bottom positions empty.
            paymentKind_invoice_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cheque, 0);
            paymentKind_invoice_tv.setText(R.string.cheque);
            btnLay_ll.setVisibility(View.GONE);
        } else if (invoice.getKind() == 3) {
            btnLay_ll.setVisibility(View.VISIBLE);
            cheque_lay.setVisibility(View.VISIBLE);
            // A non-empty resid swaps the button for lbl_Paid; null or empty keeps the button and
            // hides the label.
            if (invoice.getResid()  != null && !invoice.getResid().isEmpty()) {
                payment_btn.setVisibility(View.GONE);
                lbl_Paid.setVisibility(View.VISIBLE);
            } else {
                payment_btn.setVisibility(View.VISIBLE);
                lbl_Paid.setVisibility(View.GONE);
            }
            chequeOrAccNumTxt_invoice_tv.setText(R.string.accNum);
            chequeOrAccNumNum_invoice_tv.setText(invoice.getCustomerAccountNumber());
            // Relabels the button for kind 3; its click handler answers this kind with the receipt
            // dialog.
            payment_btn.setText(R.string.reportPay);
            paymentKind_invoice_tv.setText(R.string.putaccount);
        }
    }

    /**
     * we make this locale to declare the app will work with which language
     */
    private void loadLocale() {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Falls back to "fa" when nothing is stored; values other than "fa" and "en" leave the
        // locale and font unchanged.
        String language = prefs.getString("Language", "fa");
        if (language.equals("fa")) {
            setLocale("fa");
            TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/iransans.ttf");
        } else if (language.equals("en")) {
            TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/candara.ttf");
            setLocale("en");
        }
    }

    /**
     * with this method you can set your app's locale
     *
     * @param lang is the name of your locale
     */
    private void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        // Locale.setDefault changes the default for the whole process, which also sets the
        // separators of the DecimalFormat in setInfo.
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        // After this update, getString and setText(resource id) calls on this activity return
        // strings for lang.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    private void offlinePayment(final String receiptText, final Dialog dialog) {

        // Reads the invoice ID from InvoiceListAdapter.getCurrentInvoice() again rather than from
        // the invoice field; the user ID comes from StartActivity.USER.
        APIHelper.getMadyarApi()
                .offlinePayment(StartActivity.USER.getUserID(), InvoiceListAdapter.getCurrentInvoice().getID(), receiptText)
                .enqueue(new APICallback<ResponseBody, InvoiceDetailsActivity>(InvoiceDetailsActivity.this) {
                    @Override
                    public void onSuccessfulResponse(ResponseBody response) {

                        // The dialog is closed before the activity finishes, so it isn't left
                        // attached to a finished window.
                        dialog.dismiss();
                        Toast.makeText(getApplicationContext(), getString(R.string.sent), Toast.LENGTH_LONG).show();

                        // Opens a fresh FinancialActivity and finishes this screen, the same path
                        // as back.
                        startActivity(new Intent(InvoiceDetailsActivity.this, FinancialActivity.class));
                        finish();

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // super runs APICallback's own failure handling first; then the dialog's
                        // send button comes back so the same text can be sent again, while
                        // payment_btn stays disabled.
                        super.onFailure(call, t);
                        dialog.findViewById(R.id.sendReceipt_dialogue_btn_id).setEnabled(true);
                    }
                });

    }


    //    ******************** LIFECYCLES ********************

    @Override
    protected void onResume() {
        // Only forwards to super; nothing is refreshed here, so setInfo runs once per onCreate.
        super.onResume();
    }

    /**
     * if the back button is pressed , the app will bring you to previous activity
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(InvoiceDetailsActivity.this, FinancialActivity.class));
        finish();
    }

    private boolean StartAgain() {
        try {
            // When USER is null this concatenation throws before the check below, so the catch
            // returns true; any exception from getUserID does the same.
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

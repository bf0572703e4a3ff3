/*
 * Shows invoices as RecyclerView rows, each with a title, a thousands-grouped amount in rials, and
 * a status text, colour, icon and date chosen from the invoice's paid code. Tapping a row while
 * online stores that invoice in a static field and opens InvoiceDetailsActivity. The intent
 * carries no extras, so the static getter is the only path by which the tapped invoice leaves this
 * adapter. The field and getter are static, so any code can read the last tapped invoice without
 * holding the adapter.
 */
package ir.brabetix.madyar.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.brabetix.madyar.Activities.InvoiceDetailsActivity;
import ir.brabetix.madyar.Entities.Invoice;
import ir.brabetix.madyar.R;
import ir.brabetix.madyar.WebServices.InternetConnectionCheck;

import java.text.DecimalFormat;
import java.util.List;

public class InvoiceListAdapter extends RecyclerView.Adapter<InvoiceListAdapter.ViewHolderExam> {
    private List<Invoice> invoices;
    /**
     * Shared by every instance of this adapter. It stays null until a row is tapped while online,
     * and each later tap replaces it.
     */
    private static Invoice currentInvoice;
    Context ctx;

    public InvoiceListAdapter(List<Invoice> invoices, Context context) {
        this.invoices = invoices;
        ctx = context;
    }

    @Override
    public ViewHolderExam onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_invoice, parent, false);
        return new InvoiceListAdapter.ViewHolderExam(view);
    }

    @Override
    public void onBindViewHolder(ViewHolderExam Holder, int position) {
        final Invoice invoice = invoices.get(position);
        Holder.title.setText(invoice.getTitle());
        try {
            // Groups digits by thousands, so "1500000" becomes "1,500,000" followed by the rial
            // label. A null or non-numeric amount throws NumberFormatException, and the amount
            // text is then cleared.
            DecimalFormat formatter = new DecimalFormat("###,###");
            String formatted_amount = formatter.format(Long.parseLong(invoice.getAmount()));
            Holder.amount_tv.setText(formatted_amount + " " +ctx.getString(R.string.rial));
        }
        catch (NumberFormatException ignored){
            Holder.amount_tv.setText("");
        }
        // Paid code 1 shows the paid status in green with the payment date. Code 2 shows waiting
        // for verification in dark grey with the deadline. Code 0 shows unpaid in red with the
        // deadline.
        if (invoice.getPaid() == 1){
            Holder.status_tv.setText(R.string.paid);
            Holder.status_tv.setTextColor(Color.parseColor("#4CAF50"));
            Holder.date_text_tv.setText(R.string.paymentDate);
            Holder.date_tv.setText(invoice.getPaymentDate());
            Holder.invoiceStatus_iv.setImageResource(R.drawable.paid_ic);
        }
        else if (invoice.getPaid() == 2){
            Holder.status_tv.setText(R.string.waitingverification);
            Holder.status_tv.setTextColor(Color.parseColor("#424242"));
            Holder.date_text_tv.setText(R.string.paymentDeadline);
            Holder.date_tv.setText(invoice.getDeadline());
            Holder.invoiceStatus_iv.setImageResource(R.drawable.waiting_payment_ic);

        }
        else if (invoice.getPaid() == 0){
            Holder.status_tv.setText(R.string.unpaid);
            Holder.status_tv.setTextColor(Color.RED);
            Holder.date_text_tv.setText(R.string.paymentDeadline);
            Holder.date_tv.setText(invoice.getDeadline());
            Holder.invoiceStatus_iv.setImageResource(R.drawable.pay_ic);
        }

        // A new listener is attached on every bind and captures this position's invoice, so a
        // recycled row opens the invoice it currently shows.
        Holder.invoice_lay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With no connection the tap does nothing. Otherwise the invoice must be stored
                // before the activity starts, because the intent itself passes nothing about it.
                if (InternetConnectionCheck.isOnline(v.getContext())) {
                    currentInvoice = invoice;
                    Intent invoiceDetailsActivity = new Intent(v.getContext(), InvoiceDetailsActivity.class);
                    v.getContext().startActivity(invoiceDetailsActivity);
                }
            }
        });
    }

    /**
     * Returns the invoice from the most recent online tap in any instance, or null if there has
     * been none.
     */
    public static Invoice getCurrentInvoice() {
        return currentInvoice;
    }

    @Override

    public int getItemCount() {
        // A null list makes size() throw NullPointerException; it is caught and reported as zero
        // rows.
        try {
            return invoices.size();
        } catch (NullPointerException ex) {
            return 0;
        }
    }

    public class ViewHolderExam extends RecyclerView.ViewHolder
    {
        public TextView title, date_tv, amount_tv, status_tv, date_text_tv;
        public LinearLayout invoice_lay;
        public ImageView invoiceStatus_iv;

        public ViewHolderExam(View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.invoiceTitle_item_id);
            this.date_tv = (TextView) view.findViewById(R.id.invoiceDate_item_id);
            this.status_tv = (TextView) view.findViewById(R.id.invoiceStatus_item_id);
            this.amount_tv = (TextView) view.findViewById(R.id.invoiceAmount_item_id);
            this.date_text_tv = (TextView) view.findViewById(R.id.invoiceDateText_item_id);
            this.invoice_lay = view.findViewById(R.id.invoiceItem_lay_id);
            this.invoiceStatus_iv = view.findViewById(R.id.invoiceStatus_iv_id);
        }
    }
}

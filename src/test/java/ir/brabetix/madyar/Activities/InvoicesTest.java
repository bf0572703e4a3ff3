/*
 * Exercises the financial screens against the server data of account 1001, and of account 1003,
 * which has no invoices. FinancialActivity lists five invoices, and a tap opens
 * InvoiceDetailsActivity from the intent the tap starts. The pay button leads either to
 * OnlinePayment, which hands a payment address to the browser, or to a receipt dialog that posts
 * an offline payment and returns to the list. Each test signs in with English set as the language,
 * so labels and amounts compare as English text. The helpers always build the next screen from the
 * intent the previous one started, so a test follows the same path as the user's taps.
 */
package ir.brabetix.madyar.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

import ir.brabetix.madyar.AppTestBase;
import ir.brabetix.madyar.R;
import ir.brabetix.madyar.WebServices.Base.APIHelper;

/** The invoice list (FinancialActivity), an invoice's details with its receipt, and online payment. */
public class InvoicesTest extends AppTestBase {

    /**
     * Runs before every test. A test that calls signIn(1003) therefore replaces an account already
     * set up for 1001.
     */
    @Before
    public void signIn() throws IOException {
        signIn(1001);
    }

    /** USER as StartActivity leaves it for the account. */
    private static void signIn(int id) throws IOException {
        // Stores the account, forces English, then fetches the user synchronously with execute().
        // This makes USER ready before any screen is built.
        saveAccount(id);
        prefs("user_info").edit().putString("Language", "en").commit();
        StartActivity.USER = APIHelper.getMadyarApi().getUserData(id).execute().body();
    }

    /**
     * Builds the list from the given intent, or from none when null. It waits for the adapter that
     * the asynchronous load sets. It then lays out the RecyclerView at 1080 by 4000 pixels, so
     * every row down to position 4 has a bound view holder for row() to find.
     */
    private FinancialActivity openList(Intent intent) {
        FinancialActivity list = Robolectric.buildActivity(FinancialActivity.class, intent).setup().get();
        RecyclerView rv = list.findViewById(R.id.financial_rv_id);
        waitFor(() -> rv.getAdapter() != null);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return list;
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that was never laid out, so the list
     * must come from openList first.
     */
    private static View row(Activity list, int position) {
        RecyclerView rv = list.findViewById(R.id.financial_rv_id);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Accepts either an Activity or a View as parent, so detail screens and list rows are read the
     * same way. The found view must be a TextView.
     */
    private static String text(Object parent, int id) {
        View v = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** Taps the invoice in the list and opens the screen the tap starts. */
    private InvoiceDetailsActivity openDetails(int position) {
        // Always opens a fresh list first, so each call starts from the current server state.
        FinancialActivity list = openList(null);
        row(list, position).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(InvoiceDetailsActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(InvoiceDetailsActivity.class, next).setup().get();
    }

    @Test
    public void listShowsEachInvoiceInItsStateAndStoresTheSeenCount() {
        FinancialActivity list = openList(null);
        // Opening the list stores the number of invoices it showed, 5, under Financial in the
        // notification preferences.
        assertEquals(5, prefs("notification").getInt("Financial", -1));
        assertEquals(5, ((RecyclerView) list.findViewById(R.id.financial_rv_id)).getAdapter().getItemCount());

        View paid = row(list, 0);
        assertEquals("شهریه قسط اول", text(paid, R.id.invoiceTitle_item_id));
        assertEquals("15,000,000 Rials", text(paid, R.id.invoiceAmount_item_id));
        assertEquals("Paid", text(paid, R.id.invoiceStatus_item_id));
        // A paid invoice labels its date as the payment date. The unpaid one in row 1 labels it as
        // the deadline instead.
        assertEquals("Payment date:", text(paid, R.id.invoiceDateText_item_id));
        assertEquals("1402/07/10", text(paid, R.id.invoiceDate_item_id));

        View toPay = row(list, 1);
        assertEquals("Unpaid", text(toPay, R.id.invoiceStatus_item_id));
        // Unpaid status is drawn in red.
        assertEquals(Color.RED, ((TextView) toPay.findViewById(R.id.invoiceStatus_item_id)).getCurrentTextColor());
        assertEquals("Payment deadline:", text(toPay, R.id.invoiceDateText_item_id));
        assertEquals("1403/04/15", text(toPay, R.id.invoiceDate_item_id));

        // Row 4 is the invoice awaiting verification.
        View waiting = row(list, 4);
        assertEquals("Awaiting verification", text(waiting, R.id.invoiceStatus_item_id));
        assertEquals("1403/03/30", text(waiting, R.id.invoiceDate_item_id));
    }

    @Test
    public void anAccountWithoutInvoicesSeesTheEmptyNote() throws IOException {
        // Account 1003 has no invoices. The adapter is still set, with zero items, and the empty
        // note becomes visible.
        signIn(1003);
        FinancialActivity list = openList(null);
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.financial_rv_id)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.financial_empty_tv_id).getVisibility());
    }

    @Test
    public void aSecondListLeavesTheFirstItsOwnInvoices() throws IOException {
        // The first list stays open while a second one loads for account 1003. It must still hold
        // its own five invoices, so this fails if the second load overwrites data the lists share.
        FinancialActivity first = openList(null);
        signIn(1003);
        openList(null);
        assertEquals(5, ((RecyclerView) first.findViewById(R.id.financial_rv_id)).getAdapter().getItemCount());
        assertEquals("شهریه قسط اول", text(row(first, 0), R.id.invoiceTitle_item_id));
    }

    @Test
    public void onlineInvoiceShowsItsDetailsAndHandsItsPaymentAddressToTheBrowser() throws IOException {
        // Position 1 is invoice 2, an unpaid invoice paid online.
        InvoiceDetailsActivity details = openDetails(1);
        assertEquals("شهریه قسط دوم", text(details, R.id.invoiceTitle_tv_id));
        assertEquals("15,000,000 Rials", text(details, R.id.amount_invoice_tv_id));
        assertEquals("Unpaid", text(details, R.id.paymentStatus_invoice_tv_id));
        assertEquals("1403/04/15", text(details, R.id.paymentDeadlineOrDate_invoice_tv_id));
        assertEquals("Online", text(details, R.id.paymentKind_invoice_tv_id));

        // Pay starts OnlinePayment with the invoice ID as a string extra, then finishes the
        // details screen.
        details.findViewById(R.id.payment_btn_id).performClick();
        Intent pay = shadowOf(details).getNextStartedActivity();
        assertEquals(OnlinePayment.class.getName(), pay.getComponent().getClassName());
        assertEquals("2", pay.getStringExtra("InvoiceID"));
        assertTrue(details.isFinishing());

        // OnlinePayment opens the browser as soon as it is set up. The query carries the UserID
        // and the InvoiceID.
        OnlinePayment payment = Robolectric.buildActivity(OnlinePayment.class, pay).setup().get();
        Intent browser = shadowOf(payment).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.baseUrl() + "invoiceAPI/payInvoice?UserID=1001&InvoiceID=2", browser.getDataString());
        // the stand-in's payment page takes no payment: the invoice stays unpaid
        new URL(browser.getDataString() + "&Pay=1").openStream().close();
        // The reopened list reads the status again from the server, and row 1 still reads Unpaid.
        assertEquals("Unpaid", text(row(openList(null), 1), R.id.invoiceStatus_item_id));
    }

    @Test
    public void receiptIsRefusedWhenEmptyAndOtherwiseSentThenTheListShowsItAwaitingConfirmation() {
        // Position 2 is invoice 3, paid by bank deposit to the account number shown. Its button
        // reports a payment instead of paying.
        InvoiceDetailsActivity details = openDetails(2);
        View payButton = details.findViewById(R.id.payment_btn_id);
        assertEquals("Bank deposit", text(details, R.id.paymentKind_invoice_tv_id));
        assertEquals("0101234567001", text(details, R.id.chequeOrAccNumNum_invoice_tv_id));
        assertEquals("Report payment", text(details, R.id.payment_btn_id));

        // Sends with an empty receipt. The main looper is idled first so that any posted work has
        // run. The send must be refused: the dialog stays open, the pay button stays enabled and
        // the screen stays open.
        payButton.performClick();
        Dialog box = ShadowDialog.getLatestDialog();
        box.findViewById(R.id.sendReceipt_dialogue_btn_id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(box.isShowing());
        assertTrue(payButton.isEnabled());
        assertFalse(details.isFinishing());

        ((EditText) box.findViewById(R.id.receiptInput_dialogue_et_id)).setText("998877");
        box.findViewById(R.id.sendReceipt_dialogue_btn_id).performClick();
        // The pay button is disabled as soon as a receipt is sent, before the reply arrives.
        assertFalse(payButton.isEnabled());
        waitFor(details::isFinishing);
        assertEquals("Sent", ShadowToast.getTextOfLatestToast());
        // Exactly one payment is recorded, holding the invoice ID, the receipt number as Resid and
        // offline as Kind. Exactly one request reaches the offline payment path, whose name is
        // compared without regard to case.
        assertEquals(1, server.recorded("payment").size());
        Map<String, String> payment = server.recorded("payment").get(0);
        assertEquals("3", payment.get("InvoiceID"));
        assertEquals("998877", payment.get("Resid"));
        assertEquals("offline", payment.get("Kind"));
        assertEquals(1, server.recorded("request").stream()
                .filter(r -> r.get("path").equalsIgnoreCase("invoiceAPI/payInvoiceOffline")).count());

        // After sending, the details screen starts FinancialActivity and finishes. The list built
        // from that intent shows invoice 3 as awaiting verification.
        Intent back = shadowOf(details).getNextStartedActivity();
        assertEquals(FinancialActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("Awaiting verification", text(row(openList(back), 2), R.id.invoiceStatus_item_id));
    }

    @Test
    public void paymentScreenRecreatedDoesNotOpenTheBrowserAgain() {
        // Built directly, without the details screen; the only extra needed is InvoiceID.
        Intent pay = new Intent(context(), OnlinePayment.class).putExtra("InvoiceID", "2");
        ActivityController<OnlinePayment> payment = Robolectric.buildActivity(OnlinePayment.class, pay).setup();
        assertEquals(Intent.ACTION_VIEW, shadowOf(payment.get()).getNextStartedActivity().getAction());
        // recreate() rebuilds the activity as a configuration change would. The new instance must
        // not start the browser a second time.
        payment.recreate();
        assertNull(shadowOf(payment.get()).getNextStartedActivity());
    }

    @Test
    public void sentReceiptCanNotBeSentTwiceAndItsBoxCloses() {
        // The same receipt flow as above. Here the dialog's own send button is disabled after the
        // first send, and the dialog is dismissed once the screen finishes.
        InvoiceDetailsActivity details = openDetails(2);
        details.findViewById(R.id.payment_btn_id).performClick();
        Dialog box = ShadowDialog.getLatestDialog();
        ((EditText) box.findViewById(R.id.receiptInput_dialogue_et_id)).setText("998877");
        box.findViewById(R.id.sendReceipt_dialogue_btn_id).performClick();
        assertFalse(box.findViewById(R.id.sendReceipt_dialogue_btn_id).isEnabled());
        waitFor(details::isFinishing);
        assertFalse(box.isShowing());
    }

    @Test
    public void paidChequeAndAwaitingInvoicesOfferNoPayment() {
        // Paid, cheque and awaiting invoices (positions 0, 3 and 4) show their details but offer
        // no payment. The first two hide the whole button row; the third hides only the pay button
        // and shows the paid label.
        InvoiceDetailsActivity paid = openDetails(0);
        assertEquals("Paid", text(paid, R.id.paymentStatus_invoice_tv_id));
        assertEquals("1402/07/10", text(paid, R.id.paymentDeadlineOrDate_invoice_tv_id));
        assertEquals("774411", text(paid, R.id.chequeOrAccNumNum_invoice_tv_id));
        assertEquals(View.GONE, paid.findViewById(R.id.btnLay_ll_id).getVisibility());

        InvoiceDetailsActivity cheque = openDetails(3);
        assertEquals("Cheque", text(cheque, R.id.paymentKind_invoice_tv_id));
        assertEquals("0012345678", text(cheque, R.id.chequeOrAccNumNum_invoice_tv_id));
        assertEquals(View.GONE, cheque.findViewById(R.id.btnLay_ll_id).getVisibility());

        InvoiceDetailsActivity waiting = openDetails(4);
        assertEquals("Awaiting verification", text(waiting, R.id.paymentStatus_invoice_tv_id));
        assertEquals(View.GONE, waiting.findViewById(R.id.payment_btn_id).getVisibility());
        assertEquals(View.VISIBLE, waiting.findViewById(R.id.lbl_Paid).getVisibility());
    }
}

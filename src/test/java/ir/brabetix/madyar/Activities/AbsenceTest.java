/*
 * Robolectric tests of the absence screens against the stub server that AppTestBase provides,
 * using the logIn, row and text helpers from GradesTest. The first test logs in as user 1001,
 * waits for the absence list, and checks how an absence row and a late row are drawn. It then
 * checks that the reply dialog sends a trimmed response while the row keeps the text as typed. The
 * second test checks the URL each of the two web screens loads, and which links the page hands to
 * another app and which it keeps.
 */
package ir.brabetix.madyar.Activities;

import static ir.brabetix.madyar.Activities.GradesTest.logIn;
import static ir.brabetix.madyar.Activities.GradesTest.row;
import static ir.brabetix.madyar.Activities.GradesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import ir.brabetix.madyar.AppTestBase;
import ir.brabetix.madyar.R;

public class AbsenceTest extends AppTestBase {

    @Test
    public void absencesListAndAResponseIsSentAndKept() {
        logIn(1001);
        AbsenceActivity activity = Robolectric.buildActivity(AbsenceActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerExam_rv_id);
        // The list loads asynchronously: the adapter is set only once the server's answer arrives,
        // so waitFor polls until then.
        waitFor(() -> list.getAdapter() != null);
        // Opening the screen stores 2 under "Absence" in the "notification" prefs; -1 would mean
        // nothing was written.
        assertEquals(2, prefs("notification").getInt("Absence", -1));

        View absence = row(list, 0), late = row(list, 1);
        assertEquals(activity.getString(R.string.absence), text(absence, R.id.absenceTitle_tv_id));
        assertEquals("آقای حسینی", text(absence, R.id.teacherName_tv_id));
        assertEquals("بدون اطلاع قبلی", text(absence, R.id.absenceDes_item_tv_id));
        // The description block is shown for the absence row and is GONE for the late row.
        assertEquals(View.VISIBLE, absence.findViewById(R.id.description_lay_id).getVisibility());
        assertEquals(activity.getString(R.string.delay), text(late, R.id.absenceTitle_tv_id));
        assertEquals(View.GONE, late.findViewById(R.id.description_lay_id).getVisibility());

        // the dialog starts with the stored response; the trimmed text goes to the server
        late.findViewById(R.id.reply_lay_id).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = findEditText(dialog.getWindow().getDecorView());
        assertEquals("ترافیک شدید بود.", input.getText().toString());
        // The spaces around the text check that only the value sent to the server is trimmed.
        input.setText(" بیمار بود ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
        // server.recorded gives the form fields of each call to the absenceResponse endpoint, in
        // order; index 0 is the call made by this click.
        Map<String, String> sent = server.recorded("absenceResponse").get(0);
        assertEquals("1001", sent.get("UserID"));
        // AbsenceID is the ID of the clicked row (the late one), not its list position, 1.
        assertEquals("2", sent.get("AbsenceID"));
        assertEquals("بیمار بود", sent.get("Response"));

        // the next dialog for the row opens with the text as typed
        late.findViewById(R.id.reply_lay_id).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(" بیمار بود ", findEditText(dialog.getWindow().getDecorView()).getText().toString());
    }

    /**
     * Depth-first search of the dialog's view tree for the first EditText; it returns null if
     * there is none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void disciplineAndAbsencePagesLoadAndHandleTheirLinks() {
        logIn(1001);
        String base = server.baseUrl();
        AbsenceActivityWeb discipline = Robolectric.buildActivity(AbsenceActivityWeb.class).setup().get();
        WebView page = discipline.findViewById(R.id.webView_id);
        // The discipline page carries the logged-in user's ID as studentid and sets the same
        // "Absence" count as the list screen.
        assertEquals(base + "/discipline_recordswebview/indexstudent?studentid=1001", shadowOf(page).getLastLoadedUrl());
        assertEquals(2, prefs("notification").getInt("Absence", -1));
        WebViewClient client = shadowOf(page).getWebViewClient();
        // A link with target=browser is taken over (true) and sent out as an Intent whose data is
        // the link. A details link returns false, so the WebView loads it itself.
        assertTrue(client.shouldOverrideUrlLoading(page, base + "file.pdf?target=browser"));
        assertEquals(base + "file.pdf?target=browser", shadowOf(discipline).getNextStartedActivity().getData().toString());
        assertFalse(client.shouldOverrideUrlLoading(page, base + "discipline_recordswebview/details?id=1"));

        Absence2ActivityWeb absences = Robolectric.buildActivity(Absence2ActivityWeb.class).setup().get();
        page = absences.findViewById(R.id.webView_id);
        assertEquals(base + "absencewebview/index?studentid=1001", shadowOf(page).getLastLoadedUrl());
        client = shadowOf(page).getWebViewClient();
        String credit = "https://portal.example/buffetresponsewebview/increasecredit?UserID=1001";
        // On the absence page, a link to another host is opened outside with ACTION_VIEW.
        assertTrue(client.shouldOverrideUrlLoading(page, credit));
        Intent out = shadowOf(absences).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals(credit, out.getData().toString());
        // A details link on the server is also taken over, but it is loaded into the same WebView
        // and starts no activity, as the null next activity confirms.
        assertTrue(client.shouldOverrideUrlLoading(page, base + "absencewebview/details?id=2"));
        assertEquals(base + "absencewebview/details?id=2", shadowOf(page).getLastLoadedUrl());
        assertEquals(null, shadowOf(absences).getNextStartedActivity());
    }
}

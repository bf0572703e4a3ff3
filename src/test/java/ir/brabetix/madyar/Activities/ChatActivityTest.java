/*
 * Robolectric tests of the chat screen against the stub server from AppTestBase. open() sets the
 * static state ChatActivity reads: the logged-in User, the contact picked in MessageActivity, and
 * a reset delivered count. It then drives the lifecycle by hand. The screen polls the server on
 * whole multiples of 15 s of uptime, so the tests never idle the looper. Instead, step() runs one
 * task at a time until a condition holds, and poll() moves the clock to the next poll moment.
 * Other helpers lay out the list and read row text, status icons and view types, while send() and
 * conversation() call the server directly to set up or check its state.
 */
package ir.brabetix.madyar.Activities;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.lzyzsd.circleprogress.DonutProgress;

import ir.brabetix.madyar.Adapters.MessageRecyclerAdapter;
import ir.brabetix.madyar.AppTestBase;
import ir.brabetix.madyar.Entities.Message;
import ir.brabetix.madyar.Entities.Personnel;
import ir.brabetix.madyar.Entities.User;
import ir.brabetix.madyar.R;
import ir.brabetix.madyar.WebServices.Base.APIHelper;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

public class ChatActivityTest extends AppTestBase {

    /**
     * The activity under test; open() sets it, and every row helper reads it.
     */
    private ChatActivity chat;

    /** The chat with a contact as MessageActivity leaves it; not setup(), which idles the looper the poll keeps busy. */
    private void open(int contactId) {
        User user = new User();
        user.setUserID(1001);
        user.setLoginStatus(true);
        user.setSendMessage(true);
        // A counter of 3 matches the three messages the stub conversation starts with. The poll
        // test checks that it rises to 4 once the contact's new message is loaded.
        user.setMessageCounter(3);
        StartActivity.USER = user;
        ChatActivity.firstDeliveredCount = 0;  // as in a fresh process: the first chat after start
        MessageActivity.contact = new Personnel();
        MessageActivity.contact.setID(contactId);
        MessageActivity.contact.setFullName("آقای حسینی");
        // After this, the first load and the poll timer are queued but have not run, so each test
        // steps until the row count it expects.
        chat = Robolectric.buildActivity(ChatActivity.class).create().start().postCreate(null).resume().postResume().get();
    }

    /** Runs the main looper a task at a time until the condition holds. */
    private static void step(BooleanSupplier done) {
        // Each wait is bounded by 15 s of real time, so a condition that never holds fails with
        // "timed out" instead of hanging the run.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            // When no task is due, a 5 ms sleep gives the network threads time to post their
            // results. Otherwise one task runs and the condition is checked again.
            if (shadowOf(Looper.getMainLooper()).isIdle())
                sleep();
            else
                shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            // An interrupt is turned into a test failure, since step declares no checked
            // exceptions.
            throw new AssertionError(e);
        }
    }

    /** The message list, laid out as on screen. */
    private RecyclerView rows() {
        RecyclerView rv = chat.findViewById(R.id.reyclerview_message_list);
        // The exact 20000-pixel height lays out every row at once, so
        // findViewHolderForAdapterPosition finds a holder for each position, not only for those a
        // screen would show.
        rv.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(20000, EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv;
    }

    private int count() {
        RecyclerView.Adapter<?> adapter = rows().getAdapter();
        // Gives -1 until the adapter is attached. No waited-for count is -1, so step keeps running
        // tasks until the adapter is set.
        return adapter == null ? -1 : adapter.getItemCount();
    }

    private View row(int position) {
        // The list is laid out again first, so a row added since the last call has a holder; a
        // position that is not laid out would throw NullPointerException.
        return rows().findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int icon(View row) {
        ImageView status = row.findViewById(R.id.sentStatus_iv_id);
        // Gives the resource the status drawable was made from, or 0 when there is none, so a
        // row's state can be compared with R.drawable IDs such as timer_blue, check, alert or
        // check_circle_outline.
        return status.getDrawable() == null ? 0 : shadowOf(status.getDrawable()).getCreatedFromResId();
    }

    private static void send(int from, int to, String text) throws IOException {
        // execute() runs the call synchronously on the test thread, so the server holds the
        // message before the screen asks for it.
        APIHelper.getMadyarApi().sendMessage(from, to, text).execute();
    }

    private List<Message> conversation() throws IOException {
        return APIHelper.getMadyarApi().getConversation(1001, 2002).execute().body();
    }

    /** Two rounds of the looper's tasks in a millisecond that is a whole multiple of 15 s: the timer asks the server on each. */
    private static void poll() {
        // Example: at an uptime of 31200 ms, 31200 % 15000 is 1200, so the clock advances 13800 ms
        // to 45000. At an exact multiple it advances a full 15000.
        ShadowSystemClock.advanceBy(Duration.ofMillis(15000 - SystemClock.uptimeMillis() % 15000));
        for (int round = 0; round < 2; round++) {
            boolean[] done = {false};
            // The posted marker runs after every task already queued, so each round drains what
            // was due. The second round runs the tasks that the first round's results posted.
            new Handler(Looper.getMainLooper()).post(() -> done[0] = true);
            while (!done[0])
                shadowOf(Looper.getMainLooper()).runOneTask();
        }
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
    }

    /** Clicks an item of the attach menu and answers the picker it opens with the file. */
    private Intent attach(int item, File file) {
        chat.findViewById(R.id.attachPic_btn_id).performClick();
        // The attach button opens a popup whose content is a ListView. Below, item 0 opens the
        // image picker and item 2 the file picker.
        ListView menu = (ListView) shadowOf(chat.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, item, item);
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return picker;
    }

    @Test
    public void loadsConversationWithFileMessagesTypedByExtension() throws IOException {
        // Both file messages are stored before the screen opens, so the first load returns the
        // three stub messages plus these two: five rows.
        send(1001, 2002, "~/Uploads/Messages/clip.MP4");
        send(1001, 2002, "~/Uploads/Messages/photo.jpg");
        open(2002);
        step(() -> count() == 5);
        assertEquals("آقای حسینی", ((TextView) chat.findViewById(R.id.contactName_tv_id)).getText().toString());
        MessageRecyclerAdapter adapter = (MessageRecyclerAdapter) rows().getAdapter();
        int[] types = new int[5];
        for (int i = 0; i < 5; i++)
            types[i] = adapter.getItemViewType(i);
        // contact's text, own text, contact's photo, own video (type 12: a sent row), own photo
        assertArrayEquals(new int[]{0, 1, 10, 1, 11}, types);
        assertEquals("سلام، تکالیف ریاضی این هفته در سامانه قرار گرفت.", text(row(0), R.id.text_message_body));
        // The file-type label shows the extension as stored, so "clip.MP4" gives "MP4".
        assertEquals("MP4", text(row(3), R.id.fileType_tv_id));
        assertEquals(R.drawable.check, icon(row(4)));
    }

    @Test
    public void textShowsAsSendingThenSentWithTheServersDate() throws IOException {
        open(2002);
        step(() -> count() == 3);
        EditText box = chat.findViewById(R.id.chatBox_ed_id);
        box.setText("درس فردا");
        View sendButton = chat.findViewById(R.id.send_btn_id);
        // The send button is visible once the box has text.
        assertEquals(View.VISIBLE, sendButton.getVisibility());
        sendButton.performClick();
        // The click clears the box at once and adds row 3 with the timer_blue sending icon before
        // the server answers; the row then changes to check.
        assertEquals("", box.getText().toString());
        assertEquals(R.drawable.timer_blue, icon(row(3)));
        step(() -> icon(row(3)) == R.drawable.check);
        assertEquals("درس فردا", server.recorded("message").get(0).get("Message"));
        // The row's time is the server's SendingDate, with its space turned into a line break.
        assertEquals(conversation().get(3).getSendingDate().replace(' ', '\n'), text(row(3), R.id.text_message_time));
    }

    @Test
    public void textToAContactTheServerRefusesShowsFailed() {
        // Contact 9999 has no conversation on the stub, so the list stays empty. The server
        // refuses the send: the row shows alert, the connection toast appears, and no message is
        // recorded.
        open(9999);
        step(() -> count() == 0);
        ((EditText) chat.findViewById(R.id.chatBox_ed_id)).setText("سلام");
        chat.findViewById(R.id.send_btn_id).performClick();
        step(() -> icon(row(0)) == R.drawable.alert);
        assertEquals(chat.getString(R.string.problemInConnection), ShadowToast.getTextOfLatestToast());
        assertTrue(server.recorded("message").isEmpty());
    }

    @Test
    public void photoFromTheGalleryUploadsAndBecomesTheServersMessage() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open(2002);
        step(() -> count() == 3);
        File photo = new File(context().getCacheDir(), "picked.jpg");
        Files.copy(Paths.get("stubs/server/files/Uploads/Messages/m3.jpg"), photo.toPath());
        Intent picker = attach(0, photo);
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        // The gallery item opens ACTION_PICK for any image type.
        assertEquals("image/*", picker.getType());
        assertEquals(MessageRecyclerAdapter.ITEM_IMAGE_SENT, rows().getAdapter().getItemViewType(3));
        // The sent-image row appears before the upload ends, with its progress ring visible; the
        // ring becomes INVISIBLE once the server's message replaces the row.
        assertEquals(View.VISIBLE, row(3).findViewById(R.id.item_file_pb_id).getVisibility());
        step(() -> icon(row(3)) == R.drawable.check);
        Message sent = conversation().get(3);
        // The server stores the upload under a digits-only name ending in _temp.jpg, and the row
        // takes the server's message and date.
        assertTrue(sent.getMessage().matches("~/Uploads/Messages/\\d+_temp\\.jpg"));
        assertEquals(sent.getSendingDate().replace(' ', '\n'), text(row(3), R.id.text_message_time));
        assertEquals(View.INVISIBLE, row(3).findViewById(R.id.item_file_pb_id).getVisibility());
    }

    @Test
    public void fileUploadsWithProgressAndATooLargeOneIsRefused() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open(2002);
        step(() -> count() == 3);
        File big = new File(context().getCacheDir(), "big.pdf");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            // setLength makes a 50000000-byte file without writing any data. The screen refuses it
            // with the FileSizePb toast and adds no row, so the count stays at 3.
            f.setLength(50000000);
        }
        assertEquals(Intent.ACTION_GET_CONTENT, attach(2, big).getAction());
        assertEquals(chat.getString(R.string.FileSizePb), ShadowToast.getTextOfLatestToast());
        assertEquals(3, count());

        File report = new File(context().getCacheDir(), "report.pdf");
        // 400000 zero bytes, within the size limit, so the upload goes through and the ring shows
        // progress above 0 before the row turns to check.
        Files.write(report.toPath(), new byte[400000]);
        attach(2, report);
        step(() -> ((DonutProgress) row(3).findViewById(R.id.item_file_pb_id)).getProgress() > 0);
        step(() -> icon(row(3)) == R.drawable.check);
        // The stored name ends with _report.pdf, and the label reads PDF from the extension.
        assertTrue(conversation().get(3).getMessage().endsWith("_report.pdf"));
        assertEquals("PDF", text(row(3), R.id.fileType_tv_id));
    }

    @Test
    public void pollReloadsTheConversationOnceOnANewMessageAndOnDelivery() throws IOException {
        open(2002);
        step(() -> count() == 3);
        send(2002, 1001, "فردا امتحان است");
        // The contact's message is written to the server, then poll() reaches the next poll
        // moment, so the screen reloads: a fourth row, and the user's counter rises from 3 to 4.
        poll();
        step(() -> count() == 4);
        assertEquals("فردا امتحان است", text(row(3), R.id.text_message_body));
        assertEquals(4, StartActivity.USER.getMessageCounter());

        ((EditText) chat.findViewById(R.id.chatBox_ed_id)).setText("چشم");
        chat.findViewById(R.id.send_btn_id).performClick();
        step(() -> icon(row(4)) == R.drawable.check);
        // Fetching the conversation as the contact (2002 asking about 1001) lets the next poll
        // report delivery, and the row's icon turns to check_circle_outline.
        APIHelper.getMadyarApi().getConversation(2002, 1001).execute();
        poll();
        step(() -> icon(row(4)) == R.drawable.check_circle_outline);
        // Half a second more of running checks that the delivery reload added no row: the count
        // stays at five.
        long settled = System.currentTimeMillis() + 500;
        step(() -> System.currentTimeMillis() > settled);
        assertEquals(5, count());
    }

    @Test
    public void attachMenuTellsItsDismissListenerWhenItCloses() {
        open(2002);
        // An IconizedMenu built on the attach button must call its dismiss listener when
        // dismissed.
        IconizedMenu menu = new IconizedMenu(chat, chat.findViewById(R.id.attachPic_btn_id));
        menu.inflate(R.menu.option_photo_menu);
        boolean[] dismissed = {false};
        menu.setOnDismissListener(m -> dismissed[0] = true);
        menu.show();
        menu.dismiss();
        assertTrue(dismissed[0]);
    }

    @Test
    public void fileMessageDownloadsWithProgressAndOpensOrTellsOfFailure() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // As the contact, this uploads a 200000-byte notes.pdf and sends two messages naming
        // lost.pdf and homework.zip. With the three stub messages that makes six rows, at
        // positions 3, 4 and 5.
        APIHelper.getMadyarApi().uploadFile(MultipartBody.Part.createFormData("file", "notes.pdf",
                RequestBody.create(null, new byte[200000])), 2002, 1001).execute();
        send(2002, 1001, "~/Uploads/Messages/lost.pdf");
        send(2002, 1001, "~/Uploads/Messages/homework.zip");
        open(2002);
        step(() -> count() == 6);
        row(3).findViewById(R.id.itemImgLay_id).performClick();
        // Clicking a file row starts the download, shows the downloading toast and the progress
        // ring, and opens the file once it is saved.
        assertEquals(chat.getString(R.string.downloading), ShadowToast.getTextOfLatestToast());
        DonutProgress ring = row(3).findViewById(R.id.item_file_pb_id);
        assertEquals(View.VISIBLE, ring.getVisibility());
        step(() -> ((DonutProgress) row(3).findViewById(R.id.item_file_pb_id)).getProgress() > 0);
        step(() -> shadowOf(chat).peekNextStartedActivity() != null);
        Intent view = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The file is saved under Madyar in external storage as 1000_notes.pdf at its full 200000
        // bytes, and opened with a VIEW intent typed by its extension.
        assertEquals(200000, new File(Environment.getExternalStorageDirectory(), "Madyar/1000_notes.pdf").length());

        row(4).findViewById(R.id.itemImgLay_id).performClick();
        // lost.pdf fails to download: the downloadFailed toast appears and the ring is hidden
        // again.
        step(() -> chat.getString(R.string.downloadFailed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.INVISIBLE, row(4).findViewById(R.id.item_file_pb_id).getVisibility());

        // a zip kept from before opens as an archive
        Files.write(new File(Environment.getExternalStorageDirectory(), "Madyar/homework.zip").toPath(), new byte[100]);
        // homework.zip already exists locally, so the click opens it at once with no step and no
        // download, with the application/zip type.
        row(5).findViewById(R.id.itemImgLay_id).performClick();
        assertEquals("application/zip", shadowOf(chat).getNextStartedActivity().getType());
    }
}

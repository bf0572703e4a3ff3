/*
 * Robolectric tests for MessageActivity, which lists conversations from the test server, offers a
 * staff spinner for a new message, turns push broadcasts into notifications and stores the message
 * count. Each test builds a User by hand and puts it in the static StartActivity.USER before
 * building the screen, because the activity reads that user while it starts. Rows and spinner
 * items arrive asynchronously, so tests poll with waitFor before asserting.
 */
package ir.brabetix.madyar.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.brabetix.madyar.AppTestBase;
import ir.brabetix.madyar.Entities.User;
import ir.brabetix.madyar.R;
import ir.brabetix.madyar.WebServices.Base.APIHelper;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MessageActivityTest extends AppTestBase {

    /**
     * sendRights controls the new-message button. With rights off, the server records only one
     * request (see the third test), so the staff list is never fetched.
     */
    private MessageActivity open(boolean sendRights) {
        User user = new User();
        user.setUserID(1001);
        user.setLoginStatus(true);
        user.setSendMessage(sendRights);
        // The counter of 2 is what opening the screen stores as the seen message count.
        user.setMessageCounter(2);
        StartActivity.USER = user;
        return Robolectric.buildActivity(MessageActivity.class).setup().get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so two calls read two different
     * starts.
     */
    private static String started(MessageActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void conversationsShowFilesAsPhotoOrFileAndATapOpensTheChat() throws IOException {
        // Without this message there are two conversations, as the third test shows. Sending a
        // file path adds a third row, which is labelled as a file instead of showing the path.
        APIHelper.getMadyarApi().sendMessage(1001, 2003, "~/Uploads/Messages/report.pdf").execute();
        MessageActivity messages = open(true);
        RecyclerView list = messages.findViewById(R.id.conversations_lv_id);
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("خانم نوری", text(list.getChildAt(0), R.id.conversation_contactName_tv_id));
        assertEquals("📎 فایل", text(list.getChildAt(0), R.id.conversation_context_tv_id));
        assertEquals("جلسه اولیا روز دوشنبه ساعت ۱۷ برگزار می‌شود.", text(list.getChildAt(1), R.id.conversation_context_tv_id));
        assertEquals("📷 تصویر", text(list.getChildAt(2), R.id.conversation_context_tv_id));
        // Opening the screen stores USER's counter (2) under "Messages"; -1 would mean nothing was
        // stored.
        assertEquals(2, prefs("notification").getInt("Messages", -1));

        // The third row holds an image message. Tapping it sets the static contact to 2002 before
        // ChatActivity starts.
        list.getChildAt(2).findViewById(R.id.conversation_lay_id).performClick();
        assertEquals(ChatActivity.class.getName(), started(messages));
        assertEquals(2002, MessageActivity.getContact().getID());
        assertEquals("آقای حسینی", MessageActivity.getContact().getFullName());
    }

    @Test
    public void staffChosenInTheSpinnerOpensTheChat() {
        MessageActivity messages = open(true);
        Spinner staff = messages.findViewById(R.id.role_spinner_id);
        // Four items, and the selection starts on position 3, the blank last item.
        waitFor(() -> staff.getAdapter() != null && staff.getAdapter().getCount() == 4);
        assertEquals(3, staff.getSelectedItemPosition());
        shadowOf(Looper.getMainLooper()).idle(); // the layout pass that selects the blank last item
        // peek leaves the queue as it is; selecting the blank item must start nothing.
        assertNull(shadowOf(messages).peekNextStartedActivity());
        messages.findViewById(R.id.sendMessage_btn_id).performClick();
        // Choosing a real staff member (position 1) is what opens the chat, and the activity then
        // finishes.
        staff.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ChatActivity.class.getName(), started(messages));
        assertEquals(2002, MessageActivity.getContact().getID());
        assertTrue(messages.isFinishing());
    }

    @Test
    public void withoutSendRightsTheNewMessageButtonIsHidden() {
        MessageActivity messages = open(false);
        RecyclerView list = messages.findViewById(R.id.conversations_lv_id);
        waitFor(() -> list.getChildCount() == 2);
        // INVISIBLE, not GONE, so the button keeps its place in the layout.
        assertEquals(View.INVISIBLE, messages.findViewById(R.id.sendMessage_btn_id).getVisibility());
        assertEquals(1, server.recorded("request").size());
    }

    @Test
    public void pushNotificationBroadcastBecomesANotification() {
        MessageActivity messages = open(true);
        LocalBroadcastManager.getInstance(messages).sendBroadcast(new Intent("pushNotification")
                .putExtra("Title", "پیام جدید").putExtra("Message", "سلام"));
        // Idling runs the receiver on the main looper before the notification is read.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) messages.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both broadcasts post under id 0, so the second notification replaces the first.
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("پیام جدید", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("سلام", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MessageActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        LocalBroadcastManager.getInstance(messages).sendBroadcast(new Intent("pushNotification")
                .putExtra("Title", "خبر").putExtra("Message", "اردو"));
        shadowOf(Looper.getMainLooper()).idle();
        // The second payload leads to MainActivity instead of MessageActivity, so the tap target
        // depends on what the broadcast carries.
        assertEquals(MainActivity.class.getName(),
                shadowOf(shadowOf(manager).getNotification(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void backStoresTheServersMessageCount() {
        MessageActivity messages = open(true);
        // Back starts MainActivity at once, then stores the server's count of 3, which replaces
        // the counter of 2, so the test polls for it.
        messages.onBackPressed();
        assertEquals(MainActivity.class.getName(), started(messages));
        waitFor(() -> prefs("notification").getInt("Messages", -1) == 3);
    }
}

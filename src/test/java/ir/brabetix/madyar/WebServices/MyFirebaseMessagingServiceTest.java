/*
 * Feeds RemoteMessages to MyFirebaseMessagingService and checks what each one produces. A
 * notification received while the app's process is listed as running is rebroadcast locally as
 * pushNotification, with its message, title and Kind, and plays one sound. Once no processes are
 * listed, the same message is neither rebroadcast nor played. A message whose data entry holds
 * JSON is shown as a notification on Madyar_Channel_ID that opens StartActivity, and its Kind is
 * kept in the static FireBaseKind.
 */
package ir.brabetix.madyar.WebServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;

import ir.brabetix.madyar.Activities.StartActivity;
import ir.brabetix.madyar.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyFirebaseMessagingServiceTest extends AppTestBase {

    private static void receive(RemoteMessage message) {
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(message);
        // Idling the main looper delivers local broadcasts and anything else posted to it before
        // the assertions run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNotificationInTheForegroundIsBroadcastWithASound() {
        List<Intent> pushed = new ArrayList<>();
        LocalBroadcastManager.getInstance(context()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                pushed.add(intent);
            }
        }, new IntentFilter("pushNotification"));
        List<MediaPlayer> sounds = new ArrayList<>();
        // The listener captures every MediaPlayer created during the test, so the list size is the
        // number of sounds the service made.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(player));
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // ShadowMediaPlayer rejects a data source with no registered MediaInfo. The default
        // notification sound therefore gets one: 500 ms long, with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context(), sound), new ShadowMediaPlayer.MediaInfo(500, 0));
        ((AudioManager) context().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        RemoteMessage message = new RemoteMessage("school", Collections.singletonMap("Kind", "NEWS"), "News", "Trip on Monday");

        receive(message);
        assertEquals(1, pushed.size());
        assertEquals("Trip on Monday", pushed.get(0).getStringExtra("Message"));
        assertEquals("News", pushed.get(0).getStringExtra("Title"));
        assertEquals("NEWS", pushed.get(0).getStringExtra("Kind"));
        assertEquals(1, sounds.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(sounds.get(0)).getState());

        // in the background the system shows it: nothing is broadcast
        ActivityManager am = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
        // An empty process list stands for the app being in the background, the case checked next.
        shadowOf(am).setProcesses(Collections.emptyList());
        receive(message);
        // Both counts stay at 1, so the second receive neither broadcast nor created a
        // MediaPlayer.
        assertEquals(1, pushed.size());
        assertEquals(1, sounds.size());
    }

    @Test
    public void aDataMessageNotifiesOnItsChannelAndSetsTheKind() {
        // FireBaseKind is static and survives between tests, so it is cleared to prove the final
        // SCORE comes from this message.
        MyFirebaseMessagingService.FireBaseKind = null;
        // Title and body are null, so only the JSON under the data key supplies the title, Message
        // and Kind.
        receive(new RemoteMessage("school", Collections.singletonMap("data",
                "{\"title\":\"Grades\",\"Message\":\"A new grade\",\"Kind\":\"SCORE\",\"payload\":{}}"), null, null));

        NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals("Madyar_Channel_ID", n.getChannelId());
        // The channel must also exist: from Android 8 on, a notification posted to an unknown
        // channel is not shown.
        assertTrue(nm.getNotificationChannel("Madyar_Channel_ID") != null);
        assertEquals("Grades", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("A new grade", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The content intent is a PendingIntent. Its saved intent shows that tapping the
        // notification opens StartActivity.
        assertEquals(StartActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("SCORE", MyFirebaseMessagingService.FireBaseKind);
    }
}

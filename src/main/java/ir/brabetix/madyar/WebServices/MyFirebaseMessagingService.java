/*
 * Receives Firebase Cloud Messaging pushes and routes them either to the running app or to the
 * system tray. For the app, it sends a local "pushNotification" broadcast and plays a sound.
 * Notification payloads go to handleNotification, which acts only while the app is in the
 * foreground. Data payloads are parsed into JSON and passed to handleDataMessage, which reads its
 * fields from a nested "data" object. The last Kind received is kept in the static FireBaseKind,
 * where other code can read it.
 */
package ir.brabetix.madyar.WebServices;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import ir.brabetix.madyar.Activities.StartActivity;
import ir.brabetix.madyar.R;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Overwritten only when a data message includes Kind, so a message without Kind reuses the
     * previous value in its broadcast.
     */
    static public String FireBaseKind;
    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();
    private NotificationUtils notificationUtils;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "From: " + remoteMessage.getFrom());
        if (remoteMessage == null)
            return;
        // A message can carry both a notification and a data payload; both branches then run one
        // after the other.
        if (remoteMessage.getNotification() != null) {
            Log.e(TAG, "Notification Body: " + remoteMessage.getNotification().getBody());
            handleNotification(remoteMessage.getNotification().getBody(), remoteMessage.getNotification().getTitle(), remoteMessage.getData());
        }
        if (remoteMessage.getData().size() > 0) {
            Log.e(TAG, "Data Payload: " + remoteMessage.getData().toString());
            try {
                JSONObject json = new JSONObject(remoteMessage.getData().toString());
                handleDataMessage(json);
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage());
            }
        }
    }

    private void handleNotification(String message, String Title, Map<String, String> data) {
        // When the app is in the background, this method does nothing.
        if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
            Intent pushNotification = new Intent("pushNotification");
            pushNotification.putExtra("Message", message);
            pushNotification.putExtra("Title", Title);
            // data.get returns null when the message has no "Kind" key, so the extra is then null.
            pushNotification.putExtra("Kind", data.get("Kind"));
            LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
            NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
            notificationUtils.playNotificationSound();
        }
    }

    private void handleDataMessage(JSONObject json) {
        Log.e(TAG, "push FilteredFile: " + json.toString());
        try {
            // A missing "data" object throws JSONException, which the catch below logs, and
            // nothing is shown.
            JSONObject data = json.getJSONObject("data");

            // isNull is true both for a missing key and for a JSON null, so these fields fall back
            // to "" or false.
            String title = data.isNull("title") != true ? data.getString("title") : "";
            String Message = data.isNull("Message") != true ? data.getString("Message") : "";
            boolean isBackground = data.isNull("is_background") != true ? data.getBoolean("is_background") : false;
            String imageUrl = data.isNull("image") != true ? data.getString("image") : "";
            String timestamp = data.isNull("timestamp") != true ? data.getString("timestamp") : "";
            if (data.isNull("Kind") != true) {
                FireBaseKind = data.getString("Kind");
            }
            // "payload" is required even though it is only logged. Without it an exception aborts
            // the method before any notification is posted.
            JSONObject payload = data.getJSONObject("payload");

            Log.e(TAG, "title: " + title);
            Log.e(TAG, "Message: " + Message);
            Log.e(TAG, "isBackground: " + isBackground);
            Log.e(TAG, "payload: " + payload.toString());
            Log.e(TAG, "imageUrl: " + imageUrl);
            Log.e(TAG, "timestamp: " + timestamp);
            Log.e(TAG, "Kind: " + FireBaseKind);

            // On Android O and later there is no foreground check: every data message becomes a
            // tray notification, no local broadcast is sent and imageUrl is not used.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // Create a NotificationChannel
                NotificationChannel notificationChannel = new NotificationChannel(
                        "Madyar_Channel_ID",
                        "Madyar_Channel_Name",
                        NotificationManager.IMPORTANCE_DEFAULT
                );
                notificationChannel.setDescription("Madyar_Channel_Description");
                notificationChannel.setShowBadge(true);


                // Intent opened when the notification is tapped
                Intent intent = new Intent(this, StartActivity.class);
                // Request code 0 with FLAG_UPDATE_CURRENT makes every notification here share one
                // PendingIntent, whose extras are updated each time.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);


                // Get the NotificationManager and add the channel
                NotificationManager notificationManager = getSystemService(NotificationManager.class);
                // Creating a channel whose ID already exists does not duplicate it, so running
                // this on every message is harmless.
                notificationManager.createNotificationChannel(notificationChannel);


                // Create the notification
                Notification notification = new NotificationCompat.Builder(this, "Madyar_Channel_ID")
                        .setContentTitle(title)
                        .setContentText(Message)
                        .setContentIntent(pendingIntent)
                        .setSmallIcon(R.drawable.logo)
                        .build();


                // Display notification
                notificationManager.notify(5533, notification);
            } else {
                if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
                    // app is in foreground, broadcast the push message
                    Intent pushNotification = new Intent("pushNotification");
                    pushNotification.putExtra("Message", Message);
                    pushNotification.putExtra("Title", title);
                    // Unlike handleNotification, Kind comes from the static FireBaseKind, which
                    // may hold a value from an earlier message.
                    pushNotification.putExtra("Kind", FireBaseKind);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
                    NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
                    notificationUtils.playNotificationSound();
                } else {
                    // app is in background, show the notification in tray
                    Intent resultIntent = new Intent(getApplicationContext(), StartActivity.class);
                    // imageUrl is empty both when the key was missing and when it was sent empty;
                    // either case gives a plain notification.
                    if (TextUtils.isEmpty(imageUrl)) {
                        showNotificationMessage(getApplicationContext(), title, Message, timestamp, resultIntent);
                    } else {
                        showNotificationMessageWithBigImage(getApplicationContext(), title, Message, timestamp, resultIntent, imageUrl);
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }

    private void showNotificationMessage(Context context, String title, String message, String timeStamp, Intent intent) {
        // Replaces the notificationUtils field on every call; only the most recent instance is
        // kept.
        notificationUtils = new NotificationUtils(context);
        // NEW_TASK with CLEAR_TASK makes a tap start StartActivity in a fresh task, clearing any
        // activities already in it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, message, timeStamp, intent);
    }


    private void showNotificationMessageWithBigImage(Context context, String title, String message, String timeStamp, Intent intent, String imageUrl) {
        notificationUtils = new NotificationUtils(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, message, timeStamp, intent, imageUrl);
    }

}

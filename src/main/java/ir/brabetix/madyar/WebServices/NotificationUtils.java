/*
 * Builds and posts tray notifications for push messages, with helpers for the related checks.
 * showNotificationMessage turns a title, message, timestamp and Intent into a notification on one
 * channel. When an image URL is given, it first tries to load the image so it can choose the
 * big-picture style. Plain and image notifications each use one fixed ID, so a new one replaces
 * the previous one of its kind. Static helpers report whether this app's package is in the
 * foreground and clear the tray.
 */
package ir.brabetix.madyar.WebServices;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import ir.brabetix.madyar.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Push message helpers: the notification sound, tray notifications (plain or with a big image)
 * that open the given Intent, whether the app is in the background, and clearing the tray.
 */
public class NotificationUtils {

    private static final String TAG = NotificationUtils.class.getSimpleName();
    private static final String CHANNEL_ID = "Madyar_Channel_ID";
    /**
     * The IDs are fixed, so notifications do not stack: the latest plain one replaces the last
     * plain one, and the latest image one replaces the last image one.
     */
    private static final int NOTIFICATION_ID = 100;
    private static final int NOTIFICATION_ID_BIG_IMAGE = 101;

    private final Context mContext;

    public NotificationUtils(Context mContext) {
        this.mContext = mContext;
    }

    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent) {
        showNotificationMessage(title, message, timeStamp, intent, null);
    }

    /** With an image URL the image (when it loads) is shown big; otherwise a plain notification. */
    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent, String imageUrl) {
        // An empty or null message posts nothing, even when a title or image is given.
        if (TextUtils.isEmpty(message))
            return;
        // Because the request code is always 0 and FLAG_UPDATE_CURRENT is set, every notification
        // shares one PendingIntent, and its extras are replaced by the newest intent.
        // FLAG_IMMUTABLE is set because Android 12 and later require a mutability flag.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(title)
                .setContentText(message)
                .setWhen(getTimeMilliSec(timeStamp))
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pendingIntent);
        // The image is fetched on the calling thread, so this call blocks until the image loads or
        // fails. A failed or undecodable image leaves bitmap null, and the big-text style is used
        // instead.
        Bitmap bitmap = TextUtils.isEmpty(imageUrl) ? null : getBitmapFromURL(imageUrl);
        if (bitmap != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle().setSummaryText(message).bigPicture(bitmap));
        } else {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        }
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created before each notify. Creating a channel that already exists does
        // not duplicate it, and on Android 8 and later a notification whose channel does not exist
        // is not shown.
        createChannel(notificationManager);
        notificationManager.notify(bitmap != null ? NOTIFICATION_ID_BIG_IMAGE : NOTIFICATION_ID, builder.build());
    }

    private void createChannel(NotificationManager notificationManager) {
        // Below Android 8 there are no channels, so nothing is created and the builder's channel
        // ID is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID,
                    "Madyar_Channel_Name", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("Madyar_Channel_Description");
            notificationChannel.setShowBadge(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /** Loads the image over the network; call off the main thread (push messages arrive on one). */
    private Bitmap getBitmapFromURL(String strURL) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(strURL).openConnection();
            connection.setDoInput(true);
            connection.connect();
            // The stream is closed before finally disconnects the connection. decodeStream returns
            // null for data that is not an image.
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.e(TAG, "Can't load notification image " + strURL, e);
            return null;
        }
    }

    public void playNotificationSound() {
        try {
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(mContext, alarmSound);
            // getRingtone can return null, for example when no default sound is set, so playing is
            // skipped in that case.
            if (r != null)
                r.play();
        } catch (Exception e) {
            Log.e(TAG, "Can't play notification sound", e);
        }
    }

    /** True unless one of the app's processes is in the foreground. */
    public static boolean isAppIsInBackground(Context context) {
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        // A null process list is treated as background.
        if (runningProcesses == null)
            return true;
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            // The app counts as in the foreground only if a process with foreground importance
            // lists this app's package name. Every process is checked, and any single match sets
            // false.
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && processInfo.pkgList != null) {
                for (String activeProcess : processInfo.pkgList) {
                    if (activeProcess.equals(context.getPackageName()))
                        isInBackground = false;
                }
            }
        }
        return isInBackground;
    }

    public static void clearNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /** The push timestamp read as "yyyy-MM-dd HH:mm:ss"; now when empty or in another form. */
    private static long getTimeMilliSec(String timeStamp) {
        try {
            // Locale.US keeps the digits and separators in ASCII whatever the device locale is,
            // and the time is read in the device's default time zone. A null or mismatched
            // timestamp throws, and the catch returns the current time.
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(timeStamp);
            return date.getTime();
        } catch (Exception e) {
            return System.currentTimeMillis();
        }
    }
}

// Stand-in for Firebase's FirebaseMessagingService, written from the app's callers: a Service whose
// onMessageReceived gets a message the host delivers, either by calling it or by starting the
// service with the action MESSAGING_EVENT and the extras "from", "title", "body" and a Bundle "data".
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    public static final String MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && MESSAGING_EVENT.equals(intent.getAction())) {
            Map<String, String> data = new HashMap<>();
            Bundle extras = intent.getBundleExtra("data");
            if (extras != null) {
                for (String key : extras.keySet()) data.put(key, String.valueOf(extras.get(key)));
            }
            // onStartCommand runs on the main thread, so onMessageReceived runs there too in this
            // stub, while Firebase calls it on a background thread.
            onMessageReceived(new RemoteMessage(intent.getStringExtra("from"), data,
                    intent.getStringExtra("title"), intent.getStringExtra("body")));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

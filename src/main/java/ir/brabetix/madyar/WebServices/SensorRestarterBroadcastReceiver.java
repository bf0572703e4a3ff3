package ir.brabetix.madyar.WebServices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Starts BagService again after it was destroyed (BagService.onDestroy sends this broadcast).
 */
public class SensorRestarterBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(SensorRestarterBroadcastReceiver.class.getSimpleName(), "Service stopped, restarting");
        try {
            context.startService(new Intent(context, BagService.class));
        } catch (IllegalStateException e) {
            // Android 8+ refuses to start a service while the app is in the background.
            Log.e(SensorRestarterBroadcastReceiver.class.getSimpleName(), "Can't restart BagService", e);
        }
    }
}

package ir.brabetix.madyar.WebServices;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import ir.brabetix.madyar.R;

/**
 * Whether the device has a network connection now.
 */
public class InternetConnectionCheck {

    /** Like justCheckIsOnline, and tells the user with a toast when offline. */
    public static boolean isOnline(Context context) {
        boolean online = justCheckIsOnline(context);
        if (!online)
            Toast.makeText(context, R.string.problemInConnection, Toast.LENGTH_SHORT).show();
        return online;
    }

    public static boolean justCheckIsOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }
}

/*
 * Keeps the app's small settings in a private SharedPreferences file; setToken stores the login
 * token under "token", and apply() writes it to disk in the background.
 */
package ir.brabetix.madyar;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own small settings ("madyar_pref" prefs).
 */
public class PrefManager {

    private static final String PREF_NAME = "madyar_pref";
    private static final String KEY_TOKEN = "token";

    private final SharedPreferences pref;

    public PrefManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void setToken(String token) {
        pref.edit().putString(KEY_TOKEN, token).apply();
    }
}

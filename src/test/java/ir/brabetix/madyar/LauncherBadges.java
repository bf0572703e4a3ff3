/*
 * Lets tests observe launcher badges without a real launcher. installLauncher registers a receiver
 * for the badge action in the package manager, and counts filters the application's recorded
 * broadcasts down to that action.
 */
package ir.brabetix.madyar;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The counts the app hands to ShortcutBadger: a launcher that takes its badge broadcast is
 * installed, and the counts are read back from the broadcasts ShortcutBadger sends to it.
 */
public final class LauncherBadges {

    private static final String ACTION = "me.leolin.shortcutbadger.BADGE_COUNT_UPDATE";

    public static void installLauncher() {
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "launcher.example";
        launcher.activityInfo.name = "launcher.example.BadgeReceiver";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(ACTION), launcher);
    }

    /** Every count set so far, oldest first. */
    public static List<Integer> counts() {
        List<Integer> counts = new ArrayList<>();
        // Broadcasts with any other action are skipped. A matching broadcast that carries no
        // badge_count extra is listed as -1.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if (ACTION.equals(i.getAction()))
                counts.add(i.getIntExtra("badge_count", -1));
        return counts;
    }
}

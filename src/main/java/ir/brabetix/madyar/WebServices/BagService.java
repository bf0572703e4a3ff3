/*
 * Runs a sticky background service that, while the device is online and a stored user ID is
 * nonzero, polls the server's notification counters every 30 seconds and turns them into a
 * launcher badge number. onStartCommand loads the saved login into the static USER and starts a
 * Timer. Each tick calls getNotificationsCounter, whose callback copies the counters into USER and
 * then calls checkNotification. checkNotification subtracts the counts stored in the
 * "notification" preferences and applies the badge. When the service is destroyed it broadcasts to
 * SensorRestarterBroadcastReceiver and cancels the timer.
 */
package ir.brabetix.madyar.WebServices;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import ir.brabetix.madyar.Base.Destroyable;
import ir.brabetix.madyar.Entities.User;
import ir.brabetix.madyar.WebServices.Base.APICallback;
import ir.brabetix.madyar.WebServices.Base.APIHelper;

import java.util.Timer;
import java.util.TimerTask;

import me.leolin.shortcutbadger.ShortcutBadger;

import retrofit2.Call;

public class BagService extends Service implements Destroyable {
    private static final String TAG_BACKGROUND_SERVICE = "BACKGROUND_SERVICE";
    public static final String ACTION_START_BACKGROUND_SERVICE = "ACTION_START_BACKGROUND_SERVICE";
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Only incremented and logged on each tick; the first tick logs 0.
     */
    public int counter = 0;
    long oldTime = 0;

    @Override
    public void onCreate() {
        // USER is static, so every reader of BagService.USER sees this object, and each new
        // service instance discards the previous login state and counters.
        USER = new User();
    }

    public static User USER;

    public BagService(Context applicationContext) {
        super();
    }

    public BagService() {
    }

    /**
     * Reads "ID" from the "user_info" preferences, defaulting to 0. A missing or zero ID marks the
     * user logged out; any other value marks them logged in and becomes the user ID. USER must
     * already exist, so this relies on onCreate having run.
     */
    private void checkUserLogin() {
        SharedPreferences userLocalData = getApplicationContext().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        if (userLocalData.getInt("ID", 0) == 0) {
            USER.setLoginStatus(false);
        } else {
            USER.setLoginStatus(true);
            USER.setUserID(userLocalData.getInt("ID", 0));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (InternetConnectionCheck.isOnline(this) == true) {
            checkUserLogin();
            if (USER.getUserID() != 0) {
                startTimer();
            }
        }
        return START_STICKY;
    }

    boolean isBagStarted = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onRebind(Intent intent) {

    }

    public void startTimer() {
        // Cancelling first keeps repeated start commands from leaving several timers polling at
        // once. A cancelled Timer cannot be rescheduled, so a new one is created each time.
        stoptimertask();
        timer = new Timer();
        initializeTimerTask();
        // A delay of 0 makes the first poll run at once; after that it repeats every 1000 * 30 =
        // 30000 ms on the Timer's own thread.
        timer.schedule(timerTask, 0, 1000 * 30);
    }

    public void initializeTimerTask() {
        timerTask = new TimerTask() {
            public void run() {
                Log.i("in timer", "in timer ++++  " + (counter++));
                getNotificationsCounter();

            }
        };
    }

    boolean mAllowRebind;
    int mStartMode;
    IBinder mBinder;
    boolean isDestroyed;

    @Override
    public boolean onUnbind(Intent intent) {
        return mAllowRebind;
    }


    @Override
    public void onDestroy() {

        // Set before anything else, so hasDestroyed reports true from this point on.
        isDestroyed = true;
        super.onDestroy();
        Log.i("in timer", "ondestroy!");
        Intent broadcastIntent = new Intent(this, SensorRestarterBroadcastReceiver.class);
        sendBroadcast(broadcastIntent);
        // The restart broadcast is sent before the timer is cancelled. A tick that is already
        // running can still finish its request.
        stoptimertask();
    }

    public void stoptimertask() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Each difference is the server count minus the last-seen count stored under that key,
     * defaulting to 0. For example, 12 messages on the server and 9 stored gives 3. A stored value
     * larger than the server's makes the difference negative, which lowers the total. Only
     * Messages, News, Homework, Grade, Absence, Financial and Gallery are added into notifyNumber.
     */
    private void checkNotification() {
        SharedPreferences userNotificationData = getApplicationContext().getSharedPreferences("notification", Context.MODE_PRIVATE);
        int Messages = USER.getMessageCounter() - userNotificationData.getInt("Messages", 0);
        int News = USER.getNewsCounter() - userNotificationData.getInt("News", 0);
        int Homework = USER.getHomeworkCounter() - userNotificationData.getInt("Homework", 0);
        int Grade = USER.getScoreCounter() - userNotificationData.getInt("Grade", 0);
        int Exam = USER.getExamCounter() - userNotificationData.getInt("Exam", 0);
        int Poll = USER.getPollCounter() - userNotificationData.getInt("Poll", 0);
        int Competition = USER.getCompetitionCounter() - userNotificationData.getInt("Competition", 0);
        int Absence = USER.getAbsenceCounter() - userNotificationData.getInt("Absence", 0);
        int Financial = USER.getInvoiceCounter() - userNotificationData.getInt("Financial", 0);
        int Gallery = USER.getGalleryCounter() - userNotificationData.getInt("Gallery", 0);
        int notifyNumber = Messages + News + Homework + Grade + Absence + Financial + Gallery;
        ShortcutBadger.applyCount(BagService.this, notifyNumber);
    }

    public void getNotificationsCounter() {
        // Runs asynchronously. On success it copies the returned counters and featured news into
        // the shared USER and recomputes the badge. Failures are ignored, so USER keeps its old
        // counts until the next tick 30 seconds later.
        APIHelper.getMadyarApi().getNotification(USER.getUserID()).enqueue(new APICallback<User, BagService>(BagService.this) {
            @Override
            public void onSuccessfulResponse(User result) {
                USER.setMessageCounter(result.getMessageCounter());
                USER.setNewsCounter(result.getNewsCounter());
                USER.setAbsenceCounter(result.getAbsenceCounter());
                USER.setCompetitionCounter(result.getCompetitionCounter());
                USER.setExamCounter(result.getExamCounter());
                USER.setHomeworkCounter(result.getHomeworkCounter());
                USER.setFeaturedNews(result.getFeaturedNews());
                USER.setInvoiceCounter(result.getInvoiceCounter());
                USER.setGalleryCounter(result.getGalleryCounter());
                USER.setScoreCounter(result.getScoreCounter());
                checkNotification();
            }

            @Override
            public void onFailure(Call call, Throwable t) {

            }
        });
    }

    @Override
    public boolean hasDestroyed() {
        return isDestroyed;
    }
}

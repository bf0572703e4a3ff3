/*
 * Shows the user's conversation list and, for users allowed to send, a contact picker that opens
 * ChatActivity. onCreate checks the shared static user, stores the current message counter, and
 * starts asynchronous loads of personnel into a spinner and conversations into a RecyclerView.
 * Choosing a contact stores it in the static contact field before switching screens. While the
 * screen is resumed, a local broadcast receiver handles registration and push messages. Most state
 * is kept in static fields, so it is shared by every instance of this screen.
 */
package ir.brabetix.madyar.Activities;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessaging;

import ir.brabetix.madyar.Adapters.ConversationListAdapter;
import ir.brabetix.madyar.Base.BaseActivity;
import ir.brabetix.madyar.Entities.Message;
import ir.brabetix.madyar.Entities.Personnel;
import ir.brabetix.madyar.Entities.User;
import ir.brabetix.madyar.R;
import ir.brabetix.madyar.WebServices.Base.APICallback;
import ir.brabetix.madyar.WebServices.Base.APIHelper;
import ir.brabetix.madyar.WebServices.InternetConnectionCheck;
import ir.brabetix.madyar.WebServices.NotificationUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MessageActivity extends BaseActivity {



    private static Spinner role_spinner;
    private static ArrayAdapter<String> adapter;
    /**
     * Replaced wholesale by getPersonnelList. Its positions match the spinner entries except the
     * trailing blank one.
     */
    private static List<Personnel> personnels = new ArrayList<>();
    /**
     * Set just before ChatActivity starts and exposed through getContact.
     */
    public static Personnel contact = new Personnel();
    /**
     * Reset to false in onCreate so the first onItemSelected callback, which the spinner fires
     * when it first shows a selection, does not open a chat.
     */
    private static boolean selectContact;
    private static RecyclerView conversations_lv;
    private static List<Message> conversations = new ArrayList<>();
    private RelativeLayout relativeLayout;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private Button sendMessage_btn;
    private static ConversationListAdapter conversationListAdapter;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if(StartAgain()){
            Log.e("CustomError",""+StartAgain());
            Intent intent = new Intent(MessageActivity.this, StartActivity.class);
            startActivity(intent);
            finish();
        }else {
            setContentView(R.layout.activity_message);

            role_spinner = (Spinner) findViewById(R.id.role_spinner_id);
            conversations_lv = (RecyclerView) findViewById(R.id.conversations_lv_id);

            conversations_lv.setLayoutManager(new LinearLayoutManager(this));

            selectContact = false;

            relativeLayout = (RelativeLayout) findViewById(R.id.message_mainLayout_id);

            sendMessage_btn = (Button) findViewById(R.id.sendMessage_btn_id);
            sendMessage_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The spinner itself is not the visible control; this button opens its
                    // drop-down.
                    role_spinner.performClick();
                }
            });
            final SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("notification", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Stores the counter in the "notification" prefs under "Messages".
            // getNotificationsCounter later overwrites it with a fresh server value.
            editor.putInt("Messages", StartActivity.USER.getMessageCounter());
            editor.apply();
            // Without send rights, personnel are never loaded and the button is hidden but still
            // takes up its space.
            if (StartActivity.USER.isSendMessage()) {

                getPersonnelList();
            } else {
                sendMessage_btn.setVisibility(View.INVISIBLE);
            }
            getConversationList();

            role_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (selectContact) {
                        // The spinner position indexes straight into personnels, so the names list
                        // must keep the same order.
                        contact = personnels.get(position);

                        Intent intent = new Intent(MessageActivity.this, ChatActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    selectContact = true;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // One receiver serves both actions. It is registered in onResume and unregistered in
            // onPause, so it runs only while the screen is in front.
            mRegistrationBroadcastReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {

                    // checking for type intent filter
                    if (intent.getAction().equals("registrationComplete")) {
                        // subscribe to the `global` topic to receive app wide
                        // notifications
                        FirebaseMessaging.getInstance().subscribeToTopic("global");

                    } else if (intent.getAction().equals("pushNotification")) {
                        // new push notification is received
                        String message = intent.getStringExtra("Message");
                        String title = intent.getStringExtra("Title");

                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(MessageActivity.this)
                                .setSmallIcon(R.drawable.ic_stat_icon)
                                .setContentText(message)
                                .setContentTitle(title);

                        Intent resultIntent = null;

                        // A message with this fixed title opens this screen; any other title opens
                        // MainActivity.
                        if (title.equals("پیام جدید")) {

                            resultIntent = new Intent(MessageActivity.this, MessageActivity.class);

                        } else {

                            resultIntent = new Intent(MessageActivity.this, MainActivity.class);

                        }

                        // With request code 0 and FLAG_UPDATE_CURRENT, a single pending intent is
                        // reused and pointed at the newest target.
                        PendingIntent resultPendingIntent = PendingIntent.getActivity(MessageActivity.this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);


                        mBuilder.setContentIntent(resultPendingIntent);


                        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                        // Notification ID 0 is always used, so each new push replaces the previous
                        // one instead of stacking.
                        mNotifyMgr.notify(0, mBuilder.build());

                    }
                }
            };
        }
    }

    private void getPersonnelList() {
        // The callback parameter shares the static field's name, so the field is written through
        // the class name.
        APIHelper.getMadyarApi().getPersonnel(StartActivity.USER.getUserID()).enqueue(new APICallback<List<Personnel>, MessageActivity>(this) {
            @Override
            public void onSuccessfulResponse(List<Personnel> personnels) {


                MessageActivity.personnels = personnels;
                List<String> personnelNames = new ArrayList<>();


                if (MessageActivity.personnels != null) {
                    for (int i = 0; MessageActivity.personnels.size() > i; i++) {

                        personnelNames.add(MessageActivity.personnels.get(i).getFullName());
                    }
                    // A blank entry is added after the names. With 3 people, names sit at 0 to 2
                    // and the blank at 3, and setSelection(3) shows nothing selected.
                    personnelNames.add("");
                    adapter = new ArrayAdapter<>(MessageActivity.this, R.layout.item_spinner, personnelNames);
                    adapter.setDropDownViewResource(R.layout.item_spinner);
                    role_spinner.setAdapter(adapter);
                    role_spinner.setSelection(personnels.size());
                }
            }
        });

    }

    private void getConversationList() {


        int cacheSize = 5 * 1024 * 1024; // 5 MB

        Cache cache = new Cache(getCacheDir(), cacheSize);

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .cache(cache)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        if (InternetConnectionCheck.justCheckIsOnline(MessageActivity.this)) {
                            request = request.newBuilder()
                                    .addHeader("Cache-Control", "public, max-age=" + 5)
                                    .build();
                        } else {
                            request = request.newBuilder()
                                    .addHeader("Cache-Control", "public, only-if-cached, max-stale=" + 604800)
                                    .build();
                        }
                        return chain.proceed(request);
                    }
                })
                .build();


        APIHelper.getMadyarApi().getConversationsList(StartActivity.USER.getUserID()).enqueue(new APICallback<List<Message>, MessageActivity>(this) {
               @Override
               public void onSuccessfulResponse(List<Message> messages) {
                   // Lower-casing makes the checks ignore case. "/Uploads/a.JPEG" gets the image
                   // label, while any other upload path gets the file label. Other messages keep
                   // their text.
                   for (int j = 0; j < messages.size(); j++)
                   {
                       if (messages.get(j).Message.toLowerCase().contains("/uploads/") && (messages.get(j).Message.toLowerCase().endsWith(".jpg") || messages.get(j).Message.toLowerCase().endsWith(".jpeg")))
                       {
                           messages.get(j).setMessage("📷 تصویر");
                       }
                       else if (messages.get(j).Message.toLowerCase().contains("/uploads/"))
                       {
                           messages.get(j).setMessage("📎 فایل");
                       }
                   }
                   // The adapter is set only when the first item's ID is not -1. Otherwise the
                   // list keeps whatever adapter it already had.
                   if(messages.get(0).getId() != -1){

                       conversationListAdapter = new ConversationListAdapter(messages, MessageActivity.this);

                       conversations_lv.setAdapter(conversationListAdapter);
                       conversationListAdapter.notifyDataSetChanged();
                   }
               }

           }
        );
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    public boolean hasNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();

        if (ni != null && ni.isConnected()) {
            return true;
        } else {
            return false;
        }
    }


    public static Personnel getContact() {
        return contact;
    }

    @Override
    protected void onResume() {
        Log.e("CustomError","OnResume");
        super.onResume();
        // The user is checked again because the screen can be resumed after Exit has cleared
        // StartActivity.USER.
        if(StartAgain()){
            Log.e("CustomError",""+StartAgain());
            Intent intent = new Intent(MessageActivity.this, StartActivity.class);
            startActivity(intent);
            finish();
        }
        try {


            // The same receiver is registered once for each action. Any exception here is
            // swallowed so resuming never fails.
            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                    new IntentFilter("registrationComplete"));

            // registering the receiver for new notification
            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                    new IntentFilter("pushNotification"));


            // Clears existing notifications when the screen comes to the front.
            NotificationUtils.clearNotifications(getApplicationContext());
        } catch (Exception ignored) {

        }
    }

    public void getNotificationsCounter(){
        APIHelper.getMadyarApi().getNotification(StartActivity.USER.getUserID()).enqueue(new APICallback<User, MessageActivity>(this) {
            @Override
            public void onSuccessfulResponse(User user) {



                // On a response, the server's message counter replaces the stored one. A null body
                // shows a connection-problem toast instead.
                if(user != null){
                    final SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("notification", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt("Messages", user.getMessageCounter());
                    editor.apply();
                }else {
                    Toast.makeText(getApplicationContext(),R.string.problemInConnection, Toast.LENGTH_LONG).show();
                }

            }
        });
    }
    @Override
    protected void onPause() {
        // Pairs with the registration in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        {
            // The counter refresh runs asynchronously while this screen goes straight to
            // MainActivity and finishes.
            getNotificationsCounter();
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Returns true whenever reading StartActivity.USER's ID throws, which includes USER being
     * null. Otherwise it returns false.
     */
    private boolean StartAgain() {
        try {
            Log.e("CustomError","UserID"+StartActivity.USER.getUserID());
            return StartActivity.USER == null;
        }catch (Exception e){
            Log.e("CustomError","UserID : 0");
            return true;
        }
    }
}

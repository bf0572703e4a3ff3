/*
 * Shows and drives one conversation between the logged-in user and a contact. It loads the history
 * from the server into a shared message list shown in a RecyclerView, and appends outgoing text
 * and file messages. Each is sent asynchronously, then marked sent or failed at the list index it
 * was given. Attachments come from the gallery, the camera or a document picker; images are
 * re-encoded as JPEG into a cache file before a multipart upload with throttled progress. A
 * self-reposting Runnable on a static Handler polls on 15-second uptime boundaries and reloads the
 * conversation when the unread counter rises or confirmed sends outrun the server's delivery
 * count.
 */
package ir.brabetix.madyar.Activities;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;

import ir.brabetix.madyar.Adapters.MessageRecyclerAdapter;
import ir.brabetix.madyar.Base.BaseActivity;
import ir.brabetix.madyar.Entities.Message;
import ir.brabetix.madyar.Entities.Personnel;
import ir.brabetix.madyar.Entities.User;
import ir.brabetix.madyar.R;
import ir.brabetix.madyar.TypefaceUtil;
import ir.brabetix.madyar.WebServices.Base.APICallback;
import ir.brabetix.madyar.WebServices.Base.APIHelper;
import ir.brabetix.madyar.WebServices.FileUtils;
import ir.brabetix.madyar.WebServices.InternetConnectionCheck;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;

public class ChatActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    private RecyclerView mMessageRecycler;
    private MessageRecyclerAdapter mMessageAdapter;
    /**
     * Static, and set in onCreate from MessageActivity; every conversation, send, upload and
     * delivery request uses its ID.
     */
    private static Personnel contact;
    /**
     * MediaStore row created by openCamera for the camera to write into, read back in
     * onActivityResult under REQUEST_CAMERA_CODE.
     */
    private static Uri imageUri;
    private ImageButton sendMsg_btn,upload_btn;
    private EditText chatBox_ed;
    /**
     * Static list backing the adapter. Send and upload callbacks reach their entry by the index it
     * had when it was appended.
     */
    private static List<Message> messages = new ArrayList<>();
    private TextView contactName_tv;
    /**
     * Runs updateTimerThread; removeCallbacksAndMessages(null) on it is how every path here stops
     * polling.
     */
    private static Handler handler = new Handler();
    public static User USER;
    public static User USER_INFO;
    /**
     * Request code used for the storage permission asked by the attach button.
     * onPermissionsGranted treats any code other than the camera and adapter ones as this one and
     * reopens the menu.
     */
    private static final int READ_REQUEST_CODE = 300;
    private static final int REQUEST_CAMERA_CODE = 100;
    private static final int REQUEST_GALLERY_CODE = 200;
    private static final int REQUEST_FILE_CODE = 400;
    private static final int REQUEST_CAMERA_PERMISSION = 500;
    /**
     * Filesystem path resolved in onActivityResult, from getPath first and FileUtils.getPath as
     * fallback.
     */
    private String selectedFilePath;
    /**
     * True from the start of uploadFile until its response or error arrives; onBackPressed asks
     * before leaving while it is set.
     */
    public static boolean isInProgress = false;
    private static final int REQUEST_STORAGE_PERMISSION = 600;
    /**
     * Holds the server's last DeliveryCounter answer, or -1 before the first answer for this
     * screen.
     */
    public static int firstDeliveredCount = 0;
    /**
     * The first DeliveryCounter answer plus one for each send confirmed with a date.
     */
    public static int secondDeliveredCount = 0;
    /**
     * Hidden in onCreate for users without send rights, which leaves the screen read-only.
     */
    private static LinearLayout chatBox_ll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so a missing logged-in user is sent to StartActivity before
        // any view or request uses StartActivity.USER.
        checkUserLogin();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // The contact comes from MessageActivity and must be set before this screen opens, since
        // its name and ID are read at once.
        contact = MessageActivity.getContact();
        TypefaceUtil.overrideFont(ChatActivity.this, "SERIF", "fonts/iransans.ttf");
        contactName_tv = findViewById(R.id.contactName_tv_id);
        contactName_tv.setText(contact.getFullName());
        upload_btn = findViewById(R.id.attachPic_btn_id);
        chatBox_ed = findViewById(R.id.chatBox_ed_id);
        chatBox_ll = findViewById(R.id.layout_chatbox);
        mMessageRecycler = findViewById(R.id.reyclerview_message_list);
        sendMsg_btn = findViewById(R.id.send_btn_id);
        // Needed by the multipart upload in uploadFile, which goes through AndroidNetworking
        // rather than the Retrofit API.
        AndroidNetworking.initialize(getApplicationContext());
        // The attach button starts visible and the send button hidden; the text watcher swaps them
        // once text is typed.
        upload_btn.setVisibility(View.VISIBLE);
        sendMsg_btn.setVisibility(View.GONE);
        mMessageRecycler.setLayoutManager(new LinearLayoutManager(this));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getMessage();
        // Both counters start from getDelivered's first answer for this contact, and each
        // confirmed send then raises secondDeliveredCount by one.
        firstDeliveredCount = -1;
        secondDeliveredCount = 0;
        getDelivered();
        // Starts the poller at once; it keeps reposting itself until a removeCallbacksAndMessages
        // call.
        handler.postDelayed(updateTimerThread, 0);
        // This manager replaces the one set above; stackFromEnd keeps the list anchored to the
        // newest message at the bottom.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setStackFromEnd(true);
        mMessageRecycler.setLayoutManager(layoutManager);

        if (!StartActivity.USER.isSendMessage()) {
            chatBox_ll.setVisibility(View.GONE);
        }
        chatBox_ed.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows send only while the box holds text: typing "a" hides attach and shows
                // send, and deleting it swaps them back.
                if(!chatBox_ed.getText().toString().equals("")){
                    upload_btn.setVisibility(View.GONE);
                    sendMsg_btn.setVisibility(View.VISIBLE);
                }else {
                    upload_btn.setVisibility(View.VISIBLE);
                    sendMsg_btn.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        sendMsg_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty text or no connection makes the click do nothing. The check is on the raw
                // text while the sent text is trimmed, so " hi " goes out as "hi".
                if (!chatBox_ed.getText().toString().equals("") && InternetConnectionCheck.isOnline(ChatActivity.this)) {
                    String text = chatBox_ed.getText().toString().trim();
                    chatBox_ed.setText("");
                    // Type 1 is an outgoing text, and status 1 marks it pending with no sending
                    // date yet.
                    Message message = new Message(text, 1, "",  1, false);
                    // Polling stops here and restarts only once sendMessage gets a dated answer,
                    // so a poll-triggered reload cannot rebuild the list under the pending entry's
                    // index.
                    handler.removeCallbacksAndMessages(null);
                    messages.add(message);
                    // A size of one means the list was empty before, so an adapter is built and
                    // attached here for the first time.
                    if (messages.size() == 1) {
                        mMessageAdapter = new MessageRecyclerAdapter(messages, ChatActivity.this);
                        mMessageRecycler.setItemAnimator(new DefaultItemAnimator());
                        mMessageRecycler.setAdapter(mMessageAdapter);
                    }
                    // Index of the just-appended entry; sendMessage updates that position when the
                    // server answers.
                    int MessageNumber = messages.size() - 1;
                    mMessageAdapter.getItemViewType(MessageNumber);
                    mMessageAdapter.notifyDataSetChanged();
                    mMessageRecycler.smoothScrollToPosition(MessageNumber);
                    sendMessage(text, MessageNumber);
                }
            }
        });
        upload_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu appears only with write-storage permission. Otherwise permission is
                // requested, and a grant comes back through onPermissionsGranted, which clicks
                // this button again.
                if (EasyPermissions.hasPermissions(ChatActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    IconizedMenu popupmenu = new IconizedMenu(ChatActivity.this, upload_btn);
                    popupmenu.getMenuInflater().inflate(R.menu.option_photo_menu, popupmenu.getMenu());
                    popupmenu.setOnMenuItemClickListener(new IconizedMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.gallery_option_id: {
                                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                                    photoPickerIntent.setType("image/*");
                                    startActivityForResult(photoPickerIntent, REQUEST_GALLERY_CODE);
                                    return true;
                                }
                                case R.id.camera_option_id: {
                                    // Without camera permission the request uses
                                    // REQUEST_CAMERA_PERMISSION, and a later grant makes
                                    // onPermissionsGranted call openCamera.
                                    if (EasyPermissions.hasPermissions(ChatActivity.this, Manifest.permission.CAMERA)) {
                                        openCamera();
                                    } else {
                                        ActivityCompat.requestPermissions(ChatActivity.this,
                                                new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                                    }
                                    return true;
                                }
                                case R.id.file_option_id: {
                                    // ACTION_GET_CONTENT accepts any type, and EXTRA_MIME_TYPES
                                    // narrows the picker to the listed image, video, audio,
                                    // document and archive types.
                                    Intent intent=new Intent(Intent.ACTION_GET_CONTENT);
                                    intent.setType("*/*");
                                    String[] mimetypes = {"image/*", "video/*", "application/pdf","application/vnd.ms-powerpoint","application/msword","application/vnd.ms-excel","application/x-wav","application/rtf","audio/*","text/plain","application/rar","application/vnd.openxmlformats-officedocument.wordprocessingml.document","application/vnd.openxmlformats-officedocument.spreadsheetml.sheet","application/zip"};
                                    intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
                                    startActivityForResult(intent, REQUEST_FILE_CODE);
                                    return true;
                                }
                            }
                            // Menu items other than the three options are left unhandled.
                            return false;
                        }
                    });
                    popupmenu.show();
                } else {
                    // Ask for one permission
                    EasyPermissions.requestPermissions(ChatActivity.this, getString(R.string.needingPersmission), READ_REQUEST_CODE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }
        });
    }

    /**
     * Inserts an empty image row into MediaStore and passes its URI as EXTRA_OUTPUT. The camera
     * writes the full-size picture there, and onActivityResult decodes it.
     */
    private void openCamera() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "New Picture");
        values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
        imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(cameraIntent, REQUEST_CAMERA_CODE);
    }

    private void getMessage() {
        // Clearing before the request keeps the old list from showing until the answer arrives.
        messages.clear();
        //make new request
        Call<List<Message>> call = APIHelper.getMadyarApi().getConversation(StartActivity.USER.getUserID(), contact.getID());
        call.enqueue(new APICallback<List<Message>, ChatActivity>(this) {
            @Override
            public void onSuccessfulResponse(List<Message> response) {
                // Several polls in the same tick may each reload: the answer replaces the list.
                messages.clear();
                mMessageAdapter = new MessageRecyclerAdapter(messages, ChatActivity.this);
                for (int i = 0; i < response.size(); i++) {
                    // A message whose sender ID equals the logged-in user's ID is outgoing; any
                    // other is incoming.
                    if (response.get(i).getFromCurrentUserID() == StartActivity.USER.getUserID()) {
                        // A leading "~" marks a file message, and its type comes from the
                        // extension.
                        if (response.get(i).getMessage().startsWith("~")) {
                            // Takes the extension after the last dot. Matching is case-sensitive:
                            // "~a.jpg" gives 11, "~a.MP4" gives 12, "~a.MP3" gives 13, and both
                            // "~a.mp4" and a name with no dot fall to the final else, giving 11.
                            int pointIndex = response.get(i).Message.lastIndexOf(".");
                            String extension = "";
                            if (pointIndex != -1) {
                                extension = response.get(i).Message.substring(pointIndex + 1);
                            }
                            int messageType = 0;
                            if (extension.equals("jpg") || extension.equals("jpeg") || extension.equals("png")) {
                                messageType = 11;
                            } else if (extension.equals("AVI") || extension.equals("AAC")|| extension.equals("MOV") || extension.equals("MP4")|| extension.equals("WMV") || extension.equals("RMVB") || extension.equals("FLAC") || extension.equals("3GP") ||  extension.equals("M4V") ||  extension.equals("MKV") ||  extension.equals("FLV")) {
                                messageType = 12;
                            } else if (extension.equals("MP3") || extension.equals("M4A")) {
                                messageType = 13;
                            }
                            else {
                                messageType = 11;
                            }
                            // All loaded messages get status 2 together with the server's date and
                            // delivered flag.
                            Message msg = new Message(response.get(i).getMessage(), messageType, response.get(i).getSendingDate(), 2, response.get(i).getDelivered());
                            messages.add(msg);
                            mMessageAdapter.getItemViewType(messages.size() - 1);
                        } else {
                            Message msg = new Message(response.get(i).getMessage(), 1, response.get(i).getSendingDate(), 2, response.get(i).getDelivered());
                            messages.add(msg);
                            mMessageAdapter.getItemViewType(messages.size() - 1);
                        }
                    } else {
                        if (response.get(i).getMessage().startsWith("~")) {
                            // Incoming file messages get type 10 whatever their extension, and
                            // incoming texts below get type 0.
                            Message msg = new Message(response.get(i).getMessage(), 10, response.get(i).getSendingDate(), 2, response.get(i).getDelivered());
                            messages.add(msg);
                            mMessageAdapter.getItemViewType(messages.size() - 1);
                        } else {
                            Message msg = new Message(response.get(i).getMessage(), 0, response.get(i).getSendingDate(), 2, response.get(i).getDelivered());
                            messages.add(msg);
                            mMessageAdapter.getItemViewType(messages.size() - 1);
                        }
                    }
                }
                // A fresh adapter over the shared list is attached on each load, replacing any
                // earlier one.
                mMessageRecycler.setAdapter(mMessageAdapter);
                mMessageAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Sends the text and updates the entry at MessageNumber once the server answers.
     */
    private void sendMessage(String text, int MessageNumber) {
        Call<Message> call = APIHelper.getMadyarApi().sendMessage(StartActivity.USER.getUserID(), contact.getID(), text);
        call.enqueue(new APICallback<Message, ChatActivity>(this) {
            @Override
            public void onSuccessfulResponse(Message response) {
                // A non-null sending date counts as accepted. Polling restarts, the entry gets
                // status 2 and the server date, and secondDeliveredCount rises by one. Without a
                // date the entry gets status 3 and a toast.
                if(response.getSendingDate() != null){
                    handler.postDelayed(updateTimerThread, 0);
                    messages.get(MessageNumber).setMessageSentStatus(2);
                    messages.get(MessageNumber).setSendingDate(response.getSendingDate());
                    secondDeliveredCount ++;
                }else {
                    messages.get(MessageNumber).setMessageSentStatus(3);
                    Toast.makeText(getApplicationContext(), R.string.failureInSending, Toast.LENGTH_SHORT).show();
                }
                mMessageAdapter.notifyItemChanged(MessageNumber);
            }
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                messages.get(MessageNumber).setMessageSentStatus(3);
                mMessageAdapter.notifyItemChanged(MessageNumber);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to EasyPermissions lets requests made through ActivityCompat as well reach
        // onPermissionsGranted.
        EasyPermissions.onRequestPermissionsResult(
                requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers do nothing. Any successful result stops polling until the upload's
        // response reposts it.
        if (resultCode == RESULT_OK) {
            handler.removeCallbacksAndMessages(null);
            byte[] byteArray = null;
            if (requestCode == REQUEST_CAMERA_CODE || requestCode == REQUEST_GALLERY_CODE) {
                if (requestCode == REQUEST_CAMERA_CODE) {
                    // The camera result carries no data Intent path, so the file is found from
                    // imageUri set in openCamera.
                    selectedFilePath = FileUtils.getPath(ChatActivity.this, imageUri);
                    Bitmap bmp = BitmapFactory.decodeFile(selectedFilePath);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // Re-encodes at JPEG quality 70, so any decoded picture is uploaded as a JPEG.
                    bmp.compress(Bitmap.CompressFormat.JPEG, 70, stream);
                    byteArray = stream.toByteArray();
                } else if (requestCode == REQUEST_GALLERY_CODE) {
                    Uri selectedImage = data.getData();
                    // getPath covers external-storage document URIs and returns null otherwise,
                    // when FileUtils.getPath is tried instead.
                    selectedFilePath = getPath(ChatActivity.this, selectedImage);
                    if (selectedFilePath == null) {
                        selectedFilePath = FileUtils.getPath(this, selectedImage);
                    }
                    Bitmap bmp = BitmapFactory.decodeFile(selectedFilePath);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bmp.compress(Bitmap.CompressFormat.JPEG, 70, stream);
                    byteArray = stream.toByteArray();
                }
                // The same cache file name is reused, so each new picture overwrites the previous
                // temp.jpg before it is uploaded.
                File outputFile = new File(getCacheDir(), "temp.jpg");
                try {
                    outputFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(outputFile);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                try {
                    fos.write(byteArray);
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                uploadFile(outputFile);
            } else if (requestCode == REQUEST_FILE_CODE) {
                Uri uri = data.getData();
                selectedFilePath = getPath(this, uri);
                if (selectedFilePath == null) {
                    selectedFilePath = FileUtils.getPath(this, uri);
                }
                // The resolved path is wrapped as a DocumentFile and turned back into a File
                // through FileUtils so its length can be read.
                DocumentFile df = DocumentFile.fromFile(new File(selectedFilePath));
                File file = FileUtils.getFile(this, df.getUri());
                long FileLen = file.length();
                // The limit is 50,000,000 bytes: a 49,999,999-byte file uploads, while one of
                // 50,000,000 bytes only shows the size toast.
                if (FileLen < 50000000) {
                    uploadFile(file);
                } else {
                    Toast.makeText(getApplicationContext(), R.string.FileSizePb, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Appends a placeholder entry, then posts the file as multipart with the user and contact IDs
     * and fills the entry from the JSON answer.
     */
    private void uploadFile(File outputFile) {
        // Read before the add, so it equals the new placeholder's index: with 4 messages it is 4.
        final int MessageNumber = messages.size();
        isInProgress=true;
        // The placeholder text is just "~" with type 11 and pending status 1 until the server
        // returns the stored message text.
        final Message message = new Message("~", 11, "", 1, false);
        messages.add(message);
        if (messages.size() == 1) {
            mMessageAdapter = new MessageRecyclerAdapter(messages, ChatActivity.this);
            mMessageRecycler.setItemAnimator(new DefaultItemAnimator());
            mMessageRecycler.setAdapter(mMessageAdapter);
        }
        mMessageAdapter.getItemViewType(MessageNumber);
        mMessageAdapter.notifyDataSetChanged();
        mMessageRecycler.smoothScrollToPosition(MessageNumber);
        // A one-element array gives the anonymous listener a counter it can change.
        final int[] counter = {0};
        AndroidNetworking.upload(APIHelper.getBaseUrl()+"MessageAPI/PostFileMessage")
                .addMultipartFile("file", outputFile)
                .addMultipartParameter("id",""+StartActivity.USER.getUserID())
                .addMultipartParameter("contactid",""+contact.getID())
                .setPriority(Priority.HIGH)
                .build()
                .setUploadProgressListener(new UploadProgressListener() {
                    @Override
                    public void onProgress(long bytesUploaded, long totalBytes) {
                        // Updates only on every tenth progress callback to limit redraws. For
                        // 2,500 of 10,000 bytes the percentage is (2500 / 10000f) * 100 = 25.
                        counter[0] ++;
                        if(counter[0] == 10){
                            counter[0] = 0;
                            messages.get(MessageNumber).setProgress((int) ((bytesUploaded / (float) totalBytes) * 100));
                            mMessageAdapter.notifyItemChanged(MessageNumber);
                        }
                    }})
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        isInProgress=false;
                        // Any non-null answer counts as success, restarts polling and sets status
                        // 2.
                        if(response != null )
                        {
                            handler.postDelayed(updateTimerThread, 0);
                            try {
                                // The server's Message and SendingDate fields replace the "~"
                                // placeholder, so the file type can be read from the returned
                                // name.
                                messages.get(MessageNumber).setMessage(response.get("Message").toString());
                                messages.get(MessageNumber).setSendingDate(response.get("SendingDate").toString());
                                mMessageAdapter.notifyItemChanged(MessageNumber);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            messages.get(MessageNumber).setMessageSentStatus(2);
                        }else {
                            messages.get(MessageNumber).setMessageSentStatus(3);
                        }
                        mMessageAdapter.notifyItemChanged(MessageNumber);
                        mMessageRecycler.smoothScrollToPosition(MessageNumber);
                    }
                    @Override
                    public void onError(ANError anError) {
                        // On an upload error the flag clears so back navigation no longer asks,
                        // and the entry is marked failed.
                        isInProgress=false;
                        messages.get(MessageNumber).setMessageSentStatus(3);
                        mMessageAdapter.notifyItemChanged(MessageNumber);
                    }
                });
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Routes a grant by request code: camera opens the camera, the adapter's storage code goes
        // back to the adapter, and any other code repeats the attach click.
        if(requestCode == REQUEST_CAMERA_PERMISSION  ){
            openCamera();
        }else if(requestCode == MessageRecyclerAdapter.REQUEST_STORAGE_PERMISSION){
            mMessageAdapter.onGrantStoragePermission();
        }else {
            upload_btn.performClick();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    /**
     * Polling loop driven by the static handler; it only does work on 15-second uptime boundaries.
     */
    private Runnable updateTimerThread = new Runnable()
    {

        public void run()
        {
            long millis = SystemClock.uptimeMillis();
            // Reposting with zero delay first keeps the loop alive even when getCounter throws
            // below.
            handler.postDelayed(this, 0);
            // A request goes out only on runs whose uptime is an exact multiple of 15,000 ms:
            // 30000 qualifies, while 30001 does not.
            if(millis%(15 * 1000L)==0){
                try{
                    getCounter();
                }catch (Exception exp){
                }
            }
        }

    };
    /**
     * Asks for the user's notification counters and decides whether the conversation must be
     * reloaded.
     */
    private void getCounter() {
        Call<User> call = APIHelper.getMadyarApi().getNotification(StartActivity.USER.getUserID());
        call.enqueue(new APICallback<User, ChatActivity>(this) {
            @Override
            public void onSuccessfulResponse(User resp) {
                try {
                    // A higher message counter on the server than the one stored means new
                    // messages, so the conversation is reloaded.
                    if(StartActivity.USER.getMessageCounter() < resp.getMessageCounter()){
                        getMessage();
                    }
                    // getDelivered answers later, so this comparison uses earlier answers. With a
                    // first answer of 5 and one confirmed send, 5 < 6 reloads until an answer of 6
                    // arrives.
                    getDelivered();
                    if(firstDeliveredCount < secondDeliveredCount){
                        getMessage();
                    }
                    // The stored counter takes the server value so the same rise does not trigger
                    // another reload.
                    StartActivity.USER.setMessageCounter(resp.getMessageCounter());
                }catch (NullPointerException exn){
                }
            }
        });
    }

    private void getDelivered() {
        // Asks the server for its delivery count between the user and this contact; the answer
        // feeds the comparison in getCounter.
        Call<Integer> call = APIHelper.getMadyarApi().DeliveryCounter(StartActivity.USER.getUserID(), contact.getID());
        call.enqueue(new APICallback<Integer, ChatActivity>(this) {
            @Override
            public void onSuccessfulResponse(Integer count) {
                // the first answer: sends confirmed before it are counted on top of it
                if (firstDeliveredCount < 0)
                    secondDeliveredCount += count;
                firstDeliveredCount=count;
            }
        });
    }
    @Override
    protected void onPause() {
        // Stops polling while the screen is not in the foreground; onPostResume starts it again.
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }
    @Override
    protected void onPostResume() {
        handler.postDelayed(updateTimerThread, 0);
        super.onPostResume();
    }

    /**
     * Turns an external-storage document URI into a filesystem path, or returns null for any other
     * URI so callers use FileUtils.getPath.
     */
    public static String getPath(final Context context, final Uri uri) {
        // DocumentsContract only exists from KitKat on, so older versions always get null.
        boolean kitkat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        if (kitkat && DocumentsContract.isDocumentUri(context, uri)) {
            System.out.println("getPath() uri: " + uri.toString());
            System.out.println("getPath() uri authority: " + uri.getAuthority());
            System.out.println("getPath() uri path: " + uri.getPath());
            // ExternalStorageProvider
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // The document ID is split at ":" into volume and relative path.
                final String[] split = docId.split(":");
                final String type = split[0];
                System.out.println("getPath() docId: " + docId + ", split: "
                        + split.length + ", type: " + type);
                // "primary:DCIM/a.jpg" gives the external storage directory plus "/DCIM/a.jpg/",
                // and plain "primary" gives that directory plus "/".
                if ("primary".equalsIgnoreCase(type)) {
                    if (split.length > 1) {
                        return Environment.getExternalStorageDirectory()
                                + "/" + split[1] + "/";
                    } else {
                        return Environment.getExternalStorageDirectory() + "/";
                    }
                } else {
                    // Other volumes map "1234-ABCD:Download/x.pdf" to
                    // "storage/1234-ABCD/Download/x.pdf".
                    return "storage" + "/" + docId.replace(":", "/");
                }
            }
        }
        return null;
    }
    @Override
    public void onBackPressed() {
        // While an upload runs, leaving needs confirmation; choosing yes cancels all
        // AndroidNetworking requests and opens MessageActivity.
        if(isInProgress){
            AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.this);
            builder.setMessage(R.string.stopDownUpmsg);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id)
                {
                    AndroidNetworking.cancelAll();
                    Intent intent = new Intent(ChatActivity.this,MessageActivity.class);
                    startActivity(intent);
                    handler.removeCallbacksAndMessages(null);
                }
            });
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id)
                {
                }
            });
            builder.show();
        }else {
            super.onBackPressed();
            handler.removeCallbacksAndMessages(null);
        }
    }
    /**
     * Reading the user ID throws when StartActivity.USER is null. That case installs an empty User
     * and starts StartActivity, while onCreate goes on.
     */
    private void checkUserLogin() {
        try{
            Log.i("USERID2checkUserLogin",""+StartActivity.USER.getUserID());
        }catch (Exception exp){
            Log.i("USERID2Exception","0");
            StartActivity.USER = new User();
            Intent intentReg = new Intent(ChatActivity.this, StartActivity.class);
            startActivity(intentReg);
        }
    }
}

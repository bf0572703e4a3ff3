/*
 * Binds a list of chat messages to RecyclerView rows, picking a layout from each message's sender
 * code. A message whose text starts with "~" is a server file path: it shows an image preview or a
 * file-type badge, and every other message shows its text and time. Tapping a file row checks the
 * storage-write permission. If it is missing, the tap is saved and the request goes through the
 * hosting Activity, which must later call onGrantStoragePermission. Once permission is held, the
 * file opens from the local folder if it exists. Otherwise downloadfile fetches it, updating the
 * message's progress and status and refreshing the row, then opens it in a viewer chosen by file
 * suffix.
 */
package ir.brabetix.madyar.Adapters;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.github.lzyzsd.circleprogress.DonutProgress;

import ir.brabetix.madyar.Activities.ChatActivity;
import ir.brabetix.madyar.Entities.Message;
import ir.brabetix.madyar.R;
import ir.brabetix.madyar.WebServices.Base.APIHelper;

import java.io.File;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class MessageRecyclerAdapter extends RecyclerView.Adapter<MessageRecyclerAdapter.ViewHolderMsg> {
    /**
     * Sender codes double as view types: text rows use 0 and 1, and media rows use 10 to 15.
     * getItemViewType maps only 0, 1, 10 and 11; any other sender code gets the sent-text layout.
     */
    public static final int ITEM_TYPE_RECEIVED = 0;
    public static final int ITEM_AUDIO_RECEIVED = 15;
    public static final int ITEM_VIDEO_RECEIVED = 14;
    public static final int ITEM_IMAGE_RECEIVED = 10;
    public static final int ITEM_TYPE_SENT = 1;

    public static final int ITEM_AUDIO_SENT = 13;
    public static final int ITEM_VIDEO_SENT = 12;
    public static final int ITEM_IMAGE_SENT = 11;
    /**
     * Passed to ActivityCompat.requestPermissions; the hosting Activity gets this code back in its
     * permission result and is the place to call onGrantStoragePermission.
     */
    public static final int REQUEST_STORAGE_PERMISSION = 700;
    /**
     * Cast to Activity when permission is requested, so it must be an Activity context.
     */
    Context ctx;
    /**
     * Shared-storage folder where downloads are written and later looked up by the last URL
     * segment; computed once per adapter.
     */
    String PATH_NAME = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "Madyar";
    private List<Message> messages;
    /**
     * A tap blocked for permission is saved in these three fields, so onGrantStoragePermission can
     * replay it; only the latest tap is kept.
     */
    private Message lastFileClickMessage;
    private MessageRecyclerAdapter.ViewHolderMsg lastFileClickVH;
    private int lastFileClickPosition = 0;
    /**
     * The list is held by reference; downloads change its entries in place and refresh rows by
     * position.
     */
    public MessageRecyclerAdapter(List<Message> messages, Context ctx) {
        this.messages = messages;
        this.ctx = ctx;
    }

    /**
     * One holder class serves every layout; findViewById returns null for views a layout lacks.
     * Binding touches text views only on plain rows and image, ring and badge views only on "~"
     * rows, so the layouts must match that split.
     */
    public class ViewHolderMsg extends RecyclerView.ViewHolder {
        public TextView text_message_body;
        public TextView text_message_time;
        public ImageView sent_status;
        public ImageView image;
        public ConstraintLayout itemImgLay;
        public DonutProgress item_file_pb;
        public TextView fileType_tv;


        public ViewHolderMsg(View itemView) {
            super(itemView);
            text_message_body = itemView.findViewById(R.id.text_message_body);
            text_message_time = itemView.findViewById(R.id.text_message_time);
            sent_status = itemView.findViewById(R.id.sentStatus_iv_id);
            image = itemView.findViewById(R.id.itemImage_iv_id);
            itemImgLay = itemView.findViewById(R.id.itemImgLay_id);
            item_file_pb = itemView.findViewById(R.id.item_file_pb_id);
            fileType_tv = itemView.findViewById(R.id.fileType_tv_id);
        }
    }

    /**
     * Inflates the layout for the view type returned by getItemViewType; a type outside the eight
     * constants leaves itemView null.
     */
    @Override
    public MessageRecyclerAdapter.ViewHolderMsg onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;

        if (viewType == ITEM_TYPE_RECEIVED) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_received, parent, false);
        } else if (viewType == ITEM_TYPE_SENT) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_sent, parent, false);
        } else if (viewType == ITEM_IMAGE_RECEIVED) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_received, parent, false);
        } else if (viewType == ITEM_IMAGE_SENT) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_sent, parent, false);
        } else if (viewType == ITEM_VIDEO_RECEIVED) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_received, parent, false);
        } else if (viewType == ITEM_VIDEO_SENT) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_sent, parent, false);
        } else if (viewType == ITEM_AUDIO_RECEIVED) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_audio_received, parent, false);
        } else if (viewType == ITEM_AUDIO_SENT) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_audio_sent, parent, false);
        }

        return new ViewHolderMsg(itemView);
    }

    /**
     * Binds in two passes: first by content (file or text), then by sender code for the status
     * icon, time and progress ring.
     */
    @Override
    public void onBindViewHolder(MessageRecyclerAdapter.ViewHolderMsg holder, int position) {
        Message message = messages.get(position);

        // The rest of the text after "~" is appended to the API base URL, e.g. "~files/a.png"
        // loads base + "files/a.png".
        if (message.getMessage().startsWith("~")) {
            // Both are hidden first because the holder may be recycled from another row; later
            // steps show them only where needed.
            holder.item_file_pb.setVisibility(View.INVISIBLE);
            holder.fileType_tv.setVisibility(View.INVISIBLE);
            // The suffix test is case-sensitive, so "photo.JPG" takes the generic-file branch.
            if (message.getMessage().endsWith(".jpg") ||
                    message.getMessage().endsWith(".jpeg") ||
                    message.getMessage().endsWith(".png")) {

                // Drops the previous row's picture before the new load starts.
                holder.image.setImageDrawable(null);
                RequestOptions requestOptions = new RequestOptions()
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .placeholder(R.drawable.image_chat)
                        .priority(Priority.HIGH);
                // replaceFirst removes only the leading "~". thumbnail(0.1f) shows a tenth-size
                // version first.
                Glide.with(ctx)
                        .load(APIHelper.getBaseUrl() + message.getMessage().replaceFirst("~", ""))
                        .thumbnail(0.1f)
                        .apply(requestOptions)
                        .into(holder.image);
            } else {
                try {
                    // Takes the text after the last dot, e.g. "~docs/report.pdf" gives "PDF" on
                    // the badge. With no dot, lastIndexOf is -1, so the whole text is shown
                    // uppercased.
                    String fileType = message.getMessage().substring(message.getMessage().lastIndexOf(".") + 1);
                    holder.fileType_tv.setVisibility(View.VISIBLE);
                    holder.fileType_tv.setText(fileType.toUpperCase());
                } catch (StringIndexOutOfBoundsException e) {
                    holder.fileType_tv.setVisibility(View.INVISIBLE);
                }
                // Cancels an image this recycled holder may still be loading.
                Glide.with(ctx).clear(holder.image);
                holder.image.setImageResource(R.drawable.file);
            }
            // Permission is checked at tap time, not at bind time. The listener uses the message,
            // position and holder from this bind.
            holder.itemImgLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!EasyPermissions.hasPermissions(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        lastFileClickMessage = message;
                        lastFileClickPosition = position;
                        lastFileClickVH = holder;
                        ActivityCompat.requestPermissions((Activity) ctx, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
                    } else {
                        onImageLayoutClick(holder, message, position);
                    }
                }
            });
        } else {
            // The date must hold at least two space-separated parts: the first goes on line one,
            // the second on line two. A message without a date shows no time.
            holder.text_message_time.setText("");
            if (!message.getSendingDate().equals("")) {
                String[] sendingDate = message.getSendingDate().split(" ");
                holder.text_message_time.setText(sendingDate[0] + "\n" + sendingDate[1]);
            }

            // Clears drawables a recycled row may still carry.
            holder.text_message_body.setCompoundDrawables(null, null, null, null);
            holder.text_message_body.setText(message.getMessage());

        }


        // Status codes: 1 shows a timer, 2 a check (circled once delivered), 3 an alert.
        if (message.getSender() == ITEM_TYPE_SENT) {
            if (message.getMessageSentStatus() == 1) {
                holder.sent_status.setImageResource(R.drawable.timer_blue);
            } else if (message.getMessageSentStatus() == 2) {
                // For status 2 the time is filled again from the same date as the text branch.
                if (!message.getSendingDate().equals("")) {
                    String[] sendingDate = message.getSendingDate().split(" ");
                    holder.text_message_time.setText(sendingDate[0] + "\n" + sendingDate[1]);
                }
                holder.sent_status.setImageResource(R.drawable.check);
                if (message.getDelivered()) {
                    holder.sent_status.setImageResource(R.drawable.check_circle_outline);
                }
            } else if (message.getMessageSentStatus() == 3) {
                holder.sent_status.setImageResource(R.drawable.alert);
            }
        } else if (message.getSender() == ITEM_IMAGE_SENT) {
            // Only a sent file (status 2) has a time.
            holder.text_message_time.setText("");
            // Status 1 on a sent file means upload in progress: the icon is hidden and the ring
            // shows getProgress as a percent from 0 to 100.
            if (message.getMessageSentStatus() == 1) {
                holder.sent_status.setVisibility(View.INVISIBLE);
                holder.item_file_pb.setVisibility(View.VISIBLE);
                holder.item_file_pb.setProgress(message.getProgress());
            } else if (message.getMessageSentStatus() == 2) {
                holder.sent_status.setVisibility(View.VISIBLE);
                holder.sent_status.setImageResource(R.drawable.check);
                holder.item_file_pb.setVisibility(View.INVISIBLE);
                if (!message.getSendingDate().equals("")) {
                    String[] sendingDate = message.getSendingDate().split(" ");
                    holder.text_message_time.setText(sendingDate[0] + "\n" + sendingDate[1]);
                }
            } else if (message.getMessageSentStatus() == 3) {
                holder.sent_status.setVisibility(View.VISIBLE);
                holder.sent_status.setImageResource(R.drawable.alert);
                holder.item_file_pb.setVisibility(View.INVISIBLE);
            }

            // Delivered overrides whichever icon the status branch chose, including the alert for
            // status 3.
            if (message.getDelivered()) {
                holder.sent_status.setImageResource(R.drawable.check_circle_outline);
            }
        } else if (message.getSender() == ITEM_IMAGE_RECEIVED) {
            // For a received file, status 1 means a download is running; onImageLayoutClick sets
            // it, and downloadfile sets it back to 2.
            if (!message.getSendingDate().equals("")) {
                String[] sendingDate = message.getSendingDate().split(" ");
                holder.text_message_time.setText(sendingDate[0] + "\n" + sendingDate[1]);
            }
            if (message.getMessageSentStatus() == 1) {
                holder.item_file_pb.setVisibility(View.VISIBLE);
                holder.item_file_pb.setProgress(message.getProgress());
            } else if (message.getMessageSentStatus() == 2) {
                holder.item_file_pb.setVisibility(View.INVISIBLE);
            } else if (message.getMessageSentStatus() == 3) {
                holder.item_file_pb.setVisibility(View.INVISIBLE);
            }
        }


    }


    /**
     * Replays the saved tap once permission is granted; does nothing if no tap was saved.
     */
    public void onGrantStoragePermission() {
        if (lastFileClickMessage != null && lastFileClickVH != null) {
            onImageLayoutClick(lastFileClickVH, lastFileClickMessage, lastFileClickPosition);
        }
    }

    /**
     * Gate on getFromCurrentUserID: 11 needs status 2, 10 always passes, and any other value does
     * nothing. E.g. code 11 with status 1 gives false and the tap is ignored.
     */
    private void onImageLayoutClick(MessageRecyclerAdapter.ViewHolderMsg holder, Message message, int position) {
        boolean isMessageSentSuccessful =
                (message.getFromCurrentUserID() == ITEM_IMAGE_SENT ?
                        message.getMessageSentStatus() == 2 :
                        message.getFromCurrentUserID() == ITEM_IMAGE_RECEIVED);
        if (isMessageSentSuccessful) {
            // Creates the folder on first use so both the existence check and the download target
            // resolve inside it.
            File createDir = new File(PATH_NAME);
            if (!createDir.isDirectory()) {
                createDir.mkdirs();
            }
            // Uses the same getName as downloadfile, so the file a download writes is the one
            // found on the next tap.
            File file = new File(PATH_NAME + File.separator + getName(message.getMessage()));
            if (file.exists()) {
                openFile(file);
            } else {
                holder.item_file_pb.setVisibility(View.VISIBLE);
                Toast.makeText(ctx.getApplicationContext(), R.string.downloading, Toast.LENGTH_LONG).show();
                // Status 1 makes later rebinds of a received file show the ring while the download
                // runs.
                message.setMessageSentStatus(1);
                downloadfile(APIHelper.getBaseUrl() + message.getMessage().replaceFirst("~", ""), position);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (messages.get(position).getSender() == ITEM_TYPE_SENT) {
            return ITEM_TYPE_SENT;
        } else if (messages.get(position).getSender() == ITEM_TYPE_RECEIVED) {
            return ITEM_TYPE_RECEIVED;
        } else if (messages.get(position).getSender() == ITEM_IMAGE_SENT) {
            return ITEM_IMAGE_SENT;
        } else if (messages.get(position).getSender() == ITEM_IMAGE_RECEIVED) {
            return ITEM_IMAGE_RECEIVED;
        }
        return ITEM_TYPE_SENT;
    }

    /**
     * A null list counts as zero rows.
     */
    @Override
    public int getItemCount() {
        try {
            return messages.size();
        } catch (NullPointerException e) {
            return 0;
        }
    }


    //---prompting user to select which app to view the specific file type---
    private void openFile(File file) {
        // Tell the media scanner about the
        // new file so that it is
        // immediately available to the user.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            ctx.sendBroadcast(mediaScanIntent);
        } else {
            // Before KitKat there is no per-file scan, so a mounted broadcast for the whole
            // storage root is sent instead.
            ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
        try {
            // The authority must match a FileProvider declared for the app, and this folder must
            // be among its configured paths.
            Uri uri = FileProvider.getUriForFile(ctx, "ir.brabetix.madyar.iranefarda.provider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The MIME type comes from the URI's suffix and the first match wins; e.g. ".png" gets
            // "image/jpeg". ".3gp" and ".mpg" are matched anywhere in the URI.
            if (uri.toString().endsWith(".doc") || uri.toString().endsWith(".docx")) {
                // Word document
                intent.setDataAndType(uri, "application/msword");
            } else if (uri.toString().endsWith(".pdf")) {
                // PDF file
                intent.setDataAndType(uri, "application/pdf");
            } else if (uri.toString().endsWith(".ppt") || uri.toString().endsWith(".pptx")) {
                // Powerpoint file
                intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
            } else if (uri.toString().endsWith(".xls") || uri.toString().endsWith(".xlsx")) {
                // Excel file
                intent.setDataAndType(uri, "application/vnd.ms-excel");
            } else if (uri.toString().endsWith(".zip") || uri.toString().endsWith(".rar")) {
                // ZIP or RAR archive
                intent.setDataAndType(uri, uri.toString().endsWith(".zip") ? "application/zip" : "application/x-rar-compressed");
            } else if (uri.toString().endsWith(".rtf")) {
                // RTF file
                intent.setDataAndType(uri, "application/rtf");
            } else if (uri.toString().endsWith(".wav") || uri.toString().endsWith(".mp3")) {
                // WAV audio file
                intent.setDataAndType(uri, "audio/*");
            } else if (uri.toString().endsWith(".gif")) {
                // GIF file
                intent.setDataAndType(uri, "image/gif");
            } else if (uri.toString().endsWith(".jpg") || uri.toString().endsWith(".jpeg") || uri.toString().endsWith(".png")) {
                // JPG file
                intent.setDataAndType(uri, "image/jpeg");
            } else if (uri.toString().endsWith(".txt")) {
                // Text file
                intent.setDataAndType(uri, "text/plain");
            } else if (uri.toString().contains(".3gp") || uri.toString().contains(".mpg") ||
                    uri.toString().endsWith(".mpeg") || uri.toString().endsWith(".mpe") ||
                    uri.toString().endsWith(".mp4") || uri.toString().endsWith(".avi")) {
                // Video files
                intent.setDataAndType(uri, "video/*");
            } else {
                //in this case, Android will show all applications installed on the device
                //so you can choose which application to use
                intent.setDataAndType(uri, "*/*");
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Without this grant the viewer app cannot read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // Shown when no installed app handles the chosen type.
            Toast.makeText(ctx.getApplicationContext(), R.string.noApptoOpen, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Sets ChatActivity.isInProgress while downloading; it is cleared on completion and on error.
     * The position is captured when the download starts and used for every later update. A failed
     * download goes back to status 2 and leaves no partial file to be opened later.
     */
    private void downloadfile(final String url, final int position) {
        ChatActivity.isInProgress = true;
        // A one-element array lets the anonymous listener change the counter. Progress is pushed
        // on every fifth callback only, e.g. the 5th, 10th and 15th.
        int counter[] = {0};
        String ext = url.substring(url.lastIndexOf("."));
        AndroidNetworking.download(url, PATH_NAME + File.separator, getName(url))
                .setPriority(com.androidnetworking.common.Priority.HIGH)
                .build()
                .setDownloadProgressListener(new DownloadProgressListener() {
                    @Override
                    public void onProgress(long bytesDownloaded, long totalBytes) {
                        counter[0]++;
                        if (counter[0] == 5) {
                            counter[0] = 0;
                            // Percent of bytes received, e.g. 512000 of 2048000 gives 25.
                            messages.get(position).setProgress((int) (bytesDownloaded / (float) totalBytes * 100));
                            notifyItemChanged(position);
                        }
                    }
                })
                .startDownload(new DownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        ChatActivity.isInProgress = false;
                        File f = new File(PATH_NAME + File.separator, getName(url));
                        // Status 2 hides the ring on rebind.
                        messages.get(position).setMessageSentStatus(2);
                        notifyItemChanged(position);
                        // The file opens as soon as the download finishes.
                        openFile(f);
                    }

                    @Override
                    public void onError(ANError error) {
                        ChatActivity.isInProgress = false;
                        new File(PATH_NAME + File.separator, getName(url)).delete();
                        messages.get(position).setMessageSentStatus(2);
                        showToastMessage(ctx.getString(R.string.downloadFailed));
                        notifyItemChanged(position);
                    }
                });
    }

    void showToastMessage(String message) {
        Toast.makeText(ctx.getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns the last path segment with only "%20" decoded, e.g. ".../files/my%20doc.pdf" gives
     * "my doc.pdf". split drops trailing empty parts, so "a/b/" gives "b".
     */
    private static String getName(String link) {
        String[] splitLink = link.split("/");
        int len = splitLink.length - 1;
        link = splitLink[len];
        return link.replace("%20", " ");
    }
}

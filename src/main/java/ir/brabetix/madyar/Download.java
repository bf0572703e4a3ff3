/*
 * Queues a URL with the system DownloadManager. It names the file from the URL, saves it to the
 * public Downloads folder and keeps the notification after completion; a toast reports whether
 * queuing worked.
 */
package ir.brabetix.madyar;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.Toast;

/**
 * Hands a link a web page opens to the system DownloadManager (into the public Downloads folder).
 */
public class Download {

    /** Always true: the WebView doesn't load the link itself. */
    public static boolean Start(String url, DownloadManager downloadManager, Context context) {
        try {
            // With no content disposition or MIME type, the name comes from the URL's last path
            // segment; for example ".../docs/plan.pdf" gives "plan.pdf".
            String fileName = URLUtil.guessFileName(url, null, null);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setTitle(fileName);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            downloadManager.enqueue(request);
            Toast.makeText(context, R.string.downloading, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Log.e("Download", "Can't download " + url, e);
            Toast.makeText(context, R.string.downloadFailed, Toast.LENGTH_LONG).show();
        }
        return true;
    }
}

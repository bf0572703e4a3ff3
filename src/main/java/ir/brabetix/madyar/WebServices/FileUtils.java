/*
 * Turns a Uri, such as one a picker returns, into a local path that can be read. getPath returns a
 * file Uri's own path. For a content Uri it first asks the provider for its data column, and if
 * that gives nothing it falls back to copyToCache, which streams the content into the cache
 * directory. getFile wraps the same path in a File. A null Uri, any other scheme, or a failed copy
 * gives null.
 */
package ir.brabetix.madyar.WebServices;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Local file for a file or content Uri: a file Uri gives its path; a content Uri gives the file
 * its provider names, else a copy of its content in the cache dir.
 */
public class FileUtils {

    private static final String TAG = FileUtils.class.getSimpleName();

    public static String getPath(Context context, Uri uri) {
        if (uri == null)
            return null;
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme()))
            return uri.getPath();
        if (!ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme()))
            return null;
        String path = queryString(context, uri, MediaStore.MediaColumns.DATA);
        // The provider's path is used only when this process can read the file; otherwise a copy
        // is made, so the caller always gets a readable file or null.
        if (path != null && new File(path).canRead())
            return path;
        return copyToCache(context, uri);
    }

    public static File getFile(Context context, Uri uri) {
        String path = getPath(context, uri);
        return path != null ? new File(path) : null;
    }

    private static String queryString(Context context, Uri uri, String column) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndex returns -1 when the provider has no such column, so that case
                // falls through to null, as an empty cursor or a failed query does.
                int index = cursor.getColumnIndex(column);
                if (index >= 0)
                    return cursor.getString(index);
            }
        } catch (Exception e) {
            Log.w(TAG, "No " + column + " for " + uri, e);
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        String name = queryString(context, uri, OpenableColumns.DISPLAY_NAME);
        // If the provider gives no display name, the Uri's last segment is used, and "file" if
        // that is missing too.
        if (name == null || name.isEmpty())
            name = uri.getLastPathSegment() != null ? uri.getLastPathSegment() : "file";
        // new File(name).getName() keeps only the last part of the name, so a name such as
        // "a/b.pdf" becomes "b.pdf" inside the cache dir. An earlier copy with the same name is
        // overwritten.
        File file = new File(context.getCacheDir(), new File(name).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null)
                return null;
            byte[] buffer = new byte[8192];
            int read;
            // The loop copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((read = in.read(buffer)) != -1)
                out.write(buffer, 0, read);
            return file.getAbsolutePath();
        } catch (Exception e) {
            Log.e(TAG, "Can't copy " + uri, e);
            return null;
        }
    }
}

// Stand-in for Fast Android Networking's ANRequest, written from the app's callers: a multipart
// upload answered with a JSON object, or a download to a file. The work runs on OkHttp's threads;
// listeners are called on the main thread.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

import org.json.JSONObject;

public class ANRequest {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String url;
    private final RequestBody uploadBody;
    private final File downloadFile;
    private UploadProgressListener uploadProgressListener;
    private DownloadProgressListener downloadProgressListener;

    private ANRequest(String url, RequestBody uploadBody, File downloadFile) {
        this.url = url;
        this.uploadBody = uploadBody;
        this.downloadFile = downloadFile;
    }

    public ANRequest setUploadProgressListener(UploadProgressListener listener) {
        uploadProgressListener = listener;
        return this;
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener listener) {
        downloadProgressListener = listener;
        return this;
    }

    /** Posts the upload; a 2xx reply whose body is a JSON object goes to onResponse, anything else to onError. */
    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        Request request;
        try {
            request = new Request.Builder().url(url).post(new ProgressBody(uploadBody)).build();
        } catch (IllegalArgumentException e) {
            fail(listener, null, new ANError("badUrl", 0, e));
            return;
        }
        AndroidNetworking.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A cancelled call also ends here, so cancelAll yields connectionError, where the
                // library reports requestCancelledError.
                fail(listener, null, new ANError("connectionError", 0, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    String text = body != null ? body.string() : "";
                    if (!response.isSuccessful()) {
                        // Here the reply text is joined to the detail, whereas the library keeps
                        // responseFromServerError as the detail and gives the text through
                        // getErrorBody.
                        fail(listener, null, new ANError("responseFromServerError " + text, response.code(), null));
                        return;
                    }
                    final JSONObject json = new JSONObject(text);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResponse(json);
                        }
                    });
                } catch (Exception e) {
                    fail(listener, null, new ANError("parseError", response.code(), e));
                }
            }
        });
    }

    /** GETs the url into the file; a failed or non-2xx download leaves no file behind. */
    public void startDownload(final DownloadListener listener) {
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            fail(null, listener, new ANError("badUrl", 0, e));
            return;
        }
        AndroidNetworking.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(null, listener, new ANError("connectionError", 0, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        fail(null, listener, new ANError("responseFromServerError", response.code(), null));
                        return;
                    }
                    save(body);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadComplete();
                        }
                    });
                } catch (IOException e) {
                    downloadFile.delete();
                    fail(null, listener, new ANError("connectionError", response.code(), e));
                }
            }
        });
    }

    private void save(ResponseBody body) throws IOException {
        File dir = downloadFile.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot create " + dir);
        long total = body.contentLength();
        long done = 0;
        byte[] buffer = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(downloadFile)) {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                progress(done, total);
            }
        }
    }

    private void progress(final long done, final long total) {
        // Here both listeners get every report, for uploads and downloads alike. The library tells
        // each listener only about its own kind of transfer.
        final UploadProgressListener up = uploadProgressListener;
        final DownloadProgressListener down = downloadProgressListener;
        if (up == null && down == null) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (up != null) up.onProgress(done, total);
                if (down != null) down.onProgress(done, total);
            }
        });
    }

    private void fail(final JSONObjectRequestListener json, final DownloadListener download, final ANError error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (json != null) json.onError(error);
                if (download != null) download.onError(error);
            }
        });
    }

    /** The upload body, reporting the bytes written so far. */
    private class ProgressBody extends RequestBody {

        private final RequestBody body;

        ProgressBody(RequestBody body) {
            this.body = body;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    progress(written, total);
                }
            });
            body.writeTo(counting);
            counting.flush();
        }
    }

    public static class MultiPartBuilder {

        private final String url;
        private final MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);

        public MultiPartBuilder(String url) {
            this.url = url;
        }

        public MultiPartBuilder addMultipartFile(String key, File file) {
            String type = URLConnection.guessContentTypeFromName(file.getName());
            MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
            body.addFormDataPart(key, file.getName(), RequestBody.create(mediaType, file));
            return this;
        }

        public MultiPartBuilder addMultipartParameter(String key, String value) {
            body.addFormDataPart(key, value);
            return this;
        }

        /**
         * The priority is ignored here, unlike the library, where it orders the requests waiting
         * to run.
         */
        public MultiPartBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url, body.build(), null);
        }
    }

    public static class DownloadBuilder {

        private final String url;
        private final File file;

        public DownloadBuilder(String url, String dirPath, String fileName) {
            this.url = url;
            this.file = new File(dirPath, fileName);
        }

        public DownloadBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url, null, file);
        }
    }
}

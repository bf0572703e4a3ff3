// Stand-in for Fast Android Networking's UploadProgressListener, written from the app's callers (called on the main thread).
package com.androidnetworking.interfaces;

public interface UploadProgressListener {

    void onProgress(long bytesUploaded, long totalBytes);
}

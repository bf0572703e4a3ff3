// Stand-in for scrollgalleryview's MediaLoader, written from the app's callers: loads an image or
// its thumbnail into an ImageView.
package com.veinhorn.scrollgalleryview.loader;

import android.content.Context;
import android.widget.ImageView;

public interface MediaLoader {

    boolean isImage();

    void loadMedia(Context context, ImageView imageView, SuccessCallback callback);

    void loadThumbnail(Context context, ImageView imageView, SuccessCallback callback);

    interface SuccessCallback {
        void onSuccess();
    }
}

/*
 * Resolves one image URL from the intent extras and shows it in a zoomable PhotoView loaded
 * through GlideImageLoader, with the item's title when it has one. Any extra that can't be
 * resolved closes the screen without showing anything.
 */
package ir.brabetix.madyar.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;

import ir.brabetix.madyar.Base.BaseActivity;
import ir.brabetix.madyar.Entities.PhotoVideo;
import ir.brabetix.madyar.R;
import ir.brabetix.madyar.WebServices.Base.APIHelper;
import ir.brabetix.madyar.WebServices.GlideImageLoader;

import java.util.List;

/**
 * One image full screen. Extras: "activity" is "EXAM" (then "photoPosition" is an index into
 * ExamQuestionActivity.getPhotoVideos()), "EXAM2" (a path under the base URL) or
 * GalleryActivity.GALLERY (an index into GalleryActivity.getPhotoVideos()).
 */
public class GalleryDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (StartAgain()) {
            Log.e("CustomError", "" + StartAgain());
            startActivity(new Intent(this, StartActivity.class));
            finish();
            return;
        }

        String photoPosition = getIntent().getStringExtra("photoPosition");
        String activity = getIntent().getStringExtra("activity");
        String url = null;
        String title = null;

        // With "EXAM2", "photoPosition" carries the path itself, so no list lookup is needed.
        if ("EXAM2".equals(activity)) {
            url = APIHelper.getBaseUrl() + photoPosition;
        } else {
            // Any other or missing "activity" value falls back to the gallery list.
            List<PhotoVideo> list = "EXAM".equals(activity)
                    ? ExamQuestionActivity.getPhotoVideos() : GalleryActivity.getPhotoVideos();
            try {
                // A null or non-numeric position throws NumberFormatException and an out-of-range
                // index throws IndexOutOfBoundsException; the catch below handles both and leaves
                // url null.
                PhotoVideo photoVideo = list.get(Integer.parseInt(photoPosition));
                url = APIHelper.getBaseUrl() + photoVideo.getPhotoUrl();
                title = photoVideo.getTitle();
            } catch (RuntimeException e) {
                // No index, or the list is gone (process restarted): nothing to show.
                Log.e("GalleryDetail", "" + e);
            }
        }

        // The photoPosition check covers "EXAM2" without the extra, where url would otherwise be
        // the base URL followed by "null".
        if (photoPosition == null || url == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_gallery_detail);
        PhotoView photoView = findViewById(R.id.gallery_detail_pv_id);
        TextView title_tv = findViewById(R.id.gallery_detail_title_tv_id);
        if (title != null && !title.isEmpty()) {
            title_tv.setText(title);
            title_tv.setVisibility(View.VISIBLE);
        }
        // The completion callback is empty; nothing else waits for the load.
        new GlideImageLoader(url).loadMedia(this, photoView, () -> { });
    }

    private boolean StartAgain() {
        return StartActivity.USER == null;
    }
}

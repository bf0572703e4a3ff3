/*
 * Checks the gallery screen for user 1001. It stores a count of 3 under "Gallery" and lists three
 * items from the test server. Only video items show the play icon. A photo opens
 * GalleryDetailActivity with its title, and a video opens AparatVideoActivity, which loads the
 * video's page URL in its WebView.
 */
package ir.brabetix.madyar.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;

import ir.brabetix.madyar.AppTestBase;
import ir.brabetix.madyar.R;
import ir.brabetix.madyar.WebServices.Base.APIHelper;

public class GalleryActivityTest extends AppTestBase {

    @Test
    public void photoOpensFullScreenAndVideoOpensItsPage() throws IOException {
        saveAccount(1001);
        // The static StartActivity.USER is filled directly from the server's user 1001, without
        // running StartActivity.
        StartActivity.USER = APIHelper.getMadyarApi().getUserData(1001).execute().body();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        assertEquals(3, prefs("notification").getInt("Gallery", -1));
        RecyclerView rv = gallery.findViewById(R.id.gallery_rv_id);
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        // The list gets a fixed 1080 × 4000 size and is laid out so all three rows have view
        // holders; before layout, findViewHolderForAdapterPosition gives null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        View photo = rv.findViewHolderForAdapterPosition(1).itemView;
        View video = rv.findViewHolderForAdapterPosition(2).itemView;
        assertEquals(View.GONE, photo.findViewById(R.id.gallery_item_video_iv_id).getVisibility());
        assertEquals(View.VISIBLE, video.findViewById(R.id.gallery_item_video_iv_id).getVisibility());

        photo.performClick();
        Intent full = shadowOf(gallery).getNextStartedActivity();
        assertEquals(GalleryDetailActivity.class.getName(), full.getComponent().getClassName());
        GalleryDetailActivity detail = Robolectric.buildActivity(GalleryDetailActivity.class, full).setup().get();
        assertFalse(detail.isFinishing());
        assertEquals("حیاط مدرسه", ((TextView) detail.findViewById(R.id.gallery_detail_title_tv_id)).getText().toString());

        video.performClick();
        Intent play = shadowOf(gallery).getNextStartedActivity();
        assertEquals(AparatVideoActivity.class.getName(), play.getComponent().getClassName());
        // The page URL is the server base joined with the item's relative path, and both the
        // intent extra and the player's WebView must carry it unchanged.
        String page = server.baseUrl() + "Uploads/Gallery/v1.html";
        assertEquals(page, play.getStringExtra("URL"));
        AparatVideoActivity player = Robolectric.buildActivity(AparatVideoActivity.class, play).setup().get();
        assertEquals(page, shadowOf((WebView) player.findViewById(R.id.webView_id)).getLastLoadedUrl());
    }
}

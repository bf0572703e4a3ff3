/*
 * Shows the school gallery in a two-column grid. onCreate records the gallery counter under
 * "Gallery" in the notification preferences and, when online, fetches the items for the user ID.
 * The response is filtered into the static photoVideos list. The inner adapter binds from that
 * list, and GalleryDetailActivity reads it back through getPhotoVideos() using the position passed
 * in its intent. Tapping a photo opens that index full screen; tapping a video resolves its URL
 * against the base URL and opens AparatVideoActivity.
 */
package ir.brabetix.madyar.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import ir.brabetix.madyar.Base.BaseActivity;
import ir.brabetix.madyar.Entities.PhotoVideo;
import ir.brabetix.madyar.R;
import ir.brabetix.madyar.WebServices.Base.APICallback;
import ir.brabetix.madyar.WebServices.Base.APIHelper;
import ir.brabetix.madyar.WebServices.InternetConnectionCheck;

import java.util.ArrayList;
import java.util.List;

/**
 * The school gallery: photos open full screen in GalleryDetailActivity, videos in
 * AparatVideoActivity.
 */
public class GalleryActivity extends BaseActivity {

    // The "activity" extra GalleryDetailActivity reads to index into getPhotoVideos().
    public static final String GALLERY = "GALLERY";
    /**
     * Static and shared. The list is cleared and refilled in place on each response, so an index
     * handed to GalleryDetailActivity matches the adapter position only until the next refill.
     */
    private static List<PhotoVideo> photoVideos = new ArrayList<>();
    private static RecyclerView gallery_rv;
    private static TextView empty_tv;
    /**
     * Created in onCreate before getData runs, so the callback always has an adapter to notify.
     */
    private static GalleryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (StartAgain()) {
            Log.e("CustomError", "" + StartAgain());
            startActivity(new Intent(this, StartActivity.class));
            finish();
        } else {
            setContentView(R.layout.activity_gallery);

            gallery_rv = findViewById(R.id.gallery_rv_id);
            empty_tv = findViewById(R.id.gallery_empty_tv_id);
            gallery_rv.setLayoutManager(new GridLayoutManager(this, 2));
            adapter = new GalleryAdapter(this);
            gallery_rv.setAdapter(adapter);

            SharedPreferences sp = getApplicationContext().getSharedPreferences("notification", Context.MODE_PRIVATE);
            SharedPreferences.Editor spEditor = sp.edit();
            spEditor.putInt("Gallery", StartActivity.USER.getGalleryCounter());
            spEditor.apply();

            if (InternetConnectionCheck.isOnline(this)) {
                getData();
            }
        }
    }

    /**
     * Returns the live list, not a copy, so callers see later refills.
     */
    public static List<PhotoVideo> getPhotoVideos() {
        return photoVideos;
    }

    private void getData() {
        APIHelper.getMadyarApi().getGalleryItem(StartActivity.USER.getUserID())
                .enqueue(new APICallback<List<PhotoVideo>, GalleryActivity>(this) {
                    @Override
                    public void onSuccessfulResponse(List<PhotoVideo> response) {
                        // Clearing before adding replaces the previous contents. Items with a
                        // negative ID are skipped, and a null response leaves the list empty,
                        // which shows the empty message.
                        photoVideos.clear();
                        if (response != null)
                            for (PhotoVideo item : response)
                                if (item.getID() >= 0)
                                    photoVideos.add(item);
                        empty_tv.setVisibility(photoVideos.isEmpty() ? View.VISIBLE : View.GONE);
                        // The adapter reads photoVideos directly, so a full refresh is enough to
                        // show the new items.
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    private boolean StartAgain() {
        return StartActivity.USER == null;
    }

    private class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.MyViewHolder> {

        /**
         * Used as the source context for the detail and video intents and for Glide loads.
         */
        private Context mContext;

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public ImageView photo_iv, video_iv;
            public TextView title_tv;

            public MyViewHolder(View view) {
                super(view);
                photo_iv = view.findViewById(R.id.gallery_item_iv_id);
                video_iv = view.findViewById(R.id.gallery_item_video_iv_id);
                title_tv = view.findViewById(R.id.gallery_item_title_tv_id);
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // getAdapterPosition returns -1 (NO_POSITION) while the item is being removed or
                // rebound, so such a tap is ignored.
                int position = getAdapterPosition();
                if (position < 0)
                    return;
                PhotoVideo photoVideo = photoVideos.get(position);
                // Kind 1 is a photo; any other kind is a video page.
                if (photoVideo.getKind() == 1) {
                    Intent intent = new Intent(mContext, GalleryDetailActivity.class);
                    // Sent as a string because GalleryDetailActivity reads it with getStringExtra
                    // and parses it.
                    intent.putExtra("photoPosition", "" + position);
                    intent.putExtra("activity", GALLERY);
                    startActivity(intent);
                } else {
                    String url = photoVideo.getVideoUrl();
                    // A video item without a URL does nothing when tapped.
                    if (url == null || url.isEmpty())
                        return;
                    // A relative value gets the base URL in front; anything starting with "http",
                    // including "https", is used as it is.
                    if (!url.startsWith("http"))
                        url = APIHelper.getBaseUrl() + url;
                    Intent intent = new Intent(mContext, AparatVideoActivity.class);
                    intent.putExtra("URL", url);
                    startActivity(intent);
                }
            }
        }

        public GalleryAdapter(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.activity_gallery_item, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            PhotoVideo photoVideo = photoVideos.get(position);
            holder.title_tv.setText(photoVideo.getTitle());
            // The video marker shows for every kind other than 1, matching the branch in onClick.
            holder.video_iv.setVisibility(photoVideo.getKind() == 1 ? View.GONE : View.VISIBLE);
            // A video shows its cover photo when it has one.
            if (photoVideo.getPhotoUrl() != null && !photoVideo.getPhotoUrl().isEmpty()) {
                RequestOptions options = new RequestOptions()
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .placeholder(R.drawable.placeholder_image)
                        .priority(Priority.HIGH);
                // Photo paths are always treated as relative: the base URL is prefixed without the
                // "http" check that video URLs get.
                Glide.with(mContext).load(APIHelper.getBaseUrl() + photoVideo.getPhotoUrl()).apply(options).into(holder.photo_iv);
            } else {
                // Setting the placeholder explicitly replaces any image left in the recycled
                // holder from its previous item.
                holder.photo_iv.setImageResource(R.drawable.placeholder_image);
            }
        }

        @Override
        public int getItemCount() {
            return photoVideos.size();
        }
    }
}

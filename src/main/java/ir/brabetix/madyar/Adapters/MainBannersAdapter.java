/*
 * Feeds a RecyclerView of banner images built from PhotoVideo entries. Each row loads its image
 * with Glide from the API base URL joined with the photo's path, with rounded corners. A tap on
 * the image opens NewsDetailsActivity for that photo's ID. PhotoViewHolder looks up the image and
 * caption views once, when the row is created.
 */
package ir.brabetix.madyar.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import ir.brabetix.madyar.Activities.NewsDetailsActivity;
import ir.brabetix.madyar.Entities.PhotoVideo;
import ir.brabetix.madyar.R;
import ir.brabetix.madyar.WebServices.Base.APIHelper;

import java.util.List;

public class MainBannersAdapter extends RecyclerView.Adapter<MainBannersAdapter.PhotoViewHolder> {
    private Context context;
    private List<PhotoVideo> photos;

    public MainBannersAdapter(Context context, List<PhotoVideo> photos) {
        this.context = context;
        this.photos = photos;
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the layout's root layout parameters are not resolved
        // against the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_main_banners_item, null);
        return new PhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder viewHolder, final int position) {
        final PhotoVideo photo = photos.get(position);

        // Builds the image URL by appending the photo path to the base URL. The _40sdp dimension,
        // cut to whole pixels, sets the corner radius, and FitCenter then scales the image into
        // the view.
        Glide.with(context)
                .load(APIHelper.getBaseUrl() + photo.getPhotoUrl())
                .transform(new RoundedCorners((int) context.getResources().getDimension(R.dimen._40sdp)), new FitCenter())
                .into(viewHolder.backgroundIV);

        // The extra key "extra-news-id" carries the photo's ID to the news details screen.
        viewHolder.backgroundIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newsDetailsActivity = new Intent(context, NewsDetailsActivity.class);
                newsDetailsActivity.putExtra("extra-news-id", photo.getID());
                v.getContext().startActivity(newsDetailsActivity);
            }
        });
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView backgroundIV;
        TextView descriptionTV;
        View itemView;

        public PhotoViewHolder(View _itemView) {
            super(_itemView);
            backgroundIV = _itemView.findViewById(R.id.mainBanner_background_iv);
            descriptionTV = _itemView.findViewById(R.id.mainBanner_description_tv);
            // Gives the caption a black shadow of radius 8 centred under the text, with no offset.
            descriptionTV.setShadowLayer(8, 0, 0, Color.BLACK);

            // setClipToOutline exists only from API 21, so older devices skip clipping the image
            // to its view outline.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                backgroundIV.setClipToOutline(true);
            }

            itemView = _itemView;
        }
    }
}

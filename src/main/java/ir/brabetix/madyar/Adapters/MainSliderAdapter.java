/*
 * Adapts a list of PhotoVideo entries to pages of an auto image slider from the smarteist library.
 * Each page loads its image with Glide from the API base URL joined with the photo's path,
 * stretched to fill the page. The caption shows the photo's video URL field. A tap opens
 * NewsDetailsActivity with the photo's ID.
 */
package ir.brabetix.madyar.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.smarteist.autoimageslider.SliderViewAdapter;

import ir.brabetix.madyar.Activities.NewsDetailsActivity;
import ir.brabetix.madyar.Entities.PhotoVideo;
import ir.brabetix.madyar.R;
import ir.brabetix.madyar.WebServices.Base.APIHelper;

import java.util.List;

public class MainSliderAdapter extends SliderViewAdapter<MainSliderAdapter.PhotoViewHolder>{
    private Context context;
    private List<PhotoVideo> photos;

    public MainSliderAdapter(Context context, List<PhotoVideo> photos) {
        this.context = context;
        this.photos = photos;
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent) {

        // Inflated with a null parent, so the root layout parameters of layout_main_slider are not
        // resolved against the slider.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_main_slider, null);
        return new PhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder viewHolder, final int position) {
        final PhotoVideo photo = photos.get(position);

        Glide.with(context)
                .load(APIHelper.getBaseUrl() + photo.getPhotoUrl())
                .into(viewHolder.backgroundIV);

        // The caption view shows the value of the photo's video URL field.
        viewHolder.descriptionTV.setText(photo.getVideoUrl());

        // FIT_XY stretches the image to fill the view on both axes, so its aspect ratio is not
        // kept.
        viewHolder.backgroundIV.setScaleType(ImageView.ScaleType.FIT_XY);
        // The extra key "extra-news-id" matches the one the banner adapter sends, so both open the
        // same news details screen the same way.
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
    public int getCount() {
        // The page count follows the list size, so an empty list gives the slider no pages.
        return photos.size();
    }

    class PhotoViewHolder extends SliderViewAdapter.ViewHolder {
        ImageView backgroundIV;
        TextView descriptionTV;
        View itemView;

        public PhotoViewHolder(View _itemView) {
            super(_itemView);
            backgroundIV = _itemView.findViewById(R.id.mainBanner_background_iv);
            descriptionTV = _itemView.findViewById(R.id.mainBanner_description_tv);
            // Gives the caption a black shadow of radius 8 centred under the text, with no offset.
            descriptionTV.setShadowLayer(8, 0, 0, Color.BLACK);
            itemView = _itemView;
        }
    }
}

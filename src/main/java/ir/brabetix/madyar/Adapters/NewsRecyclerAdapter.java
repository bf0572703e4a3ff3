/*
 * Shows news items as cards with title, content, date and an optional image loaded from the API
 * base URL. setNews replaces the list and redraws every row. Tapping a card stores that item in a
 * static field and starts NewsDetailsActivity with the item's ID under "extra-news-id", read back
 * through getCurrrentItemNews.
 */
package ir.brabetix.madyar.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import ir.brabetix.madyar.Activities.NewsDetailsActivity;
import ir.brabetix.madyar.Entities.News;
import ir.brabetix.madyar.R;
import ir.brabetix.madyar.WebServices.Base.APIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for news cards. The clicked item is static, so all instances share whatever was set
 * last.
 */
public class NewsRecyclerAdapter extends RecyclerView.Adapter<NewsRecyclerAdapter.NewsRecyclerHolder> {
    Context ctx;
    /**
     * Starts empty so the list shows no rows before setNews is called.
     */
    private List<News> news = new ArrayList<>();

    /**
     * Held by reference; a null list shows zero rows through getItemCount's catch.
     */
    public void setNews(List<News> news) {
        this.news = news;
        this.notifyDataSetChanged();
    }

    private static News currrentItemNews;

    /**
     * Valid only after a card has been tapped; before that the field is null and the call throws.
     */
    public static int getCurrrentItemNews() {
        return currrentItemNews.getID();
    }

    public NewsRecyclerAdapter(Context ctx) {
        this.ctx = ctx;
    }

    public class NewsRecyclerHolder extends RecyclerView.ViewHolder {
        public TextView date;
        public ImageView imageView;
        public TextView contentNews;
        public TextView titleNews;
        public LinearLayout news_layout;

        public NewsRecyclerHolder(View itemView) {
            super(itemView);

            date = itemView.findViewById(R.id.publicationDate_tv_id);
            imageView = itemView.findViewById(R.id.newsImage_iv_id);
            contentNews = itemView.findViewById(R.id.newsContent_tv_id);
            titleNews = itemView.findViewById(R.id.tilteNews_tv_id);
            news_layout = itemView.findViewById(R.id.news_layout_id);
        }
    }


    @Override
    public NewsRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_news_recycler, parent, false);

        return new NewsRecyclerHolder(itemView);
    }

    @Override
    public void onBindViewHolder(NewsRecyclerAdapter.NewsRecyclerHolder holder, int position) {
        News oneNews = news.get(position);
        holder.titleNews.setText(oneNews.getTitle());
        holder.contentNews.setText(oneNews.getContent());
        holder.date.setText(oneNews.getSendingDate());
        // Null or empty image text skips loading and blanks the view instead.
        if (oneNews.getImage() != null && !oneNews.getImage().equals("")) {
            RequestOptions requestOptions = new RequestOptions()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .placeholder(R.drawable.news_icon)
                    .priority(Priority.NORMAL);
            // The image path is appended to the base URL as it is; thumbnail(0.1f) shows a
            // tenth-size version first.
            Glide.with(ctx)
                    .load(APIHelper.getBaseUrl() + oneNews.getImage())
                    .thumbnail(0.1f)
                    .apply(requestOptions)
                    .into(holder.imageView);
        } else {
            // A recycled row may still show, or still be loading, the previous item's image.
            Glide.with(ctx).clear(holder.imageView);
            holder.imageView.setImageDrawable(null);
        }
        holder.news_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must be set before getCurrrentItemNews is read on the next line.
                currrentItemNews = oneNews;
                Intent i = new Intent(v.getContext(), NewsDetailsActivity.class);
                i.putExtra("extra-news-id",getCurrrentItemNews());
                v.getContext().startActivity(i);
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        try {
            return news.size();
        }
        catch (NullPointerException e){
            return 0;
        }
    }

}

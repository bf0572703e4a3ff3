/*
 * Robolectric tests for NewsActivity, which loads news from the test server into a RecyclerView,
 * sends a search on each text change, and opens NewsDetailsActivity for a tapped row. The @Before
 * step sets a user with a news counter of 3 and waits until the three initial rows are laid out.
 * The searches helper rebuilds the list of search strings from the server's recorded GetNews
 * requests, in order, so a test can check exactly which searches were sent.
 */
package ir.brabetix.madyar.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.brabetix.madyar.AppTestBase;
import ir.brabetix.madyar.Entities.User;
import ir.brabetix.madyar.R;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class NewsActivityTest extends AppTestBase {

    private NewsActivity news;
    private RecyclerView list;

    @Before
    public void open() {
        User user = new User();
        user.setUserID(1001);
        user.setLoginStatus(true);
        user.setNewsCounter(3);
        StartActivity.USER = user;
        news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        list = news.findViewById(R.id.recyclerNews_rv_id);
        // Waiting here means every test starts after the first, unfiltered load has finished.
        waitFor(() -> list.getChildCount() == 3);
    }

    /** The SearchStrings of the GetNews calls the server got. */
    private List<String> searches() throws Exception {
        List<String> searches = new ArrayList<>();
        for (Map<String, String> request : server.recorded("request"))
            if (request.get("path").equals("NewsAPI/GetNews"))
                searches.add(URLDecoder.decode(request.get("query"), "UTF-8").replaceAll(".*SearchString=", ""));
        return searches;
    }

    @Test
    public void listsNewsStoresTheSeenCountAndOpensTheTappedOne() throws Exception {
        assertEquals(Arrays.asList(""), searches());
        // The counter of 3 from the user is stored as the seen news count.
        assertEquals(3, prefs("notification").getInt("News", -1));
        assertEquals("برگزاری جشن پایان سال", ((TextView) list.getChildAt(0).findViewById(R.id.tilteNews_tv_id)).getText().toString());
        list.getChildAt(1).findViewById(R.id.news_layout_id).performClick();
        Intent details = shadowOf(news).getNextStartedActivity();
        assertEquals(NewsDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The second row's news has id 12, the same id the details test opens.
        assertEquals(12, details.getIntExtra(NewsDetailsActivity.EXTRA_NEWS_ID, 0));
    }

    @Test
    public void searchTextIsSentOnEachChangeAndNoResultEmptiesTheList() throws Exception {
        EditText search = news.findViewById(R.id.news_search_et);
        // Each setText sends its own request. This word leaves one row, and the longer text below
        // leaves none, giving three searches: the empty initial load plus these two.
        search.setText("برف");
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("تعطیلی کلاس‌ها", ((TextView) list.getChildAt(0).findViewById(R.id.tilteNews_tv_id)).getText().toString());
        search.setText("برفی نیست");
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(Arrays.asList("", "برف", "برفی نیست"), searches());
    }

    @Test
    public void aRowReusedForNewsWithoutAnImageShowsNone() {
        RecyclerView.ViewHolder withImage = list.findViewHolderForAdapterPosition(0);
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(withImage, 1);
        // The image must be cleared on rebind, not left over from the earlier item.
        assertNull(((ImageView) withImage.itemView.findViewById(R.id.newsImage_iv_id)).getDrawable());
    }

    @Test
    public void aSecondNewsScreenClosedLeavesTheFirstListWorking() {
        // A second screen loads its own list and is then closed completely.
        ActivityController<NewsActivity> second = Robolectric.buildActivity(NewsActivity.class).setup();
        RecyclerView secondList = second.get().findViewById(R.id.recyclerNews_rv_id);
        waitFor(() -> secondList.getChildCount() == 3);
        second.pause().stop().destroy();
        list.getAdapter().notifyDataSetChanged();
        // Exact measure specs and a manual layout rebuild the first list's rows at once, proving
        // that closing the second screen left the first adapter's three items in place.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        assertEquals(3, list.getChildCount());
    }
}

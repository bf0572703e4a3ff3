/*
 * Shows the news list for the signed-in user and filters it by the text in the search box.
 * onCreate builds the list, copies the user's news counter into the "notification" preferences,
 * and loads once if the device is online. After that, every change in the search box, delivered
 * through the generated binding, calls getData again. Each request carries the user ID and the
 * trimmed search text, and its callback replaces what the adapter shows.
 */
package ir.brabetix.madyar.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTextChanged;

import ir.brabetix.madyar.Adapters.NewsRecyclerAdapter;
import ir.brabetix.madyar.Base.BaseActivity;
import ir.brabetix.madyar.Entities.News;
import ir.brabetix.madyar.R;
import ir.brabetix.madyar.WebServices.Base.APICallback;
import ir.brabetix.madyar.WebServices.Base.APIHelper;
import ir.brabetix.madyar.WebServices.InternetConnectionCheck;

import java.util.ArrayList;
import java.util.List;

public class NewsActivity extends BaseActivity {

    @BindView(R.id.news_search_et)
    EditText searchET;
    @BindView(R.id.textView42)
    TextView titleTV;

    /**
     * Static, so the list and adapter outlive this instance, and each onCreate replaces them with
     * new ones.
     */
    private static RecyclerView recyclerNews_rv;
    private static NewsRecyclerAdapter newsRecyclerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a signed-in user the screen goes back to StartActivity before any view or
        // request reads StartActivity.USER.
        if (StartAgain()) {
            Log.e("CustomError", "" + StartAgain());
            Intent intent = new Intent(NewsActivity.this, StartActivity.class);
            startActivity(intent);
            finish();
        } else {

            setContentView(R.layout.activity_news);

            //ButterKnife
            ButterKnife.bind(this);

            //RecyclerView
            recyclerNews_rv = (RecyclerView) findViewById(R.id.recyclerNews_rv_id);
            recyclerNews_rv.setLayoutManager(new LinearLayoutManager(this));
            newsRecyclerAdapter = new NewsRecyclerAdapter(this);
            recyclerNews_rv.setAdapter(newsRecyclerAdapter);

            //Title
            titleTV.setText(R.string.news);

            //NotificationOperation
            SharedPreferences sp = getApplicationContext().getSharedPreferences("notification", Context.MODE_PRIVATE);
            SharedPreferences.Editor spEditor = sp.edit();
            // Stores the user's news counter under "News" in the "notification" preferences each
            // time this list is opened.
            spEditor.putInt("News", StartActivity.USER.getNewsCounter());
            spEditor.apply();

            // GetData
            if (InternetConnectionCheck.isOnline(NewsActivity.this)) {
                getData();
            }

        }
    }
    /**
     * Runs after every edit of the search box, so each keystroke sends a request, with no online
     * check on this path.
     */
    @OnTextChanged(value = R.id.news_search_et, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    public void onSearch(CharSequence s) {
        getData();
    }

    /**
     * search is final so the callback can compare it with the box's text when the answer arrives.
     */
    public void getData() {
        final String search = searchET.getText().toString().trim();
        APICallback<List<News>, NewsActivity> newsGetCallback = new APICallback<List<News>, NewsActivity>(NewsActivity.this) {

            @Override
            public void onSuccessfulResponse(List<News> newss) {
                // An answer for a search text the box no longer holds is dropped: answers can
                // come back out of order while the user types.
                if (!search.equals(searchET.getText().toString().trim()))
                    return;
                // A non-empty answer whose first item has a negative ID is treated like an empty
                // one and clears the list.
                if (!newss.isEmpty() && newss.get(0).getID() >= 0)
                {
                    newsRecyclerAdapter.setNews(newss);
                }
                else {
                    newsRecyclerAdapter.setNews(new ArrayList<News>());
                }

            }
        };
        APIHelper.getMadyarApi().getNews(StartActivity.USER.getUserID() ,search).enqueue(newsGetCallback);
    }

    /**
     * Back always opens MainActivity and closes this screen, whichever screen started it.
     */
    @Override
    public void onBackPressed() {

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Returns true when no user is signed in: a null StartActivity.USER throws in the log line and
     * the catch returns true.
     */
    private boolean StartAgain() {
        try {
            Log.e("CustomError", "UserID" + StartActivity.USER.getUserID());
            if (StartActivity.USER == null) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            Log.e("CustomError", "UserID : 0");
            return true;
        }
    }
}

/*
 * Lists news entries with their read state and tracks unread counts. `onResume` rebuilds the rows
 * from the app's news list, reloading it first if it is empty, and marks each row read when its id
 * is in the app's read list. Tapping a row records it as read, recounts unread news, stores the
 * count in the app, pushes it to a launcher badge content provider, and then opens the details.
 * `setup` must run before the view is created, since the tap handler uses the app and activity
 * directly.
 */
package de.beltano.tff.fragments;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import de.beltano.tff.R;
import de.beltano.tff.TFFActivity;
import de.beltano.tff.TFFApplication;
import de.beltano.tff.data.News;
import de.beltano.tff.list.Item;
import de.beltano.tff.list.NewsEntryAdapter;
import de.beltano.tff.list.NewsEntryItem;

import java.util.ArrayList;

public class NewsFragment extends Fragment {

    private static final String TAG = "NewsFragment";
    private TFFApplication app;
    private TFFActivity activity;
    private ListView listView;
    /**
     * Replaced on every resume; the click handler indexes it by list position, so it must match
     * the adapter set alongside it.
     */
    private ArrayList<Item> items = new ArrayList<>();

    public void setup(TFFApplication app, TFFActivity activity) {
        this.app = app;
        this.activity = activity;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_listview, container, false);

        listView = rootView.findViewById(R.id.default_listview);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Section rows are skipped; other rows are cast to `NewsEntryItem`.
            if (!items.get(position).isSection()) {
                NewsEntryItem entry = (NewsEntryItem) items.get(position);

                ArrayList<Integer> readNews = app.getReadNews();
                if (!readNews.contains(entry.currentNews.id)) {
                    readNews.add(entry.currentNews.id);
                    app.setReadNews(readNews);
                }

                // Counts unread entries over the full news list, not just the visible rows; e.g. 5
                // news with 3 ids in `readNews` gives 2.
                int unreadNewsCount = 0;
                ArrayList<News> news = app.getNewsList();
                for (int i = 0; i < news.size(); i++) {
                    News currentNews = news.get(i);
                    if (!readNews.contains(currentNews.id)) {
                        unreadNewsCount++;
                    }
                }

                // update the launcher badge with the unread count
                try {
                    // The badge entry combines a component-style tag with the unread count.
                    ContentValues values = new ContentValues();
                    values.put("tag", "de.beltano.tff/de.beltano.tff.TFFActivity");
                    values.put("count", unreadNewsCount);
                    // The count is stored in the app before the insert, so it is kept even when
                    // the provider call fails.
                    app.setUnreadNewsCount(unreadNewsCount);
                    Uri uri = Uri.parse("content://com.teslacoilsw.notifier/unread_count");
                    activity.getContentResolver().insert(uri, values);
                } catch (Exception ex) {
                    // Any failure, including a missing provider, is only logged at debug level,
                    // and the tap then carries on to the details.
                    Log.d(TAG, ex.getMessage());
                }

                // Opens the details only after the read state and count have been updated.
                activity.showNewsDetails(entry.currentNews.id);
            }
        });

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();

        items = new ArrayList<>();

        if (app != null) {
            // Reloads only when the list is empty, then reads the list again below.
            if (app.getNewsList().size() == 0) {
                app.reloadNews();
            }

            ArrayList<News> news = app.getNewsList();
            ArrayList<Integer> readNews = app.getReadNews();
            for (int i = 0; i < news.size(); i++) {
                News currentNews = news.get(i);
                boolean read = false;
                // The read flag is taken from the app's list on each resume, so entries opened
                // from a notification also show as read.
                if (readNews.contains(currentNews.id)) {
                    read = true;
                }
                NewsEntryItem newsEntryItem = new NewsEntryItem(currentNews, read);
                items.add(newsEntryItem);
            }

            // A fresh adapter is set on every resume so that the read flags reflect taps made
            // since the last display.
            NewsEntryAdapter adapter = new NewsEntryAdapter(getContext(), items);
            listView.setAdapter(adapter);
        }

    }

}

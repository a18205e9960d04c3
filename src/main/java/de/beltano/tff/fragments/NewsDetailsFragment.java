/*
 * Shows one news entry chosen by the id passed to `setup`. Creating the view cancels the
 * notification with the same id, adds the id to the app's read list, and fills the title, teaser,
 * date and time, plus an HTML body in a `WebView`. Without `setup`, only the empty layout is
 * shown.
 */
package de.beltano.tff.fragments;

import android.os.Bundle;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;

import de.beltano.tff.R;
import de.beltano.tff.TFFActivity;
import de.beltano.tff.TFFApplication;
import de.beltano.tff.data.News;

import java.util.ArrayList;

public class NewsDetailsFragment extends Fragment {

    private TFFApplication app;
    private TFFActivity activity;
    /**
     * Defaults to 0 until `setup` provides an id; it serves both as the notification id and as the
     * key into the news map.
     */
    private int newsId = 0;

    public void setup(TFFApplication app, TFFActivity activity, int newsId) {
        this.app = app;
        this.activity = activity;
        this.newsId = newsId;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_news_details, container, false);

        if (app != null) {
            SparseArray<News> news = app.getNewsMap();

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(activity.getBaseContext());
            // Cancels the notification whose id equals the news id; cancelling an id that has no
            // notification has no effect.
            notificationManager.cancel(newsId);

            ArrayList<Integer> readNews = app.getReadNews();
            // The `contains` check keeps `readNews` free of duplicates, and `setReadNews` writes
            // the list back to the app only when it has changed.
            if (!readNews.contains(newsId)) {
                readNews.add(newsId);
                app.setReadNews(readNews);
            }

            // If the id is missing from the map, the views stay as inflated, yet the news has
            // still been marked read above.
            News currentNews = news.get(newsId);
            if (currentNews != null) {
                TextView title = v.findViewById(R.id.newsDetailsTitleTextView);
                // Title and teaser may contain markup, so both are parsed with `Html.fromHtml`;
                // the date and time are joined with a single space as plain text.
                title.setText(Html.fromHtml(currentNews.title));

                TextView subTitle = v.findViewById(R.id.newsDetailsSubTitleTextView);
                subTitle.setText(Html.fromHtml(currentNews.teaser));

                TextView dateTime = v.findViewById(R.id.newsDetailsDateTimeTextView);
                dateTime.setText(currentNews.date + " " + currentNews.time);

                WebView infoWebView = v.findViewById(R.id.newsDetailsWebView);
                // Enables pinch zoom while hiding the on-screen zoom buttons.
                infoWebView.getSettings().setBuiltInZoomControls(true);
                infoWebView.getSettings().setDisplayZoomControls(false);
                String mime = "text/html";
                String encoding = "utf-8";
                String style = "<style>body {background-color: #ffffff; color: #000000; font-size: larger;} </style>";
                String htmlText = "<html><head>" + style + "</head><body>" + currentNews.description + "</body></html>";
                // The description is wrapped in a minimal page whose inline style forces a white
                // background, black text and a larger font; the base URL and history URL are null.
                infoWebView.loadDataWithBaseURL(null, htmlText, mime, encoding, null);
            }
        }

        return v;
    }

}

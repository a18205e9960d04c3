/*
 * Parses one "~"-separated news record into text fields. The teaser is cleaned for one-line
 * display, and the description gets real line breaks.
 */
package de.beltano.tff.data;

import android.content.Context;

import de.beltano.tff.utils.StringUtils;

public class News {
    private static String TAG = News.class.getSimpleName();

    /**
     * Field 0 of the record; it must be numeric, or the constructor throws.
     */
    public int id;

    /**
     * Stored as the raw string from field 1; this class does not filter by it.
     */
    public String language;
    public String date;
    public String time;
    public String title;
    public String teaser;
    public String description;
    private Context context;

    public News(Context context, String newsDataString) {

        this.context = context;

        // Field order: id, language, date, time, title, teaser, description. Absent trailing
        // fields stay null.
        String[] splittedResult = StringUtils.splitByWholeSeparatorPreserveAllTokens(newsDataString, "~");

        id = Integer.parseInt(splittedResult[0]);

        if (splittedResult.length > 1) {
            language = splittedResult[1];
        }
        if (splittedResult.length > 2) {
            date = splittedResult[2];
        }
        if (splittedResult.length > 3) {
            time = splittedResult[3];
        }
        if (splittedResult.length > 4) {
            title = splittedResult[4];
        }
        if (splittedResult.length > 5) {
            // In the teaser, "<br>" is removed entirely rather than turned into a newline, and
            // "&#39;" becomes an apostrophe.
            teaser = splittedResult[5];
            teaser = teaser.replaceAll("(<br>)", "");
            teaser = teaser.replaceAll("(&#39;)", "'");
        }
        if (splittedResult.length > 6) {
            // Each "<br>" becomes a newline, and one trailing newline is removed, so "Hi<br>"
            // becomes "Hi".
            description = splittedResult[6].replaceAll("(<br>)", "\n");
            if (description.endsWith("\n")) {
                description = description.substring(0, description.length() - 1);
            }
        }
    }

    @Override
    public String toString() {
        return "News{" +
                "id=" + id +
                ", language=" + language +
                ", date='" + date + '\'' +
                ", time='" + time + '\'' +
                ", title='" + title + '\'' +
                ", teaser='" + teaser + '\'' +
                ", description='" + description + '\'' +
                '}';
    }
}

/*
 * Keeps the festival's areas, artists, events, stages, tags and news in memory for the whole app
 * process, together with view modes, favourites and read-news ids. Each update method looks for
 * its data file in the app's external files directory, under the current-year folder, when storage
 * is mounted and the file exists. Otherwise it reads the bundled asset of the same name. It then
 * parses the file line by line into a fresh list or SparseArray and swaps that into the field
 * through its setter. Settings setters write through to SharedPreferences at once, and
 * loadSettings and loadFavorites read them back. updateNews calls loadSettings first if needed, so
 * unread counting sees the stored read ids.
 */
package de.beltano.tff;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.util.Log;
import android.util.SparseArray;

import androidx.core.app.NotificationCompat;

import de.beltano.tff.data.Area;
import de.beltano.tff.data.Artist;
import de.beltano.tff.data.Event;
import de.beltano.tff.data.News;
import de.beltano.tff.data.Stage;
import de.beltano.tff.data.Tag;
import de.beltano.tff.utils.ArtistsByTitleComparator;
import de.beltano.tff.utils.NewsByIdComparator;
import de.beltano.tff.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.apache.commons.io.Charsets;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.LineIterator;

/**
 * Holds festival data parsed from .dat files and user settings saved in the "de.beltano.tff"
 * preferences. A field is replaced only after its whole file has parsed.
 */
public class TFFApplication extends Application {

    /**
     * Log tag used when the unread-count insert in updateNews fails.
     */
    private static final String TAG = "TFFApplication";

    /**
     * Data fields start as empty collections, so getters return empty data rather than null before
     * the first update. Each update replaces the reference instead of editing the collection, so a
     * caller still holding an old list keeps the old data.
     */
    private ArrayList<Area> areasList = new ArrayList<>();
    private ArrayList<Artist> artistsList = new ArrayList<>();
    /**
     * Indexes the same Artist objects as artistsList by their id; updateArtists builds both
     * together.
     */
    private SparseArray<Artist> artistsMap = new SparseArray<>();
    private ArrayList<Event> events = new ArrayList<>();
    private SparseArray<Stage> stagesMap = new SparseArray<>();
    private ArrayList<News> newsList = new ArrayList<>();
    private SparseArray<News> newsMap = new SparseArray<>();
    /**
     * Ids of news the user has read, filled from preferences by loadSettings and written back in
     * full by setReadNews.
     */
    private ArrayList<Integer> readNews = new ArrayList<>();
    private SparseArray<Tag> tagsMap = new SparseArray<>();

    /**
     * These defaults match the fallback values loadSettings passes to getInt, so a fresh install
     * shows the same modes before and after loading.
     */
    private int programShowMode = Constants.PROGRAM_SHOW_MODE_TIME;
    private int artistsFilterMode = Constants.ARTIST_FILTER_MODE_ALL;
    private int locationsShowMode = Constants.LOCATIONS_SHOW_MODE_LIST;

    /**
     * Event ids marked as favourites, in insertion order. Duplicates are not checked, so adding
     * the same id twice stores it twice.
     */
    private ArrayList<Integer> favs = new ArrayList<>();

    /**
     * Number of loaded news whose id is not in readNews. updateNews recomputes it and
     * setUnreadNewsCount persists it.
     */
    private int unreadNewsCount;

    /**
     * Program tab and mode live only in memory and reset when the process restarts, unlike the
     * show, filter and location modes.
     */
    private int currentSelectedProgramTab;
    private int currentProgramMode = Constants.PROGRAM_MODE_LIST;

    /**
     * Saved list view states keyed by a caller-chosen tag, kept in memory only; a tag never set
     * returns null.
     */
    private final HashMap<String, Parcelable> listViewState = new HashMap<>();

    /**
     * Set by loadSettings; updateNews checks it so stored read ids are loaded before unread news
     * are counted.
     */
    private boolean settingsLoaded = false;

    public Parcelable getListViewState(String tag) {
        return listViewState.get(tag);
    }

    /**
     * Storing null under a tag makes getListViewState return null for it, the same as for an
     * unknown tag.
     */
    public void setListViewState(String tag, Parcelable state) {
        listViewState.put(tag, state);
    }

    public int getCurrentSelectedProgramTab() {
        return currentSelectedProgramTab;
    }

    public void setCurrentSelectedProgramTab(int currentSelectedProgramTab) {
        this.currentSelectedProgramTab = currentSelectedProgramTab;
    }

    public int getCurrentProgramMode() {
        return currentProgramMode;
    }

    public void setCurrentProgramMode(int currentProgramMode) {
        this.currentProgramMode = currentProgramMode;
    }

    public ArrayList<Area> getAreasList() {
        return areasList;
    }

    public void setAreasList(ArrayList<Area> areasList) {
        this.areasList = areasList;
    }

    public ArrayList<Artist> getArtistsList() {
        return artistsList;
    }

    public void setArtistsList(ArrayList<Artist> artistsList) {
        this.artistsList = artistsList;
    }

    public SparseArray<Artist> getArtistsMap() {
        return artistsMap;
    }

    public void setArtistsMap(SparseArray<Artist> artistsMap) {
        this.artistsMap = artistsMap;
    }

    public ArrayList<Event> getEvents() {
        return events;
    }

    public void setEvents(ArrayList<Event> events) {
        this.events = events;
    }

    public SparseArray<Stage> getStagesMap() {
        return stagesMap;
    }

    public void setStagesMap(SparseArray<Stage> stagesMap) {
        this.stagesMap = stagesMap;
    }

    public SparseArray<Tag> getTagsMap() {
        return tagsMap;
    }

    public void setTagsMap(SparseArray<Tag> tagsMap) {
        this.tagsMap = tagsMap;
    }

    /**
     * Returns the tag's description with a trailing ", " unless last is true, so callers can join
     * names in order. For example, a tag described as "Folk" gives "Folk, " when last is false and
     * "Folk" when true. An unknown id or a null map gives an empty string with no separator.
     */
    public String getTagNameForId(int tagId, boolean last) {
        String name = "";
        if (tagsMap != null && tagsMap.get(tagId) != null) {
            name = tagsMap.get(tagId).getDescription();
            if (!last) {
                name += ", ";
            }
        }

        return name;
    }

    public ArrayList<News> getNewsList() {
        return newsList;
    }

    public void setNewsList(ArrayList<News> newsList) {
        this.newsList = newsList;
    }

    public SparseArray<News> getNewsMap() {
        return newsMap;
    }

    public void setNewsMap(SparseArray<News> newsMap) {
        this.newsMap = newsMap;
    }

    public ArrayList<Integer> getReadNews() {
        return readNews;
    }

    /**
     * Keeps the given list itself, not a copy, and persists it as ids each followed by "~". For
     * example, [4, 9] is saved as "4~9~", the format loadSettings splits back.
     */
    public void setReadNews(ArrayList<Integer> readNews) {
        this.readNews = readNews;

        StringBuilder sb = new StringBuilder();
        for (int ri = 0; ri < readNews.size(); ri++) {
            sb.append(readNews.get(ri));
            sb.append("~");
        }

        SharedPreferences settings = this.getSharedPreferences(Constants.PREFS_NAME_TFF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(Constants.PREF_READ_NEWS_KEY, sb.toString());
        editor.apply();
    }

    public int getUnreadNewsCount() {
        return unreadNewsCount;
    }

    /**
     * Updates the field and persists it. apply() writes asynchronously, so the in-memory value is
     * current before the preference file is.
     */
    public void setUnreadNewsCount(int unreadNewsCount) {
        this.unreadNewsCount = unreadNewsCount;
        SharedPreferences settings = this.getSharedPreferences(Constants.PREFS_NAME_TFF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(Constants.PREF_UNREAD_NEWS_COUNT_KEY, unreadNewsCount);
        editor.apply();
    }

    public int getProgramShowMode() {
        return programShowMode;
    }

    /**
     * Persisted immediately, so the mode survives a restart once loadSettings reads it back.
     */
    public void setProgramShowMode(int programShowMode) {
        this.programShowMode = programShowMode;
        SharedPreferences settings = this.getSharedPreferences(Constants.PREFS_NAME_TFF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(Constants.PREF_PROGRAM_SHOW_MODE_KEY, programShowMode);
        editor.apply();
    }

    public int getArtistsFilterMode() {
        return artistsFilterMode;
    }

    /**
     * Same write-through pattern as setProgramShowMode, under its own key.
     */
    public void setArtistsFilterMode(int artistsFilterMode) {
        this.artistsFilterMode = artistsFilterMode;
        SharedPreferences settings = this.getSharedPreferences(Constants.PREFS_NAME_TFF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(Constants.PREF_ARTISTS_FILTER_MODE_KEY, artistsFilterMode);
        editor.apply();
    }

    public int getLocationsShowMode() {
        return locationsShowMode;
    }

    public void setLocationsShowMode(int locationsShowMode) {
        this.locationsShowMode = locationsShowMode;
        SharedPreferences settings = this.getSharedPreferences(Constants.PREFS_NAME_TFF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(Constants.PREF_LOCATIONS_SHOW_MODE_KEY, locationsShowMode);
        editor.apply();
    }

    /**
     * Returns the live list. Changes made through it reach preferences only when addFavorite or
     * removeFavorite next rewrites the whole list.
     */
    public ArrayList<Integer> getFavs() {
        return favs;
    }

    /**
     * Reads areas from <external files>/<CURRENT_YEAR>/<ASSETS>/AREAS_FILE when present, else from
     * the bundled asset. Each line becomes one Area, and areasList is replaced only after the loop
     * finishes.
     */
    public void updateAreas() {
        InputStream is = null;
        try {
            File f = getExternalFilesDir(null);
            String state = Environment.getExternalStorageState();
            // External storage is used only when the files directory exists and the volume is
            // mounted; otherwise the bundled copy is read.
            if (f != null && state.equals(Environment.MEDIA_MOUNTED)) {
                File src = new File(f, String.valueOf(Constants.CURRENT_YEAR));
                File srcDir = new File(src, Constants.ASSETS);
                if (srcDir.exists()) {
                    File srcFile = new File(srcDir, Constants.AREAS_FILE);
                    if (srcFile.exists()) {
                        is = new FileInputStream(srcFile);
                    }
                }
            }

            // Reached when the external volume, folder or file is missing. AssetManager.open
            // throws if the asset is absent too, and the catch below turns that into a silent
            // return.
            if (is == null) {
                is = this.getAssets().open(Constants.AREAS_FILE);
            }

            if (is != null) {
                // The do-while calls next() before any hasNext() check. An empty file therefore
                // throws NoSuchElementException, which is caught below, and areasList keeps its
                // previous value.
                LineIterator li = IOUtils.lineIterator(is, Charsets.UTF_8);
                ArrayList<Area> alist = new ArrayList<Area>();
                String line;

                do {
                    line = li.next();
                    if (line == null) {
                        continue;
                    }
                    // Lines are not filtered, so every line, blank ones included, is handed to the
                    // Area constructor.
                    alist.add(new Area(this, line));
                } while (li.hasNext());

                setAreasList(alist);
            }
        } catch (Exception e) {
            // Any read or parse failure ends the update and leaves the previous list in place.
            return;
        } finally {
            // The stream is closed on every path, including the early return in the catch, because
            // finally still runs.
            if (is != null) {
                try  {
                    is.close();
                } catch (Exception e) {
                    // we can ignore that.
                }
            }
        }
    }

    /**
     * Works like updateAreas, but skips lines starting with "#", sorts the artists with
     * ArtistsByTitleComparator and builds artistsMap from the sorted list.
     */
    public void updateArtists() {
        InputStream is = null;

        try {
            File f = getExternalFilesDir(null);
            String state = Environment.getExternalStorageState();
            if (f != null && state.equals(Environment.MEDIA_MOUNTED)) {
                File src = new File(f, String.valueOf(Constants.CURRENT_YEAR));
                File srcDir = new File(src, Constants.ASSETS);
                if (srcDir.exists()) {
                    File srcFile = new File(srcDir, Constants.ARTISTS_FILE);

                    if (srcFile.exists()) {
                        is = new FileInputStream(srcFile);
                    }
                }
            }

            if (is == null) {
                is = this.getAssets().open(Constants.ARTISTS_FILE);
            }

            if (is != null) {

                LineIterator li = IOUtils.lineIterator(is, Charsets.UTF_8);
                ArrayList<Artist> alist = new ArrayList<Artist>();
                String line;

                do {
                    line = li.next();

                    // Lines beginning with "#" are treated as comments and skipped.
                    if (line == null || line.startsWith("#")) {
                        continue;
                    }

                    Artist a = new Artist(getApplicationContext(), line);
                    alist.add(a);
                } while (li.hasNext());

                // Sorting happens before the list is stored and the map is filled, so artistsList
                // is in title order while the map is keyed by id.
                Collections.sort(alist, new ArtistsByTitleComparator());
                setArtistsList(alist);

                SparseArray<Artist> amap = new SparseArray<Artist>();
                for (int ai = 0; ai < alist.size(); ai++) {
                    Artist a = alist.get(ai);
                    // If two artists share an id, the one later in title order overwrites the
                    // earlier one in the map, while both stay in the list.
                    amap.put(a.id, a);

                    // Each artist whose imageInternal flag is false gets its own ImageUpdateTask,
                    // started while the map is still being built. Artists with internal images
                    // start none.
                    if (!a.imageInternal) {
                        ImageUpdateTask iut = new ImageUpdateTask(this, a);
                        iut.execute();
                    }
                }

                setArtistsMap(amap);
            }
        } catch (Exception e) {
            return;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    // we can ignore that
                }
            }
        }
    }

    /**
     * Events come from <CURRENT_YEAR>/EVENTS_FILE directly, without the ASSETS subfolder used for
     * areas, artists, stages and tags.
     */
    public void updateEvents() {
        InputStream is = null;

        try {
            File f = getExternalFilesDir(null);
            String state = Environment.getExternalStorageState();
            if (f != null && state.equals(Environment.MEDIA_MOUNTED)) {
                File src = new File(f, String.valueOf(Constants.CURRENT_YEAR));
                File srcFile = new File(src, Constants.EVENTS_FILE);

                if (srcFile.exists()) {
                    is = new FileInputStream(srcFile);
                }
            }

            if (is == null) {
                is = this.getAssets().open(Constants.EVENTS_FILE);
            }

            if (is != null) {
                LineIterator li = IOUtils.lineIterator(is, Charsets.UTF_8);
                ArrayList<Event> elist = new ArrayList<Event>();
                String line;
                Event e;

                do {
                    line = li.next();
                    if (line == null || line.startsWith("#")) {
                        continue;
                    }
                    e = new Event(line);
                    // Only events whose date value lies from 6 to 9 inclusive are kept. For
                    // example, date 5 or 10 is dropped without notice, while 6 and 9 pass.
                    if (e.date >= 6 && e.date <= 9) {
                        elist.add(e);
                    }
                } while (li.hasNext());

                setEvents(elist);
            }
        } catch (Exception e) {
            // we just ignore this.
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Loads news the same way as reloadNews, then recounts unread items and publishes the count.
     * Unless silent is true, it also posts a notification for each id that was not in the list
     * before this call.
     */
    public void updateNews(boolean silent) {
        // Read ids come from preferences only after loadSettings, so it must run before unread
        // counting; without it a fresh process would count every news item as unread.
        if (!settingsLoaded) {
            loadSettings();
        }

        InputStream is = null;
        try {
            File f = getExternalFilesDir(null);
            String state = Environment.getExternalStorageState();
            // Ids present before the reload; they are compared with the ids loaded now to find
            // news that are new.
            ArrayList<Integer> oldNewsIds = new ArrayList<>();
            ArrayList<Integer> newNewsIds = new ArrayList<>();

            // On the first call in a process, newsList is still the empty initial list, so every
            // loaded id counts as new unless silent suppresses notifications.
            if (newsList != null) {
                for (News nl : newsList) {
                    oldNewsIds.add(nl.id);
                }
            }

            // News are read from <CURRENT_YEAR>/NEWS_FILE, beside the events file rather than in
            // the ASSETS subfolder.
            if (f != null && state.equals(Environment.MEDIA_MOUNTED)) {
                File src = new File(f, String.valueOf(Constants.CURRENT_YEAR));
                File srcFile = new File(src, Constants.NEWS_FILE);

                if (srcFile.exists()) {
                    is = new FileInputStream(srcFile);
                }
            }

            if (is == null) {
                is = this.getAssets().open(Constants.NEWS_FILE);
            }

            if (is != null) {
                LineIterator li = IOUtils.lineIterator(is, Charsets.UTF_8);
                ArrayList<News> nlist = new ArrayList<News>();
                String line;
                News n;

                do {
                    line = li.next();
                    if (line == null) {
                        continue;
                    }
                    n = new News(this, line);

                    // The app_language string decides the filter. When it is "de", only news with
                    // language "de" are kept; otherwise every item whose language is not "de" is
                    // kept. For example, an item with language "en" appears only when app_language
                    // is not "de".
                    if ("de".equals(getResources().getText(R.string.app_language))) {
                        if ("de".equals(n.language)) {
                            nlist.add(n);
                            newNewsIds.add(n.id);
                        }
                    } else {
                        if (!"de".equals(n.language)) {
                            nlist.add(n);
                            newNewsIds.add(n.id);
                        }
                    }
                } while (li.hasNext());
                // Sorted by NewsByIdComparator before the list and the id map are built. For a
                // duplicate id, the map keeps the entry that comes later in that order.
                Collections.sort(nlist, new NewsByIdComparator());
                setNewsList(nlist);
                SparseArray<News> nmap = new SparseArray<>();
                for (int ni = 0; ni < nlist.size(); ni++) {
                    n = nlist.get(ni);
                    nmap.put(n.id, n);
                }
                setNewsMap(nmap);

                // Counts loaded news whose id is not in readNews; for example, five items with two
                // of their ids in readNews give 3.
                unreadNewsCount = 0;
                for (News news : nlist) {
                    if (!readNews.contains(news.id)) {
                        unreadNewsCount++;
                    }
                }

                // The count is also sent as an insert to an external content provider URI, tagged
                // with this app's activity. That call may throw, and the failure is only logged.
                try {
                    Uri uri = Uri.parse("content://com.teslacoilsw.notifier/unread_count");
                    ContentValues cv = new ContentValues();
                    cv.put("tag", "de.beltano.tff/de.beltano.tff.TFFActivity");
                    cv.put("count", unreadNewsCount);
                    // Stored before the insert, so the count reaches preferences even when the
                    // provider insert fails.
                    setUnreadNewsCount(unreadNewsCount);

                    getContentResolver().insert(uri, cv);
                } catch (Exception e) {
                    Log.d(TAG, e.getMessage());
                }

                // newNewsIds holds Integer objects, so remove(onid) uses remove(Object) and drops
                // the matching id rather than an index. For example, old [1, 2] and new [1, 2, 3]
                // leave [3].
                if (oldNewsIds.size() > 0) {
                    for (Integer onid : oldNewsIds) {
                        newNewsIds.remove(onid);
                    }
                }

                if (!silent && newNewsIds.size() > 0) {
                    NotificationManager nm =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    for (Integer niid : newNewsIds) {
                        if (nmap.get(niid) != null) {
                            News nn = nmap.get(niid);
                            // Tapping the notification opens TFFActivity with the news id as an
                            // extra. From Android 12, a PendingIntent must state its mutability
                            // flag.
                            PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                                    new Intent(this, TFFActivity.class).putExtra(Constants.INTENT_NEWS_ID, nn.id), PendingIntent.FLAG_IMMUTABLE);

                            String channelName = "Rudolstadt-Festival";
                            String channelId = "rudolstadt_festival_channel";

                            // Notification channels exist only from Android 8.0, the first version
                            // above N_MR1, and creating an existing channel again with the same id
                            // is allowed.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                                NotificationChannel channel = new NotificationChannel(channelId,
                                        channelName, NotificationManager.IMPORTANCE_DEFAULT);
                                nm.createNotificationChannel(channel);
                            }

                            NotificationCompat.Builder builder =
                                    new NotificationCompat.Builder(this, channelId)
                                            .setSmallIcon(R.drawable.ic_stat_action_news)
                                            .setContentTitle("News: " + nn.title + ": " + nn.teaser)
                                            .setContentText(nn.description)
                                            .setContentIntent(contentIntent);
                            // The news id doubles as the notification id, so each item gets its
                            // own notification and a repeated id replaces the earlier one.
                            nm.notify(nn.id, builder.build());
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A failure ends the update without notice. Fields already replaced before the
            // exception keep their new values.
            return;
        } finally {
            if (is != null) {
                try  {
                    is.close();
                } catch (Exception e) {
                    // we can ignore that.
                }
            }
        }
    }

    /**
     * Reloads news with the same source and language filter as updateNews, but leaves the unread
     * count, read ids and notifications untouched and does not load settings. Items loaded here
     * count as old in a later updateNews, so they get no notification.
     */
    public void reloadNews() {
        InputStream is = null;

        try {
            File f = getExternalFilesDir(null);
            String state = Environment.getExternalStorageState();
            if (f != null && state.equals(Environment.MEDIA_MOUNTED)) {
                File src = new File(f, String.valueOf(Constants.CURRENT_YEAR));
                File srcFile = new File(src, Constants.NEWS_FILE);

                if (srcFile.exists()) {
                    is = new FileInputStream(srcFile);
                }
            }

            if (is == null) {
                is = this.getAssets().open(Constants.NEWS_FILE);
            }

            if (is != null) {
                LineIterator li = IOUtils.lineIterator(is, Charsets.UTF_8);
                ArrayList<News> nlist = new ArrayList<News>();
                String line;
                News n;

                do {
                    line = li.next();
                    if (line == null) {
                        continue;
                    }
                    n = new News(this, line);

                    if ("de".equals(getResources().getText(R.string.app_language))) {
                        if ("de".equals(n.language)) {
                            nlist.add(n);
                        }
                    } else {
                        if (!"de".equals(n.language)) {
                            nlist.add(n);
                        }
                    }
                } while (li.hasNext());
                Collections.sort(nlist, new NewsByIdComparator());
                setNewsList(nlist);
                SparseArray<News> nmap = new SparseArray<>();
                for (int ni = 0; ni < nlist.size(); ni++) {
                    n = nlist.get(ni);
                    nmap.put(n.id, n);
                }
                setNewsMap(nmap);
            }
        } catch (Exception e) {
            return;
        } finally {
            if (is != null) {
                try  {
                    is.close();
                } catch (Exception e) {
                    // we can ignore that.
                }
            }
        }
    }

    /**
     * Builds stagesMap keyed by Stage id. Every line is parsed, with no "#" skipping, and a later
     * line with the same id replaces the earlier one.
     */
    public void updateStages() {
        InputStream is = null;

        try {
            File f = getExternalFilesDir(null);
            String state = Environment.getExternalStorageState();
            if (f != null && state.equals(Environment.MEDIA_MOUNTED)) {
                File src = new File(f, String.valueOf(Constants.CURRENT_YEAR));
                File srcDir = new File(src, Constants.ASSETS);
                if (srcDir.exists()) {
                    File srcFile = new File(srcDir, Constants.STAGES_FILE);
                    if (srcFile.exists()) {
                        is = new FileInputStream(srcFile);
                    }
                }
            }

            if (is == null) {
                is = this.getAssets().open(Constants.STAGES_FILE);
            }

            if (is != null) {
                LineIterator li = IOUtils.lineIterator(is, Charsets.UTF_8);
                SparseArray<Stage> smap = new SparseArray<Stage>();
                String line;
                Stage s;

                do {
                    line = li.next();
                    if (line == null) {
                        continue;
                    }
                    s = new Stage(this, line);
                    smap.put(s.id, s);
                } while (li.hasNext());

                setStagesMap(smap);
            }
        } catch (Exception e) {
            // we just ignore this.
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Same pattern for tags, which feed getTagNameForId.
     */
    public void updateTags() {
        InputStream is = null;

        try {
            File f = getExternalFilesDir(null);
            String state = Environment.getExternalStorageState();
            if (f != null && state.equals(Environment.MEDIA_MOUNTED)) {
                File src = new File(f, String.valueOf(Constants.CURRENT_YEAR));
                File srcDir = new File(src, Constants.ASSETS);
                if (srcDir.exists()) {
                    File srcFile = new File(srcDir, Constants.TAGS_FILE);

                    if (srcFile.exists()) {
                        is = new FileInputStream(srcFile);
                    }
                }
            }

            if (is == null) {
                is = this.getAssets().open(Constants.TAGS_FILE);
            }

            if (is != null) {
                LineIterator li = IOUtils.lineIterator(is, Charsets.UTF_8);
                SparseArray<Tag> tmap = new SparseArray<Tag>();
                String line;
                Tag t;

                do {
                    line = li.next();
                    if (line == null) {
                        continue;
                    }
                    t = new Tag(this, line);
                    tmap.put(t.id, t);
                } while (li.hasNext());

                setTagsMap(tmap);
            }
        } catch (Exception e) {
            // we just ignore this.
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Appends the id and rewrites the whole favourites string each time.
     */
    public void addFavorite(Integer id) {
        favs.add(id);
        saveFavorites();
    }

    public void removeFavorite(Integer id) {
        // id is an Integer, so List.remove(Object) runs: the first equal value is removed, not the
        // element at index id. An absent id changes nothing but still rewrites preferences.
        favs.remove(id);
        saveFavorites();
    }

    /**
     * A malformed read_news token stops parsing, keeping the ids read before it.
     */
    public void loadSettings() {
        SharedPreferences settings = this.getSharedPreferences(Constants.PREFS_NAME_TFF, Context.MODE_PRIVATE);
        programShowMode = settings.getInt(Constants.PREF_PROGRAM_SHOW_MODE_KEY, Constants.PROGRAM_SHOW_MODE_TIME);
        artistsFilterMode = settings.getInt(Constants.PREF_ARTISTS_FILTER_MODE_KEY, Constants.ARTIST_FILTER_MODE_ALL);
        locationsShowMode = settings.getInt(Constants.PREF_LOCATIONS_SHOW_MODE_KEY, Constants.LOCATIONS_SHOW_MODE_LIST);
        // When no read-news key exists, readNews keeps its current contents instead of being
        // cleared.
        String readNewsString = settings.getString(Constants.PREF_READ_NEWS_KEY, null);
        if (readNewsString != null) {
            try {
                String[] readNewsArr = StringUtils.splitByWholeSeparatorPreserveAllTokens(readNewsString, "~");
                readNews = new ArrayList<>();
                for (int rnai = 0; rnai < readNewsArr.length; rnai++) {
                    if (readNewsArr[rnai].length() > 0) {
                        readNews.add(Integer.parseInt(readNewsArr[rnai]));
                    }
                }
            } catch (Exception e) {
            }
        }

        // Takes the stored count; updateNews recomputes it after loading news.
        unreadNewsCount = settings.getInt(Constants.PREF_UNREAD_NEWS_COUNT_KEY, 0);
        settingsLoaded = true;
    }

    /**
     * Always replaces favs with a new list, so it is empty when the key is absent. A non-numeric
     * token throws NumberFormatException to the caller, leaving favs with the ids parsed before
     * it.
     */
    public void loadFavorites() {
        SharedPreferences settings = this.getSharedPreferences(Constants.PREFS_NAME_TFF, Context.MODE_PRIVATE);
        String favsString = settings.getString(Constants.PREF_EVENT_FAVS_KEY, null);
        favs = new ArrayList<Integer>();

        if (favsString != null) {
            // saveFavorites ends every id with "~", so "3~17~" can split into "3", "17" and a
            // trailing empty token, which the length check skips.
            String[] favsArr = StringUtils.splitByWholeSeparatorPreserveAllTokens(favsString, "~");
            for (int i = 0; i < favsArr.length; i++) {
                if (favsArr[i].length() > 0) {
                    favs.add(Integer.parseInt(favsArr[i]));
                }
            }
        }
    }

    /**
     * Writes all favourites in the same "~"-terminated format as read news; for example, [3, 17]
     * becomes "3~17~".
     */
    private void saveFavorites() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < favs.size(); i++) {
            sb.append(favs.get(i));
            sb.append("~");
        }

        SharedPreferences settings = this.getSharedPreferences(Constants.PREFS_NAME_TFF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(Constants.PREF_EVENT_FAVS_KEY, sb.toString());
        editor.apply();
    }
}

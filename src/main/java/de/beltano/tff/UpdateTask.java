/*
 * Downloads the festival data feeds in the background, stores each non-empty response as a file in
 * a per-year folder under the app's external files directory, and asks the application object to
 * reload that data type. News is fetched on every run; areas, artists, events, stages and tags are
 * fetched only when the task is built with updateAllData set. Each feed has its own try block, so
 * a failure in one does not stop the rest. The run ends by scheduling the next one through
 * AlarmManager, hourly inside the festival window and daily outside it, even when storage was
 * unavailable and nothing was downloaded.
 */
package de.beltano.tff;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import de.beltano.tff.utils.WebUtilities;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Runs on a worker thread and returns no result; the caller passes six if-modified-since strings
 * as params.
 */
public class UpdateTask extends AsyncTask<String, Integer, String> {

    private static final String TAG = UpdateTask.class.getSimpleName();
    private TFFApplication app;
    /**
     * When false, only the news feed is requested and the other five feeds are left as they are on
     * disk.
     */
    private final boolean updateAllData;

    public UpdateTask(TFFApplication app, boolean updateAllData) {
        this.app = app;
        this.updateAllData = updateAllData;
    }

    @Override
    protected String doInBackground(String... params) {

        // Downloads run only if the app-specific external directory exists and the medium is
        // mounted; otherwise the code skips straight to rescheduling.
        File externalStorageDirectory = app.getApplicationContext().getExternalFilesDir(null);
        String externalStorageStatus = Environment.getExternalStorageState();
        if (externalStorageDirectory != null && externalStorageStatus.equals(Environment.MEDIA_MOUNTED)) {
            // Files are kept in a subfolder named after Constants.CURRENT_YEAR, so each festival
            // year has its own data set.
            File festivalDataDirectory = new File(externalStorageDirectory, String.valueOf(Constants.CURRENT_YEAR));
            if (!festivalDataDirectory.exists()) {
                festivalDataDirectory.mkdir();
            }

            WebUtilities web = new WebUtilities();

            // The params order is fixed: areas, artists, events, news, stages, tags. There must be
            // at least six entries or this throws before any download starts.
            String ifModifiedSinceAreas = params[0];
            String ifModifiedSinceArtists = params[1];
            String ifModifiedSinceEvents = params[2];
            String ifModifiedSinceNews = params[3];
            String ifModifiedSinceStages = params[4];
            String ifModifiedSinceTags = params[5];

            //NEWS
            try {
                // News is fetched whatever updateAllData says. The last argument names the
                // preference key that the catch block below writes back to.
                String newsDataString = web.executeHttpGet(app.getApplicationContext(), "https://www.app-data.example/data/2023/news.dat", ifModifiedSinceNews, Constants.PREF_NEWS_LAST_MODIFIED_KEY);
                // An empty response leaves the existing file and the in-memory news untouched.
                if (newsDataString.length() > 0) {
                    // FileOutputStream without the append flag replaces the old file's contents.
                    FileOutputStream fOut = new FileOutputStream(new File(festivalDataDirectory, Constants.NEWS_FILE));

                    OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                    // Closing the BufferedWriter also closes the OutputStreamWriter and the
                    // FileOutputStream beneath it.
                    try (BufferedWriter bufferedWriter = new BufferedWriter(myOutWriter)) {
                        bufferedWriter.write(newsDataString);
                        bufferedWriter.flush();
                    }

                    // The reload happens only after the file has been fully written and closed, so
                    // the application reads the new content.
                    app.updateNews(false);
                }
            }
            catch(Exception e) {
                // Any exception from the fetch, the file write or the reload lands here. It stores
                // the ifModifiedSince value this run was given under the same key passed to
                // executeHttpGet.
                SharedPreferences settings = app.getApplicationContext().getSharedPreferences(Constants.PREFS_NAME_TFF, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString(Constants.PREF_NEWS_LAST_MODIFIED_KEY, ifModifiedSinceNews);
                editor.apply();
            }

            // The five feeds below follow the same fetch, write, reload and restore-on-failure
            // pattern as news, each guarded independently.
            if (updateAllData) {

                //AREAS
                try {
                    // Areas are requested with their own if-modified-since value and preference
                    // key.
                    String areasDataString = web.executeHttpGet(app.getApplicationContext(), "https://www.app-data.example/data/2023/areas.dat", ifModifiedSinceAreas, Constants.PREF_AREAS_LAST_MODIFIED_KEY);
                    if (areasDataString.length() > 0) {

                        FileOutputStream fOut = new FileOutputStream(new File(festivalDataDirectory, Constants.AREAS_FILE));

                        OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                        try (BufferedWriter bufferedWriter = new BufferedWriter(myOutWriter)) {
                            bufferedWriter.write(areasDataString);
                            bufferedWriter.flush();
                        }

                        // Reloads areas only after areas.dat has been rewritten.
                        app.updateAreas();
                    }
                } catch (Exception e) {
                    // On failure, puts the areas preference back to the value passed in for this
                    // run.
                    SharedPreferences settings = app.getApplicationContext().getSharedPreferences(Constants.PREFS_NAME_TFF, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString(Constants.PREF_AREAS_LAST_MODIFIED_KEY, ifModifiedSinceAreas);
                    editor.apply();
                }

                //ARTISTS
                try {
                    // Artists use params[1] and their own preference key.
                    String artistsDataString = web.executeHttpGet(app.getApplicationContext(), "https://www.app-data.example/data/2023/artists.dat", ifModifiedSinceArtists, Constants.PREF_ARTISTS_LAST_MODIFIED_KEY);
                    if (artistsDataString.length() > 0) {

                        FileOutputStream fOut = new FileOutputStream(new File(festivalDataDirectory, Constants.ARTISTS_FILE));

                        OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                        try (BufferedWriter bufferedWriter = new BufferedWriter(myOutWriter)) {
                            bufferedWriter.write(artistsDataString);
                            bufferedWriter.flush();
                        }

                        // Reloads artists only after the file has been rewritten.
                        app.updateArtists();
                    }
                } catch (Exception e) {
                    // On failure, restores the artists preference to the value passed in.
                    SharedPreferences settings = app.getApplicationContext().getSharedPreferences(Constants.PREFS_NAME_TFF, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString(Constants.PREF_ARTISTS_LAST_MODIFIED_KEY, ifModifiedSinceArtists);
                    editor.apply();
                }

                //EVENTS
                try {
                    // Events use params[2] and their own preference key.
                    String eventsDataString = web.executeHttpGet(app.getApplicationContext(), "https://www.app-data.example/data/2023/events.dat", ifModifiedSinceEvents, Constants.PREF_EVENTS_LAST_MODIFIED_KEY);
                    if (eventsDataString.length() > 0) {
                        FileOutputStream fOut = new FileOutputStream(new File(festivalDataDirectory, Constants.EVENTS_FILE));

                        OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                        try (BufferedWriter bufferedWriter = new BufferedWriter(myOutWriter)) {
                            bufferedWriter.write(eventsDataString);
                            bufferedWriter.flush();
                        }

                        // Reloads events only after the file has been rewritten.
                        app.updateEvents();
                    }
                } catch (Exception e) {
                    // On failure, restores the events preference to the value passed in.
                    SharedPreferences settings = app.getApplicationContext().getSharedPreferences(Constants.PREFS_NAME_TFF, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString(Constants.PREF_EVENTS_LAST_MODIFIED_KEY, ifModifiedSinceEvents);
                    editor.apply();
                }

                //STAGES
                try {
                    // Stages use params[4] and their own preference key.
                    String stagesDataString = web.executeHttpGet(app.getApplicationContext(), "https://www.app-data.example/data/2023/stages.dat", ifModifiedSinceStages, Constants.PREF_STAGES_LAST_MODIFIED_KEY);
                    if (stagesDataString.length() > 0) {
                        FileOutputStream fOut = new FileOutputStream(new File(festivalDataDirectory, Constants.STAGES_FILE));
                        OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                        try (BufferedWriter bufferedWriter = new BufferedWriter(myOutWriter)) {
                            bufferedWriter.write(stagesDataString);
                            bufferedWriter.flush();
                        }

                        // Reloads stages only after the file has been rewritten.
                        app.updateStages();
                    }
                } catch (Exception e) {
                    // On failure, restores the stages preference to the value passed in.
                    SharedPreferences settings = app.getApplicationContext().getSharedPreferences(Constants.PREFS_NAME_TFF, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString(Constants.PREF_STAGES_LAST_MODIFIED_KEY, ifModifiedSinceStages);
                    editor.apply();
                }

                //TAGS
                try {
                    // Tags use params[5] and their own preference key.
                    String tagsDataString = web.executeHttpGet(app.getApplicationContext(), "https://www.app-data.example/data/2023/tags.dat", ifModifiedSinceTags, Constants.PREF_TAGS_LAST_MODIFIED_KEY);
                    if (tagsDataString.length() > 0) {
                        FileOutputStream fOut = new FileOutputStream(new File(festivalDataDirectory, Constants.TAGS_FILE));
                        OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                        try (BufferedWriter bufferedWriter = new BufferedWriter(myOutWriter)) {
                            bufferedWriter.write(tagsDataString);
                            bufferedWriter.flush();
                        }

                        // Reloads tags only after the file has been rewritten.
                        app.updateTags();
                    }
                } catch (Exception e) {
                    // On failure, restores the tags preference to the value passed in.
                    SharedPreferences settings = app.getApplicationContext().getSharedPreferences(Constants.PREFS_NAME_TFF, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString(Constants.PREF_TAGS_LAST_MODIFIED_KEY, ifModifiedSinceTags);
                    editor.apply();
                }
            }
        }

        // The next run is delivered to UpdateService with the news action, whether or not this run
        // downloaded anything.
        Intent intent = new Intent(Constants.ACTION_UPDATE_NEWS);
        intent.setClass(app.getApplicationContext(), UpdateService.class);
        PendingIntent updateNewsPendingIntent;
        // From Android 12 (API 31) on, a PendingIntent must declare its mutability. This branch
        // uses FLAG_MUTABLE; older versions use UPDATE_CURRENT with IMMUTABLE. Request code 0 with
        // the same intent refers to the same PendingIntent each time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            updateNewsPendingIntent = PendingIntent.getService(app.getApplicationContext(), 0, intent, PendingIntent.FLAG_MUTABLE);
        } else {
            updateNewsPendingIntent = PendingIntent.getService(app.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        // Without an AlarmManager no follow-up run is scheduled.
        AlarmManager alarmManager = (AlarmManager) app.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // update hourly during the festival, daily otherwise
            int hours = 24;
            try {
                // The pattern is day.month.year, and both bounds are parsed as midnight in the
                // default time zone.
                SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY);
                Date firstfestivalday = format.parse("01.07.2023");
                Date lastfestivalday = format.parse("12.07.2023");

                Date todayDate = new Date();

                // Both comparisons are strict, so hourly mode runs from just after midnight of the
                // first day until midnight of the last day.
                if (todayDate.after(firstfestivalday) && todayDate.before(lastfestivalday)) {
                    hours = 1;
                }
            }
            catch (Exception e) {
                // If either bound fails to parse, the interval falls back to daily.
                hours = 24;
            }

            // The delay is computed in int milliseconds; for 24 hours that is 24*60*60*1000 =
            // 86,400,000, well within int range. set() lets the system defer delivery, so the
            // timing is not exact.
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (hours * 60 * 60 * 1000), updateNewsPendingIntent);
        }

        // The result is not used; the task's only effects are the files, the reloads, the
        // preferences and the alarm.
        return null;
    }
}

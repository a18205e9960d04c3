/*
 * On a news-update request, starts a background thread that runs an UpdateTask with the stored
 * last-modified values of the six data files. The mode is kept in a field that onStartCommand sets
 * and run reads on the new thread.
 */
package de.beltano.tff;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

public class UpdateService extends Service implements Runnable {

    private static final String TAG = "UpdateService";

    private TFFApplication app;
    private String updateMode;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        app = (TFFApplication) getApplication();
        // Any other action, or a null intent after a sticky restart, starts no thread.
        if (intent != null) {
            if (Constants.ACTION_UPDATE_NEWS.equals(intent.getAction())) {
                updateMode = Constants.ACTION_UPDATE_NEWS;
                new Thread(this).start();
            }
        }
        // START_STICKY asks the system to restart the service after it is killed, with a null
        // intent.
        return Service.START_STICKY;
    }

    @Override
    public void run() {
        if (Constants.ACTION_UPDATE_NEWS.equals(updateMode)) {
            SharedPreferences settings =
                    getSharedPreferences(Constants.PREFS_NAME_TFF, Context.MODE_PRIVATE);
            // Values are passed in the order areas, artists, events, news, stages, tags; a missing
            // key gives null.
            UpdateTask ut = new UpdateTask(app, false);
            ut.execute(
                    settings.getString(Constants.PREF_AREAS_LAST_MODIFIED_KEY, null),
                    settings.getString(Constants.PREF_ARTISTS_LAST_MODIFIED_KEY, null),
                    settings.getString(Constants.PREF_EVENTS_LAST_MODIFIED_KEY, null),
                    settings.getString(Constants.PREF_NEWS_LAST_MODIFIED_KEY, null),
                    settings.getString(Constants.PREF_STAGES_LAST_MODIFIED_KEY, null),
                    settings.getString(Constants.PREF_TAGS_LAST_MODIFIED_KEY, null));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

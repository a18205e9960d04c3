package de.beltano.tff;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

/**
 * Each UPDATE_NEWS start runs the update on its own new thread.
 */
public class UpdateService extends Service implements Runnable {

    private static final String TAG = "UpdateService";

    private TFFApplication app;
    private String updateMode;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        app = (TFFApplication) getApplication();
        if (intent != null) {
            if ("de.beltano.tff.UPDATE_NEWS".equals(intent.getAction())) {
                updateMode = "de.beltano.tff.UPDATE_NEWS";
                new Thread(this).start();
            }
        }
        // A sticky restart may pass a null intent. The null check then starts no thread.
        return Service.START_STICKY;
    }

    @Override
    public void run() {
        if ("de.beltano.tff.UPDATE_NEWS".equals(updateMode)) {
            SharedPreferences settings =
                    getSharedPreferences("de.beltano.tff", Context.MODE_PRIVATE);
            UpdateTask ut = new UpdateTask(app, false);
            // Stored last-modified values are passed in a fixed order: areas, artists, events,
            // news, stages, tags. A value that was never stored is passed as null.
            ut.execute(
                    settings.getString("areas_last_modified", null),
                    settings.getString("artists_last_modified", null),
                    settings.getString("events_last_modified", null),
                    settings.getString("news_last_modified", null),
                    settings.getString("stages_last_modified", null),
                    settings.getString("tags_last_modified", null));
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }
}

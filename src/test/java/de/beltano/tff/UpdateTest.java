/*
 * Each test starts FestivalHost on a stub folder before it runs and stops it afterwards. Tests
 * launch TFFActivity through Screens, which runs the queued update tasks synchronously. They then
 * inspect the files written under the external files directory, the stored *_last_modified
 * preferences, the posted notifications and the screens. The cases are a first full fetch, a 304
 * on a second start, a failing host or empty body, an alarm-started news-only update, and
 * downloading an artist's images.
 */
package de.beltano.tff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.ListView;

import de.beltano.tff.fragments.NewsFragment;
import de.beltano.tff.stubs.FestivalHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** Data update, news notifications and artist images, against the stand-in in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * Root folder served in most tests; one test restarts the host on a temporary folder instead.
     */
    private static final File FILES = new File(System.getProperty("stub.root"), "files");

    private FestivalHost host;

    @Before
    public void startHost() throws Exception {
        // Tests that restart the host reassign this field, so stopHost always stops the instance
        // that is current.
        host = FestivalHost.start(FILES);
    }

    @After
    public void stopHost() {
        host.stop();
    }

    private static SharedPreferences prefs() {
        // The preferences file where the tests read each data file's stored Last-Modified value,
        // under the key name + "_last_modified".
        return RuntimeEnvironment.getApplication().getSharedPreferences("de.beltano.tff", Context.MODE_PRIVATE);
    }

    private static File dataDir() {
        // Downloaded data files and images are written to this subfolder of the app's external
        // files directory.
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "2023");
    }

    private static List<Notification> notifications() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow returns every notification posted so far in this test.
        return shadowOf(nm).getAllNotifications();
    }

    @Test
    public void startFetchesTheChangedFilesShowsThemAndNotifiesTheNewNews() throws Exception {
        TFFActivity activity = Screens.launch();

        // Each of the six data files must be on disk and have a Last-Modified value stored after
        // the first start.
        for (String name : new String[] {"areas", "artists", "events", "news", "stages", "tags"}) {
            assertTrue(name, new File(dataDir(), name + ".dat").isFile());
            assertNotNull(name, prefs().getString(name + "_last_modified", null));
        }
        Screens.tap(activity, R.id.buttonArtistsImageView);
        // Row texts are joined by "|", so this matches one artist row's name and description taken
        // from the downloaded data.
        assertTrue(Screens.rows(activity.findViewById(R.id.default_listview)).contains("Fiona Tanz (IE)|Irish dances."));

        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertEquals("News: Extra concert: Tonight on the market square",
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // tapping the notification opens the app on the news screen; Android 12+ wants the flag
        assertTrue(shadowOf(notification.contentIntent).isImmutable());
        // Relaunching with the intent saved in the notification's PendingIntent simulates tapping
        // the notification.
        TFFActivity opened = Screens.launch(shadowOf(notification.contentIntent).getSavedIntent());
        assertTrue(opened.getSupportFragmentManager().findFragmentByTag("news") instanceof NewsFragment);
        // a screen chosen after that stays when the phone is turned
        Screens.tap(opened, R.id.buttonArtistsImageView);
        // rotate recreates the activity from its saved state, and the artists fragment's tag must
        // survive that.
        assertTrue(Screens.rotate().getSupportFragmentManager().findFragmentByTag("artists") != null);
    }

    @Test
    public void aSecondStartGetsNotModifiedAndLeavesTheFiles() throws Exception {
        Screens.launch();
        String lastModified = prefs().getString("news_last_modified", null);
        File news = new File(dataDir(), "news.dat");
        // Overwrites the local news file; if the second start downloaded news again, this content
        // would be replaced.
        Files.write(news.toPath(), "9~en~01.07.2023~10:00~Local~Local~Local".getBytes(StandardCharsets.UTF_8));

        // This start sends If-Modified-Since with the stored value; the served file is not newer,
        // so FestivalHost answers 304.
        Screens.launch();
        assertEquals("9~en~01.07.2023~10:00~Local~Local~Local", new String(Files.readAllBytes(news.toPath()), StandardCharsets.UTF_8));
        assertEquals(lastModified, prefs().getString("news_last_modified", null));
    }

    @Test
    public void aFailingHostOrAnEmptyFileKeepsTheDataAndTheStoredDate() throws Exception {
        // With the host down, every request fails to connect.
        host.stop();
        prefs().edit().putString("news_last_modified", "Wed, 05 Jul 2023 10:00:00 GMT").commit();
        TFFActivity activity = Screens.launch();
        assertEquals("Wed, 05 Jul 2023 10:00:00 GMT", prefs().getString("news_last_modified", null));
        assertFalse(new File(dataDir(), "news.dat").exists());

        // A temporary root holding only an empty news.dat: FestivalHost answers it with 200 and no
        // body, and answers 404 for every other path.
        File root = Files.createTempDirectory("host").toFile();
        new File(root, "data/2023").mkdirs();
        new File(root, "data/2023/news.dat").createNewFile();
        host = FestivalHost.start(root);
        Screens.launch();
        assertFalse(new File(dataDir(), "news.dat").exists());
        // The application still holds two news items, so the empty body replaced neither the list
        // nor the file.
        assertEquals(2, ((TFFApplication) activity.getApplication()).getNewsList().size());
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void theScheduledAlarmStartsANewsOnlyUpdateThatNotifies() throws Exception {
        // With the host down at launch, no news is notified, but launch still schedules the alarm.
        host.stop();
        Screens.launch();
        assertTrue(notifications().isEmpty());

        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        PendingIntent operation = shadowOf(alarms).getNextScheduledAlarm().operation;
        assertTrue(shadowOf(operation).isServiceIntent());
        host = FestivalHost.start(FILES);
        // The service queues its update from its own thread; runBackgroundWorkOfOtherThread waits
        // up to ten seconds for that task, then runs the queue.
        Robolectric.buildService(UpdateService.class, shadowOf(operation).getSavedIntent()).create().startCommand(0, 1);
        Screens.runBackgroundWorkOfOtherThread();

        assertEquals(1, notifications().size());
        assertTrue(new File(dataDir(), "news.dat").isFile());
        // This update fetches only news, so artists.dat is never written.
        assertFalse(new File(dataDir(), "artists.dat").exists());
    }

    @Test
    public void anArtistWithoutABundledImageGetsItFromTheImageHost() {
        TFFActivity activity = Screens.launch();
        // Both of Emil's images are downloaded during launch, into thumbs and full.
        assertTrue(new File(dataDir(), "images/thumbs/emil.png").isFile());
        assertTrue(new File(dataDir(), "images/full/emil.png").isFile());

        Screens.tap(activity, R.id.buttonArtistsImageView);
        ListView list = activity.findViewById(R.id.default_listview);
        int emil = Screens.rows(list).indexOf("Emil Nord (SE)|Nordic ballads.");
        // getView with a null convertView builds a fresh row, so its drawable reflects the images
        // now on disk.
        ImageView thumbnail = list.getAdapter().getView(emil, null, list).findViewById(R.id.list_item_entry_artist_drawable);
        assertEquals(48, thumbnail.getDrawable().getIntrinsicWidth()); // the downloaded thumbnail, not no_image
        Screens.tapRow(list, emil);
        ImageView image = activity.findViewById(R.id.artistImageView);
        // Tapping the row opens the artist screen, whose image is the full picture, 240 wide.
        assertEquals(240, image.getDrawable().getIntrinsicWidth());
    }
}

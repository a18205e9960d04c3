/*
 * Launches TFFActivity with FestivalHost serving the shared stub folder, then prints the home
 * screen's texts, its visible clickable views and the data counts held by the application. It then
 * checks four things: that the home fragment is shown, that the header logo is hidden, that
 * exactly six named buttons are shown, and that data parsed from the served files reached the
 * application. The host is stopped in the finally block, so a failing assertion does not leave its
 * port bound for the next test.
 */
package de.beltano.tff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import de.beltano.tff.fragments.HomeFragment;
import de.beltano.tff.stubs.FestivalHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

/**
 * The start (README): TFFActivity launched as the launcher does, with the stand-in for the
 * festival's hosts up; prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void opensOnTheHomeScreenWithTheFestivalData() throws Exception {
        // The "files" folder under the stub.root system property becomes the host's root, and
        // launch downloads from it.
        FestivalHost host = FestivalHost.start(new File(System.getProperty("stub.root"), "files"));
        try {
            // launch runs the queued AsyncTasks and the main looper's pending work before
            // returning, so the data read below is already loaded.
            TFFActivity activity = Screens.launch();
            TFFApplication app = (TFFApplication) activity.getApplication();

            Set<String> buttons = new TreeSet<>();
            // Walking from the decor view also finds buttons that sit outside mainFrameLayout,
            // such as those in the header.
            collectShownButtons(activity.getWindow().getDecorView(), buttons);
            System.out.println("Home screen: " + Screens.texts(activity.findViewById(R.id.mainFrameLayout)));
            System.out.println("Buttons shown: " + buttons);
            System.out.println("Data: " + app.getArtistsList().size() + " artists, " + app.getEvents().size()
                    + " events, " + app.getStagesMap().size() + " stages, " + app.getNewsList().size() + " news");

            assertTrue(activity.getSupportFragmentManager().findFragmentByTag("home") instanceof HomeFragment);
            assertEquals(View.GONE, activity.findViewById(R.id.headerLogoImageView).getVisibility());
            // Both sides are TreeSets, so order does not matter, but one extra or one missing
            // clickable view fails the test.
            assertEquals(new TreeSet<>(Arrays.asList("buttonInfoImageView", "buttonArtistsImageView", "buttonProgramImageView",
                    "buttonMapImageView", "buttonFavsImageView", "moreMenuImageView")), buttons);
            assertEquals("Anna Berg", app.getArtistsMap().get(1).title);
            assertEquals(3, app.getAreasList().size());
            assertEquals(3, app.getTagsMap().size());
        } finally {
            host.stop();
        }
    }

    /**
     * Adds the resource entry name of each visible view that has a click listener. A view that is
     * not VISIBLE ends the walk for its whole subtree, because its children are not shown either.
     */
    private static void collectShownButtons(View view, Set<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view.hasOnClickListeners()) out.add(view.getResources().getResourceEntryName(view.getId()));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectShownButtons(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}

/*
 * Robolectric tests of the programme, favourites and artist screens against the bundled data,
 * driven through the Screens helpers. Rows are compared as joined strings. Stored modes, filters
 * and favourites are read from the "de.beltano.tff" preferences. Images are identified by the
 * drawable resource ids that Robolectric's shadows record. The favourites test launches twice to
 * show that starred events survive a new start.
 */
package de.beltano.tff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.beltano.tff.fragments.ArtistsListFragment;
import de.beltano.tff.fragments.FavsFragment;
import de.beltano.tff.fragments.ProgramFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/** Programme, favourites, artists and artist details, with the bundled data. */
@RunWith(RobolectricTestRunner.class)
public class ProgrammeTest {

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("de.beltano.tff", Context.MODE_PRIVATE);
    }

    private static String text(TFFActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id the image's drawable was created from, which tells the starred icon
     * from the unstarred one.
     */
    private static int imageOf(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void programmeListsEachDayByHourOrByStageFiltersAndOpensTheArtist() {
        TFFActivity activity = Screens.launch();
        Screens.tap(activity, R.id.buttonProgramImageView);
        // The tabs hold one page per festival day, each labelled with weekday and date.
        assertEquals("Thu 06.07.|Fri 07.07.|Sat 08.07.|Sun 09.07.", Screens.texts(activity.findViewById(R.id.tabs)));
        // by hour; the event at 01:30 on the 7th belongs to Thursday night
        ListView thursday = Screens.day(activity, 0);
        // In time mode each hour with events gets a header row, and event rows read time|stage
        // number|artist|stage - categories. The 01:30 event on the 7th sits after 21:15 on
        // Thursday because an event before five belongs to the day before.
        assertEquals(Arrays.asList("18:00", "18:30|5|Carla Straßenklang (IT)|Market Square",
                "20:00", "20:00|1|Anna Berg (DE)|Main Stage - Concert",
                "21:00", "21:15|2|Balkan Brass (RS)|Dance Tent - Concert, Dance class",
                "01:00", "01:30|2|Balkan Brass (RS)|Dance Tent - Dance class"), Screens.rows(thursday));
        // The first event row of Thursday is drawn at alpha 0.45.
        assertEquals(0.45f, Screens.row(thursday, 1).findViewById(R.id.list_item_entry_event_title).getAlpha(), 0f);
        // turning the phone keeps the programme with its header and footer
        activity = Screens.rotate();
        // After the rotation, the back button and the programme footer dot are still visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonBackImageView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonProgramDotImageView).getVisibility());
        assertEquals("18:00", Screens.rows(Screens.day(activity, 0)).get(0));
        // Sunday, the fourth tab, is built as well after the rotation.
        assertEquals(Arrays.asList("15:00", "15:00|2|Emil Nord (SE)|Dance Tent - Concert",
                "16:00", "16:00|1|Geheimgast (GB)|Main Stage - Concert"), Screens.rows(Screens.day(activity, 3)));

        // Stage mode shows a toast, stores the mode, and lists Thursday under stage headers in
        // stage-number order (1, 2, 5), with times ascending within each stage.
        Screens.tap(activity, R.id.stageFilterImageView);
        assertEquals("Sorted by stage", ShadowToast.getTextOfLatestToast());
        assertEquals(Constants.PROGRAM_SHOW_MODE_LOCATION, prefs().getInt("program_show_mode", 0));
        assertEquals(Arrays.asList("Main Stage", "20:00|1|Anna Berg (DE)|Main Stage - Concert",
                "Dance Tent", "21:15|2|Balkan Brass (RS)|Dance Tent - Concert, Dance class",
                "01:30|2|Balkan Brass (RS)|Dance Tent - Dance class",
                "Market Square", "18:30|5|Carla Straßenklang (IT)|Market Square"), Screens.rows(Screens.day(activity, 0)));

        // Filter item 3 keeps only busker events and is stored too; it applies on top of stage
        // mode.
        Screens.choose(activity, R.id.artistFilterImageView, 3); // buskers
        assertEquals(Constants.ARTIST_FILTER_MODE_BUSKERS, prefs().getInt("artists_filter_mode", 0));
        assertEquals(Arrays.asList("Market Square", "18:30|5|Carla Straßenklang (IT)|Market Square"),
                Screens.rows(Screens.day(activity, 0)));

        // Back in time mode, row 1 is the busker event under its hour header, and tapping it opens
        // that artist's details.
        Screens.tap(activity, R.id.timeFilterImageView);
        assertEquals("Sorted by time", ShadowToast.getTextOfLatestToast());
        Screens.tapRow(Screens.day(activity, 0), 1);
        assertEquals("Carla Straßenklang (IT)", text(activity, R.id.bandNameTextView));
        Screens.tap(activity, R.id.buttonBackImageView);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("program") instanceof ProgramFragment);
        // After back, the programme is still in time mode with the busker filter applied.
        assertEquals(Arrays.asList("18:00", "18:30|5|Carla Straßenklang (IT)|Market Square"), Screens.rows(Screens.day(activity, 0)));
    }

    @Test
    public void starredEventsAreTheFavouritesAcrossARestart() {
        TFFActivity activity = Screens.launch();
        Screens.tap(activity, R.id.buttonFavsImageView);
        // With no favourites, the info text is shown and the day pager is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.favs_info_textview).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.viewpager).getVisibility());

        Screens.tap(activity, R.id.buttonProgramImageView);
        // Row 3 of Thursday in time mode is the first Main Stage event, and its star starts
        // disabled.
        ImageView star = Screens.row(Screens.day(activity, 0), 3).findViewById(R.id.list_item_entry_event_fav);
        assertEquals(R.drawable.ic_fav_disabled, imageOf(star));
        star.performClick();
        assertEquals(R.drawable.ic_fav, imageOf(star));
        // Starring stores the event id followed by ~ under event_favs.
        assertEquals("1~", prefs().getString("event_favs", null));

        activity = Screens.launch(); // the app starts again and reads its favourites
        Screens.tap(activity, R.id.buttonFavsImageView);
        assertEquals(View.GONE, activity.findViewById(R.id.favs_info_textview).getVisibility());
        ListView thursday = Screens.day(activity, 0);
        // The favourites pages list only starred events under the same hour headers, and days
        // without favourites are empty.
        assertEquals(Arrays.asList("20:00", "20:00|1|Anna Berg (DE)|Main Stage - Concert"), Screens.rows(thursday));
        assertEquals(Collections.emptyList(), Screens.rows(Screens.day(activity, 1)));

        // Opening the event's artist and going back returns to the favourites screen, where
        // tapping the star again empties the stored list.
        Screens.tapRow(thursday, 1);
        Screens.tap(activity, R.id.buttonBackImageView);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("favs") instanceof FavsFragment);
        Screens.row(Screens.day(activity, 0), 1).findViewById(R.id.list_item_entry_event_fav).performClick();
        assertEquals("", prefs().getString("event_favs", null));
    }

    @Test
    public void artistsAreListedAToZWithoutHiddenOnesAndByCategory() {
        TFFActivity activity = Screens.launch();
        Screens.tap(activity, R.id.buttonArtistsImageView);
        // Artists sit under letter headers in German collation order, so Çoban stays under C. An
        // artist without a description shows only its title.
        assertEquals(Arrays.asList("A", "Anna Berg (DE)|Songwriter from Berlin.\nWith band.",
                "B", "Balkan Brass (RS)|Brass band for dancing.",
                "C", "Carla Straßenklang (IT)|Street music on the market.", "Çoban Quartett (TR)|Songs from Anatolia.",
                "D", "Dora erzählt (AT)", "E", "Emil Nord (SE)|Nordic ballads."),
                Screens.rows(activity.findViewById(R.id.default_listview)));

        // Filter item 2 leaves only the dance artists, and a row tap opens the details.
        Screens.choose(activity, R.id.artistFilterImageView, 2); // dance
        ListView list = activity.findViewById(R.id.default_listview);
        assertEquals(Arrays.asList("B", "Balkan Brass (RS)|Brass band for dancing."), Screens.rows(list));
        Screens.tapRow(list, 1);
        assertEquals("Balkan Brass (RS)", text(activity, R.id.bandNameTextView));
    }

    @Test
    public void artistDetailsShowImageEventsDescriptionAndLinks() {
        TFFActivity activity = Screens.launch();
        Screens.tap(activity, R.id.buttonArtistsImageView);
        Screens.tapRow(activity.findViewById(R.id.default_listview), 1);

        // The artist's image is loaded, with an intrinsic width of 240.
        assertEquals(240, ((ImageView) activity.findViewById(R.id.artistImageView)).getDrawable().getIntrinsicWidth());
        assertEquals("Anna Berg (DE)", text(activity, R.id.bandNameTextView));
        ListView events = activity.findViewById(R.id.eventsListView);
        // Each of the artist's events shows weekday, time, stage number and stage with its
        // categories.
        assertEquals(Arrays.asList("Thu|| 20:00 ||1|Main Stage - Concert", "Sat|| 20:00 ||1|Main Stage - Concert, Workshop"),
                Screens.rows(events));
        assertEquals("Songwriter from Berlin.\nWith band.", text(activity, R.id.bandInfoTextView));

        // Tapping an event row toggles that event as a favourite: the first tap adds event 8 and
        // the second removes it.
        Screens.tapRow(events, 1);
        assertEquals(Collections.singletonList(8), ((TFFApplication) activity.getApplication()).getFavs());
        Screens.tapRow(events, 1);
        assertEquals(Collections.emptyList(), ((TFFApplication) activity.getApplication()).getFavs());

        // Each link button starts an intent with the artist's link; the video link is a view
        // intent on the vnd.youtube scheme with the video id.
        Screens.tap(activity, R.id.webLinkImageView);
        assertEquals("http://www.example.org/anna", shadowOf(activity).getNextStartedActivity().getDataString());
        Screens.tap(activity, R.id.facebookLinkImageView);
        assertEquals("https://www.facebook.com/annaberg", shadowOf(activity).getNextStartedActivity().getDataString());
        Screens.tap(activity, R.id.youtubeLinkImageView);
        Intent youtube = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, youtube.getAction());
        assertEquals("vnd.youtube:abc123", youtube.getDataString());

        Screens.tap(activity, R.id.buttonBackImageView);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("artists") instanceof ArtistsListFragment);
        // an artist without image, description and links
        Screens.tapRow(activity.findViewById(R.id.default_listview), 8);
        // Missing data falls back to the no_image drawable and a placeholder text, and the link
        // buttons are hidden.
        assertEquals(R.drawable.no_image, imageOf(activity.findViewById(R.id.artistImageView)));
        assertEquals("No information about this artist.", text(activity, R.id.bandInfoTextView));
        assertEquals(View.GONE, activity.findViewById(R.id.webLinkImageView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.youtubeLinkImageView).getVisibility());
    }
}

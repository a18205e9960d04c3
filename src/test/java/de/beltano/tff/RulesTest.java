/*
 * Robolectric tests of the sort orders and the night-day rule. They work directly on data objects
 * built from ~-separated strings rather than through the screens. The stage-order test installs
 * its own stages map on the application, which EventsByStageAndTimeComparator looks up on every
 * comparison of events from different stages.
 */
package de.beltano.tff;

import static org.junit.Assert.assertEquals;

import de.beltano.tff.data.Artist;
import de.beltano.tff.data.Event;
import de.beltano.tff.data.News;
import de.beltano.tff.data.Stage;
import de.beltano.tff.utils.ArtistsByTitleComparator;
import de.beltano.tff.utils.EventsByStageAndTimeComparator;
import de.beltano.tff.utils.EventsByTimeComparator;
import de.beltano.tff.utils.NewsByIdComparator;
import de.beltano.tff.utils.StagesByNumberComparator;

import android.util.SparseArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The orders and the day rule the programme, artist, location and news lists rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private final TFFApplication app = (TFFApplication) RuntimeEnvironment.getApplication();

    private static List<Integer> ids(List<Event> events) {
        List<Integer> ids = new ArrayList<>();
        for (Event e : events) ids.add(e.id);
        return ids;
    }

    @Test
    public void anEventBeforeFiveBelongsToTheDayBefore() {
        // Event 4 is on the 7th at 01:30, before five, so its date moves back to the 6th and its
        // weekday gets a + suffix; the event at 05:00 keeps its own date.
        Event night = new Event("4~7~01:30~2~2~3");
        assertEquals(6, night.date);
        assertEquals("Thu+", night.getWeekday(app));
        Event evening = new Event("5~7~05:00~1~4~");
        assertEquals(7, evening.date);
        assertEquals("Fri", evening.getWeekday(app));
    }

    @Test
    public void eventsSortByTimeWithTheNightLastOrByStageNumberThenTime() {
        List<Event> events = new ArrayList<>(Arrays.asList(new Event("1~6~20:00~1~1~"), new Event("2~7~01:30~2~2~"),
                new Event("3~6~18:30~3~3~"), new Event("4~6~21:00~9~4~"), new Event("5~6~19:00~2~4~")));
        // By time: 18:30, 19:00, 20:00 and 21:00 on the 6th, then 01:30 on the 7th.
        events.sort(new EventsByTimeComparator());
        assertEquals(Arrays.asList(3, 5, 1, 4, 2), ids(events));

        SparseArray<Stage> stages = new SparseArray<>();
        stages.put(1, new Stage(app, "1~A~A~~~5~~~1~1"));
        stages.put(2, new Stage(app, "2~B~B~~~1~~~1~1"));
        stages.put(3, new Stage(app, "3~C~C~~~~~~1~3"));
        app.setStagesMap(stages);
        // Events 5 and 2 both belong to stage 2, which has number 1, so they are ordered by time,
        // 19:00 before the next day's 01:30. Event 1's stage has number 5.
        events.sort(new EventsByStageAndTimeComparator(app));
        // stage number 1, then 5, then the stage without number, then the unknown stage 9
        assertEquals(Arrays.asList(5, 2, 1, 3, 4), ids(events));
    }

    @Test
    public void artistsSortByTitleWithAccentsBesideTheirLetterAndNewsNewestFirst() {
        List<Artist> artists = new ArrayList<>();
        for (String title : new String[] {"Dora", "Çoban", "anna", "Carla", "Bert"}) {
            artists.add(new Artist(app, "1~1~0~" + title));
        }
        // The German collator ignores case and accent here, so lowercase anna comes first and
        // Çoban falls between Carla and Dora.
        artists.sort(new ArtistsByTitleComparator());
        List<String> titles = new ArrayList<>();
        for (Artist a : artists) titles.add(a.title);
        assertEquals(Arrays.asList("anna", "Bert", "Carla", "Çoban", "Dora"), titles);

        List<News> news = new ArrayList<>(Arrays.asList(new News(app, "3~de"), new News(app, "12~de"), new News(app, "7~de")));
        // Ids compare as numbers and in reverse, so 12 comes before 7 even though "12" sorts
        // before "7" as text only by chance of the first digit.
        news.sort(new NewsByIdComparator());
        assertEquals(Arrays.asList(12, 7, 3), Arrays.asList(news.get(0).id, news.get(1).id, news.get(2).id));
    }
}

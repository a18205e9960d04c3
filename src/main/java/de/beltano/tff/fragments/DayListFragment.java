/*
 * Shows one festival day's schedule, either the full program or only favourites depending on the
 * application's program mode, grouped by stage or by starting hour depending on the show mode.
 * updateListViews filters the application's events by day, mode and artist category, sorts them
 * with the matching comparator and inserts header rows. refreshListViews calls it only when the
 * last rebuild is over a minute old, so the past-event flags can follow the clock. Scroll state is
 * kept in the application under "day_list_" plus the day; it is saved when the page is hidden or a
 * row is opened, and restored when the page is shown or recreated.
 */
package de.beltano.tff.fragments;

import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import de.beltano.tff.Constants;
import de.beltano.tff.R;
import de.beltano.tff.TFFActivity;
import de.beltano.tff.TFFApplication;
import de.beltano.tff.data.Artist;
import de.beltano.tff.data.Event;
import de.beltano.tff.data.Stage;
import de.beltano.tff.list.EventEntryAdapter;
import de.beltano.tff.list.EventEntryItem;
import de.beltano.tff.list.Item;
import de.beltano.tff.list.SectionItem;
import de.beltano.tff.utils.EventsByStageAndTimeComparator;
import de.beltano.tff.utils.EventsByTimeComparator;

import java.util.ArrayList;
import java.util.Collections;

public class DayListFragment extends Fragment {

	private ArrayList<Item> items;
	private ListView listView;
	private TFFApplication app;
	private TFFActivity activity;
    /**
     * Time of the last rebuild; it starts at 0, so the first refresh always rebuilds.
     */
    private long lastUpdateTime;
	/**
	 * Compared with Event.date, so it uses the same day values as the events.
	 */
	private int timeTableDay = 0;
	static final String TAG = "DayListFragment";

	public DayListFragment() {
		items = new ArrayList<>();
		activity = null;
	}
	
	public void setup(TFFApplication app, TFFActivity activity, int timeTableDay){
		this.app = app;
		this.activity = activity;
		this.timeTableDay = timeTableDay;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {

	   // The pager calls this when the page becomes visible or hidden; app is used without a null
	   // check, so setup must have run.
	   super.setUserVisibleHint(isVisibleToUser);
	   if (isVisibleToUser) {
		   refreshListViews();
		   // Restored after the refresh so the rebuilt adapter receives the saved position.
		   if(app.getListViewState("day_list_"+timeTableDay) != null && listView != null){
			   listView.onRestoreInstanceState(app.getListViewState("day_list_"+timeTableDay)); 
		   }
	   }else{
		   // Saved on hide so that the next show can restore it.
		   if (listView != null) app.setListViewState("day_list_"+timeTableDay, listView.onSaveInstanceState());
	   }
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.fragment_listview, parent, false);

		listView = v.findViewById(R.id.default_listview);

		listView.setOnItemClickListener((parent1, view, position, id) -> {
            if (!items.get(position).isSection()) {
                EventEntryItem entry = (EventEntryItem) items.get(position);
                // Searches all events for the tapped id; if none matches, artistId stays 0.
                ArrayList<Event> eventItems = app.getEvents();
                int artistId = 0;
                for (int i = 0; i < eventItems.size(); i++) {
                    Event event = eventItems.get(i);
                    if (event.id == entry.id) artistId = event.artistId;
                }
                // Saved before leaving so the position can be restored when the user comes back.
                app.setListViewState("day_list_"+timeTableDay, listView.onSaveInstanceState());
                // The program mode decides which navigation source is passed to the detail screen.
                if (app.getCurrentProgramMode() == Constants.PROGRAM_MODE_LIST)
                    activity.showArtistDetails(artistId, Constants.NAV_ID_PROGRAM);
                else
                    activity.showArtistDetails(artistId, Constants.NAV_ID_FAVORITES);
            }
        });
		
		updateListViews();
		
		if (app != null) {
			if (app.getListViewState("day_list_"+timeTableDay) != null && listView != null) {
				listView.onRestoreInstanceState(app.getListViewState("day_list_"+timeTableDay));
			}
		}		
		
		return v;
	}

	// rebuilds the list at most once per minute
	public void refreshListViews(){
		// Example: with lastUpdateTime at 0 the list rebuilds; a call 30 seconds after a rebuild
		// is skipped.
		if (System.currentTimeMillis()-lastUpdateTime > 60000)
			updateListViews();
	}

    public void updateListViews(){
        // The timestamp is set even when listView or app is null, so a refresh within the next
        // minute will not retry.
        lastUpdateTime = System.currentTimeMillis();
		if (listView != null && app != null) {
        	items = new ArrayList<>();

        	ArrayList<Event> events = app.getEvents();
 		    SparseArray<Artist> artistsMap = app.getArtistsMap();
 		    SparseArray<Stage> stagesMap = app.getStagesMap();

            ArrayList<Integer> favorites = app.getFavs();
            
            ArrayList<Event> eventFilteredList = new ArrayList<>();

            for (int i = 0; i < events.size(); i++) {
                Event e = events.get(i);

                // In any mode other than list or favourites no event passes, which leaves the list
                // empty.
                if (app.getCurrentProgramMode() == Constants.PROGRAM_MODE_LIST){
                    if (e.date == timeTableDay) eventFilteredList.add(e);
                }else {
                    if (app.getCurrentProgramMode() == Constants.PROGRAM_MODE_FAVORITES) {
                        if (e.date == timeTableDay) {
                            if (favorites.contains(e.id)) eventFilteredList.add(e);
                        }
                    }
                }
            }

        	// Every show mode other than location falls through to grouping by hour.
        	if (app.getProgramShowMode() == Constants.PROGRAM_SHOW_MODE_LOCATION) {

            	Collections.sort(eventFilteredList, new EventsByStageAndTimeComparator(this.app));
            	
            	// Starting at 0 makes the first event open a stage header unless its stagesId is
            	// 0.
            	int currentStage = 0;
            	
        		for (int i = 0; i < eventFilteredList.size(); i++) {
        		    Event event = eventFilteredList.get(i);
        		    
        		    Artist a = artistsMap.get(event.artistId);
        		    
        		    if ((a != null) && ((app.getArtistsFilterMode() == Constants.ARTIST_FILTER_MODE_ALL) || (app.getArtistsFilterMode() == a.category))) {
            		    // A header is added on each change of stage id, which relies on the
            		    // comparator keeping each stage's events together; an unknown stage is
            		    // only logged, and its events are still listed without a header.
            		    if (event.stagesId != currentStage) {
            		    	currentStage = event.stagesId;
                	        Stage s = stagesMap.get(event.stagesId);
                            if (s != null)
                                items.add(new SectionItem(s.getTitle()));
                            else
                                Log.d(TAG, "unknown stage for event: " + event.id);
            		    }
            		    // stagesMap.get can return null here, and the item receives that null
            		    // stage.
            		    items.add(new EventEntryItem(event.id, (this.app.getFavs().contains(event.id) ? Constants.FAV_MODE_ENABLED : Constants.FAV_MODE_DISABLED), (event.eventmillisec < System.currentTimeMillis()), a, event, stagesMap.get(event.stagesId)));
        		    } 
        		}
        	}else {

                Collections.sort(eventFilteredList, new EventsByTimeComparator());

                String currentTimeSection = null;
    
    
                for (int i = 0; i < eventFilteredList.size(); i++) {
                    Event event = eventFilteredList.get(i);
                    Artist a = artistsMap.get(event.artistId);
                    if ((a != null) && ((app.getArtistsFilterMode() == Constants.ARTIST_FILTER_MODE_ALL) || (app.getArtistsFilterMode() == a.category))) {
                        Stage s = stagesMap.get(event.stagesId);
                        // In hour grouping, events with an unknown stage are dropped completely,
                        // unlike in stage grouping.
                        if (s != null) {
                            // The header comes from the first two characters of time, e.g. "20:15"
                            // gives "20" and the header "20:00"; later events in the same hour
                            // share it.
                            if (!event.time.substring(0, 2).equals(currentTimeSection)) {
                                currentTimeSection = event.time.substring(0, 2);
                                items.add(new SectionItem(currentTimeSection + ":00"));
                            }
                            items.add(new EventEntryItem(event.id, (this.app.getFavs().contains(event.id) ? Constants.FAV_MODE_ENABLED : Constants.FAV_MODE_DISABLED), (event.eventmillisec < System.currentTimeMillis()), a, event, stagesMap.get(event.stagesId)));
                        }
                    }
                }
            }

        	// A new adapter is built on each rebuild, which resets the list's scroll position
        	// until saved state is restored.
        	EventEntryAdapter adapter = new EventEntryAdapter(activity, this.app, items);
        	listView.setAdapter(adapter);
		}
	}

}

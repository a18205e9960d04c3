/*
 * Shows the alphabetical artist index. updateListViews walks the application's artist list, drops
 * hidden artists and those outside the current category filter, and inserts a letter header
 * whenever the upper-cased first letter changes. Tapping an artist row passes its id to the
 * activity's detail screen, while header rows ignore taps. The scroll position is saved to the
 * application under "artist_list" on pause and applied again after the list is rebuilt in
 * onCreateView.
 */
package de.beltano.tff.fragments;

import android.os.Bundle;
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
import de.beltano.tff.list.ArtistEntryAdapter;
import de.beltano.tff.list.ArtistEntryItem;
import de.beltano.tff.list.Item;
import de.beltano.tff.list.SectionItem;

import java.util.ArrayList;

public class ArtistsListFragment extends Fragment {

	/**
	 * Holds SectionItem headers and ArtistEntryItem rows in display order; click positions index
	 * straight into it.
	 */
	private ArrayList<Item> items;
	private ListView listView;
	private TFFApplication app;
	private TFFActivity activity;
    static final String TAG = "ArtistsListFragment";

	public ArtistsListFragment() {
		items = new ArrayList<>();
		activity = null;
	}
	
	public void setup(TFFApplication app, TFFActivity activity){
		this.app = app;
		this.activity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.fragment_listview, parent, false);

		listView = v.findViewById(R.id.default_listview);

		// position matches the index in items because the adapter was built from that list.
		listView.setOnItemClickListener((parent1, view, position, id) -> {
            if (!items.get(position).isSection()) {
                ArtistEntryItem entry = (ArtistEntryItem) items.get(position);
                activity.showArtistDetails(entry.id, Constants.NAV_ID_ARTISTS);
            }
        });
		
		// The list is filled before the saved scroll state is applied below.
		updateListViews();
		
		if (app != null) {
			if (app.getListViewState("artist_list") != null) {
				listView.onRestoreInstanceState(app.getListViewState("artist_list"));
			}
		}
		
		return v;
	}
	
    @Override
    public void onPause() {  
    	if(app != null){
    		app.setListViewState("artist_list", listView.onSaveInstanceState());
    	}
        super.onPause();
    }  
	
	private void updateListViews(){

		if (listView != null && app != null){
			
        	items = new ArrayList<>();
        	
        	ArrayList<Artist> artists = app.getArtistsList();
        	
        	// The blank start value makes the first visible artist open a header, unless its title
        	// begins with 'Ç'.
        	char currentSection = ' ';
        	
        	for (int i = 0; i < artists.size(); i++) {
        		Artist artist = artists.get(i);

				if (!artist.hideArtist) {
					
					// Headers are compared only with the previous header, so a letter that
					// reappears out of order in getArtistsList would get a second header.
					if ((app.getArtistsFilterMode() == Constants.ARTIST_FILTER_MODE_ALL) || (app.getArtistsFilterMode() == artist.category)) {
						
						// titles starting with 'Ç' (199) never open a new section
						if (Character.toUpperCase(artist.title.charAt(0)) != Character.toUpperCase(currentSection) && artist.title.charAt(0) != 199) {
							currentSection = Character.toUpperCase(artist.title.charAt(0));
							items.add(new SectionItem(String.valueOf(currentSection) ));
						}
						items.add(new ArtistEntryItem(artist.id, artist));	
					}
        		}
        	}
        	
        	ArtistEntryAdapter adapter = new ArtistEntryAdapter(activity, items);
        	listView.setAdapter(adapter);
		}
	}

}

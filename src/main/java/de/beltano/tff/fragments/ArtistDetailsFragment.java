/*
 * Builds the artist detail screen from data held by the application object. It looks up the artist
 * by id, collects that artist's events on known stages with their favourite and past flags, and
 * fills in the image, name, description and link icons. setup must run before the view is created;
 * if app is null or the artist is not in the map, the inflated layout is returned unfilled.
 * Tapping an event row toggles its favourite through the application, and
 * setListViewHeightBasedOnItems sizes the event list so every row is shown at once.
 */
package de.beltano.tff.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.beltano.tff.Constants;
import de.beltano.tff.R;
import de.beltano.tff.TFFActivity;
import de.beltano.tff.TFFApplication;
import de.beltano.tff.data.Artist;
import de.beltano.tff.data.Event;
import de.beltano.tff.data.Stage;
import de.beltano.tff.list.FavEntryAdapter;
import de.beltano.tff.list.FavEntryItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ArtistDetailsFragment extends Fragment {
	private final static String TAG = "ArtistDetailsFragment";
	private TFFApplication app;
	private TFFActivity activity;
	/**
	 * Key into the application's artist map; stays 0 until setup runs.
	 */
	private int artistId = 0;
	private ArrayList<FavEntryItem> eventItems;
	
	/**
	 * Fragments need a public no-argument constructor; a fragment created this way has no app
	 * until setup is called, so its view stays empty.
	 */
	public ArtistDetailsFragment(){
		eventItems = new ArrayList<>();
	}
	
	/**
	 * Must be called before onCreateView, which fills nothing while app is null.
	 */
	public void setup(TFFApplication app, TFFActivity activity, int artistId){
		this.app = app;
		this.activity = activity;
		this.artistId = artistId;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_artist_details, parent, false);

		if (app != null) {
		
			SparseArray<Artist> artistsMap = app.getArtistsMap();
			SparseArray<Stage> stagesMap = app.getStagesMap();
			Artist artist = artistsMap.get(artistId);
			
			// A fresh list per view creation, so recreating the view does not duplicate rows.
			eventItems = new ArrayList<>();
			
			if (artist != null) {
				
				ArrayList<Event> events = app.getEvents();
				for (int i = 0; i < events.size(); i++) {
					Event e = events.get(i);
					Stage s = stagesMap.get(e.stagesId);
					// Events whose stage id is missing from the stage map are skipped, so they
					// neither appear nor stop the "no events" hint from showing.
					if ((s != null) && (e.artistId == artist.id)) {
						// The last argument marks the event as past, e.g. an eventmillisec one
						// hour before now gives true.
						eventItems.add(new FavEntryItem(e, s, (app.getFavs().contains(e.id) ? Constants.FAV_MODE_ENABLED : Constants.FAV_MODE_DISABLED), (e.eventmillisec < System.currentTimeMillis())));
					}
				}

				ImageView imageView = rootView.findViewById(R.id.artistImageView);
				TextView bandName = rootView.findViewById(R.id.bandNameTextView);
				TextView noEventText = rootView.findViewById(R.id.noEventTextView);
				ListView listView = rootView.findViewById(R.id.eventsListView);
				TextView bandInfo = rootView.findViewById(R.id.bandInfoTextView);
				
				Drawable d;
				
				// The outer catch turns any failure while loading the image, such as a missing
				// external file or a failed decode, into the placeholder.
				try {
					
					if (artist.imageName != null) {
						
						// The bundled asset under full/ is tried first; an IOException falls back
						// to the copy in the per-year data folder on external storage.
						try (InputStream fullStream = activity.getAssets().open("full/" + artist.imageName)) {
							d = Drawable.createFromStream(fullStream, artist.imageName);
							imageView.setImageDrawable(d);
						} catch (IOException e) {
							File extDir = activity.getExternalFilesDir(null);
							String estate = Environment.getExternalStorageState();
							// External files are read only when the app's external directory
							// exists and storage is mounted; otherwise the placeholder is used.
							if (extDir != null && estate.equals(Environment.MEDIA_MOUNTED)) {
								File dataroot = new File(extDir, String.valueOf(Constants.CURRENT_YEAR));
								File imageDir = new File(dataroot, "images" + File.separator + "full" + File.separator);
								File imageFile = new File(imageDir, artist.imageName);
								// A missing file throws here and reaches the outer catch, which
								// shows the placeholder.
								try (FileInputStream fullFileStream = new FileInputStream(imageFile)) {
									d = Drawable.createFromStream(fullFileStream, artist.imageName);
								}
								imageView.setImageDrawable(d);
							}else{
								imageView.setImageDrawable(getResources().getDrawable(R.drawable.no_image));	
							}
						}

					} else {
						imageView.setImageDrawable(getResources().getDrawable(R.drawable.no_image));
					}
				} catch (Exception e) {
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.no_image));
				}
					
				if ((artist.country != null) && (artist.country.length() > 0)) {
					// The country is added in smaller type through HTML, e.g. title "X" and
					// country "DE" render as "X (DE)" with the bracketed part small.
					bandName.setText(Html.fromHtml(artist.title + "<small> (" + artist.country + ")</small>"));
				} else {
					bandName.setText(artist.title);
				}
				
				// With no events the hint replaces the list, and no adapter or click listener is
				// set.
				if (eventItems.size() == 0) {
					noEventText.setVisibility(View.VISIBLE);
					listView.setVisibility(View.INVISIBLE);
				} else {
					noEventText.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					FavEntryAdapter favEntryAdapter = new FavEntryAdapter(activity, this.app, eventItems);
					listView.setAdapter(favEntryAdapter);
					// position indexes eventItems, the same list the adapter was built from; the
					// tap flips the favourite in the application and swaps the star icon in the
					// tapped row.
					listView.setOnItemClickListener((parent1, view, position, id) -> {
                        Integer eventId = eventItems.get(position).currentEvent.id;
                        ImageView fav = view.findViewById(R.id.list_item_entry_fav_fav);
                        if (app.getFavs().contains(eventId)) {
                            app.removeFavorite(eventId);
                            if (fav != null) fav.setImageResource(R.drawable.ic_fav_disabled);
                        } else {
                            app.addFavorite(eventId);
                            if (fav != null) fav.setImageResource(R.drawable.ic_fav);
                        }
                    });
					// Runs after setAdapter because it measures the rows through the adapter.
					setListViewHeightBasedOnItems(listView);
				}
				
				// A description made only of whitespace counts as absent and shows the hint text.
				if ((artist.getDescription() != null) && (artist.getDescription().trim().length() > 0)) {
					bandInfo.setText(artist.getDescription());
				} else {
					bandInfo.setText(getText(R.string.hint_no_artist_information_found));
				}
				
				ImageView webLinkImageView = rootView.findViewById(R.id.webLinkImageView);
				if ((artist.web != null) && (artist.web.length() > 0)) {
					webLinkImageView.setVisibility(View.VISIBLE);
					// The stored web address is parsed as given and handed to whatever app handles
					// ACTION_VIEW for it.
					webLinkImageView.setOnClickListener(v -> {
                        Uri uri = Uri.parse(artist.web);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    });
				} else {
					webLinkImageView.setVisibility(View.GONE);
				}
			
				ImageView facebookLinkImageView = rootView.findViewById(R.id.facebookLinkImageView);
				if ((artist.facebookId != null) && (artist.facebookId.length() > 0)) {
					facebookLinkImageView.setVisibility(View.VISIBLE);
					facebookLinkImageView.setOnClickListener(v -> {
                        try {
                            // Check if the Facebook app is installed.
                            PackageManager packageManager = activity.getPackageManager();
                            // getPackageInfo throws NameNotFoundException when the package is
                            // absent, which sends control to the catch and the web profile
                            // address.
                            packageManager.getPackageInfo("com.facebook.katana", 0);
                            // If we got here, the Facebook app is installed.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/" + artist.facebookId));
                            startActivity(intent);

                        } catch (Exception e) {
                            // Also reached when startActivity finds no handler for the fb:
                            // address.
                            Uri uri = Uri.parse("https://www.facebook.com/" + artist.facebookId);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }

                    });
				} else {
					facebookLinkImageView.setVisibility(View.GONE);
				}
				
				ImageView youtubeLinkImageView = rootView.findViewById(R.id.youtubeLinkImageView);
				if ((artist.youtubeId != null) && (artist.youtubeId.length() > 0)) {
					youtubeLinkImageView.setVisibility(View.VISIBLE);
					youtubeLinkImageView.setOnClickListener(v -> {
                        try {
                            // If no app handles the vnd.youtube: scheme, startActivity throws
                            // ActivityNotFoundException and the catch opens the watch page in a
                            // browser instead.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + artist.youtubeId));
                            startActivity(intent);
                        } catch (Exception e) {
                            Uri uri = Uri.parse("http://www.youtube.com/watch?v=" + artist.youtubeId);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    });
				} else {
					youtubeLinkImageView.setVisibility(View.GONE);
				}
								
			}
		}
	    
		return rootView;
	}
	
    /**
     * Sets the ListView's fixed height to the sum of its measured rows plus dividers plus 5
     * pixels, so all rows show without the list scrolling itself. Returns false and changes
     * nothing when no adapter is set. Example: three rows of 100 px with 2 px dividers give 300 +
     * 4 + 5 = 309.
     */
    public static boolean setListViewHeightBasedOnItems(ListView listView) {

        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {

            int numberOfItems = listAdapter.getCount();

            int totalItemsHeight = 0;
            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                // A null convertView makes the adapter build a new row for each position, so the
                // cost grows with the number of items.
                View item = listAdapter.getView(itemPos, null, listView);
                // measure(0, 0) passes MeasureSpec.UNSPECIFIED for both axes, so each row reports
                // its natural height.
                item.measure(0, 0);
                totalItemsHeight += item.getMeasuredHeight();
            }

            // n rows have n - 1 dividers; the only caller here runs this with at least one row.
            int totalDividersHeight = listView.getDividerHeight() *
                    (numberOfItems - 1);

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalItemsHeight + totalDividersHeight+5;
            listView.setLayoutParams(params);
            listView.requestLayout();

            return true;

        } else {
            return false;
        }

    }
	
}

/*
 * Shows the favourites screen. `setup` stores the app and activity and switches the app's program
 * mode to favourites. `onCreateView` then builds four day pages in a tabbed `ViewPager` and
 * chooses which views are visible based on whether the app holds any favourites. The selected tab
 * index is read from and written to the app, so it is shared with `ProgramFragment`. `setup` must
 * run before the view is created; otherwise no pages are added and visibility is left as the
 * layout defines it.
 */
package de.beltano.tff.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import de.beltano.tff.Constants;
import de.beltano.tff.R;
import de.beltano.tff.TFFActivity;
import de.beltano.tff.TFFApplication;
import de.beltano.tff.list.EventEntryItem;
import de.beltano.tff.list.Item;
import de.beltano.tff.utils.ViewPagerAdapter;

import java.util.ArrayList;

public class FavsFragment extends Fragment {

    private static final String TAG = "FavsFragment";
    private final ArrayList<Item> items = new ArrayList<>();
    private TFFApplication app;
    private TFFActivity activity;
    private ListView listView;
    private TextView infoText;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Must be called with a non-null app, since the program mode is set on it straight away; it
     * must also come before `onCreateView`.
     */
    public void setup(TFFApplication app, TFFActivity activity) {
        this.app = app;
        this.app.setCurrentProgramMode(Constants.PROGRAM_MODE_FAVORITES);
        this.activity = activity;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_favs_list, container, false);

        infoText = rootView.findViewById(R.id.favs_info_textview);

        viewPager = rootView.findViewById(R.id.viewpager);
        // Pages are only built once `setup` has supplied the activity, because each
        // `DayListFragment` receives the app and activity; `setupViewPager` also dereferences
        // `app`.
        if (activity != null) {
            setupViewPager(viewPager);
        }
        tabLayout = rootView.findViewById(R.id.tabs);
        // The tab strip is optional in the layout; without it the pager still works on its own.
        if (tabLayout != null) {
            tabLayout.setupWithViewPager(viewPager);
        }

        listView = rootView.findViewById(R.id.default_listview);
        // Section rows are ignored; other rows are cast to `EventEntryItem` and open the artist
        // details with the favourites navigation id, so list positions must line up with `items`.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (!items.get(position).isSection()) {
                EventEntryItem entry = (EventEntryItem) items.get(position);
                activity.showArtistDetails(entry.id, Constants.NAV_ID_FAVORITES);
            }
        });

        // Without an app there is no favourites count to check, so visibility is left unchanged.
        if (app != null) {
            updateListViews();
        }

        return rootView;
    }

    private void setupViewPager(ViewPager viewPager) {
        // Uses the child fragment manager so the day pages are owned by this fragment rather than
        // by the activity.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());

        DayListFragment dayListFragment;

        dayListFragment = new DayListFragment();
        // The four pages pass 6, 7, 8 and 9 as the day argument, each paired with its matching
        // date string resource as the tab title.
        dayListFragment.setup(app, activity, 6);
        adapter.addFragment(dayListFragment, getString(R.string.date_0607));

        dayListFragment = new DayListFragment();
        dayListFragment.setup(app, activity, 7);
        adapter.addFragment(dayListFragment, getString(R.string.date_0707));

        dayListFragment = new DayListFragment();
        dayListFragment.setup(app, activity, 8);
        adapter.addFragment(dayListFragment, getString(R.string.date_0807));

        dayListFragment = new DayListFragment();
        dayListFragment.setup(app, activity, 9);
        adapter.addFragment(dayListFragment, getString(R.string.date_0907));

        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                app.setCurrentSelectedProgramTab(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });

        // Restores the tab index stored by `onPageSelected`; it is set after the adapter so that
        // the index refers to an existing page (0 to 3).
        viewPager.setCurrentItem(app.getCurrentSelectedProgramTab());
    }



    /**
     * With zero favourites only the info text is shown; otherwise the pager and tabs are shown.
     * The list view is hidden in both branches.
     */
    private void updateListViews() {
        if (app.getFavs().size() == 0) {
            infoText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
        } else {
            viewPager.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);
            infoText.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        }
    }

}

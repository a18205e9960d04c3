/*
 * Shows the full program as four day tabs. `setup` stores the app and activity and switches the
 * app's program mode to list. `onCreateView` then builds a `ViewPager` of `DayListFragment` pages
 * and links it to the tab strip. The selected tab is stored in the app on every page change and
 * restored when the pager is built, so the same index is shared with `FavsFragment`. `setup` must
 * run first: it dereferences `app` at once, and without it no pages are added.
 */
package de.beltano.tff.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import de.beltano.tff.Constants;
import de.beltano.tff.R;
import de.beltano.tff.TFFActivity;
import de.beltano.tff.TFFApplication;
import de.beltano.tff.utils.ViewPagerAdapter;

public class ProgramFragment extends Fragment {

    /**
     * Stays null until `setup`; `setupViewPager` dereferences it, so pages are only built after
     * `setup`.
     */
    private TFFApplication app = null;
    private TFFActivity activity;

    public void setup(TFFApplication app, TFFActivity activity) {
        this.app = app;
        this.app.setCurrentProgramMode(Constants.PROGRAM_MODE_LIST);
        this.activity = activity;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_program_listview, container, false);

        ViewPager viewPager = rootView.findViewById(R.id.viewpager);
        // The pager is only filled once the activity has been supplied, because every page
        // receives both the app and the activity.
        if (activity != null) {
            setupViewPager(viewPager);
        }
        TabLayout tabLayout = rootView.findViewById(R.id.tabs);
        // The tab strip is optional in the layout and takes its titles from the adapter's page
        // titles.
        if (tabLayout != null) {
            tabLayout.setupWithViewPager(viewPager);
        }

        return rootView;
    }

    private void setupViewPager(ViewPager viewPager) {
        // The child fragment manager ties the pages' lifecycle to this fragment.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());

        DayListFragment dayListFragment;

        dayListFragment = new DayListFragment();
        // The day arguments 6 to 9 are passed in tab order, each with its date string as the
        // title.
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
                // Stores the page index in the app, where `FavsFragment` reads and writes the same
                // value.
                app.setCurrentSelectedProgramTab(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });

        // Called after the adapter is set so that the stored index (0 to 3) selects an existing
        // page.
        viewPager.setCurrentItem(app.getCurrentSelectedProgramTab());
    }

}

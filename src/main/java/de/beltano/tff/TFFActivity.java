/*
 * Hosts one content area and swaps fragments into it as the user moves between home, the main
 * sections, the menu screens and the detail views. Navigation state lives in three static fields:
 * the screen index, the top-level section and the fragment tag. Click handlers, the popup
 * callback, the back handler and the two show-details methods set these fields and then call
 * loadActualFragment. That method updates the header and footer at once and posts a fragment
 * replace to a handler, where getCurrentFragment builds a new fragment from the screen index.
 * onCreate also asks the application object to load any data that is missing and starts an update
 * check with the stored modification dates.
 */
package de.beltano.tff;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import de.beltano.tff.fragments.ArtistDetailsFragment;
import de.beltano.tff.fragments.ArtistsListFragment;
import de.beltano.tff.fragments.ContactFragment;
import de.beltano.tff.fragments.FavsFragment;
import de.beltano.tff.fragments.HomeFragment;
import de.beltano.tff.fragments.InfoFragment;
import de.beltano.tff.fragments.LocationsFragment;
import de.beltano.tff.fragments.NewsDetailsFragment;
import de.beltano.tff.fragments.NewsFragment;
import de.beltano.tff.fragments.ParkingFragment;
import de.beltano.tff.fragments.ProgramFragment;
import de.beltano.tff.fragments.ShuttleInfoFragment;

/**
 * The activity itself is the popup listener, so items from both popups, the artist filter and the
 * more menu, arrive at onMenuItemClick and are told apart by item id.
 */
public class TFFActivity extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener {

    private static final String TAG = "TFFActivity";

    /**
     * Cast from getApplication in onCreate. The code here reads its lists and its artist filter,
     * program and location modes, and passes it to the fragments' setup.
     */
    private TFFApplication app;

    private ImageView headerLogoImageView;
    private RelativeLayout headerLayout;
    private ImageView buttonInfoImageView;
    private ImageView buttonBackImageView;
    /**
     * Footer dots under the sections. handleFooterLayout shows the dot whose section matches
     * navItemIndex and sets the others INVISIBLE, so they keep their space and the footer does not
     * shift.
     */
    ImageView buttonArtistsDotImageView;
    ImageView buttonProgramDotImageView;
    ImageView buttonMapDotImageView;
    ImageView buttonFavsDotImageView;
    /**
     * Header filter buttons and their dividers. handleHeaderLayout shows them only on the screens
     * they act on and sets them GONE elsewhere, so the remaining buttons close up.
     */
    ImageView timeFilterImageView;
    ImageView stageFilterImageView;
    ImageView dividerForTimeStageFilterImageView;
    ImageView artistFilterImageView;
    ImageView dividerForArtistFilterImageView;
    ImageView locationMapFilterImageView;
    ImageView locationListFilterImageView;
    ImageView dividerForLocationFilterImageView;

    /**
     * Container that every screen fragment replaces into; its margins are set again on each screen
     * change.
     */
    FrameLayout mainFrameLayout;
    /**
     * Created once in onCreate and reused by every handleHeaderLayout call, which changes only its
     * margins. Setting it on the view replaces the params inflated from the layout file.
     */
    RelativeLayout.LayoutParams mainFrameLayoutParams;
    /**
     * Header height in pixels, copied once from mainFrameLayout's top margin in the layout file;
     * it stays 0 until onCreate reads it.
     */
    int listPreferredItemHeight = 0;


    /**
     * Tag of the screen to show. The replace uses it, and loadActualFragment checks it to skip a
     * screen that is already there. Because it is static, it outlives the activity together with
     * the two indices.
     */
    public static String CURRENT_TAG = Constants.TAG_HOME;

    private Handler mHandler;

    // index to identify current nav menu item
    public static int navItemIndex = Constants.NAV_ID_HOME;
    /**
     * Top-level section the current screen belongs to. onBackPressed reads it only on artist
     * details, to return to artists, favorites or program. showNewsDetails sets it to news and
     * showArtistDetails to the caller's value.
     */
    public static int mainItemIndex = Constants.NAV_ID_HOME;

    // id for details views; static like navItemIndex, so a recreated details view keeps it
    private static int currentId;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Needed before anything else. Settings and favorites are loaded next, ahead of the first
        // loadActualFragment, whose header setup reads the app's artist filter, program and
        // location modes.
        app = (TFFApplication) getApplication();

        // load settings
        app.loadSettings();

        // load favorites
        app.loadFavorites();

        // load news if none are loaded yet
        if (app.getNewsList() == null || app.getNewsList().size() == 0)
            app.updateNews(true);

        // --------------------------------------------------------------------
        mainFrameLayout = findViewById(R.id.mainFrameLayout);
        // Plain WRAP_CONTENT params; from the first handleHeaderLayout on, these take the place of
        // the inflated ones.
        mainFrameLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Must run before the first setLayoutParams in handleHeaderLayout, because after it the
        // view carries mainFrameLayoutParams, whose top margin is 0 on home. The cast needs
        // mainFrameLayout's parent to be a RelativeLayout. Example: a 56 px top margin in the
        // layout gives margins 0,56,0,56 on other screens and 0,0,0,56 on home.
        listPreferredItemHeight = ((RelativeLayout.LayoutParams) mainFrameLayout.getLayoutParams()).topMargin;

        // --------------------------------------------------------------------
        headerLayout = findViewById(R.id.headerLayout);
        headerLogoImageView = findViewById(R.id.headerLogoImageView);

        buttonInfoImageView = findViewById(R.id.buttonInfoImageView);
        // Contact is set as both screen and section. The info button is visible only on home (see
        // handleFooterLayout), so contact is opened from there, and back from it returns home.
        buttonInfoImageView.setOnClickListener(view -> {
            navItemIndex = Constants.NAV_ID_CONTACT;
            mainItemIndex = Constants.NAV_ID_CONTACT;
            CURRENT_TAG = Constants.TAG_CONTACT;
            loadActualFragment(false);
        });

        buttonBackImageView = findViewById(R.id.buttonBackImageView);
        // Routes through onBackPressed, so the footer button and the system back key move between
        // screens the same way.
        buttonBackImageView.setOnClickListener(view -> onBackPressed());

        // --------------------------------------------------------------------
        ImageView artistsButton = findViewById(R.id.buttonArtistsImageView);
        // Each of the four footer buttons sets screen, section and tag to one top-level section.
        // Without forceRefresh, tapping the section already shown does nothing.
        artistsButton.setOnClickListener(view -> {
            navItemIndex = Constants.NAV_ID_ARTISTS;
            mainItemIndex = Constants.NAV_ID_ARTISTS;
            CURRENT_TAG = Constants.TAG_ARTISTS;
            loadActualFragment(false);
        });

        buttonArtistsDotImageView = findViewById(R.id.buttonArtistsDotImageView);

        // --------------------------------------------------------------------
        ImageView programButton = findViewById(R.id.buttonProgramImageView);
        programButton.setOnClickListener(view -> {
            navItemIndex = Constants.NAV_ID_PROGRAM;
            mainItemIndex = Constants.NAV_ID_PROGRAM;
            CURRENT_TAG = Constants.TAG_PROGRAM;
            loadActualFragment(false);
        });

        buttonProgramDotImageView = findViewById(R.id.buttonProgramDotImageView);

        // --------------------------------------------------------------------
        ImageView mapButton = findViewById(R.id.buttonMapImageView);
        mapButton.setOnClickListener(view -> {
            navItemIndex = Constants.NAV_ID_LOCATIONS;
            mainItemIndex = Constants.NAV_ID_LOCATIONS;
            CURRENT_TAG = Constants.TAG_LOCATIONS;
            loadActualFragment(false);
        });

        buttonMapDotImageView = findViewById(R.id.buttonMapDotImageView);

        // --------------------------------------------------------------------
        ImageView favsButton = findViewById(R.id.buttonFavsImageView);
        favsButton.setOnClickListener(view -> {
            navItemIndex = Constants.NAV_ID_FAVORITES;
            mainItemIndex = Constants.NAV_ID_FAVORITES;
            CURRENT_TAG = Constants.TAG_FAVS;
            loadActualFragment(false);
        });

        buttonFavsDotImageView = findViewById(R.id.buttonFavsDotImageView);

        // --------------------------------------------------------------------
        timeFilterImageView = findViewById(R.id.timeFilterImageView);
        // A mode change keeps the same tag, so the refresh must be forced or the check in
        // loadActualFragment would find the shown fragment and return. The forced load builds a
        // new fragment and swaps the header icons to the new mode.
        timeFilterImageView.setOnClickListener(view -> {
            Toast toast = Toast.makeText(TFFActivity.this, R.string.toast_sort_by_time, Toast.LENGTH_SHORT);
            toast.show();

            app.setProgramShowMode(Constants.PROGRAM_SHOW_MODE_TIME);
            loadActualFragment(true);
        });

        stageFilterImageView = findViewById(R.id.stageFilterImageView);
        stageFilterImageView.setOnClickListener(view -> {
            Toast toast = Toast.makeText(TFFActivity.this, R.string.toast_sort_by_location, Toast.LENGTH_SHORT);
            toast.show();

            app.setProgramShowMode(Constants.PROGRAM_SHOW_MODE_LOCATION);
            loadActualFragment(true);
        });

        dividerForTimeStageFilterImageView = findViewById(R.id.dividerForTimeStageFilterImageView);

        // --------------------------------------------------------------------
        artistFilterImageView = findViewById(R.id.artistFilterImageView);
        artistFilterImageView.setOnClickListener(view -> {
            // The wrapper applies the popup style. Item clicks come back to onMenuItemClick, which
            // stores the chosen artist filter mode.
            ContextThemeWrapper wrapper = new ContextThemeWrapper(TFFActivity.this, R.style.TffPopupMenu_PopupMenu);
            PopupMenu popup = new PopupMenu(wrapper, view);
            popup.setOnMenuItemClickListener(TFFActivity.this);
            popup.getMenuInflater().inflate(R.menu.artist_filter_menu, popup.getMenu());
            popup.show();
        });

        dividerForArtistFilterImageView = findViewById(R.id.dividerForArtistFilterImageView);

        // --------------------------------------------------------------------
        locationMapFilterImageView = findViewById(R.id.locationMapFilterImageView);
        // Map and list toggle for locations. It is forced for the same reason as the program
        // filters, since CURRENT_TAG stays the locations tag.
        locationMapFilterImageView.setOnClickListener(view -> {
            app.setLocationsShowMode(Constants.LOCATIONS_SHOW_MODE_MAP);
            loadActualFragment(true);
        });

        locationListFilterImageView = findViewById(R.id.locationListFilterImageView);
        locationListFilterImageView.setOnClickListener(view -> {
            app.setLocationsShowMode(Constants.LOCATIONS_SHOW_MODE_LIST);
            loadActualFragment(true);
        });

        dividerForLocationFilterImageView = findViewById(R.id.dividerForLocationFilterImageView);

        // --------------------------------------------------------------------
        ImageView moreButton = findViewById(R.id.moreMenuImageView);
        // Second popup with the same listener. Its parking, bus, infos and news items switch
        // screens in onMenuItemClick, and any id not handled there leads home.
        moreButton.setOnClickListener(v -> {
            ContextThemeWrapper wrapper = new ContextThemeWrapper(TFFActivity.this, R.style.TffPopupMenu_PopupMenu);
            PopupMenu popup = new PopupMenu(wrapper, v);
            popup.setOnMenuItemClickListener(TFFActivity.this);
            popup.getMenuInflater().inflate(R.menu.more_menu, popup.getMenu());
            popup.show();
        });

        // The no-argument Handler binds to the looper of the thread running onCreate, the main
        // thread. It must exist before the first loadActualFragment, which posts to it. The click
        // listeners above also use it, but they can fire only after onCreate returns.
        mHandler = new Handler();

        // Only a fresh start resets to home. On recreation the static indices keep their values,
        // but the fragment the fragment manager restores was never set up, so the current screen
        // is built again, together with its header and footer.
        if (savedInstanceState == null) {
            navItemIndex = Constants.NAV_ID_HOME;
            mainItemIndex = Constants.NAV_ID_HOME;
            CURRENT_TAG = Constants.TAG_HOME;
            loadActualFragment(false);
        } else {
            // Forced because the restored fragment already carries CURRENT_TAG, so the skip check
            // would find it and return without building the screen.
            loadActualFragment(true);
        }

        // load areas if none are loaded yet
        if (app.getAreasList() == null || app.getAreasList().size() == 0)
            app.updateAreas();

        // load artists if none are loaded yet
        if (app.getArtistsList() == null || app.getArtistsList().size() == 0)
            app.updateArtists();

        // load events if none are loaded yet
        if (app.getEvents() == null || app.getEvents().size() == 0)
            app.updateEvents();

        // load stages if none are loaded yet
        if (app.getStagesMap() == null || app.getStagesMap().size() == 0)
            app.updateStages();

        // load tags if none are loaded yet
        if (app.getTagsMap() == null || app.getTagsMap().size() == 0)
            app.updateTags();


        // check for updated data since the last known modification dates
        SharedPreferences sharedPreferences = getSharedPreferences(Constants.PREFS_NAME_TFF, MODE_PRIVATE);

        // Each date is null when it was never stored. The six values go to UpdateTask by position,
        // so their order must match the order in which it reads them.
        String areasDate = sharedPreferences.getString(Constants.PREF_AREAS_LAST_MODIFIED_KEY, null);
        String artistsDate = sharedPreferences.getString(Constants.PREF_ARTISTS_LAST_MODIFIED_KEY, null);
        String eventsDate = sharedPreferences.getString(Constants.PREF_EVENTS_LAST_MODIFIED_KEY, null);
        String newsDate = sharedPreferences.getString(Constants.PREF_NEWS_LAST_MODIFIED_KEY, null);
        String stagesDate = sharedPreferences.getString(Constants.PREF_STAGES_LAST_MODIFIED_KEY, null);
        String tagsDate = sharedPreferences.getString(Constants.PREF_TAGS_LAST_MODIFIED_KEY, null);
        new UpdateTask(app, true).execute(areasDate, artistsDate, eventsDate, newsDate, stagesDate, tagsDate);


        // -----------------------------------------------------------------------------------------
        // check additional start params
        Intent intent = getIntent();
        // "NEWS_ID" is read with 0 as the default, so 0 means no news was asked for. The home load
        // above is only posted and has not committed yet, so findFragmentByTag("news") is still
        // null here. Both transactions therefore run in order and news ends up shown. A recreated
        // activity keeps the screen it shows instead.
        if (savedInstanceState == null && intent != null) {
            int newsId = intent.getIntExtra(Constants.INTENT_NEWS_ID, 0);
            if (newsId != 0) {
                navItemIndex = Constants.NAV_ID_NEWS;
                mainItemIndex = Constants.NAV_ID_NEWS;
                CURRENT_TAG = Constants.TAG_NEWS;
                loadActualFragment(false);
            }
        }

        // -----------------------------------------------------------------------------------------
        ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.INTERNET, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS}, Constants.ALL_PERMISSION_REQUEST);
    }

    /**
     * Forcing replaces even a fragment with a matching tag; this is used when only a mode changed.
     * When the skip returns, the header and footer are left untouched as well.
     */
    private void loadActualFragment(boolean forceRefresh) {
        // skip if the fragment is already shown, unless a refresh is forced
        if (!forceRefresh && getSupportFragmentManager().findFragmentByTag(CURRENT_TAG) != null)
            return;

        // Runs before the post, so the header and footer already reflect the new screen while the
        // old fragment is still shown.
        handleHeaderLayout();
        handleFooterLayout();

        // update the main content by replacing fragments
        Runnable runnable = () -> {
            // navItemIndex and CURRENT_TAG are read when the runnable runs, not when it was
            // posted. If two loads are posted in a row, both build the screen of the values set
            // last.
            Fragment mFragment = getCurrentFragment();

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.custom_fade_in, R.anim.custom_fade_out);
            // The tag set here is what findFragmentByTag matches on the next load.
            fragmentTransaction.replace(R.id.mainFrameLayout, mFragment, CURRENT_TAG);
            // Lets the posted commit go through even if the activity's state was saved in the
            // meantime; such a change may then be missing after restore.
            fragmentTransaction.commitAllowingStateLoss();
        };

        // Posting defers the replace to a later message on the handler. For example, onCreate
        // finishes before the first replace runs.
        mHandler.post(runnable);
    }

    /**
     * Builds a new fragment for navItemIndex on every call. Info, shuttle, parking and home get no
     * setup, and contact gets only the application. Home and any index not listed fall through to
     * HomeFragment.
     */
    private Fragment getCurrentFragment() {
        switch (navItemIndex) {
            case Constants.NAV_ID_PROGRAM:
                ProgramFragment programFragment = new ProgramFragment();
                programFragment.setup(app, this);
                return programFragment;
            case Constants.NAV_ID_ARTISTS:
                ArtistsListFragment artistsListFragment = new ArtistsListFragment();
                artistsListFragment.setup(app, this);
                return artistsListFragment;
            case Constants.NAV_ID_NEWS:
                NewsFragment newsFragment = new NewsFragment();
                newsFragment.setup(app, this);
                return newsFragment;
            case Constants.NAV_ID_INFORMATION:
                return new InfoFragment();
            case Constants.NAV_ID_BUS:
                return new ShuttleInfoFragment();
            case Constants.NAV_ID_FAVORITES:
                FavsFragment favsFragment = new FavsFragment();
                favsFragment.setup(app, this);
                return favsFragment;
            case Constants.NAV_ID_NEWS_DETAILS:
                NewsDetailsFragment newsDetailsFragment = new NewsDetailsFragment();
                // currentId has to be set before navItemIndex points here; showNewsDetails and
                // showArtistDetails set both before loading.
                newsDetailsFragment.setup(app, this, currentId);
                return newsDetailsFragment;
            case Constants.NAV_ID_ARTISTS_DETAILS:
                ArtistDetailsFragment artistDetailsFragment = new ArtistDetailsFragment();
                artistDetailsFragment.setup(app, this, currentId);
                return artistDetailsFragment;
            case Constants.NAV_ID_LOCATIONS:
                LocationsFragment locationsFragment = new LocationsFragment();
                locationsFragment.setup(app, this);
                return locationsFragment;
            case Constants.NAV_ID_PARKING:
                return new ParkingFragment();
            case Constants.NAV_ID_CONTACT:
                ContactFragment contactFragment = new ContactFragment();
                contactFragment.setup(app);
                return contactFragment;
            case Constants.NAV_ID_HOME:
            default:
                return new HomeFragment();
        }
    }

    /**
     * Laid out from navItemIndex and the app's modes. On home the header background is the
     * invisible drawable and the logo is gone; on other screens the header is drawn and the
     * content sits below it.
     */
    private void handleHeaderLayout() {
        // hide header on home
        if (navItemIndex == Constants.NAV_ID_HOME) {
            // No top margin on home, so the content also fills the area under the hidden header.
            // The bottom margin is listPreferredItemHeight on every screen.
            mainFrameLayoutParams.setMargins(0, 0, 0, listPreferredItemHeight);
            headerLayout.setBackgroundResource(R.drawable.invisible);
            headerLogoImageView.setVisibility(View.GONE);
        } else {
            mainFrameLayoutParams.setMargins(0, listPreferredItemHeight, 0, listPreferredItemHeight);
            headerLayout.setBackgroundResource(R.drawable.header_background);
            headerLogoImageView.setVisibility(View.VISIBLE);
        }
        mainFrameLayout.setLayoutParams(mainFrameLayoutParams);

        // show / hide buttons
        if (navItemIndex == Constants.NAV_ID_PROGRAM || navItemIndex == Constants.NAV_ID_FAVORITES) {
            timeFilterImageView.setVisibility(View.VISIBLE);
            stageFilterImageView.setVisibility(View.VISIBLE);
            dividerForTimeStageFilterImageView.setVisibility(View.VISIBLE);
        } else {
            timeFilterImageView.setVisibility(View.GONE);
            stageFilterImageView.setVisibility(View.GONE);
            dividerForTimeStageFilterImageView.setVisibility(View.GONE);
        }

        if (navItemIndex == Constants.NAV_ID_PROGRAM || navItemIndex == Constants.NAV_ID_ARTISTS || navItemIndex == Constants.NAV_ID_FAVORITES) {
            artistFilterImageView.setVisibility(View.VISIBLE);
            dividerForArtistFilterImageView.setVisibility(View.VISIBLE);
        } else {
            artistFilterImageView.setVisibility(View.GONE);
            dividerForArtistFilterImageView.setVisibility(View.GONE);
        }

        if (navItemIndex == Constants.NAV_ID_LOCATIONS) {
            locationMapFilterImageView.setVisibility(View.VISIBLE);
            locationListFilterImageView.setVisibility(View.VISIBLE);
            dividerForLocationFilterImageView.setVisibility(View.VISIBLE);
        } else {
            locationMapFilterImageView.setVisibility(View.GONE);
            locationListFilterImageView.setVisibility(View.GONE);
            dividerForLocationFilterImageView.setVisibility(View.GONE);
        }

        // Icons are set even while a button is hidden, so they are correct when it appears. The
        // artist icon is plain only for ARTIST_FILTER_MODE_ALL. TIME highlights the time icon and
        // any other program mode highlights stage; LIST highlights list and any other locations
        // mode highlights map.
        if (app.getArtistsFilterMode() == Constants.ARTIST_FILTER_MODE_ALL)
            artistFilterImageView.setImageResource(R.drawable.ic_artist_filter);
        else
            artistFilterImageView.setImageResource(R.drawable.ic_artist_filter_selected);

        if (app.getProgramShowMode() == Constants.PROGRAM_SHOW_MODE_TIME) {
            stageFilterImageView.setImageResource(R.drawable.ic_location_filter);
            timeFilterImageView.setImageResource(R.drawable.ic_time_filter_selected);
        } else {
            stageFilterImageView.setImageResource(R.drawable.ic_location_filter_selected);
            timeFilterImageView.setImageResource(R.drawable.ic_time_filter);
        }

        if (app.getLocationsShowMode() == Constants.LOCATIONS_SHOW_MODE_LIST) {
            locationMapFilterImageView.setImageResource(R.drawable.ic_location_filter);
            locationListFilterImageView.setImageResource(R.drawable.ic_map_list_filter_selected);
        } else {
            locationMapFilterImageView.setImageResource(R.drawable.ic_location_filter_selected);
            locationListFilterImageView.setImageResource(R.drawable.ic_map_list_filter);
        }
    }

    /**
     * Back replaces info on every screen except home. Each dot is compared only with its own
     * section index, so on a screen of another index, such as a menu screen, all four stay
     * INVISIBLE.
     */
    private void handleFooterLayout() {
        // switch info / back button visibility
        if (navItemIndex == Constants.NAV_ID_HOME) {
            buttonBackImageView.setVisibility(View.GONE);
            buttonInfoImageView.setVisibility(View.VISIBLE);
        } else {
            buttonBackImageView.setVisibility(View.VISIBLE);
            buttonInfoImageView.setVisibility(View.GONE);
        }

        // show / hide artist dot
        if (navItemIndex == Constants.NAV_ID_ARTISTS)
            buttonArtistsDotImageView.setVisibility(View.VISIBLE);
        else
            buttonArtistsDotImageView.setVisibility(View.INVISIBLE);

        // show / hide program dot
        if (navItemIndex == Constants.NAV_ID_PROGRAM)
            buttonProgramDotImageView.setVisibility(View.VISIBLE);
        else
            buttonProgramDotImageView.setVisibility(View.INVISIBLE);

        // show / hide map dot
        if (navItemIndex == Constants.NAV_ID_LOCATIONS)
            buttonMapDotImageView.setVisibility(View.VISIBLE);
        else
            buttonMapDotImageView.setVisibility(View.INVISIBLE);

        // show / hide favs dot
        if (navItemIndex == Constants.NAV_ID_FAVORITES)
            buttonFavsDotImageView.setVisibility(View.VISIBLE);
        else
            buttonFavsDotImageView.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean forceRefresh = false;

        switch (item.getItemId()) {
            case R.id.nav_parking:
                navItemIndex = Constants.NAV_ID_PARKING;
                mainItemIndex = Constants.NAV_ID_PARKING;
                CURRENT_TAG = Constants.TAG_PARKING;
                break;
            case R.id.nav_bus:
                navItemIndex = Constants.NAV_ID_BUS;
                mainItemIndex = Constants.NAV_ID_BUS;
                CURRENT_TAG = Constants.TAG_BUS;
                break;
            case R.id.nav_infos:
                navItemIndex = Constants.NAV_ID_INFORMATION;
                mainItemIndex = Constants.NAV_ID_INFORMATION;
                CURRENT_TAG = Constants.TAG_INFOS;
                break;
            case R.id.nav_news:
                navItemIndex = Constants.NAV_ID_NEWS;
                mainItemIndex = Constants.NAV_ID_NEWS;
                CURRENT_TAG = Constants.TAG_NEWS;
                break;
            case R.id.filter_all:
                app.setArtistsFilterMode(Constants.ARTIST_FILTER_MODE_ALL);
                forceRefresh = true;
                break;
            case R.id.filter_buskers:
                app.setArtistsFilterMode(Constants.ARTIST_FILTER_MODE_BUSKERS);
                forceRefresh = true;
                break;
            case R.id.filter_stage:
                app.setArtistsFilterMode(Constants.ARTIST_FILTER_MODE_STAGE);
                forceRefresh = true;
                break;
            case R.id.filter_dance:
                app.setArtistsFilterMode(Constants.ARTIST_FILTER_MODE_DANCE);
                forceRefresh = true;
                break;
            case R.id.filter_other:
                app.setArtistsFilterMode(Constants.ARTIST_FILTER_MODE_OTHER);
                forceRefresh = true;
                break;
            default:
                // Any id not listed resets to home.
                navItemIndex = Constants.NAV_ID_HOME;
                mainItemIndex = Constants.NAV_ID_HOME;
                CURRENT_TAG = Constants.TAG_HOME;
        }

        loadActualFragment(forceRefresh);
        return true;
    }

    @Override
    public void onBackPressed() {
        switch (navItemIndex) {
            case Constants.NAV_ID_HOME:
                super.onBackPressed();
                break;
            case Constants.NAV_ID_PROGRAM:
            case Constants.NAV_ID_ARTISTS:
            case Constants.NAV_ID_NEWS:
            case Constants.NAV_ID_INFORMATION:
            case Constants.NAV_ID_BUS:
            case Constants.NAV_ID_FAVORITES:
            case Constants.NAV_ID_LOCATIONS:
            case Constants.NAV_ID_PARKING:
            case Constants.NAV_ID_CONTACT:
                currentId = 0;
                navItemIndex = Constants.NAV_ID_HOME;
                CURRENT_TAG = Constants.TAG_HOME;
                loadActualFragment(false);
                break;
            case Constants.NAV_ID_NEWS_DETAILS:
                navItemIndex = Constants.NAV_ID_NEWS;
                CURRENT_TAG = Constants.TAG_NEWS;
                loadActualFragment(false);
                break;
            case Constants.NAV_ID_ARTISTS_DETAILS:
                // Example: showArtistDetails(id, NAV_ID_FAVORITES) makes back land on favorites.
                // Any section other than artists, favorites or program falls back to home.
                if (TFFActivity.mainItemIndex == Constants.NAV_ID_ARTISTS) {
                    navItemIndex = Constants.NAV_ID_ARTISTS;
                    CURRENT_TAG = Constants.TAG_ARTISTS;
                } else if (TFFActivity.mainItemIndex == Constants.NAV_ID_FAVORITES) {
                    navItemIndex = Constants.NAV_ID_FAVORITES;
                    CURRENT_TAG = Constants.TAG_FAVS;
                } else if (TFFActivity.mainItemIndex == Constants.NAV_ID_PROGRAM) {
                    navItemIndex = Constants.NAV_ID_PROGRAM;
                    CURRENT_TAG = Constants.TAG_PROGRAM;
                } else {
                    navItemIndex = Constants.NAV_ID_HOME;
                    CURRENT_TAG = Constants.TAG_HOME;
                }

                loadActualFragment(false);
                break;
            default:
                navItemIndex = Constants.NAV_ID_HOME;
                loadActualFragment(false);
        }
    }

    /**
     * Stores the news id for getCurrentFragment and marks news as the section, so back returns to
     * the news list.
     */
    public void showNewsDetails(int newsID) {
        currentId = newsID;
        navItemIndex = Constants.NAV_ID_NEWS_DETAILS;
        mainItemIndex = Constants.NAV_ID_NEWS;
        CURRENT_TAG = Constants.TAG_NEWS_DETAILS;
        loadActualFragment(false);
    }

    /**
     * fromMainItemIndex decides where back returns to and should be NAV_ID_ARTISTS,
     * NAV_ID_FAVORITES or NAV_ID_PROGRAM; any other value sends back home.
     */
    public void showArtistDetails(int artistID, int fromMainItemIndex) {
        currentId = artistID;
        navItemIndex = Constants.NAV_ID_ARTISTS_DETAILS;
        TFFActivity.mainItemIndex = fromMainItemIndex;
        CURRENT_TAG = Constants.TAG_ARTISTS_DETAILS;
        loadActualFragment(false);
    }
}

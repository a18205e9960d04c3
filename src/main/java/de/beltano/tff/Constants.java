/*
 * Holds the app's shared constants. A year value builds the remote data path and also names the
 * local image folder. There are plain names for the local data files and SharedPreferences keys.
 * There are numeric codes for program, favorite, artist category, filter and location display
 * modes. Navigation ids come with matching state tags, followed by an intent extra name and an
 * action string. Preferences are looked up by key string, so renaming a key leaves any value saved
 * under the old name unread.
 */
package de.beltano.tff;

public class Constants {

    // general section

    public static final int FIRST_DAY_THIS_YEAR                        = 6;
    /**
     * Used twice: in WEBURL below, and by ImageUpdateTask as the name of the local image
     * directory. Changing it switches the remote folder and the local cache folder together.
     */
    public static final int CURRENT_YEAR                               = 2023;

    // network section

    public static final String WEBURL                                  = "https://www.rudolstadt-festival.de/data/" + CURRENT_YEAR + "/";
    /**
     * WEBURL ends in a slash, so this also ends in one. ImageUpdateTask appends "thumbs/" or
     * "full/" plus the image name straight onto it, so the trailing separator must stay.
     */
    public static final String IMAGE_URL                               = WEBURL + "images/";
    public static final String ASSETS                                  = "";

    // local data files section

    public static final String STAGES_FILE                              = "stages.dat";
    /**
     * Bare file names with no directory part. Each one has a matching last-modified preference key
     * in the section below.
     */
    public static final String TAGS_FILE                                = "tags.dat";
    public static final String EVENTS_FILE                              = "events.dat";
    public static final String NEWS_FILE                                = "news.dat";
    public static final String ARTISTS_FILE                             = "artists.dat";
    public static final String AREAS_FILE                               = "areas.dat";

    // constants used in SharedPreferences section

    // preference names

    public static final String PREF_EVENTS_LAST_MODIFIED_KEY            = "events_last_modified";
    /**
     * Together with the events key above there are six last-modified keys, one for each of the six
     * data files listed earlier.
     */
    public static final String PREF_STAGES_LAST_MODIFIED_KEY            = "stages_last_modified";
    public static final String PREF_TAGS_LAST_MODIFIED_KEY              = "tags_last_modified";
    public static final String PREF_ARTISTS_LAST_MODIFIED_KEY           = "artists_last_modified";
    public static final String PREF_AREAS_LAST_MODIFIED_KEY             = "areas_last_modified";
    public static final String PREF_NEWS_LAST_MODIFIED_KEY              = "news_last_modified";

    public static final String PREF_EVENT_FAVS_KEY                      = "event_favs";
    public static final String PREF_READ_NEWS_KEY                       = "read_news";
    public static final String PREF_UNREAD_NEWS_COUNT_KEY               = "unread_news_count";
    public static final String PREF_PROGRAM_SHOW_MODE_KEY               = "program_show_mode";
    public static final String PREF_LOCATIONS_SHOW_MODE_KEY             = "locations_show_mode";
    public static final String PREF_ARTISTS_FILTER_MODE_KEY             = "artists_filter_mode";



    // others

    public static final String PREFS_NAME_TFF                           = "de.beltano.tff";
    public static final int HTTP_TIMEOUT                                = 30000; // 30s in milliseconds

    /**
     * Request code for a permission request; a result carrying a different code would not match
     * this value.
     */
    public static final int ALL_PERMISSION_REQUEST                      = 1;

    public static int PROGRAM_MODE_LIST                                 = 1;
    public static int PROGRAM_MODE_FAVORITES                            = 2;

    /**
     * Three favorite states, numbered 0 to 2.
     */
    public static int FAV_MODE_HIDDEN                                   = 0;
    public static int FAV_MODE_DISABLED                                 = 1;
    public static int FAV_MODE_ENABLED                                  = 2;

    /**
     * Category codes start at 1, while the filter modes below use 0 for "all" and the same numbers
     * 1 to 4 for each category. For example, ARTIST_FILTER_MODE_DANCE and ARTIST_CATEGORY_DANCE
     * are both 2, so any filter other than ALL equals the category code it selects.
     */
    public static int ARTIST_CATEGORY_STAGE                             = 1;
    public static int ARTIST_CATEGORY_DANCE                             = 2;
    public static int ARTIST_CATEGORY_BUSKERS                           = 3;
    public static int ARTIST_CATEGORY_OTHER                             = 4;

    public static int ARTIST_FILTER_MODE_ALL                            = 0;
    public static int ARTIST_FILTER_MODE_STAGE                          = 1;
    public static int ARTIST_FILTER_MODE_DANCE                          = 2;
    public static int ARTIST_FILTER_MODE_BUSKERS                        = 3;
    public static int ARTIST_FILTER_MODE_OTHER                          = 4;

    /**
     * Two display choices for the program, coded 1 and 2.
     */
    public static int PROGRAM_SHOW_MODE_LOCATION                        = 1;
    public static int PROGRAM_SHOW_MODE_TIME                            = 2;

    /**
     * Two display choices for locations, also coded 1 and 2; they share numbers with the program
     * modes, so the two kinds must not be mixed.
     */
    public static int LOCATIONS_SHOW_MODE_MAP                           = 1;
    public static int LOCATIONS_SHOW_MODE_LIST                          = 2;

    // drawer layout content ids

    public static final int NAV_ID_HOME                                 = 0;
    /**
     * Ids run from 0 to 11 without gaps, twelve in all. The two detail screens, 7 and 8, sit among
     * the top-level entries rather than after them.
     */
    public static final int NAV_ID_PROGRAM                              = 1;
    public static final int NAV_ID_ARTISTS                              = 2;
    public static final int NAV_ID_NEWS                                 = 3;
    public static final int NAV_ID_INFORMATION                          = 4;
    public static final int NAV_ID_BUS                                  = 5;
    public static final int NAV_ID_FAVORITES                            = 6;
    public static final int NAV_ID_NEWS_DETAILS                         = 7;
    public static final int NAV_ID_ARTISTS_DETAILS                      = 8;
    public static final int NAV_ID_LOCATIONS                            = 9;
    public static final int NAV_ID_PARKING                              = 10;
    public static final int NAV_ID_CONTACT                              = 11;

    // tags to help restore the apps current state

    public static final String TAG_HOME                                 = "home";
    /**
     * Ten top-level tags, one for each navigation id except the two detail ids; those two get the
     * child tags below.
     */
    public static final String TAG_PROGRAM                              = "program";
    public static final String TAG_ARTISTS                              = "artists";
    public static final String TAG_NEWS                                 = "news";
    public static final String TAG_INFOS                                = "infos";
    public static final String TAG_BUS                                  = "bus";
    public static final String TAG_FAVS                                 = "favs";
    public static final String TAG_LOCATIONS                            = "locations";
    public static final String TAG_PARKING                              = "parking";
    public static final String TAG_CONTACT                              = "contact";

    // child tags

    public static final String TAG_NEWS_DETAILS                         = "news_details";
    /**
     * Child tags belonging to the news and artist detail screens.
     */
    public static final String TAG_ARTISTS_DETAILS                      = "artists_details";

    // intents

    public static final String INTENT_NEWS_ID                           = "NEWS_ID";

    // intent actions

    public static final String ACTION_UPDATE_NEWS                       = "de.beltano.tff.UPDATE_NEWS";

}

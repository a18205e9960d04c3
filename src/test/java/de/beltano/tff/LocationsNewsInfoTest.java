/*
 * Robolectric tests that launch the app through the Screens helpers and check the locations list
 * and map, the news list and its read state, and the info, parking, contact and shuttle pages.
 * They also cover back navigation and the German texts. Each test starts its own activity, and
 * prefs reads the same "de.beltano.tff" preferences the app writes, so a test can check stored
 * modes, read news and last-modified stamps. The map test puts java.lang.reflect.Proxy objects in
 * place of the map delegates, so marker and camera calls are recorded as strings instead of
 * reaching a real map.
 */
package de.beltano.tff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;

import de.beltano.tff.data.Stage;
import de.beltano.tff.fragments.HomeFragment;
import de.beltano.tff.fragments.LocationsFragment;
import de.beltano.tff.fragments.NewsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** Locations, news, info, parking, contact, shuttle, back and language. */
@RunWith(RobolectricTestRunner.class)
public class LocationsNewsInfoTest {

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("de.beltano.tff", Context.MODE_PRIVATE);
    }

    /** The links in a text view, which must then be tappable. */
    private static List<String> links(TFFActivity activity, int id) {
        TextView view = activity.findViewById(id);
        List<String> urls = new ArrayList<>();
        // Collects the URL of every URLSpan in the view's text; text that is not Spanned gives an
        // empty list.
        if (view.getText() instanceof Spanned) {
            Spanned text = (Spanned) view.getText();
            for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) urls.add(span.getURL());
        }
        // Whenever at least one link exists, the view must use LinkMovementMethod, because without
        // it the spans do not react to taps.
        assertTrue(urls.isEmpty() || view.getMovementMethod() instanceof LinkMovementMethod);
        return urls;
    }

    private static int background(View row, int id) {
        // Returns the drawable resource id that Robolectric's shadow recorded for the background
        // of the given child view, so a test can tell which area background a number badge got.
        return shadowOf(row.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void locationsListStagesByAreaLinkToMapsAndSwitchToTheMap() {
        TFFActivity activity = Screens.launch();
        Screens.tap(activity, R.id.buttonMapImageView);
        ListView list = activity.findViewById(R.id.locationListView);
        // Area headers come as plain titles and stages as number|title, each stage under its area;
        // the Paramedics row carries no number.
        assertEquals(Arrays.asList("Festival site", "1|Main Stage", "2|Dance Tent", "Town centre", "3|Town Church",
                "5|Market Square", "Services", "9|Info Stand", "Paramedics"), Screens.rows(list));
        // Rows 1, 4 and 7 belong to three different areas, and each area's number badge has its
        // own background drawable.
        assertEquals(R.drawable.stage_all_background, background(Screens.row(list, 1), R.id.list_item_entry_location_number));
        assertEquals(R.drawable.stage_city_background, background(Screens.row(list, 4), R.id.list_item_entry_location_number));
        assertEquals(R.drawable.stage_service_background, background(Screens.row(list, 7), R.id.list_item_entry_location_number));

        Screens.tapRow(list, 1);
        // The started intent's URL is built from the stage's coordinates and its title, quoted and
        // with spaces turned into +.
        assertEquals("https://maps.google.com/maps?q=50.7210,11.3380 (%22Main+Stage%22)&dirflg=w",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // Clearing the recorded intents ensures the next check sees only what the tap on row 8
        // starts.
        shadowOf(activity).clearNextStartedActivities();
        Screens.tapRow(list, 8); // no coordinates
        // A location without coordinates starts nothing when tapped.
        assertNull(shadowOf(activity).getNextStartedActivity());

        Screens.tap(activity, R.id.locationMapFilterImageView);
        // The switch to map mode is stored in preferences and also changes what is shown: the list
        // is hidden, and the map and its legend appear.
        assertEquals(Constants.LOCATIONS_SHOW_MODE_MAP, prefs().getInt("locations_show_mode", 0));
        assertEquals(View.GONE, activity.findViewById(R.id.locationListView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.locationMapLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.legendLayout).getVisibility());
        // The map is a SupportMapFragment held by the child fragment manager of the fragment
        // tagged "locations".
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("locations").getChildFragmentManager()
                .findFragmentById(R.id.locationMapFragment) instanceof SupportMapFragment);
        // The list button switches back and shows the list again.
        Screens.tap(activity, R.id.locationListFilterImageView);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.locationListView).getVisibility());
    }

    @Test
    public void locationsMapMarksEveryNumberedStageThenMovesTheCamera() {
        TFFActivity activity = Screens.launch();
        Screens.tap(activity, R.id.buttonMapImageView);
        Screens.tap(activity, R.id.locationMapFilterImageView);
        List<String> calls = new ArrayList<>();
        // The proxy hands back its first argument wrapped, so the marker check below can unwrap
        // the icon and find the Bitmap the fragment passed in.
        BitmapDescriptorFactory.zza((zzi) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {zzi.class},
                (proxy, method, args) -> ObjectWrapper.wrap(args[0])));
        // Every camera update becomes a wrapped string of the factory method's name and its
        // arguments, so the recorded moveCamera call can be compared as text.
        CameraUpdateFactory.zza((ICameraUpdateFactoryDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ICameraUpdateFactoryDelegate.class},
                (proxy, method, args) -> ObjectWrapper.wrap(method.getName() + "|" + Arrays.toString(args))));
        // The delegate records addMarker as title|lat,lng and moveCamera as the unwrapped string,
        // and returns null for every other call.
        IGoogleMapDelegate delegate = (IGoogleMapDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IGoogleMapDelegate.class}, (proxy, method, args) -> {
                    if (method.getName().equals("addMarker")) {
                        MarkerOptions marker = (MarkerOptions) args[0];
                        assertTrue(ObjectWrapper.unwrap(marker.getIcon().zza()) instanceof Bitmap);
                        calls.add(marker.getTitle() + "|" + marker.getPosition().latitude + "," + marker.getPosition().longitude);
                    } else if (method.getName().equals("moveCamera")) {
                        calls.add(ObjectWrapper.unwrap((IObjectWrapper) args[0]));
                    }
                    return null;
                });

        // a numbered stage without a spot, as the list allows, gets no marker
        ((TFFApplication) activity.getApplication()).getStagesMap()
                .put(7, new Stage(activity, "7~Bühne ohne Ort~Stage without a spot~~~4~~~1~1"));
        ((LocationsFragment) activity.getSupportFragmentManager().findFragmentByTag("locations"))
                .onMapReady(new GoogleMap(delegate));
        // Markers are added in the fragment's own order, with Market Square before Town Church, so
        // not in number order. Only stages with coordinates get one, so neither stage 7 nor
        // Paramedics appears. A single camera move to the asserted point at zoom 15 comes after
        // all markers.
        assertEquals(Arrays.asList("Main Stage|50.721,11.338", "Dance Tent|50.7195,11.34", "Market Square|50.7185,11.342",
                "Town Church|50.719,11.341", "Info Stand|50.72,11.339",
                "newLatLngZoom|[lat/lng: (50.7192036,11.3397144), 15.0]"), calls);
    }

    @Test
    public void readNewsIsMarkedDimmedAndCountedAndShowsItsDetails() {
        TFFActivity activity = Screens.launch();
        TFFApplication app = (TFFApplication) activity.getApplication();
        Screens.choose(activity, R.id.moreMenuImageView, 0);
        ListView list = activity.findViewById(R.id.default_listview);
        // News rows read title|date|teaser, newest first, and both items start unread.
        assertEquals(Arrays.asList("Programme change|06.07.2023 12:00|Dance tent opens later",
                "Welcome|05.07.2023 10:00|The festival begins"), Screens.rows(list));
        assertEquals(2, app.getUnreadNewsCount());

        Screens.tapRow(list, 0);
        // Opening an item lowers the stored unread count by one and stores its id followed by ~
        // under read_news.
        assertEquals(1, prefs().getInt("unread_news_count", 0));
        assertEquals("4~", prefs().getString("read_news", null));
        // The detail screen shows title, teaser and date as texts, and passes the HTML body to the
        // WebView through loadDataWithBaseURL.
        assertEquals("Programme change|Dance tent opens later|06.07.2023 12:00",
                Screens.texts(activity.findViewById(R.id.mainFrameLayout)));
        WebView body = activity.findViewById(R.id.newsDetailsWebView);
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("<body><p>The dance tent opens at 21:15.</p></body>"));

        Screens.tap(activity, R.id.buttonBackImageView);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("news") instanceof NewsFragment);
        list = activity.findViewById(R.id.default_listview);
        // Back on the list, the item just read is dimmed to alpha 0.45 while the unread one stays
        // fully opaque.
        assertEquals(0.45f, Screens.row(list, 0).findViewById(R.id.list_item_entry_news_title).getAlpha(), 0f);
        assertEquals(1f, Screens.row(list, 1).findViewById(R.id.list_item_entry_news_title).getAlpha(), 0f);
    }

    @Test
    public void infoParkingAndContactShowTheirTextsWithLinks() {
        // Seeds last-modified stamps for two data files before launch so the version line can show
        // them; commit writes them synchronously, before the app reads them.
        prefs().edit().putString("artists_last_modified", "Wed, 05 Jul 2023 10:00:00 GMT")
                .putString("news_last_modified", "Thu, 06 Jul 2023 12:00:00 GMT").commit();
        TFFActivity activity = Screens.launch();
        // Menu item 1 opens the info page; later, item 3 opens the parking page, which also
        // carries the shuttle text.
        Screens.choose(activity, R.id.moreMenuImageView, 1);
        assertEquals(Arrays.asList("https://www.example.org/"), links(activity, R.id.infoDetailsTextView));
        assertEquals(Arrays.asList("https://www.example.org/datenschutz"), links(activity, R.id.info_main_message_extra));

        Screens.choose(activity, R.id.moreMenuImageView, 3);
        assertEquals(Arrays.asList("https://www.example.org/parken"), links(activity, R.id.naviDetailsTextView));
        assertTrue(((TextView) activity.findViewById(R.id.shuttleDetailsTextView)).getText().toString().startsWith("Shuttle"));

        Screens.tap(activity, R.id.buttonBackImageView);
        Screens.tap(activity, R.id.buttonInfoImageView);
        // phone numbers of six digits or more are linked, "12-34" is not
        assertEquals(Arrays.asList("tel:0301234567"), links(activity, R.id.contactDetails1TextView));
        // The third contact text has no linked number.
        assertEquals(Arrays.asList(), links(activity, R.id.contactDetails3TextView));
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        // The version line joins v: with the version, a: with the artists stamp, e: with a value
        // for the third file, which had no stamp seeded, and n: with the news stamp. Each is
        // formatted in the device's default time zone, so the expected text is built the same way.
        assertEquals("v:10.1.0/a:" + format.format(new Date("Wed, 05 Jul 2023 10:00:00 GMT"))
                        + "/e:" + format.format(new Date("14 Jun 2012 07:00:00 GMT"))
                        + "/n:" + format.format(new Date("Thu, 06 Jul 2023 12:00:00 GMT")),
                ((TextView) activity.findViewById(R.id.dataVersionTextView)).getText().toString());
    }

    @Test
    public void shuttlePageLoadsBehindThePlaceholderAndGetsLocationOnlyForItsOrigin() {
        TFFActivity activity = Screens.launch();
        Screens.choose(activity, R.id.moreMenuImageView, 2);
        WebView page = activity.findViewById(R.id.webview_content);
        View placeholder = activity.findViewById(R.id.shuttle_info_textview);
        String url = shadowOf(page).getLastLoadedUrl();
        WebViewClient client = shadowOf(page).getWebViewClient();
        // Robolectric loads no page, so the client callbacks are called by hand: while loading,
        // the WebView is hidden behind the placeholder text, and when it finishes the two swap.
        client.onPageStarted(page, url, null);
        assertEquals(View.GONE, page.getVisibility());
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        client.onPageFinished(page, url);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(View.GONE, placeholder.getVisibility());

        Uri uri = Uri.parse(url);
        List<Boolean> granted = new ArrayList<>();
        // Geolocation is granted only to the exact scheme and host of the loaded page; the same
        // host on another port and a different site are both refused.
        for (String origin : new String[] {uri.getScheme() + "://" + uri.getHost(), uri.getScheme() + "://" + uri.getHost() + ":8443",
                "https://www.example.org"}) {
            shadowOf(page).getWebChromeClient().onGeolocationPermissionsShowPrompt(origin, (o, allow, retain) -> granted.add(allow));
        }
        assertEquals(Arrays.asList(true, false, false), granted);
    }

    @Test
    public void backLeadsEveryScreenHomeAndHomeHandsBackToTheSystem() {
        TFFActivity activity = Screens.launch();
        int[] footer = {R.id.buttonProgramImageView, R.id.buttonArtistsImageView, R.id.buttonMapImageView,
                R.id.buttonFavsImageView, R.id.buttonInfoImageView};
        // Each footer button leads away from home, and the back button returns there.
        for (int button : footer) {
            Screens.tap(activity, button);
            assertFalse(activity.getSupportFragmentManager().findFragmentByTag("home") instanceof HomeFragment);
            Screens.tap(activity, R.id.buttonBackImageView);
            assertTrue(activity.getSupportFragmentManager().findFragmentByTag("home") instanceof HomeFragment);
        }
        // The four menu screens return home through the system back press, with Screens.idle run
        // before each check.
        for (int item = 0; item < 4; item++) {
            Screens.choose(activity, R.id.moreMenuImageView, item);
            activity.onBackPressed();
            Screens.idle();
            assertTrue(activity.getSupportFragmentManager().findFragmentByTag("home") instanceof HomeFragment);
        }
        // On home, back is not consumed, so the activity finishes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "de")
    public void aGermanDeviceGetsTheGermanTextsAndNews() {
        // The de qualifier switches area headers, stage titles, news and artist descriptions to
        // their German texts.
        TFFActivity activity = Screens.launch();
        Screens.tap(activity, R.id.buttonMapImageView);
        assertEquals("Festivalgelände|1|Große Bühne",
                String.join("|", Screens.rows(activity.findViewById(R.id.locationListView)).subList(0, 2)));
        Screens.choose(activity, R.id.moreMenuImageView, 0);
        assertEquals(Arrays.asList("Programmänderung|06.07.2023 12:00|Tanzzelt öffnet später",
                "Willkommen|05.07.2023 10:00|Das Festival beginnt"), Screens.rows(activity.findViewById(R.id.default_listview)));
        Screens.tap(activity, R.id.buttonArtistsImageView);
        // Row 1 is the first artist under the A header, and its description keeps its line break.
        assertEquals("Anna Berg (DE)|Liedermacherin aus Berlin.\nMit Band.", Screens.rows(activity.findViewById(R.id.default_listview)).get(1));
    }
}

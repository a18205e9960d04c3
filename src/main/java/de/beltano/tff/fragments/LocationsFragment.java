/*
 * Shows the festival stages either as a list grouped by area or as a map with numbered markers;
 * the app's locations show mode, checked on each resume, decides which. `onCreateView` builds the
 * list from the app's areas and stages, and tapping a stage that has coordinates opens a map URL
 * externally. In map mode `onResume` requests the map asynchronously, and `onMapReady` draws a
 * marker for each numbered stage that has coordinates, then positions the camera. `setup` must run
 * before the view is created; without an app, no list is built and `onResume` does nothing.
 */
package de.beltano.tff.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.beltano.tff.Constants;
import de.beltano.tff.R;
import de.beltano.tff.TFFActivity;
import de.beltano.tff.TFFApplication;
import de.beltano.tff.data.Area;
import de.beltano.tff.data.Stage;
import de.beltano.tff.list.Item;
import de.beltano.tff.list.LocationEntryAdapter;
import de.beltano.tff.list.LocationEntryItem;
import de.beltano.tff.list.SectionItem;
import de.beltano.tff.utils.StagesByNumberComparator;
import de.beltano.tff.utils.StringUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocationsFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

    private static final String TAG = "LocationsFragment";
    /**
     * These views are assigned only inside the app check in `onCreateView`, and `onResume` uses
     * them under the same check.
     */
    LinearLayout locationMapLayout;
    LinearLayout legendLayout;
    ListView listView;
    private TFFApplication app;
    private TFFActivity activity;
    /**
     * Holds the section and stage rows in adapter order, so the click handler can index it by list
     * position.
     */
    private ArrayList<Item> items = new ArrayList<>();

    public void setup(TFFApplication app, TFFActivity activity) {
        this.app = app;
        this.activity = activity;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_locations, container, false);

        // Recreated on every view creation so that rebuilding the view does not append the
        // sections a second time.
        items = new ArrayList<>();

        if (app != null) {

            ArrayList<Area> areas = app.getAreasList();
            SparseArray<Stage> stages = app.getStagesMap();

            // Each area adds one section header followed by its stages, so an area with no
            // matching stages shows only its header.
            for (Area area : areas) {
                items.add(new SectionItem(area.getDescription()));

                List<Stage> areaStages = new ArrayList<>();
                // Scans every stage once per area, e.g. 3 areas and 20 stages give 60 checks. A
                // stage whose `areaId` matches no area never appears in the list.
                for (int i = 0; i < stages.size(); i++) {
                    int key = stages.keyAt(i);
                    Stage stage = stages.get(key);
                    if (stage.areaId == area.id) {
                        areaStages.add(stage);
                    }
                }

                // Orders the stages within each area only; the sections themselves keep the order
                // of `getAreasList`.
                Collections.sort(areaStages, new StagesByNumberComparator(app));
                for (Stage stage : areaStages) {
                    LocationEntryItem stagesEntryItem = new LocationEntryItem(stage);
                    items.add(stagesEntryItem);
                }
            }

            LocationEntryAdapter adapter = new LocationEntryAdapter(activity, items);

            listView = v.findViewById(R.id.locationListView);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener((parent, view, position, id) -> {
                if (!items.get(position).isSection()) {
                    LocationEntryItem stagesEntryItem = (LocationEntryItem) items.get(position);
                    // Taps on stages without a stage object or with an empty `lon` or `lat` do
                    // nothing.
                    if (stagesEntryItem.currentStage != null && StringUtils.isNotEmpty(stagesEntryItem.currentStage.lon)
                            && StringUtils.isNotEmpty(stagesEntryItem.currentStage.lat)) {
                        // The query holds the two coordinate strings separated by a comma, then
                        // the stage title URL-encoded inside quote escapes (`%22`), plus
                        // `dirflg=w`. Single-argument `URLEncoder.encode` uses the platform
                        // default charset; e.g. "Main Stage" becomes "Main+Stage".
                        Uri gmmIntentUri = Uri.parse("https://maps.google.com/maps?q=" + stagesEntryItem.currentStage.lon + "," + stagesEntryItem.currentStage.lat + " (%22" + URLEncoder.encode(stagesEntryItem.currentStage.getTitle()) + "%22)&dirflg=w");

                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        // When the maps package is present, the intent is pinned to its activity
                        // class; otherwise any app that handles viewing this `https` URI may open
                        // it.
                        if (isAppInstalled()) {
                            mapIntent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                        }
                        // If no activity can handle the intent, the exception is swallowed and the
                        // tap has no visible effect.
                        try {
                            startActivity(mapIntent);
                        } catch (ActivityNotFoundException e) {
                            // no app available to show the location
                        }
                    }
                }
            });
            locationMapLayout = v.findViewById(R.id.locationMapLayout);

            legendLayout = v.findViewById(R.id.legendLayout);

        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (app != null) {
            // The mode is read on every resume, so a change made elsewhere takes effect when this
            // fragment comes back to the foreground.
            if (app.getLocationsShowMode() == Constants.LOCATIONS_SHOW_MODE_LIST) {
                listView.setVisibility(View.VISIBLE);
                locationMapLayout.setVisibility(View.GONE);
                legendLayout.setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.GONE);
                locationMapLayout.setVisibility(View.VISIBLE);
                legendLayout.setVisibility(View.VISIBLE);
                // The map fragment comes from the child fragment manager under the layout id.
                // `getMapAsync` calls `onMapReady` on this fragment once the map is available, and
                // it is requested again on each resume in map mode.
                SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.locationMapFragment);
                mapFragment.getMapAsync(this);
            }
        }
    }

    private boolean isAppInstalled() {
        // Returns true when `getPackageInfo` finds the package and false when it throws
        // `NameNotFoundException`.
        PackageManager pm = activity.getApplicationContext().getPackageManager();
        boolean isInstalled;
        try {
            pm.getPackageInfo("com.google.android.apps.maps", PackageManager.GET_ACTIVITIES);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        return isInstalled;
    }

    /**
     * Adds a numbered marker for every stage with a number and moves the camera
     * to the festival area.
     */

    @Override
    public void onMapReady(GoogleMap map) {

        // Reads the same stage map as the list, so list and map draw on one data source.
        SparseArray<Stage> stages = app.getStagesMap();
        for (int i = 0; i < stages.size(); i++) {
            int key = stages.keyAt(i);
            Stage stage = stages.get(key);
            // Stages numbered 0 or below, or missing lon or lat as the list allows, get no
            // marker. Set values must parse as doubles, or parseDouble throws.
            if (stage.number > 0 && StringUtils.isNotEmpty(stage.lon) && StringUtils.isNotEmpty(stage.lat)) {
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(new LatLng(Double.parseDouble(stage.lon), Double.parseDouble(stage.lat)));
                markerOptions.title(stage.getTitle());

                // On a 100x100 bitmap, the radius-50 circle in the primary colour fills the
                // square, and the radius-45 circle drawn over it leaves a 5 px ring. A `colorId`
                // of 1 selects one stage colour; any other value selects the other.
                Bitmap bm = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bm);
                Paint paint = new Paint();
                paint.setAntiAlias(true);

                paint.setColor(getResources().getColor(R.color.color_primary));
                canvas.drawCircle(50, 50, 50, paint);

                if (stage.colorId == 1) {
                    paint.setColor(getResources().getColor(R.color.color_stage_all));
                } else {
                    paint.setColor(getResources().getColor(R.color.color_stage_city));
                }
                canvas.drawCircle(50, 50, 45, paint);

                paint.setColor(getResources().getColor(R.color.color_text));
                paint.setTextAlign(Paint.Align.CENTER);
                // Text of size 50 is centred horizontally at x=50, and its baseline at y=70 sits
                // 20 px below the circle centre, which roughly centres the digits vertically.
                paint.setTextSize(50);
                canvas.drawText(String.valueOf(stage.number), 50, 70, paint);

                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bm));

                map.addMarker(markerOptions);
            }
        }

        // The camera always goes to this fixed point at zoom 15, regardless of where the markers
        // are.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(50.7192036, 11.3397144), 15));

        // Info-window taps are forwarded to `onInfoWindowClick` together with the stage map.
        map.setOnInfoWindowClickListener(marker -> onInfoWindowClick(stages, marker));
    }

    private void onInfoWindowClick(SparseArray stages, Marker marker) {
    }

    /**
     * Returning false leaves the map's default marker handling in place, which centres the marker
     * and opens its info window.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

}

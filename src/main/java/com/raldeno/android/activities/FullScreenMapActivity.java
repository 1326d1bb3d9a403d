/*
 * Shows a set of stores as markers on a full-screen map under a header whose back action closes
 * the activity. onCreate wires the header in loadUI first. checkExtras then reads a JSON string
 * from the launching intent, turns it into a FullScreenMapDescription with Gson and passes it to
 * initActivity, which colors the header and hands the stores to showMapLocations. The map arrives
 * asynchronously: showMapLocations asks the map fragment for its GoogleMap, and initMap places the
 * markers only once that callback fires.
 */
package com.raldeno.android.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.raldeno.android.R;
import com.raldeno.android.fragments.HeaderFragment;
import com.raldeno.android.models.FullScreenMapDescription;
import com.raldeno.android.models.StoreModel;

/**
 * Full screen map activity
 */
public class FullScreenMapActivity extends BaseActivity {
    /**
     * Extras key under which the caller puts the description as a JSON string, which checkExtras
     * parses with Gson.
     */
    public static final String KEY_FULL_SCREEN_MAP_DESCRIPTION = "key_full_screen_map_description";

    private HeaderFragment header;

    FullScreenMapDescription fullScreenMapDescription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_map);
        // loadUI must run before checkExtras, because initActivity uses the header field that
        // loadUI assigns.
        loadUI();
        checkExtras();
    }

    /**
     * Checks if fullScreenMapDescription model is present in intent extras and inits ui
     */
    private void checkExtras() {
        Bundle extras = getIntent().getExtras();
        // Without this key only the header is set up, and the map gets no markers.
        if (extras.containsKey(KEY_FULL_SCREEN_MAP_DESCRIPTION)) {
            Gson gson = new Gson();
            fullScreenMapDescription = gson.fromJson(extras.getString(KEY_FULL_SCREEN_MAP_DESCRIPTION), FullScreenMapDescription.class);
            initActivity(fullScreenMapDescription);
        }
    }

    /**
     * Init activity ui
     * @param fullScreenMapDescription
     */
    private void initActivity(FullScreenMapDescription fullScreenMapDescription) {
        header.changeColorHeader(fullScreenMapDescription.getFooterSelected());
        header.setHeaderTitle(getStringById(R.string.fullScreenMapTitle));
        showMapLocations(fullScreenMapDescription.getStores());
    }

    /**
     * Inits map ui
     * @param stores
     */
    private void showMapLocations(StoreModel[] stores) {
        // A missing or empty store list returns before the map is requested, so the map keeps its
        // default camera.
        if (stores == null || stores.length <= 0)
            return;

        try {
            final StoreModel[] finalStores = stores;
            final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fullScreenMap_mp_map);
            final SupportMapFragment supportMapFragment = (SupportMapFragment) fragment;
            if (supportMapFragment != null) {
                // getMapAsync delivers the map later on the main thread, and the callback captures
                // the final copy of the stores.
                supportMapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        initMap(googleMap, finalStores);
                    }
                });
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inits map with location and title data
     * @param googleMap
     * @param stores
     */
    private void initMap(GoogleMap googleMap, StoreModel[] stores) {
        for (int i = 0; i < stores.length; i++) {
            StoreModel store = stores[i];

            LatLng pos = new LatLng(store.getLatitude(), store.getLongitude());
            // Only the first store centers the camera; with three stores, for example, the view
            // starts at stores[0] while all three get markers.
            if (i == 0) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(pos));
            }
            MarkerOptions markerOptions = new MarkerOptions().position(pos);
            if (store.getName() != null) {
                markerOptions.title(store.getName());
            } else {
                // A null name becomes a single space rather than leaving the title unset; the
                // address below is handled the same way for the snippet.
                markerOptions.title(" ");
            }
            if (store.getAddress() != null) {
                markerOptions.snippet(store.getAddress());
            } else {
                markerOptions.snippet(" ");
            }
            googleMap.addMarker(markerOptions);
        }
        CameraUpdate zoom = CameraUpdateFactory.zoomTo(15);

        UiSettings uiSettings = googleMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(true);
        uiSettings.setAllGesturesEnabled(true);


        // The zoom to level 15 is animated after all markers are added, so it keeps the center set
        // by the first store.
        googleMap.animateCamera(zoom);
    }


    /**
     * inits header ui
     */
    private void loadUI() {
        header = (HeaderFragment) getSupportFragmentManager().findFragmentById(R.id.fullScreenMap_hf_header);

        header.setOnHeaderClickListener(new HeaderFragment.OnHeaderClickListener() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }
        });
        header.setHeaderTitle(getStringById(R.string.fullScreenMapTitle));
    }


    @Override
    public void onBackPressed() {
        closeActivitySlideOutRight();
    }
}

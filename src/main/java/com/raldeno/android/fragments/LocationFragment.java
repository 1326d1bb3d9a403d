/*
 * Base for screens that need a position and a country code before they load content; subclasses
 * get the result through locationReady. onCreate builds a GoogleApiClient for the location API,
 * onResume connects it after a delay, and onStop cancels that and disconnects. update() starts one
 * cycle per armed refresh flag. If the client is not yet connected, it defers the request to
 * onConnected. The position comes from the last known fix or from a single high-accuracy update
 * and is kept in mLastLocation and the application object. A country code then comes from
 * geocoding when online and the position changed, with the network country ISO as fallback.
 */
package com.raldeno.android.fragments;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.raldeno.android.enums.EmptyScreenType;
import com.raldeno.android.enums.FooterSelected;
import com.raldeno.android.enums.TicketFilterType;
import com.raldeno.android.helpers.HelperSharedPreferences;
import com.raldeno.android.helpers.LogHelper;
import com.raldeno.android.helpers.PermissionHelper;
import com.raldeno.android.models.MyLocation;
import com.raldeno.android.util.Connectivity;
import com.raldeno.android.views.EmptyScreenView;

import java.util.List;

public abstract class LocationFragment extends BaseFragment
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * setLocation updates this object in place, and the same instance is handed to the application
     * and to locationReady; a null latitude means no fix has been stored yet.
     */
    protected MyLocation mLastLocation;
    protected GoogleApiClient mGoogleApiClient;
    /**
     * Gate for update(): when true, one location cycle runs and update clears it, so a caller must
     * call setRefresh(true) to get another.
     */
    boolean refresh = true;
    /**
     * Never assigned in this class; the empty-screen helpers below use it, and only
     * hideEmptyScreen checks it for null.
     */
    protected EmptyScreenView emptyScreenView;

    private boolean continueAfterConnected = false;
    private boolean justRefresh = false;
    /**
     * Set by update() when the client was not connected, so onConnected makes the deferred
     * request; reset when update finds the client already connected.
     */
    private boolean callRequestLocationOnConnect = false;
    private final Handler handler = new Handler();
    /**
     * Kept as a field so onStop can pass the same Runnable to removeCallbacks.
     */
    private final Runnable connect = new Runnable() {
        public void run() {
            mGoogleApiClient.connect();
        }
    };

    public boolean isRefresh() {
        return refresh;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogHelper.printInfoMsg("location " + this + "  onCreate fragment refresh =" + refresh + " source  = " + this);
        mLastLocation = new MyLocation();

        // When no country code is known yet, the network country is used at once, so a code exists
        // before any location arrives.
        if (raldenoApplication.getCc() == null) {
            calculateCountryCodeFromPhoneManager();
        }

        // The client is only built here; onResume connects it.
        buildGoogleApiClient();
    }

    // location
    protected synchronized void buildGoogleApiClient() {
        // This fragment gets both the connection callbacks and the failure callback.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    // call when fragment is initial instantiated or when it returns from backstack
    @Override
    public void onResume() {
        super.onResume();
        LogHelper.printInfoMsg("location " + this + "  onResume fragment refresh =" + refresh + " source  = " + this);
        // connect here
        // connect runs on this thread 200 ms after resume. onStop undoes it: it drops a pending
        // connect and disconnects.
        handler.postDelayed(connect, 200);
    }

    /**
     * Sets the anonymous flag on the view, then the requested screen type.
     */
    protected void showEmptyScreenError(EmptyScreenType emptyScreenType) {
        setEmptyScreenAnonymousUser();
        emptyScreenView.setEmptyScreenType(emptyScreenType);
    }

    protected void setEmptyScreenAnonymousUser() {
        // temporary user
        if (raldenoApplication.getUserProfile() != null)
            emptyScreenView.setUserAnonymous(raldenoApplication.getUserProfile().isAnonymous());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        // Removing the pending Runnable first stops a connect posted by onResume from running
        // after this disconnect when the fragment stops within the delay.
        handler.removeCallbacks(connect);
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }

        super.onStop();
        LogHelper.printInfoMsg("location " + this + "  onStop fragment source  = " + this);
    }

    @Override
    public void onConnected(Bundle bundle) {
        LogHelper.printInfoMsg("location " + this + "  onConnected services  source  = " + this);

        // Connecting alone fetches nothing; a location is requested here only when update() asked
        // while disconnected.
        if (callRequestLocationOnConnect)
            requestLocationUpdate();
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Failures go to an overridable hook that does nothing in this class.
        googlePlayServicesOutOfDate(connectionResult);
    }

    protected void googlePlayServicesOutOfDate(ConnectionResult connectionResult) {
    }

    private void checkIfUserGrantedFineLocationPermission() {
        if (PermissionHelper.ifUserGrantedLocationPermission(getActivity())) {
            updateLocation();
        } else {
            // 102 is the request code that onRequestPermissionsResult matches to recognise this
            // request.
            PermissionHelper.requestPermission(102, android.Manifest.permission.ACCESS_FINE_LOCATION, getActivity());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Results for other request codes are ignored. A denial calls setLocation(null), which
        // keeps the coordinates unchanged but still runs the country code step and locationReady.
        if (requestCode == 102) {
            // Received permission result for location permission.
            // Check if the only required permission has been granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                LogHelper.printInfoMsg("Location permission granted");
                updateLocation();
            } else {
                LogHelper.printInfoMsg("Location permission is disabled");
                setLocation(null);
            }
        }
    }

    private void requestLocationUpdate() {
        // Without the location permission the last fix is not read and counts as none.
        Location currentLocation = PermissionHelper.ifUserGrantedLocationPermission(getActivity())
                ? LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient) : null;
        // With a last fix, setLocation stores it and reaches locationReady through
        // calculateCountryCode. Without one, the country code comes from the network and
        // locationReady gets mLastLocation as it stands, possibly with no coordinates.
        if (currentLocation != null) {
            LogHelper.printInfoMsg("location " + this + "  last location " + currentLocation.getLatitude() + " " + currentLocation.getLongitude());
            setLocation(currentLocation);
        } else {
            LogHelper.printInfoMsg("location " + this + "  last location null");
            calculateCountryCodeFromPhoneManager();
            locationReady(mLastLocation);
        }
        // ask for the location permission only once
        if (!HelperSharedPreferences.isPermissionDialogSeen(getActivity())) {
            checkIfUserGrantedFineLocationPermission();
            // Marked as seen right after asking, whatever the user answers, so later cycles never
            // ask again.
            HelperSharedPreferences.permissionDialogSeen(getActivity());
        }
    }

    private void updateLocation() {
        LocationRequest mLocationRequest = new LocationRequest();
        // Intervals are in milliseconds: updates every 10 s, but accepted as often as every 2 s.
        mLocationRequest.setInterval(10000);
        mLocationRequest.setFastestInterval(2000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LogHelper.printInfoMsg("location " + this + "  request sent");
        // The listener removes itself on its first callback, so this acts as a single fresh fix.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                LogHelper.printInfoMsg("location " + this + "  changed " + location.getLatitude() + " " + location.getLongitude());
                // Removal happens only while the client is connected.
                if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
                    LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);

                // A fresh fix is used only when no coordinates are stored yet, so coordinates
                // already stored from the last known fix are not replaced.
                if (mLastLocation.getLatitude() == null) {
                    setLocation(location);
                }
            }
        });
    }

    /**
     * A null location skips storing coordinates, but the country code step and locationReady still
     * run.
     */
    private void setLocation(Location currentLocation) {
        if (currentLocation != null) {
            mLastLocation.setLatitude(currentLocation.getLatitude());
            mLastLocation.setLongitude(currentLocation.getLongitude());
            raldenoApplication.setLastLocation(mLastLocation);
        }

        calculateCountryCode();
    }

    /**
     * source is only logged. Besides the location, it sets the inherited ticketRefreshInProgress
     * flag and reloads the current user.
     */
    public void update(Integer source) {
        LogHelper.printInfoMsg("location " + this + "  update request for position = " + source + "  update = " + refresh + " refreshRequested = " + refreshRequested);
        if (refresh) {
            // Cleared before the request, so repeated calls do nothing until setRefresh(true) arms
            // it again.
            refresh = false;
            ticketRefreshInProgress = true;

            if (raldenoApplication != null)
                user = raldenoApplication.getCurrentUser();

            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                callRequestLocationOnConnect = false;
                requestLocationUpdate();
            } else {
                callRequestLocationOnConnect = true;
            }
        }
    }

    abstract protected void locationReady(MyLocation myLocation);

    // CountryCode -------------------------------
    private void calculateCountryCode() {
        // The country code is checked only when an activity exists and the device is online;
        // offline the current code stays as it is. locationReady runs at the end either way.
        LogHelper.printInfoMsg("location " + this + "  internet = " + Connectivity.isConnected(getActivity()));
        if (getActivity() != null && Connectivity.isConnected(getActivity()) == true) {
            checkLocationDifference(mLastLocation);
            LogHelper.printInfoMsg("location oldCC = " + raldenoApplication.getCc());
            // checkLocationDifference may just have cleared the code, so geocoding runs when the
            // position moved or when no code was known.
            if (raldenoApplication.getCc() == null)
                startCCCalculation();
        }
        locationReady(mLastLocation);
    }

    /**
     * Compares with the position that the current code was geocoded from. The code is kept only
     * when both latitude and longitude differ by less than 0.1 degrees. Example: old 45.80, 15.97
     * and new 45.85, 16.10 give 0.05 and 0.13, so the code is cleared. A missing side or latitude
     * also clears it.
     */
    private void checkLocationDifference(MyLocation newLocation) {
        boolean reCalcCC = true;
        if (raldenoApplication != null) {
            MyLocation oldLocation = raldenoApplication.getLocationUserForCcCalculation();
            if (newLocation != null && oldLocation != null && newLocation.getLatitude() != null && oldLocation.getLatitude() != null) {
                double latDiff = Math.abs(newLocation.getLatitude() - oldLocation.getLatitude());
                double lngDiff = Math.abs(newLocation.getLongitude() - oldLocation.getLongitude());
                LogHelper.printInfoMsg("location diff " + latDiff + " " + lngDiff);
                if (Math.abs(newLocation.getLatitude() - oldLocation.getLatitude()) < 0.1 && Math.abs(newLocation.getLongitude() - oldLocation.getLongitude()) < 0.1) {
                    reCalcCC = false;
                }
            }
        }

        LogHelper.printInfoMsg("location checkLocationDifference " + newLocation + " " + reCalcCC);
        if (reCalcCC) {
            LogHelper.printInfoMsg("location recalculate cc");
            // Clearing both makes calculateCountryCode call startCCCalculation right after.
            raldenoApplication.setCc(null);
            raldenoApplication.setLocationUserForCcCalculation(null);
        }
    }

    private void startCCCalculation() {
        Geocoder geocoder = new Geocoder(getActivity());

        List<Address> addresses;
        try {
            LogHelper.printInfoMsg("location " + this + "  calc " + mLastLocation + " " + mLastLocation.getLatitude());
            // Any failure here, such as no stored coordinates, a geocoder error or an empty
            // address list, lands in the catch and falls back to the network country code.
            addresses = geocoder.getFromLocation(
                    mLastLocation.getLatitude(),
                    mLastLocation.getLongitude(),
                    // get just a single address
                    1);

            String ccFromGeo = addresses.get(0).getCountryCode();
            raldenoApplication.setCc(ccFromGeo);
            // The position used is recorded, so checkLocationDifference can later tell whether the
            // code is still valid.
            raldenoApplication.setLocationUserForCcCalculation(mLastLocation);

        } catch (Exception e) {
            LogHelper.printInfoMsg("location " + this + "  geoCoder failed ");
            calculateCountryCodeFromPhoneManager();
            e.printStackTrace();
        }
    }

    private void calculateCountryCodeFromPhoneManager() {
        try {
            TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            // The network country ISO is upper-cased, so "de" becomes "DE"; an empty value stores
            // null.
            String cc = tm.getNetworkCountryIso().toUpperCase();
            if (cc.length() > 0) {
                raldenoApplication.setCc(cc);
            } else {
                raldenoApplication.setCc(null);
            }
            // With no recorded position, the next online check always clears this code and
            // geocodes again.
            raldenoApplication.setLocationUserForCcCalculation(null);

            LogHelper.printInfoMsg("location " + this + "  calculate country code " + raldenoApplication.getCc());
        } catch (NullPointerException npe) {
            // A missing activity or service ends here; the code and its position are cleared when
            // the application object exists.
            npe.printStackTrace();
            if (raldenoApplication != null) {
                raldenoApplication.setCc(null);
                raldenoApplication.setLocationUserForCcCalculation(null);
            }
        }
    }
    // end CountryCode -------------------------------

    protected void emptyList(TicketFilterType ticketFilterType, FooterSelected selectedFooter) {
        // The anonymous flag is set before the empty type is chosen from the selected footer;
        // ticketFilterType plays no part.
        setEmptyScreenAnonymousUser();
        if (selectedFooter.equals(FooterSelected.RALDENO)) {
            // inflate empty screen for raldeno
            emptyScreenView.setEmptyScreenType(EmptyScreenType.EMPTY_RALDENO);
        } else {
            // inflate empty screen for channels
            emptyScreenView.setEmptyScreenType(EmptyScreenType.EMPTY_CHANNEL);
        }
    }

    protected void hideEmptyScreen() {
        if (emptyScreenView != null) {
            emptyScreenView.hide();
        }
    }
}

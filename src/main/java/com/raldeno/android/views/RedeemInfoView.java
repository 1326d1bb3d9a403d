/*
 * Shows how a won item is redeemed. setData fills a title and text from the win, or from built-in
 * texts per redeem type, then shows or hides a map of the win's stores and greys the background
 * for expired or some redeemed wins. The map comes from a SupportMapFragment looked up in the
 * FragmentManager passed to setData; once it is ready, initMap places one marker per store and
 * fixes the camera. enableMap reads the win, type and fragment manager that setData stores, so it
 * only runs from there.
 */
package com.raldeno.android.views;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.raldeno.android.R;
import com.raldeno.android.enums.RedeemType;
import com.raldeno.android.enums.WinStatus;
import com.raldeno.android.helpers.LogHelper;
import com.raldeno.android.helpers.TextHelper;
import com.raldeno.android.helpers.TypefaceHelper;
import com.raldeno.android.models.StoreModel;
import com.raldeno.android.models.WinDetails;

import java.util.ArrayList;
import java.util.List;

public class RedeemInfoView extends RelativeLayout {


    private Context mContext;

    FragmentManager fragmentManager;

    WinDetails winDetails;
    RedeemType redeemType;

    TextView redeemInfoTitle;
    TextView redeemInfoMapTitle;
    TextView redeemInfo;
    RelativeLayout holder;

    /**
     * Redeem types whose redeemed wins keep their background colour; filled in init, and only
     * outside the layout editor preview.
     */
    List<RedeemType> coloredRedeemTypes = new ArrayList<>();

    public RedeemInfoView(Context context) {
        super(context);
        init(context, null);
    }

    public RedeemInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(final Context context, AttributeSet attrs){
        this.mContext = context;
        LayoutInflater inflater =
                (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_reedem_info, this);

        redeemInfoTitle = (TextView) this.findViewById(R.id.redeemInfo_tw_title);
        redeemInfo = (TextView) this.findViewById(R.id.redeemInfo_tw_text);
        holder = (RelativeLayout) this.findViewById(R.id.redeemInfo_rl_holder);
        redeemInfoMapTitle = (TextView) this.findViewById(R.id.redeemInfo_tw_mapTitle);

        if (!this.isInEditMode()) {
            loadFonts();
            // Applied here to the layout's initial text, and again in setData after new text is
            // set.
            TextHelper.linkifyTextView(redeemInfo);

            coloredRedeemTypes.add(RedeemType.CODE);
            coloredRedeemTypes.add(RedeemType.CODE_AN);
            coloredRedeemTypes.add(RedeemType.LINK);

        }
    }

    private void loadFonts(){
        TypefaceHelper typefaceHelper = new TypefaceHelper(mContext);

        typefaceHelper.setHNBold(redeemInfoTitle);
        typefaceHelper.setHNBold(redeemInfoMapTitle);
        typefaceHelper.setHNRegular(redeemInfo);

        typefaceHelper.close();
    }

    public void setData(WinDetails winDetails, RedeemType redeemType, FragmentManager fragmentManager){

        this.winDetails = winDetails;
        this.redeemType = redeemType;
        this.fragmentManager = fragmentManager;

        // A null or empty redeem info falls back to the built-in text for the redeem type, and
        // that replaces the title as well as the text.
        if(winDetails.getRedeemInfo() != null && winDetails.getRedeemInfo().length() > 0){
            redeemInfoTitle.setText(winDetails.getRedeemInfoHeadline());
            redeemInfo.setText(""+winDetails.getRedeemInfo());

            TextHelper.linkifyTextView(redeemInfo);
            TextHelper.linkifyTextView(redeemInfoTitle);

        }else{
            setDefaultRedeemText(redeemType);
        }


        // Any exception from enableMap is printed and swallowed, so a map problem does not stop
        // the background colouring below.
        try {
            enableMap();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Expired wins are greyed for every type; redeemed wins are greyed only when their type is
        // not CODE, CODE_AN or LINK.
        if(WinStatus.EXPIRED.equals(winDetails.getStatus())){
            holder.setBackgroundColor(getResources().getColor(R.color.light_grey3));
        }else if(WinStatus.REDEEMED.equals(winDetails.getStatus()) && !coloredRedeemTypes.contains(redeemType)){
            holder.setBackgroundColor(getResources().getColor(R.color.light_grey3));
        }
    }

    private void enableMap(){

        // Without stores there is nothing to mark, so the map section is hidden.
        if(winDetails.getStores() != null && winDetails.getStores().length > 0) {


            try {
                SupportMapFragment mapFragment = (SupportMapFragment) fragmentManager.findFragmentById(R.id.redeemInfo_mw_map);
                // When the fragment is not found, this branch neither loads nor hides the map.
                if (mapFragment != null) {
                    mapFragment.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {
                            // Runs later, once the map is ready, and reads the stores from the
                            // field at that time.
                            initMap(googleMap, winDetails.getStores());
                        }
                    });
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                hideMap();
            }


        }else{
            hideMap();
        }

        // These types hide the map section even when stores exist; the asynchronous load above can
        // still run on the hidden fragment.
        if(redeemType.equals(RedeemType.SHIP) || redeemType.equals(RedeemType.CODE) || redeemType.equals(RedeemType.LINK)){
            hideMap();
        }
    }

    private void initMap(GoogleMap googleMap, StoreModel[] storeModels){
        // The camera is centred on store 0 only; the remaining stores just get markers.
        for (int i = 0; i < winDetails.getStores().length; i++) {
            StoreModel storeModel = winDetails.getStores()[i];
            LatLng mapLatLng = new LatLng(storeModel.getLatitude(), storeModel.getLongitude());
            if (i==0) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(mapLatLng));
            }
            googleMap.addMarker(new MarkerOptions().position(mapLatLng).title(storeModel.getName()).snippet(storeModel.getAddress()));
        }

        // Zoom level 15 is applied after all markers are placed, animated from where moveCamera
        // left the view.
        CameraUpdate cameraUpdate = CameraUpdateFactory.zoomTo(15);
        UiSettings uiSettings = googleMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        // Gestures and zoom controls are off, so the map does not pan or zoom on touch.
        uiSettings.setAllGesturesEnabled(false);

        googleMap.animateCamera(cameraUpdate);
    }

    public void setOnMapClickListener(View.OnClickListener mapOnClickListener) {

        LogHelper.printInfoMsg("mapFull set click ");
        // The click listener goes on the overlay view, not on the map fragment; the overlay exists
        // once init has inflated the layout.
        RelativeLayout mapHolder = (RelativeLayout) findViewById(R.id.redeemInfo_rl_mapOverlay);

        mapHolder.setOnClickListener(mapOnClickListener);
    }

    /**
     * Removes both the map title and the map holder with GONE, so their space collapses.
     */
    public void hideMap(){
        redeemInfoMapTitle.setVisibility(GONE);
        RelativeLayout mapHolder = (RelativeLayout) findViewById(R.id.redeemInfo_rl_mapHolder);
        mapHolder.setVisibility(GONE);
    }

    /**
     * Types with no branch here, such as LINK or CASHBACK, leave the title and text as the layout
     * or an earlier call left them.
     */
    private void setDefaultRedeemText(RedeemType redeemType){

        if(redeemType.equals(RedeemType.CODE)){

            redeemInfoTitle.setText(getResources().getString(R.string.webshopWayTitle));
            // Html.fromHtml renders the markup contained in the string resource.
            redeemInfo.setText(Html.fromHtml("" + getResources().getString(R.string.webshopWayText)));


        }else if(redeemType.equals(RedeemType.EAN) || redeemType.equals(RedeemType.IMAGE)){

            redeemInfoTitle.setText(getResources().getString(R.string.barcodeWayTitle));
            redeemInfo.setText(Html.fromHtml("" +getResources().getString(R.string.barcodeWayText)));


        }else if(redeemType.equals(RedeemType.PIN)){

            redeemInfoTitle.setText(getResources().getString(R.string.pinWayTitle));
            redeemInfo.setText(Html.fromHtml("" +getResources().getString(R.string.pinWayText)));

        }else if(redeemType.equals(RedeemType.SHIP)){

            redeemInfoTitle.setText(getResources().getString(R.string.shipWayTitle));
            redeemInfo.setText(Html.fromHtml("" +getResources().getString(R.string.shipWayText)));

        }else if(redeemType.equals(RedeemType.CODE_AN)){

            // CODE_AN reuses the barcode title but pairs it with its own text.
            redeemInfoTitle.setText(getResources().getString(R.string.barcodeWayTitle));
            redeemInfo.setText(Html.fromHtml("" +getResources().getString(R.string.anWayText)));

        }
    }


}

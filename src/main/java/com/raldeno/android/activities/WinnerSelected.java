/*
 * Shows the details of the winner row stored as selected in the application object. onCreate
 * builds the header and shows a refresh indicator, then requests details from WinnersService. On
 * success the response is kept in winnersDetails, and loadData fills the terms, company info,
 * description, headline and action button from it. The body scroll view stays invisible until
 * MultipleImageView reports it is ready, and the refresh indicator is hidden at that point. Links
 * from the company info and from the action button open in an in-app web view tagged with the
 * winners footer.
 */
package com.raldeno.android.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.raldeno.android.R;
import com.raldeno.android.api.ServiceBuilder;
import com.raldeno.android.api.WinnersService;
import com.raldeno.android.enums.FooterSelected;
import com.raldeno.android.fragments.HeaderFragment;
import com.raldeno.android.helpers.DisplayHelper;
import com.raldeno.android.helpers.TypefaceHelper;
import com.raldeno.android.models.WebsiteInAppDescription;
import com.raldeno.android.models.WinnerRow;
import com.raldeno.android.models.WinnersDetails;
import com.raldeno.android.views.CompanyInfoView;
import com.raldeno.android.views.MultipleImageView;
import com.raldeno.android.views.RefreshView;
import com.raldeno.android.views.TermsView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WinnerSelected extends BaseActivity {

    /**
     * Sent as a string with each details request and reset to zero on success; no code here
     * increments it.
     */
    private int getWinnersDetailsRetryCount;
    private RefreshView refreshView;
    private ScrollView scrollBody;
    private WinnersDetails winnersDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_winner_selected);
        getWinnersDetailsRetryCount = 0;
        loadUI();
        loadWinDetails();
    }

    private void loadWinDetails() {
        try {
            WinnersService winnerService = ServiceBuilder.getWinnersService(raldenoApplication.getMetaDataRaldeno());
            final WinnerRow winnersModel = raldenoApplication.getWinnerRowSelected();
            // The request carries the user's token and id, the selected product id, the display
            // height and width, the last known location and the cc value. If any object
            // dereferenced here is null, the NullPointerException is caught below and printed, and
            // no request is sent.
            winnerService.getWinnersDetails(user.getToken(), user.getUserId(), winnersModel.getProductId(), displaySize.getHeight(), displaySize.getWidth(), mLastLocation.getLatitude(), mLastLocation.getLongitude(), raldenoApplication.getCc(), getWinnersDetailsRetryCount + "", new Callback<WinnersDetails>() {
                @Override
                public void success(WinnersDetails _winnersDetails, Response response) {
                    System.out.println("descr:  " + _winnersDetails.getDescription());
                    // Reset so that a later request starts counting from zero again.
                    getWinnersDetailsRetryCount = 0;
                    winnersDetails = _winnersDetails;
                    loadData();
                }

                @Override
                public void failure(RetrofitError error) {
                    refreshView.hide();
                    // A failure without an HTTP response, such as a network error, is reported
                    // with status 0.
                    showApiError(error.getResponse() != null ? error.getResponse().getStatus() : 0);
                }
            });
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void loadData() {

        // The selected row supplies the product id and headline, and everything else comes from
        // the fetched winnersDetails, so this method must run only after success has stored it.
        final WinnerRow winnersModel = raldenoApplication.getWinnerRowSelected();

        MultipleImageView multipleImageView = (MultipleImageView)findViewById(R.id.winnerSelected_miw_productImages);

        TermsView termsView = (TermsView)findViewById(R.id.winnerSelected_tw_terms);
        termsView.setTicketDetails(winnersDetails);

        CompanyInfoView companyInfo = (CompanyInfoView)findViewById(R.id.winnerSelected_ci_companyInfo);
        companyInfo.setCompanyInfo(winnersDetails, winnersDetails.getCompanyImage(), winnersModel.getProductId());
        companyInfo.setOpenInAppWebsite(new CompanyInfoView.OpenInAppWebsiteListener() {
            @Override
            public void openWebsite(String url) {
                showWebsite(url);
            }
        });

        RelativeLayout productDescriptionHolder = (RelativeLayout)findViewById(R.id.winnerSelected_rl_productDescHolder);
        TextView description = (TextView)findViewById(R.id.winnerSelected_tw_productDesc);
        TextView headline = (TextView)findViewById(R.id.winnerSelected_tw_headline);
        TextView mainButtonText = (TextView)findViewById(R.id.winnerSelected_tw_buttonText);


        // A null description hides the whole description holder rather than leaving an empty
        // block.
        if(winnersDetails.getDescription()!=null){
            description.setText(winnersDetails.getDescription());
        }
        else{
            productDescriptionHolder.setVisibility(View.GONE);
        }

        // INVISIBLE keeps the headline's space in the layout, so the views below it do not shift.
        if(winnersModel.getHeadline()==null){
            headline.setVisibility(View.INVISIBLE);
        }
        else{
            headline.setText(winnersModel.getHeadline()+"");
        }

        TypefaceHelper typefaceHelper = new TypefaceHelper(WinnerSelected.this);
        typefaceHelper.setHNRegular(description);
        typefaceHelper.setHNBold(headline);
        typefaceHelper.setVariableBlack(mainButtonText);
        typefaceHelper.close();

        final RelativeLayout btn = (RelativeLayout)findViewById(R.id.winnerSelected_rl_mainButton);

        // Without a more-info URL the button gets no click listener and only switches to the gray
        // background.
        if(winnersDetails.getMoreInfoUrl()!=null) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showWebsite(winnersDetails.getMoreInfoUrl());
                }
            });
        }
        else{

            btn.setBackgroundResource(R.drawable.btn_gray_long);

        }

        // Moves the button to the top of its parent's drawing order so overlapping siblings do not
        // cover it.
        btn.bringToFront();

        // The body stays hidden until the image view's ready callback fires; on the success path
        // that callback is the only place the body is shown and the refresh indicator hidden.
        scrollBody.setVisibility(View.INVISIBLE);
        multipleImageView.setMultipleImageViewHeightListener(new MultipleImageView.MultipleImageViewHeightListener() {
            @Override
            public void multipleImageViewReady() {
                scrollBody.setVisibility(View.VISIBLE);
                refreshView.hide();
            }
        });

        multipleImageView.setImages(winnersDetails.getImages(), DisplayHelper.getDisplaySize(this));
    }

    /**
     * Wraps the URL with the winners footer and title so the in-app browser matches this section.
     */
    private void showWebsite(String url) {

        WebsiteInAppDescription websiteInAppDescription = new WebsiteInAppDescription();
        websiteInAppDescription.setFooterSelected(FooterSelected.WINNERS);
        websiteInAppDescription.setUrl(url);
        websiteInAppDescription.setTitle(getString(R.string.winnersTitle));
        openWebsiteInApp(websiteInAppDescription);
    }

    private void loadUI() {
        // The header fragment is looked up from the layout; its back button behaves the same as
        // system back.
        HeaderFragment fragment = (HeaderFragment)getSupportFragmentManager().findFragmentById(R.id.winnerSelected_hf_header);
        fragment.setOnHeaderClickListener(new HeaderFragment.OnHeaderClickListener() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }
        });
        fragment.changeColorHeader(FooterSelected.WINNERS);

        scrollBody = (ScrollView)findViewById(R.id.winnerSelected_sw_body);
        refreshView = (RefreshView)findViewById(R.id.winnerSelected_rw_refreshIndicator);
        // Shown at once while the details request runs; it is hidden either by the failure
        // callback or by the image-ready callback.
        refreshView.setRefreshViewBackgroundColor(R.drawable.icon_refresh_background_red);
        refreshView.show();
    }

    @Override
    public void onBackPressed() {
        // Closes with a slide-out-to-the-right transition instead of the default finish.
        closeActivitySlideOutRight();
    }
}

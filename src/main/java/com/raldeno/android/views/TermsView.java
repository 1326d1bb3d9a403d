/*
 * Inflates the view_terms layout into a collapsible block showing a company's privacy text,
 * contest rules and impressum. init, run by both constructors, finds the child views, applies bold
 * and regular typefaces and makes the title row toggle the text block. setTicketDetails then fills
 * the three texts from a CompanyDescription, building the impressum from the company address.
 */
package com.raldeno.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldeno.android.R;
import com.raldeno.android.helpers.TextHelper;
import com.raldeno.android.helpers.TypefaceHelper;
import com.raldeno.android.models.Address;
import com.raldeno.android.models.CompanyDescription;

public class TermsView extends RelativeLayout {

    private Context mContext;
    TextView privacyTitle, privacyValue, contestRulesTitle;
    TextView contestRulesValue, impressumValue, termsTitle;
    RelativeLayout termsText;
    private ImageView collapseIcon;
    RelativeLayout termsTitleHolder;

    public TermsView(Context context) {
        super(context);
        init(context, null);
    }

    public TermsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates with this view as parent and attaches the children, so findViewById below
        // searches the inflated tree.
        inflater.inflate(R.layout.view_terms, this);

        collapseIcon = (ImageView) findViewById(R.id.termsView_iw_collapse);
        termsText = (RelativeLayout) findViewById(R.id.termsView_rl_textHolder);
        privacyTitle = (TextView) findViewById(R.id.termsView_tw_privacyTitle);
        privacyValue = (TextView) findViewById(R.id.termsView_tw_privacyValue);
        contestRulesTitle = (TextView) findViewById(R.id.termsView_tw_contestRulesTitle);
        contestRulesValue = (TextView) findViewById(R.id.termsView_tw_contestRulesValue);
        impressumValue = (TextView) findViewById(R.id.termsView_tw_impressumValue);
        termsTitle = (TextView) findViewById(R.id.termsView_tw_terms);
        termsTitleHolder = (RelativeLayout) findViewById(R.id.termsView_rl_termsTitle);

        TypefaceHelper typefaceHelper = new TypefaceHelper(mContext);
        typefaceHelper.setHNBold(contestRulesTitle);
        typefaceHelper.setHNBold(privacyTitle);
        typefaceHelper.setHNBold(termsTitle);
        typefaceHelper.setHNRegular(contestRulesValue);
        typefaceHelper.setHNRegular(privacyValue);
        typefaceHelper.setHNRegular(impressumValue);
        // close() comes only after the last typeface call on the six views.
        typefaceHelper.close();

        // Only the title row reacts to taps; the whole text block is shown or hidden in one step.
        termsTitleHolder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showHideTerms();
            }
        });
    }

    // Method for collapsing the terms info
    private void showHideTerms() {
        // The state is read from the block's visibility, so no separate flag can disagree with
        // what is shown; the title reads the impressum label while expanded and the terms label
        // while collapsed.
        if(termsText.getVisibility() == View.GONE) {
            termsText.setVisibility(View.VISIBLE);
            collapseIcon.setImageResource(R.drawable.icon_collapse_up);
            termsTitle.setText(getResources().getString(R.string.impressum));
        }
        else{
            termsText.setVisibility(View.GONE);
            collapseIcon.setImageResource(R.drawable.icon_collapse_down);
            termsTitle.setText(getResources().getString(R.string.terms));
        }

    }

    // Method for setting the text in components
    public void setTicketDetails(CompanyDescription companyDescription) {
        // Appending an empty string turns a null value into the text null instead of passing null
        // to setText.
        privacyValue.setText(companyDescription.getRegulationsDataProtection() + "");
        contestRulesValue.setText(companyDescription.getRegulationsSweepstake() + "");
        // Each text is set before TextHelper.linkifyTextView runs on its view.
        TextHelper.linkifyTextView(contestRulesValue);
        TextHelper.linkifyTextView(privacyValue);
        Address companyAddress = companyDescription.getCompanyAddress();
        // Without an address the impressum view keeps whatever text it had.
        if(companyAddress != null) {
            String impressumText = companyDescription.getCompanyName() + "\n";
            // Four cases on street number and door: neither gives S, both give S N/D, door only
            // gives S D, number only gives S N, with S the street, N the number and D the door.
            // Each case then adds city and postal code, country and VAT number on separate lines.
            if(companyAddress.getStreetNo() == null && companyAddress.getDoor() == null) {
                // With neither number nor door, a space is left after the street before the line
                // break.
                impressumText += companyAddress.getStreet() + " \n"
                        + companyAddress.getCity() + " " + companyAddress.getPostalCode() + "\n"
                        + companyAddress.getCountry() + "\n" + companyDescription.getCompanyVatin();
            }
            else {
                if(companyAddress.getStreetNo() != null && companyAddress.getDoor() != null) {
                    impressumText += companyAddress.getStreet() + " " + companyAddress.getStreetNo() + "/" + companyAddress.getDoor() + "\n"
                            + companyAddress.getCity() + " " + companyAddress.getPostalCode() + "\n"
                            + companyAddress.getCountry() + "\n" + companyDescription.getCompanyVatin();
                }
                else {
                    if(companyAddress.getStreetNo() == null && companyAddress.getDoor() != null) {
                        impressumText += companyAddress.getStreet() + " " + companyAddress.getDoor() + "\n"
                                + companyAddress.getCity() + " " + companyAddress.getPostalCode() + "\n"
                                + companyAddress.getCountry() + "\n" + companyDescription.getCompanyVatin();
                    }
                    else {
                        impressumText += companyAddress.getStreet() + " " + companyAddress.getStreetNo() + "\n"
                                + companyAddress.getCity() + " " + companyAddress.getPostalCode() + "\n"
                                + companyAddress.getCountry() + "\n" + companyDescription.getCompanyVatin();
                    }
                }
            }
            impressumValue.setText(impressumText + "");
            TextHelper.linkifyTextView(impressumValue);
        }
    }
}

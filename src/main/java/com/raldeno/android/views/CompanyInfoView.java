/*
 * Inflates a fixed layout with a logo and four contact buttons, then fills it from a company
 * description in setCompanyInfo. A button is enabled only when its value has non-blank text. An
 * enabled button first logs a KPI click with the caller's id and then acts: phone opens the
 * dialer, e-mail opens a mail composer, Facebook opens a page address built from the id, and the
 * website address is handed to the listener set through setOpenInAppWebsite. That listener is read
 * at click time, so it may be set before or after setCompanyInfo.
 */
package com.raldeno.android.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.raldeno.android.R;
import com.raldeno.android.enums.ButtonType;
import com.raldeno.android.helpers.KpiHelper;
import com.raldeno.android.models.CompanyDescription;
import com.raldeno.android.models.Image;
import com.raldeno.android.models.kpi.KpiType;
import com.squareup.picasso.Picasso;

/**
 * Company logo with contact buttons for phone, website, e-mail and Facebook. A button whose value
 * is missing is shown disabled. Each click is logged as a KPI click event with the given id.
 */
public class CompanyInfoView extends LinearLayout {

    /**
     * Given in density-independent pixels and converted to device pixels in setCompanyInfo.
     */
    private static final int LOGO_HEIGHT_DP = 48;
    private static final String FACEBOOK_URL = "https://www.facebook.com/";

    CompanyLogoView logo;
    ViewCompanyButton phone;
    ViewCompanyButton website;
    ViewCompanyButton email;
    ViewCompanyButton facebook;
    /**
     * Read when the website button is clicked; while it is null, the click is still logged but
     * nothing opens.
     */
    private OpenInAppWebsiteListener openInAppWebsiteListener;

    public CompanyInfoView(Context context) {
        super(context);
        init(context);
    }

    public CompanyInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        // The layout is inflated into this view itself, so the findViewById calls below search its
        // own children; an id missing from that layout leaves its field null.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_company_info, this);
        logo = (CompanyLogoView) findViewById(R.id.companyInfo_iw_logo);
        phone = (ViewCompanyButton) findViewById(R.id.companyInfo_cb_phone);
        website = (ViewCompanyButton) findViewById(R.id.companyInfo_cb_website);
        email = (ViewCompanyButton) findViewById(R.id.companyInfo_cb_email);
        facebook = (ViewCompanyButton) findViewById(R.id.companyInfo_cb_facebook);
    }

    /**
     * id is the campaign, win or product id the click events are logged with. The website opens
     * through the OpenInAppWebsiteListener; phone, e-mail and Facebook open their apps.
     */
    public void setCompanyInfo(CompanyDescription companyDescription, Image companyImage, final long id) {
        if (companyImage != null) {
            // On a screen with density 2.0, 48 dp becomes 96 px. The cast truncates, so density
            // 1.33 gives 63 rather than 63.84.
            int logoHeight = (int) (LOGO_HEIGHT_DP * getResources().getDisplayMetrics().density);
            logo.showCompanyLogo(Picasso.with(getContext()), companyImage, logoHeight);
            logo.setVisibility(VISIBLE);
        } else {
            logo.setVisibility(GONE);
        }

        // companyDescription must not be null, since its getters are called without a check. Each
        // value is captured as final so that the click listener built for it uses this call's
        // value.
        final String phoneNumber = companyDescription.getCompanyPhone();
        setButton(phone, phoneNumber, new OnClickListener() {
            @Override
            public void onClick(View view) {
                KpiHelper.getmInstance().logClick(KpiType.CLICK_TELEPHONE, id);
                // ACTION_DIAL only fills the number into the dialer and does not place the call.
                getContext().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
            }
        });

        final String websiteUrl = companyDescription.getCompanyWebsite();
        setButton(website, websiteUrl, new OnClickListener() {
            @Override
            public void onClick(View view) {
                KpiHelper.getmInstance().logClick(KpiType.CLICK_WEBSITE, id);
                if (openInAppWebsiteListener != null) {
                    openInAppWebsiteListener.openWebsite(websiteUrl);
                }
            }
        });

        final String emailAddress = companyDescription.getCompanyEmail();
        setButton(email, emailAddress, new OnClickListener() {
            @Override
            public void onClick(View view) {
                KpiHelper.getmInstance().logClick(KpiType.CLICK_EMAIL, id);
                // ACTION_SENDTO with a mailto: URI is answered by e-mail apps.
                getContext().startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + emailAddress)));
            }
        });

        final String facebookId = companyDescription.getCompanyFacebookId();
        setButton(facebook, facebookId, new OnClickListener() {
            @Override
            public void onClick(View view) {
                KpiHelper.getmInstance().logClick(KpiType.CLICK_FACEBOOK, id);
                // The Facebook id is appended to FACEBOOK_URL without escaping and opened with
                // ACTION_VIEW by whatever app handles web addresses.
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(FACEBOOK_URL + facebookId)));
            }
        });
    }

    /**
     * Enabled means non-null and not only whitespace: " " disables, " x " enables. A disabled
     * button gets its disabled look, no listener and no clicks, so a later setCompanyInfo with a
     * blank value also drops a listener set earlier.
     */
    private void setButton(ViewCompanyButton button, String value, OnClickListener onClickListener) {
        boolean enabled = value != null && value.trim().length() > 0;
        button.setButtonEnabled(enabled, ButtonType.COMPANY_BTN);
        button.setOnClickListener(enabled ? onClickListener : null);
        button.setClickable(enabled);
    }

    public void setOpenInAppWebsite(OpenInAppWebsiteListener openInAppWebsiteListener) {
        this.openInAppWebsiteListener = openInAppWebsiteListener;
    }

    public interface OpenInAppWebsiteListener {
        void openWebsite(String url);
    }
}

/*
 * Company button whose background and icon come from XML attributes and whose background changes
 * with its enabled state. The constructor inflates the layout, reads both drawables from the
 * styled attributes, and stores the background. setButtonEnabled restores that background when
 * enabled, or sets an inactive drawable picked by ButtonType when disabled.
 */
package com.raldeno.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.raldeno.android.R;
import com.raldeno.android.enums.ButtonType;
import com.raldeno.android.helpers.ViewHelper;

public class ViewCompanyButton extends RelativeLayout {

    RelativeLayout background;
    ImageView icon;
    Drawable companyBackgroundDrawable;
    Context context;

    /**
     * Only the XML-inflation constructor exists; when attrs is null, no icon or background is set
     * and the stored background remains null.
     */
    public ViewCompanyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_company_button, this);
        background = (RelativeLayout) findViewById(R.id.companyButton_rl_background);
        icon = (ImageView) findViewById(R.id.companyButton_iw_icon);
        if (attrs != null) {
            // The background is kept so that enabling the button can restore it.
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ViewCompanyButton);
            companyBackgroundDrawable = typedArray.getDrawable(R.styleable.ViewCompanyButton_companyButtonBackground);
            Drawable companyIcon = typedArray.getDrawable(R.styleable.ViewCompanyButton_companyButtonIcon);

            ViewHelper.setBackground(background, companyBackgroundDrawable);
            icon.setImageDrawable(companyIcon);
            // The TypedArray is recycled only after both drawables have been read from it.
            typedArray.recycle();
        }
    }

    public void setButtonEnabled(boolean enabled, ButtonType buttonType) {
        if (enabled) {
            ViewHelper.setBackground(background, companyBackgroundDrawable);
        } else {
            // Button types other than COMPANY_BTN and SELECTED_BTN keep their current background
            // when disabled.
            if(buttonType.equals(ButtonType.COMPANY_BTN)) {
                ViewHelper.setBackground(background, context.getResources().getDrawable(R.drawable.btn_phone_inactive));
            } else if(buttonType.equals(ButtonType.SELECTED_BTN)) {
                ViewHelper.setBackground(background, context.getResources().getDrawable(R.drawable.btn_selected_inactive));
            }

        }
    }

}

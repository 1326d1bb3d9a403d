package com.raldeno.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldeno.android.R;

/**
 * Facebook share button. Clicks go to the listener set on this view itself.
 */
public class FbShareButton extends RelativeLayout {

    RelativeLayout background;
    TextView text;

    public FbShareButton(Context context) {
        super(context);
        init(context);
    }

    public FbShareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_fb_share_button, this);
        background = (RelativeLayout) findViewById(R.id.fbShare_rl_background);
        text = (TextView) findViewById(R.id.fbShare_tw_text);
    }

    /**
     * A shared ticket or win shows a grey "shared" button, otherwise the blue share button.
     */
    public void setButtonState(boolean shared) {
        if (shared) {
            background.setBackgroundResource(R.drawable.custom_selector_btn_gray);
            text.setText(R.string.fbShared);
        } else {
            background.setBackgroundResource(R.drawable.selector_custom_popup_btn_fb);
            text.setText(R.string.fbShare);
        }
    }
}

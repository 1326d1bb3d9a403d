/*
 * Shows a redeem image full screen with a countdown. The description object arrives as JSON in the
 * intent; its millisecond value starts the timer, its image URL is loaded with Picasso and its
 * text is shown below the timer. When the timer ends, or back is pressed, the timer is stopped and
 * the screen closes.
 */
package com.raldeno.android.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.raldeno.android.R;
import com.raldeno.android.models.FullScreenDescriptionImage;
import com.raldeno.android.views.HeightResizableImageView;
import com.raldeno.android.views.RedeemTimerView;
import com.squareup.picasso.Picasso;

/**
 * Full screen redeem activity.
 */
public class FullScreenImageRedeem extends BaseActivity {

    FullScreenDescriptionImage fullScreenDescriptionImage;

    /* Key of the intent extra holding the image object serialized as JSON */
    public static final String KEY_OBJECT_IMAGE = "fullscreen_object_image";
    private RedeemTimerView redeemTimerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Gson gson = new Gson();
            // Gson rebuilds the object from the JSON string passed under KEY_OBJECT_IMAGE.
            fullScreenDescriptionImage = gson.fromJson(extras.getString(KEY_OBJECT_IMAGE), FullScreenDescriptionImage.class);
        }
        setContentView(R.layout.activity_full_screen_redeem);
        redeemTimerView = (RedeemTimerView) findViewById(R.id.fullScreen_rt_timer);
        // The timer counts down from the value in the description, and start runs before the end
        // listener is attached.
        redeemTimerView.initTimer(fullScreenDescriptionImage.getMillisToRedeem());
        redeemTimerView.start();
        redeemTimerView.setRedeemTimerListener(new RedeemTimerView.RedeemTimerListener() {
            @Override
            public void onTimerEnd() {
                //when timer ends go back
                onBackPressed();
            }
        });
        HeightResizableImageView image = (HeightResizableImageView) findViewById(R.id.fullScreen_iw_image);
        Picasso.with(this)
                .load(fullScreenDescriptionImage.getImage().getUrl())
                .skipMemoryCache()
                .into(image);
        TextView textView = (TextView) findViewById(R.id.fullScreen_tw_belowTimer);
        textView.setText(fullScreenDescriptionImage.getText());
        RelativeLayout holder = (RelativeLayout) findViewById(R.id.holder);
        // The holder is made visible only after the image load, timer and text are set up.
        holder.setVisibility(View.VISIBLE);
    }


    @Override
    public void onBackPressed() {
        //when back is used stop the timer if there is any
        if (redeemTimerView != null) {
            // The timer is stopped before the default back handling, which closes the screen.
            redeemTimerView.stop();
        }
        super.onBackPressed();
    }
}

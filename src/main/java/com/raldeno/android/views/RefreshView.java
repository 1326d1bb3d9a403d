/*
 * Shows a refresh overlay with a spinning icon only when a refresh outlasts a delay. show raises a
 * shared flag and posts a delayed task, while hide clears the flag and hides at once. A hide
 * within the delay therefore keeps the overlay from appearing.
 */
package com.raldeno.android.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.raldeno.android.R;

public class RefreshView extends RelativeLayout {


    /**
     * Delay in milliseconds between show and the overlay appearing.
     */
    private static final int VIEW_SHOW_DELAY = 1000;

    RelativeLayout background;
    ImageView icon;
    private Context mContext;

    private Animation rotationAnimation;

     boolean isRefreshViewVisible;

    public RefreshView(Context context) {
        super(context);
        init(context, null);
    }

    public RefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_refresh, this);

        background = (RelativeLayout) findViewById(R.id.refreshVIew_rl_background);
        icon = (ImageView) findViewById(R.id.refreshView_iw_refreshIcon);

        // The overlay starts hidden at runtime; the layout editor preview keeps it visible.
        if (!isInEditMode()) {
            background.setVisibility(GONE);
        }
    }

    public void setRefreshViewBackgroundColor(int colorResourceId) {
        background.setBackgroundResource(colorResourceId);
    }

    private void startRotateAnimation() {
        // The animation is reloaded on each start, and clearAnimation in stopRotateAnimation ends
        // it.
        rotationAnimation = AnimationUtils.loadAnimation(mContext, R.anim.rotate);
        icon.startAnimation(rotationAnimation);
    }

    private void stopRotateAnimation() {
        icon.clearAnimation();
    }

    public void show() {
        isRefreshViewVisible = true;
        // new Handler() binds to the calling thread's Looper, so show must run on a thread that
        // has one; the task later runs on that same thread.
        Handler handler = new Handler();
        Runnable run = new Runnable() {
            @Override
            public void run() {
                // The flag is rechecked when the task runs, since hide may have been called in
                // between.
                if(isRefreshViewVisible) {
                    background.setVisibility(VISIBLE);
                    startRotateAnimation();
                }
            }
        };
        handler.postDelayed(run,VIEW_SHOW_DELAY);

    }

    public void hide() {
        isRefreshViewVisible = false;
        stopRotateAnimation();
        background.setVisibility(GONE);
    }

}

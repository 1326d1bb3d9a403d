/*
 * Draws a row of page indicator dots. initCount builds the dots and gives them ids 1 to count, and
 * setActive later looks them up by those ids to swap the selected and empty images. initCount must
 * run before setActive has any effect, because count stays 0 until then.
 */
package com.raldeno.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.raldeno.android.R;

public class PageControlView extends RelativeLayout {


    Context context;
    RelativeLayout holder;
    int count;
    int[] id;

    public PageControlView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_page_control, this);
        holder = (RelativeLayout) findViewById(R.id.holder_page);
    }

    public void initCount(int count) {

        id = new int[count];
        this.count = count;

        for (int j = 0; j < count; j++) {
            ImageView iv = new ImageView(context);

            // Ids start at 1, so dot j can be placed right of id j, the previous dot; with count
            // 3, dot 2 sits right of dot 1 and dot 3 right of dot 2.
            iv.setId(j + 1);
            LayoutParams relativeParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            // The 5 px left margin spaces every dot, including the first.
            relativeParams.leftMargin = 5;
            if (j == 0) {
                iv.setImageResource(R.drawable.icon_swipe_selected);

            } else {
                iv.setImageResource(R.drawable.icon_swipe_selected_empty);
                relativeParams.addRule(RelativeLayout.RIGHT_OF, j);
            }
            iv.setLayoutParams(relativeParams);

            holder.addView(iv);
        }

        // Drops the stored context once the dots exist, so any later initCount call has no context
        // to build new dots from.
        context = null;
    }

    public void setActive(int position) {

        // A position outside 0 to count-1, such as -1, matches no dot and shows every dot as
        // empty.
        for (int j = 0; j < count; j++) {
            ImageView iv = (ImageView) holder.findViewById(j + 1);

            if (j == position) {
                iv.setImageResource(R.drawable.icon_swipe_selected);

            } else {
                iv.setImageResource(R.drawable.icon_swipe_selected_empty);
            }
        }
    }
}

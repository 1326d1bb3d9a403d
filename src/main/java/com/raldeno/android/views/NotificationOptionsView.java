/*
 * Row with a name and two toggles, email and push, each drawn as an active or grey icon from a
 * boolean flag. XML attributes set the name, the starting flags, and which toggles and the divider
 * are visible. Taps flip a flag, tell the registered listener, then redraw both icons. The setters
 * change the flags and redraw without calling the listener, so only user taps are reported.
 */
package com.raldeno.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldeno.android.R;
import com.raldeno.android.helpers.TypefaceHelper;

public class NotificationOptionsView extends RelativeLayout {

    ImageView emailOption;
    ImageView pushOption;
    TextView name;

    boolean isPushOptionVisible;
    boolean isEmailOptionVisible;
    boolean isEmailOptionOn;
    boolean isPushOptionOn;
    /**
     * Controls the divider layout, which is hidden when the attribute is false.
     */
    boolean divVisible;

    private NotificationOnOffListener notificationOnOffListener;


    public NotificationOptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vi.inflate(R.layout.view_notification_options, this);

        if (attrs != null) {


            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.NotificationOptionsView);

            name = (TextView) findViewById(R.id.notifaction_tw_name);
            emailOption = (ImageView) findViewById(R.id.notification_iw_emailOption);
            pushOption = (ImageView) findViewById(R.id.notification_iw_pushOption);

            // The visibility flags default to true and the on flags to false.
            String nameString = a.getString(R.styleable.NotificationOptionsView_optionName);
            name.setText(nameString);
            isEmailOptionOn = a.getBoolean(R.styleable.NotificationOptionsView_emailOptionOn, false);
            isPushOptionOn = a.getBoolean(R.styleable.NotificationOptionsView_pushOptionOn, false);
            isPushOptionVisible = a.getBoolean(R.styleable.NotificationOptionsView_pushOptionVisible, true);
            isEmailOptionVisible = a.getBoolean(R.styleable.NotificationOptionsView_emailOptionVisible, true);
             divVisible = a.getBoolean(R.styleable.NotificationOptionsView_optionDivVisible, true);

            // Hidden toggles and the divider use INVISIBLE rather than GONE, so they still take up
            // their space in the layout.
            if (!isPushOptionVisible) {
                pushOption.setVisibility(View.INVISIBLE);
            }
            if (!isEmailOptionVisible) {
                emailOption.setVisibility(View.INVISIBLE);
            }
            if (!divVisible) {
                RelativeLayout div = (RelativeLayout) findViewById(R.id.notification_rl_div);
                div.setVisibility(View.INVISIBLE);
            }


            if (a != null) {
                a.recycle();
            }
        }


        // Font setup is skipped in the layout editor preview.
        if (!this.isInEditMode()) {
            TypefaceHelper typeface = new TypefaceHelper(context);

            typeface.setHNRegular(name);
            typeface.close();

        }


        // Runs after the flags are read, so the first icon draw reflects the XML state.
        loadUI();
    }


    public void setName(String value) {
        if (name != null) {
            name.setText("" + value);
        }
    }

    /**
     * Programmatic change: redraws the icon but does not notify the listener.
     */
    public void setEmailOption(boolean value) {

        isEmailOptionOn = value;
        checkOptionsSettings();
    }

    public void setPushOption(boolean value) {
        isPushOptionOn = value;
        checkOptionsSettings();

    }

    /**
     * The getters return the current flags, which reflect both taps and setter calls.
     */
    public boolean getPushOption() {
        return isPushOptionOn;
    }

    public boolean getEmailOption() {
        return isEmailOptionOn;
    }


    private void loadUI() {

        checkOptionsSettings();
        emailOption.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is flipped before the listener call, so the listener receives the new
                // state; the icons are redrawn afterwards.
                isEmailOptionOn = !isEmailOptionOn;

                if (notificationOnOffListener != null) {
                    notificationOnOffListener.onEmailOptionChange(isEmailOptionOn);
                }
                checkOptionsSettings();

            }
        });

        pushOption.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isPushOptionOn = !isPushOptionOn;

                // Push changes are reported only when the push toggle is visible, while email
                // changes are always reported.
                if (notificationOnOffListener != null && isPushOptionVisible) {
                    notificationOnOffListener.onPushOptionChange(isPushOptionOn);
                }
                checkOptionsSettings();

            }
        });
    }


    /**
     * Draws each toggle from its flag: email on is blue, push on is green, and either one off is
     * grey.
     */
    private void checkOptionsSettings() {
        if (isEmailOptionOn) {
            emailOption.setImageResource(R.drawable.options_active_blue);
        } else {
            emailOption.setImageResource(R.drawable.options_inactive_grey);
        }
        if (isPushOptionOn) {
            pushOption.setImageResource(R.drawable.options_active_green);
        } else {
            pushOption.setImageResource(R.drawable.options_inactive_grey);

        }
    }

    public NotificationOnOffListener getNotificationOnOffListener() {
        return notificationOnOffListener;
    }

    public void setNotificationOnOffListener(NotificationOnOffListener notificationOnOffListener) {
        this.notificationOnOffListener = notificationOnOffListener;
    }

    /**
     * Callbacks for tap-driven changes, each given the state after the toggle.
     */
    public interface NotificationOnOffListener {
        void onPushOptionChange(boolean isOn);

        void onEmailOptionChange(boolean isOn);
    }

}

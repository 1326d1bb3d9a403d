/*
 * Counts down on screen in minutes, seconds and hundredths. initTimer builds a CountDownTimer that
 * ticks every 10 ms and writes two-digit values to three text views; start runs it, and stop
 * cancels and drops it. The calls go initTimer then start, and after stop a new initTimer is
 * needed before start does anything. On finish the listener is told first, then all three counters
 * show "00".
 */
package com.raldeno.android.views;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldeno.android.R;
import com.raldeno.android.helpers.TypefaceHelper;

import java.util.concurrent.TimeUnit;

public class RedeemTimerView extends RelativeLayout {

    CountDownTimer countDownTimer;
    /**
     * Milliseconds left at the last tick; it is not reset by onFinish, stop or a new initTimer.
     */
    long timeToEnd;

    TextView minCounter;
    int min;
    /**
     * The Old fields hold the last value written, so each text view is rewritten only when its
     * value changes.
     */
    int minOld;

    TextView secCounter;
    int sec;
    int secOld;

    TextView msecCounter;
    int msec;
    int msecOld;

    Context context;

    private RedeemTimerListener redeemTimerListener;


    /**
     * Only this two-argument constructor exists, so the view needs an AttributeSet, as when it is
     * inflated from XML.
     */
    public RedeemTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater =
                (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_redeem_timer, this);

        if (!this.isInEditMode()) {
            loadFonts();
        }
    }

    public long getTimeToEnd(){
        return timeToEnd;
    }

    private void loadFonts(){
        // The counter fields are assigned only in this method, so in the layout editor preview,
        // where it is skipped, they stay null.
        minCounter = (TextView) findViewById(R.id.timer_tw_minCount);
        TextView minText = (TextView) findViewById(R.id.timer_tw_minText);

        secCounter = (TextView) findViewById(R.id.timer_tw_secCount);
        TextView secText = (TextView) findViewById(R.id.timer_tw_secText);

        msecCounter = (TextView) findViewById(R.id.timer_tw_msecCount);
        TextView msecText = (TextView) findViewById(R.id.timer_tw_msecText);

        TypefaceHelper typefaceHelper = new TypefaceHelper(context);
        typefaceHelper.setVariableBlack(minText);
        typefaceHelper.setVariableBlack(minCounter);

        typefaceHelper.setVariableBlack(secText);
        typefaceHelper.setVariableBlack(secCounter);

        typefaceHelper.setVariableBlack(msecCounter);
        typefaceHelper.setVariableBlack(msecText);
        typefaceHelper.close();
    }

    public void start(){
        // Does nothing before initTimer or after stop, since both leave countDownTimer null.
        if(countDownTimer != null){
            countDownTimer.start();
        }
    }

    public void stop(){
        if(countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    public void initTimer(long countdown){
        // -1 never equals a computed value, so the first tick writes all three counters.
        msecOld = -1;
        secOld = -1;
        minOld = -1;

        // The countdown length is in milliseconds and the tick interval is 10 ms.
        countDownTimer = new CountDownTimer(countdown, 10) {

            @Override
            public void onTick(long millisUntilFinished) {

                timeToEnd = millisUntilFinished;

                min = (int) TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
                // Seconds within the current minute: total seconds minus whole minutes in seconds.
                // For 125430 ms, min is 2, sec is 125 - 120 = 5 and msec is 430 / 10 = 43, shown
                // as "02", "05" and "43".
                sec =  (int) (TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                // Hundredths of a second, 0 to 99, so two digits always suffice.
                msec = ((int) (millisUntilFinished % 1000)/10);

                if(msec != msecOld){
                    msecOld = msec;
                    if(msec < 10){
                        msecCounter.setText("0"+msec);
                    }else{
                        msecCounter.setText(""+msec);
                    }

                }

                if(min != minOld){
                    minOld = min;
                    // Minutes are not capped, so 100 minutes or more show three digits.
                    if(min < 10){
                        minCounter.setText("0"+min);
                    }else{
                        minCounter.setText(""+min);
                    }

                }

                if(sec != secOld){
                    secOld = sec;
                    if(sec < 10){
                        secCounter.setText("0"+sec);
                    }else{
                        secCounter.setText(""+sec);
                    }
                }
            }

            @Override
            public void onFinish() {
                // The listener runs before the counters are zeroed, and only if one was set.
                if(redeemTimerListener != null){
                    redeemTimerListener.onTimerEnd();
                }

                msecCounter.setText("00");
                secCounter.setText("00");
                minCounter.setText("00");
            }
        };
    }

    public interface RedeemTimerListener {
        void onTimerEnd();
    }

    public RedeemTimerListener getRedeemTimerListener() {
        return redeemTimerListener;
    }

    public void setRedeemTimerListener(RedeemTimerListener redeemTimerListener) {
        this.redeemTimerListener = redeemTimerListener;
    }
}

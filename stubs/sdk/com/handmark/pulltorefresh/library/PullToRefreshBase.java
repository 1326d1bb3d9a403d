// Stand-in for the pull-to-refresh library's base view: a vertical LinearLayout holding the refreshable view.
// Pulling down while that view is at its top reports PULL_TO_REFRESH, RELEASE_TO_REFRESH (pulled past the
// threshold) and, on release, RESET to the OnPullEventListener.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        PULL_FROM_START
    }

    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH
    }

    public interface OnPullEventListener<V extends View> {
        void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
    }

    /** The finger moves twice as far as the header grows. */
    private static final float FRICTION = 2f;

    private final T refreshableView;
    private final int touchSlop;
    private final int releaseDistance;
    private OnPullEventListener<T> onPullEventListener;
    private State state = State.RESET;
    private float downY;
    private boolean pulling;

    protected PullToRefreshBase(Context context, AttributeSet attrs, T refreshableView) {
        super(context, attrs);
        setOrientation(VERTICAL);
        this.refreshableView = refreshableView;
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        releaseDistance = (int) (50 * getResources().getDisplayMetrics().density);
    }

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnPullEventListener(OnPullEventListener<T> listener) {
        onPullEventListener = listener;
    }

    /** True when the refreshable view shows its top, so a pull down may start. */
    protected abstract boolean isReadyForPull();

    /** Shows the pull: distance in pixels (0 when it ends) and the state reached. */
    protected abstract void onPull(int distance, State state);

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        handleTouch(event);
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        handleTouch(event);
        return true;
    }

    private void handleTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                if (!pulling && dy > touchSlop && isReadyForPull()) {
                    pulling = true;
                }
                if (pulling) {
                    int distance = (int) (Math.max(0, dy) / FRICTION);
                    setState(distance >= releaseDistance ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH, distance);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    setState(State.RESET, 0);
                }
                break;
            default:
                break;
        }
    }

    private void setState(State newState, int distance) {
        onPull(distance, newState);
        if (newState != state) {
            state = newState;
            if (onPullEventListener != null) {
                onPullEventListener.onPullEvent(this, newState, Mode.PULL_FROM_START);
            }
        }
    }
}

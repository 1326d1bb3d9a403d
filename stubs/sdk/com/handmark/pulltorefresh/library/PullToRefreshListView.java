// Stand-in for the pull-to-refresh library's list (the app's fork exposing the header TextView): a ListView
// whose first header row is the library's header text, so the list's own rows start one position later.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private final TextView headerTextView;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs, new ListView(context));
        headerTextView = new TextView(context);
        headerTextView.setGravity(Gravity.CENTER);
        headerTextView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        headerTextView.setHeight(0);
        getRefreshableView().addHeaderView(headerTextView, null, false);
    }

    public TextView getHeaderTextView() {
        return headerTextView;
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    @Override
    protected boolean isReadyForPull() {
        ListView list = getRefreshableView();
        if (list.getChildCount() == 0) {
            return true;
        }
        View first = list.getChildAt(0);
        return list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop();
    }

    @Override
    protected void onPull(int distance, State state) {
        // The pull is shown as fixed English text in a header whose height grows with the pull;
        // the library instead shows its loading layout, with labels from its string resources.
        headerTextView.setText(state == State.RELEASE_TO_REFRESH ? "Release to refresh" : "Pull to refresh");
        headerTextView.setHeight(distance);
    }
}

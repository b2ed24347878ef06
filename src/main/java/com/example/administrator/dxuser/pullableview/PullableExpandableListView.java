package com.example.administrator.dxuser.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * The list inside PullToRefreshLayout: it tells the layout whether it stands at its top or its
 * bottom, where a pull may start.
 */
public class PullableExpandableListView extends ExpandableListView {

    public PullableExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * At the top: an empty list, or the first row fully in sight.
     */
    public boolean canPullDown() {
        if (getCount() == 0) {
            return true;
        }
        View first = getChildAt(0);
        return getFirstVisiblePosition() == 0 && first != null && first.getTop() >= 0;
    }

    /**
     * At the bottom: the last row fully in sight.
     */
    public boolean canPullUp() {
        if (getCount() == 0) {
            return false;
        }
        View last = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
        return getLastVisiblePosition() == getCount() - 1 && last != null && last.getBottom() <= getHeight();
    }
}

package com.example.administrator.dxuser.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.dxuser.R;
import com.example.administrator.dxuser.pullableview.PullableExpandableListView;

/**
 * Holds the head view, the list and the load-more view, in that order. Dragging down while the
 * list is at its top brings the head into sight; letting go past its height refreshes. Dragging up
 * at the list's bottom does the same with the load-more view.
 */
public class PullToRefreshLayout extends ViewGroup {
    public static final int SUCCEED = 0;
    public static final int FAIL = 1;

    private static final int INIT = 0;
    private static final int PULL_DOWN = 1;
    private static final int RELEASE_TO_REFRESH = 2;
    private static final int REFRESHING = 3;
    private static final int PULL_UP = 4;
    private static final int RELEASE_TO_LOAD = 5;
    private static final int LOADING = 6;
    /** How long the result of a refresh or load stays in sight. */
    private static final int RESULT_MS = 1000;

    private int state = INIT;
    private OnRefreshListener listener;
    /** How far the head (pullDownY) or the load-more view (pullUpY) stands in sight. */
    private float pullDownY;
    private float pullUpY;
    private float lastY;

    private View headView;
    private PullableExpandableListView contentView;
    private View loadmoreView;
    private ImageView pullIcon, refreshingIcon, stateIv, pullupIcon, loadingIcon, loadstateIv;
    private TextView stateTv, loadstateTv;

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        headView = getChildAt(0);
        contentView = (PullableExpandableListView) getChildAt(1);
        loadmoreView = getChildAt(2);
        pullIcon = (ImageView) headView.findViewById(R.id.pull_icon);
        refreshingIcon = (ImageView) headView.findViewById(R.id.refreshing_icon);
        stateIv = (ImageView) headView.findViewById(R.id.state_iv);
        stateTv = (TextView) headView.findViewById(R.id.state_tv);
        pullupIcon = (ImageView) loadmoreView.findViewById(R.id.pullup_icon);
        loadingIcon = (ImageView) loadmoreView.findViewById(R.id.loading_icon);
        loadstateIv = (ImageView) loadmoreView.findViewById(R.id.loadstate_iv);
        loadstateTv = (TextView) loadmoreView.findViewById(R.id.loadstate_tv);
    }

    /**
     * Ends the refresh: the head says how it went, then goes back out of sight.
     */
    public void refreshFinish(int refreshResult) {
        showResult(refreshingIcon, stateIv, stateTv, refreshResult, R.string.refresh_succeed, R.string.refresh_fail);
        hideAfterResult(REFRESHING);
    }

    /**
     * Ends the load: the load-more view says how it went, then goes back out of sight. The texts
     * stay as set until the next pull up, so a caller may put its own text there.
     */
    public void loadmoreFinish(int refreshResult) {
        showResult(loadingIcon, loadstateIv, loadstateTv, refreshResult, R.string.load_succeed, R.string.load_fail);
        hideAfterResult(LOADING);
    }

    private static void showResult(ImageView busyIcon, ImageView resultIcon, TextView text, int result,
                                   int succeedText, int failText) {
        busyIcon.setVisibility(View.GONE);
        resultIcon.setVisibility(View.VISIBLE);
        resultIcon.setImageResource(result == SUCCEED ? R.drawable.ic_succeed : R.drawable.ic_failed);
        text.setText(result == SUCCEED ? succeedText : failText);
    }

    private void hideAfterResult(final int busyState) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state == busyState) {
                    state = INIT;
                    pullDownY = 0;
                    pullUpY = 0;
                    requestLayout();
                }
            }
        }, RESULT_MS);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                if (state == PULL_DOWN || state == RELEASE_TO_REFRESH
                        || (state == INIT && dy > 0 && contentView.canPullDown())) {
                    pullDownY = Math.max(0, pullDownY + dy);
                    state = pullDownY >= headView.getMeasuredHeight() ? RELEASE_TO_REFRESH : PULL_DOWN;
                    showPull(pullIcon, refreshingIcon, stateIv, stateTv,
                            state == RELEASE_TO_REFRESH ? R.string.release_to_refresh : R.string.pull_to_refresh);
                    return consumePull(ev);
                }
                if (state == PULL_UP || state == RELEASE_TO_LOAD
                        || (state == INIT && dy < 0 && contentView.canPullUp())) {
                    pullUpY = Math.max(0, pullUpY - dy);
                    state = pullUpY >= loadmoreView.getMeasuredHeight() ? RELEASE_TO_LOAD : PULL_UP;
                    showPull(pullupIcon, loadingIcon, loadstateIv, loadstateTv,
                            state == RELEASE_TO_LOAD ? R.string.release_to_load : R.string.pullup_to_load);
                    return consumePull(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (release()) {
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A pull keeps the drag from the list, whose touch is cancelled.
     */
    private boolean consumePull(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
        requestLayout();
        return true;
    }

    /**
     * Letting go: past the head or load-more view's height starts the refresh or load, short of it
     * springs back. Returns whether a pull was under way.
     */
    private boolean release() {
        if (state == RELEASE_TO_REFRESH) {
            state = REFRESHING;
            pullDownY = headView.getMeasuredHeight();
            showBusy(pullIcon, refreshingIcon, stateTv, R.string.refreshing);
            listener.onRefresh(this);
        } else if (state == RELEASE_TO_LOAD) {
            state = LOADING;
            pullUpY = loadmoreView.getMeasuredHeight();
            showBusy(pullupIcon, loadingIcon, loadstateTv, R.string.loading);
            listener.onLoadMore(this);
        } else if (state == PULL_DOWN || state == PULL_UP) {
            state = INIT;
            pullDownY = 0;
            pullUpY = 0;
        } else {
            return false;
        }
        requestLayout();
        return true;
    }

    /** While refreshing or loading: the busy icon in place of the pull icon. */
    private static void showBusy(ImageView pullIcon, ImageView busyIcon, TextView text, int textId) {
        pullIcon.setVisibility(View.GONE);
        busyIcon.setVisibility(View.VISIBLE);
        text.setText(textId);
    }

    /** While dragging: the pull icon, and the text for letting go here. */
    private static void showPull(ImageView pullIcon, ImageView busyIcon, ImageView resultIcon, TextView text, int textId) {
        pullIcon.setVisibility(View.VISIBLE);
        busyIcon.setVisibility(View.GONE);
        resultIcon.setVisibility(View.GONE);
        text.setText(textId);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int offset = (int) (pullDownY - pullUpY);
        int width = r - l;
        int contentBottom = offset + contentView.getMeasuredHeight();
        headView.layout(0, offset - headView.getMeasuredHeight(), width, offset);
        contentView.layout(0, offset, width, contentBottom);
        loadmoreView.layout(0, contentBottom, width, contentBottom + loadmoreView.getMeasuredHeight());
    }
}

/*
 * Detects an overscroll pull on the first child. onInterceptTouchEvent records the down position
 * and claims the gesture once the finger moves past the touch slop toward an edge the child cannot
 * scroll further. onTouchEvent then fires the header or footer listener once the pull passes 80dp.
 * The refreshing flag blocks both steps until a complete method clears it.
 */
package com.solrinor.activity.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;

/**
 * 下拉刷新 / 上拉加载: 列表在顶部时往下拉过 80dp 通知 OnHeaderRefreshListener, 在底部时往上拉过 80dp 通知 OnFooterRefreshListener
 * (列表在顶部或底部时, 这个视图接过手势, 之后的拖动由它跟随)
 */
public class PullToRefreshView extends LinearLayout {

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }

    private OnHeaderRefreshListener headerListener;
    private OnFooterRefreshListener footerListener;
    private float downY;
    /**
     * True from the moment a listener fires until onHeaderRefreshComplete or
     * onFooterRefreshComplete runs; one flag serves both directions.
     */
    private boolean refreshing;

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        headerListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        footerListener = listener;
    }

    public void onHeaderRefreshComplete() {
        refreshing = false;
    }

    public void onFooterRefreshComplete() {
        refreshing = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && !refreshing && getChildCount() > 0) {
            // 在列表自己的 touch slop 之前接过手势: 列表在顶部时往下拉, 或在底部时往上拉
            float pulled = event.getY() - downY;
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            View child = getChildAt(0);
            // Pull-up is claimed only for AbsListView children, while pull-down works for any
            // child that is at its top; returning true sends later moves to onTouchEvent.
            return pulled > slop && headerListener != null && !child.canScrollVertically(-1)
                    || -pulled > slop && footerListener != null && child instanceof AbsListView && !child.canScrollVertically(1);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE && !refreshing && getChildCount() > 0) {
            float pulled = event.getY() - downY;
            // 80dp in pixels, e.g. density 3 gives 240px, measured from the down position saved
            // during interception.
            float threshold = 80 * getResources().getDisplayMetrics().density;
            View child = getChildAt(0);
            if (pulled > threshold && headerListener != null && !child.canScrollVertically(-1)) {
                // Set before calling the listener so further moves in the same gesture do not fire
                // it again.
                refreshing = true;
                headerListener.onHeaderRefresh(this);
            } else if (-pulled > threshold && footerListener != null && child instanceof AbsListView && !child.canScrollVertically(1)) {
                refreshing = true;
                footerListener.onFooterRefresh(this);
            }
        }
        // Always consumes the event so the rest of the gesture keeps arriving here.
        return true;
    }
}

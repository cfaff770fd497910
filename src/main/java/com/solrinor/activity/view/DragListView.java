/*
 * Drives load-more from the footer: a tap on it, or scrolling that stops with the last position
 * visible, calls loadMore. That calls onLoadMore while the footer is visible and onLoadFinished
 * once callers hide it.
 */
package com.solrinor.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrinor.activity.R;

/**
 * 可加载更多的列表: 末尾是 footerView ("更多"); 点它或滑到末尾时, footerView 显示着就通知 onLoadMore, 否则 onLoadFinished
 */
public class DragListView extends ListView implements AbsListView.OnScrollListener {

    public interface DragListListener {
        void onLoadMore();

        void onLoadFinished();
    }

    public TextView footerView;
    private DragListListener listener;

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footerView = new TextView(context);
        footerView.setText(R.string.message_center_load_more);
        footerView.setPadding(0, 24, 0, 24);
        footerView.setGravity(android.view.Gravity.CENTER);
        footerView.setOnClickListener(v -> loadMore());
        // isSelectable false keeps the footer out of item clicks, so its own click listener
        // handles taps; the padding is in pixels.
        addFooterView(footerView, null, false);
        setOnScrollListener(this);
    }

    public void setOnRefreshListener(DragListListener listener) {
        this.listener = listener;
    }

    private void loadMore() {
        if (listener == null) {
            return;
        }
        // Footer visibility, set by callers, decides which callback runs; nothing here changes it.
        if (footerView.getVisibility() == VISIBLE) {
            listener.onLoadMore();
        } else {
            listener.onLoadFinished();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the footer, so this fires when scrolling stops with the footer's
        // position on screen.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            loadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}

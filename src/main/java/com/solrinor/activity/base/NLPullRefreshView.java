/*
 * Wraps PullToRefreshView for pull-down refresh: setRefreshListener turns header pulls into
 * PullRefreshListener calls that receive this view, and finishRefresh re-arms the pull.
 */
package com.solrinor.activity.base;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 下拉刷新的容器 (旧版消息中心): 列表在顶部时下拉通知 PullRefreshListener, finishRefresh 结束本次刷新
 */
public class NLPullRefreshView extends PullToRefreshView {

    public interface PullRefreshListener {
        void onRefresh(NLPullRefreshView view);
    }

    public NLPullRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRefreshListener(final PullRefreshListener listener) {
        setOnHeaderRefreshListener(view -> listener.onRefresh(NLPullRefreshView.this));
    }

    public void finishRefresh() {
        // Clears the shared refreshing flag; no further pull fires until this runs.
        onHeaderRefreshComplete();
    }
}

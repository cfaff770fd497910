package in.srain.cube.views.ptr.loadingview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Stand-in for the load-more list that ultra-ptr 1.0.11 does not hold: a ListView with a footer that
 * asks its {@link OnLoadMoreListener} for the next page when the last row comes into view (SCROLL) or
 * when the footer is tapped (CLICK), once at a time until {@link #onLoadMoreComplete()}.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    private final TextView footer;
    private OnLoadMoreListener listener;
    private LoadMoreMode mode = LoadMoreMode.CLICK;
    private boolean hasLoadMore = true;
    private boolean noLoadMoreHideView;
    private boolean loading;

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(0, 24, 0, 24);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == LoadMoreMode.CLICK) {
                    startLoadMore();
                }
            }
        });
        addFooterView(footer, null, false);
        setOnScrollListener(this);
        updateFooter();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.listener = listener;
    }

    public void setHasLoadMore(boolean hasLoadMore) {
        this.hasLoadMore = hasLoadMore;
        updateFooter();
    }

    public void setNoLoadMoreHideView(boolean hide) {
        noLoadMoreHideView = hide;
        updateFooter();
    }

    public void setLoadMoreMode(LoadMoreMode mode) {
        this.mode = mode;
        updateFooter();
    }

    public void onLoadMoreComplete() {
        loading = false;
        updateFooter();
    }

    private void startLoadMore() {
        if (hasLoadMore && !loading && listener != null) {
            loading = true;
            updateFooter();
            listener.loadMore();
        }
    }

    private void updateFooter() {
        footer.setVisibility(hasLoadMore || !noLoadMoreHideView ? VISIBLE : GONE);
        footer.setText(loading ? "Loading…" : !hasLoadMore ? "No more" : mode == LoadMoreMode.CLICK ? "Load more" : "");
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mode == LoadMoreMode.SCROLL && visibleItemCount > 0 && totalItemCount > getFooterViewsCount()
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            startLoadMore();
        }
    }
}

package in.srain.cube.views.ptr.loadingview;

/** Part of the stand-in for the load-more list: asked for the next page. */
public interface OnLoadMoreListener {
    void loadMore();
}

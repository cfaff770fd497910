package in.srain.cube.views.ptr.loadingview;

/**
 * Part of the stand-in for the load-more list that ultra-ptr 1.0.11 does not hold: whether the next
 * page loads when the list is scrolled to its end, or when its footer is tapped.
 */
public enum LoadMoreMode {
    SCROLL, CLICK
}

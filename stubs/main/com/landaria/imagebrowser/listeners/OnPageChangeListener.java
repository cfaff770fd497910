package com.landaria.imagebrowser.listeners;

/** Stand-in for the chat's image-browser fork (not served): told of the image shown. */
public interface OnPageChangeListener {
    void onPageSelected(int position);
}

package com.landaria.echatsdk.utils.imageloader;

/** The media picker's limit for GIFs: at least this width and height, at most this many bytes. */
public class GifSizeFilter {
    public final int minWidth;
    public final int minHeight;
    public final int maxSize;

    public GifSizeFilter(int minWidth, int minHeight, int maxSize) {
        this.minWidth = minWidth;
        this.minHeight = minHeight;
        this.maxSize = maxSize;
    }
}

package com.landaria.echatsdk.utils.imageloader;

/** The host's image loader, used by the media picker; null: the picker's own. */
public interface EChatImageLoader {
}

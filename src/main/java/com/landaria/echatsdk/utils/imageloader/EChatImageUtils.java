/*
 * Keeps a single loader in a static field that stays null until setImageLoader is called; each
 * later call replaces the one before.
 */
package com.landaria.echatsdk.utils.imageloader;

/** Holds the host's image loader. */
public class EChatImageUtils {
    private static EChatImageLoader imageLoader;

    public static EChatImageLoader getImageLoader() {
        return imageLoader;
    }

    public static void setImageLoader(EChatImageLoader loader) {
        imageLoader = loader;
    }
}

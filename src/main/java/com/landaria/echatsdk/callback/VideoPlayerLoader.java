package com.landaria.echatsdk.callback;

import android.content.Context;

/** A host's own video player. */
public interface VideoPlayerLoader {
    void playerVideo(Context context, String title, String url, String cover, String sourceUrl);
}

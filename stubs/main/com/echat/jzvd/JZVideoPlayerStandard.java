package com.echat.jzvd;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Stand-in for the chat's video-player fork (not served): fullscreen play hands on to the platform's player. */
public class JZVideoPlayerStandard extends JZVideoPlayer {
    public static void startFullscreen(Context context, Class<? extends JZVideoPlayerStandard> playerClass, JZDataSource source) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(String.valueOf(source.source)), "video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}

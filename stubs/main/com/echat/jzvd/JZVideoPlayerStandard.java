package com.echat.jzvd;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Stand-in for the chat's video-player fork (not served): fullscreen play is a surface over the
 * whole window on which the platform's MediaPlayer plays the source (a path, URL, content URI or
 * descriptor) as soon as it is prepared.
 */
public class JZVideoPlayerStandard extends JZVideoPlayer {
    public static void startFullscreen(Context context, Class<? extends JZVideoPlayerStandard> playerClass, JZDataSource source) throws IOException {
        releaseAllVideos();
        final MediaPlayer media = new MediaPlayer();
        String text = String.valueOf(source.source);
        if (source.source instanceof FileDescriptor) {
            media.setDataSource((FileDescriptor) source.source);
        } else if (text.startsWith("content:")) {
            media.setDataSource(context, Uri.parse(text));
        } else {
            media.setDataSource(text);
        }
        SurfaceView surface = new SurfaceView(context);
        surface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                media.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
        media.setOnPreparedListener(MediaPlayer::start);
        media.prepareAsync();
        ((ViewGroup) ((Activity) context).getWindow().getDecorView()).addView(surface,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        player = media;
        screen = surface;
    }
}

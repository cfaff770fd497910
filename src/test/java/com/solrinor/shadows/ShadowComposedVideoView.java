package com.solrinor.shadows;

import android.widget.VideoView;

import org.robolectric.annotation.Implements;

/**
 * A VideoView is a SurfaceView: its shadow must be a ShadowComposedSurfaceView too, or Robolectric
 * cannot route the SurfaceView calls of a VideoView to the compositor. VideoView's own code runs
 * (it keeps the video's address and waits for a surface).
 */
@Implements(VideoView.class)
public class ShadowComposedVideoView extends ShadowComposedSurfaceView {
}

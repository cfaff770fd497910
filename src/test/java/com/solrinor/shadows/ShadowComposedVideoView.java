package com.solrinor.shadows;

import android.widget.VideoView;

import org.robolectric.annotation.Implements;

/** The compositor of {@link ShadowComposedSurfaceView} for VideoView, a SurfaceView that Robolectric shadows on its own. */
@Implements(VideoView.class)
public class ShadowComposedVideoView extends ShadowComposedSurfaceView {
}

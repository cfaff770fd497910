/*
 * Supplies the GLSurfaceView on which fisheye frames are shown; FullViewBallRenderer.update calls
 * its requestRender after each new frame.
 */
package com.solrinor.mediaVideo.fullView;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * 全景画面的OpenGL显示控件，由FullViewBallRenderer渲染
 */
public class FullViewSurfaceView extends GLSurfaceView {

	public FullViewSurfaceView(Context context, FullViewBallRenderer renderer) {
		super(context);
	}
}

/*
 * GLSurfaceView subclass that adds only the single-argument constructor.
 */
package com.solrinor.mediaVideo;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * 普通画面的OpenGL显示控件，由GLFrameRenderer渲染
 */
public class MyGLSurfaceView extends GLSurfaceView {

	public MyGLSurfaceView(Context context) {
		super(context);
	}
}

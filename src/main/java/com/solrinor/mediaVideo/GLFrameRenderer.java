/*
 * Draws YUV frames on one full-screen quad, with zoom and pan values guarded by the instance lock.
 * update hands the new planes to the base class and requests a redraw. matrix builds a new matrix
 * from the current values on each call.
 */
package com.solrinor.mediaVideo;

import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.solrinor.bean.VideoWallBean;
import com.solrinor.mediaVideo.fullView.Polygon;
import com.solrinor.mediaVideo.fullView.PolygonInterface;

/**
 * 普通画面的OpenGL渲染：整帧贴在一个矩形上，支持缩放和平移（手势放大后移动）。
 */
public class GLFrameRenderer extends YuvRenderer {
	/**
	 * Two triangles cover -1 to 1. Texture v runs from top to bottom, so the image's first row
	 * lands at the top.
	 */
	private static final PolygonInterface QUAD = new Polygon(
			new float[] { -1, -1, 0, 1, -1, 0, -1, 1, 0, -1, 1, 0, 1, -1, 0, 1, 1, 0 },
			new float[] { 0, 1, 1, 1, 0, 0, 0, 0, 1, 1, 1, 0 });
	private final GLSurfaceView glSurfaceView;
	/** aspect：setScale给出的画面宽高比，为0时不修正 */
	private float scale = 1, aspect = 0, scaleZ = 1, translateX = 0, translateY = 0;

	public GLFrameRenderer(GLSurfaceView glSurfaceView, VideoWallBean videoWallBean) {
		this.glSurfaceView = glSurfaceView;
	}

	public void update(byte[] ydata, byte[] udata, byte[] vdata) {
		setYUV(ydata, udata, vdata);
		glSurfaceView.requestRender();
	}

	/** x是画面宽高比乘以放大倍数，y是放大倍数 */
	public synchronized void setScale(float x, float y, float z) {
		scale = y;
		aspect = x / y;
		scaleZ = z;
	}

	public synchronized void setTranlate(float x, float y) {
		translateX = x;
		translateY = y;
	}

	@Override
	protected PolygonInterface polygon() {
		return QUAD;
	}

	@Override
	protected synchronized float[] matrix() {
		float[] m = new float[16];
		Matrix.setIdentityM(m, 0);
		Matrix.translateM(m, 0, translateX, translateY, 0);
		// Example: setScale(3.6, 2, 1) gives scale 2 and aspect 1.8; with a viewRatio of 1.8 the x
		// scale is 2 * 1.8 / 1.8 = 2. Translation is applied after scaling, so the offsets are not
		// multiplied by the zoom.
		Matrix.scaleM(m, 0, aspect == 0 ? scale : scale * aspect / viewRatio, scale, scaleZ);
		return m;
	}
}

/*
 * Renders fisheye video frames by mapping the circular image onto a mesh chosen at construction.
 * The constructor builds that mesh once for the given PolygonType. update copies each new frame in
 * and asks the view to render. The inherited draw loop then uses polygon() and matrix() from here.
 */
package com.solrinor.mediaVideo.fullView;

import android.content.Context;
import android.opengl.Matrix;

import com.solrinor.mediaVideo.YuvRenderer;

/**
 * 全景(鱼眼)画面的OpenGL渲染。鱼眼圆按极坐标展开：离圆心的距离对应天顶角phi，
 * 圆周方向对应方位角theta，贴到球面(BALL)、圆柱(CYLINDER)或平面(FLAT)上。
 */
public class FullViewBallRenderer extends YuvRenderer {
	/**
	 * Rows span the zenith angle and columns go around it, with each cell made of two triangles,
	 * so the mesh has 32*64*6 = 12288 vertices.
	 */
	private static final int ROWS = 32, COLUMNS = 64;
	private final Constant.PolygonType type;
	private final PolygonInterface polygon;

	public FullViewBallRenderer(Context context, Constant.PolygonType type) {
		this.type = type;
		this.polygon = build(type);
	}

	public void update(FullViewSurfaceView view, byte[] ydata, byte[] udata, byte[] vdata) {
		setYUV(ydata, udata, vdata);
		view.requestRender();
	}

	private static PolygonInterface build(Constant.PolygonType type) {
		float[] xyz = new float[ROWS * COLUMNS * 6 * 3];
		float[] st = new float[ROWS * COLUMNS * 6 * 2];
		// These are the (row, column) offsets of a cell's six vertices, forming two triangles that
		// share the edge between (1,0) and (0,1).
		int[][] corners = { { 0, 0 }, { 1, 0 }, { 0, 1 }, { 0, 1 }, { 1, 0 }, { 1, 1 } };
		int p = 0, t = 0;
		for (int i = 0; i < ROWS; i++) {
			for (int j = 0; j < COLUMNS; j++) {
				for (int[] c : corners) {
					double phi = (i + c[0]) * Math.PI / 2 / ROWS;
					double theta = (j + c[1]) * 2 * Math.PI / COLUMNS;
					// The texture radius grows linearly with phi, from 0 at the image center to
					// 0.5 at the rim; phi = pi/4 gives r = 0.25, halfway out.
					double r = phi / (Math.PI / 2) * 0.5;
					st[t++] = (float) (0.5 + r * Math.cos(theta));
					st[t++] = (float) (0.5 + r * Math.sin(theta));
					// Height runs from 1 at the image center to -1 at the rim, and only the
					// cylinder and flat layouts use it.
					float h = (float) (1 - 2 * phi / (Math.PI / 2));
					if (type == Constant.PolygonType.BALL) {
						xyz[p++] = (float) (Math.sin(phi) * Math.cos(theta));
						xyz[p++] = (float) (Math.sin(phi) * Math.sin(theta));
						xyz[p++] = (float) Math.cos(phi);
					} else if (type == Constant.PolygonType.CYLINDER) {
						xyz[p++] = (float) Math.cos(theta);
						xyz[p++] = h;
						xyz[p++] = (float) Math.sin(theta);
					} else {
						// The flat layout spreads theta from 0 to 2pi across x from -1 to 1.
						xyz[p++] = (float) (theta / Math.PI - 1);
						xyz[p++] = h;
						xyz[p++] = 0;
					}
				}
			}
		}
		return new Polygon(xyz, st);
	}

	@Override
	protected PolygonInterface polygon() {
		return polygon;
	}

	/** 球面和圆柱从外面透视观看，平面直接铺满 */
	@Override
	protected float[] matrix() {
		// A new array is allocated on every frame.
		float[] m = new float[16];
		if (type == Constant.PolygonType.FLAT) {
			Matrix.setIdentityM(m, 0);
			return m;
		}
		float[] projection = new float[16], view = new float[16];
		// This uses a 60-degree vertical field of view at the current aspect, with near 0.1 and
		// far 10 enclosing the unit-sized mesh seen from the eye at z = 3.
		Matrix.perspectiveM(projection, 0, 60, viewRatio, 0.1f, 10);
		Matrix.setLookAtM(view, 0, 0, 0, 3, 0, 0, 0, 0, 1, 0);
		Matrix.multiplyMM(m, 0, projection, 0, view, 0);
		return m;
	}
}

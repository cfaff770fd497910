/*
 * Holds a non-indexed triangle list in direct float buffers and draws it with the attribute
 * handles the renderer passes in.
 */
package com.solrinor.mediaVideo.fullView;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 三角形列表网格：每个顶点xyz坐标和st纹理坐标
 */
public class Polygon implements PolygonInterface {
	private final FloatBuffer positions;
	private final FloatBuffer texCoords;
	/**
	 * The vertex count is the xyz length divided by three, and st must hold two floats for each of
	 * those vertices.
	 */
	private final int count;

	public Polygon(float[] xyz, float[] st) {
		positions = buffer(xyz);
		texCoords = buffer(st);
		count = xyz.length / 3;
	}

	private static FloatBuffer buffer(float[] data) {
		// GL reads client-side arrays from native memory, so the buffer is direct and in platform
		// byte order, at 4 bytes per float.
		FloatBuffer fb = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		// Rewinding to 0 makes glVertexAttribPointer start at the first vertex.
		fb.put(data).position(0);
		return fb;
	}

	@Override
	public void draw(int positionHandle, int texCoordHandle) {
		GLES20.glEnableVertexAttribArray(positionHandle);
		GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, positions);
		GLES20.glEnableVertexAttribArray(texCoordHandle);
		GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texCoords);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, count);
	}
}

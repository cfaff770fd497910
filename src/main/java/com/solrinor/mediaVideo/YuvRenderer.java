/*
 * Draws planar YUV frames with OpenGL ES 2.0. A producer thread calls update with the frame size
 * and setYUV with the three planes, and the GL thread reads them under the same monitor in
 * onDrawFrame. Each plane goes into its own single-channel texture, and the fragment shader
 * computes RGB from them. Subclasses supply the mesh through polygon() and the 4x4 transform
 * through matrix(). onSurfaceCreated must run before the first draw so the program, attribute
 * handles and the three texture names exist.
 */
package com.solrinor.mediaVideo;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.solrinor.mediaVideo.fullView.PolygonInterface;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * OpenGL ES 2.0渲染YUV420P帧：Y、U、V各一张亮度纹理，片元着色器转换成RGB，
 * 画在子类给出的网格(PolygonInterface)上，顶点经子类给出的矩阵变换。
 */
public abstract class YuvRenderer implements GLSurfaceView.Renderer {
	/**
	 * The vertex shader applies uMatrix to each position and passes the texture coordinate through
	 * unchanged.
	 */
	private static final String VERTEX_SHADER = "attribute vec4 aPosition;attribute vec2 aTexCoord;uniform mat4 uMatrix;varying vec2 vTex;"
			+ "void main(){gl_Position=uMatrix*aPosition;vTex=aTexCoord;}";
	/**
	 * Each plane is sampled as the red channel of a luminance texture, and U and V are shifted by
	 * 0.5 to center them on zero before the linear mix. For example, y=0.5 with u=v=0.5 gives zero
	 * offsets and a mid grey of (0.5, 0.5, 0.5).
	 */
	private static final String FRAGMENT_SHADER = "precision mediump float;varying vec2 vTex;uniform sampler2D tY;uniform sampler2D tU;uniform sampler2D tV;"
			+ "void main(){float y=texture2D(tY,vTex).r;float u=texture2D(tU,vTex).r-0.5;float v=texture2D(tV,vTex).r-0.5;"
			+ "gl_FragColor=vec4(y+1.402*v,y-0.344*u-0.714*v,y+1.772*u,1.0);}";
	private int program, positionHandle, texCoordHandle, matrixHandle;
	private final int[] textures = new int[3];
	private int width, height;
	/**
	 * These are the latest frame planes, null until setYUV first runs, and guarded by this
	 * object's lock together with width and height.
	 */
	private byte[] y, u, v;
	/**
	 * This is surface width divided by height, set in onSurfaceChanged and 1 before that;
	 * subclasses read it for their projection.
	 */
	protected float viewRatio = 1;

	/**
	 * The size must match the planes given to setYUV, because onDrawFrame skips drawing when the
	 * planes are shorter than this size implies.
	 */
	public synchronized void update(int w, int h) {
		width = w;
		height = h;
	}

	/** 复制一帧，解码线程会复用它的数组 */
	protected synchronized void setYUV(byte[] ydata, byte[] udata, byte[] vdata) {
		y = ydata.clone();
		u = udata.clone();
		v = vdata.clone();
	}

	protected abstract PolygonInterface polygon();

	protected abstract float[] matrix();

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
		GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
		GLES20.glLinkProgram(program);
		positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
		texCoordHandle = GLES20.glGetAttribLocation(program, "aTexCoord");
		matrixHandle = GLES20.glGetUniformLocation(program, "uMatrix");
		// Texture names are indexed by texture unit (0 for Y, 1 for U, 2 for V), and upload relies
		// on that order.
		GLES20.glGenTextures(3, textures, 0);
		for (int texture : textures) {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			// Clamp-to-edge wrapping with a non-mipmap filter lets ES 2.0 accept plane sizes that
			// are not powers of two.
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		}
	}

	private static int shader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		return shader;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		GLES20.glViewport(0, 0, w, h);
		// One side is cast to float so the division is not truncated; 1280 by 720 gives about
		// 1.78.
		viewRatio = (float) w / h;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		GLES20.glClearColor(0, 0, 0, 1);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		synchronized (this) {
			// Chroma planes are quarter size, and odd dimensions round down, so 641x361 gives
			// 320*180 = 57600 bytes per chroma plane.
			int chroma = (width / 2) * (height / 2);
			// Nothing is drawn before the first frame arrives, or while update announces a larger
			// size than the current planes hold; the screen then stays cleared to black.
			if (y == null || y.length < width * height || u.length < chroma || v.length < chroma) {
				return;
			}
			// Uploading inside the lock keeps all three planes from the same setYUV call.
			GLES20.glUseProgram(program);
			upload(0, "tY", y, width, height);
			upload(1, "tU", u, width / 2, height / 2);
			upload(2, "tV", v, width / 2, height / 2);
		}
		// The matrix and mesh are fetched on every frame, outside the lock, so a subclass may
		// change them between frames.
		GLES20.glUniformMatrix4fv(matrixHandle, 1, false, matrix(), 0);
		polygon().draw(positionHandle, texCoordHandle);
	}

	private void upload(int unit, String name, byte[] plane, int w, int h) {
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[unit]);
		// Plane rows are tightly packed bytes, and the default 4-byte unpack alignment would
		// misread rows whose width is not a multiple of four, such as a 318-pixel chroma plane.
		GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
		// The whole texture is re-specified each frame, so a size change takes effect on the next
		// draw.
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(plane));
		// This binds the named sampler uniform to this unit, looking up its location on every
		// call.
		GLES20.glUniform1i(GLES20.glGetUniformLocation(program, name), unit);
	}
}

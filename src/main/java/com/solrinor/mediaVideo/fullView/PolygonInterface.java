package com.solrinor.mediaVideo.fullView;

/**
 * 画面贴图用的网格
 */
public interface PolygonInterface {
	/** 用给定的顶点和纹理坐标属性画出网格 */
	void draw(int positionHandle, int texCoordHandle);
}

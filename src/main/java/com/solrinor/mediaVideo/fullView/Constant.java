/*
 * Lists the three surfaces onto which a fisheye frame can be mapped.
 */
package com.solrinor.mediaVideo.fullView;

public class Constant {
	/** 全景显示方式：球面、圆柱展开、平面展开 */
	public enum PolygonType {
		BALL, CYLINDER, FLAT
	}
}

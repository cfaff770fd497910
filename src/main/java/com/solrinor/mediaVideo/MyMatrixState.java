package com.solrinor.mediaVideo;

/**
 * 每个画面的矩阵状态，随VideoWallBean保存。
 */
public class MyMatrixState {
}

package com.solrinor.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册墙当前显示的图片路径(不含视频), 按显示顺序
 */
public class Images {
    /**
     * The final field fixes the list object, not its contents.
     */
    public static final List<String> filenames = new ArrayList<String>();
}

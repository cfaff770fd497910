/*
 * Reports free space on external storage and converts byte counts into larger units.
 */
package com.solrinor.utils;

import android.os.Environment;
import android.os.StatFs;

/**
 * 存储空间工具
 */
public class StorageUtil {

	/** 外部存储可用字节数，未挂载时为0 */
	public static long getAvailableExternalMemorySize() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return 0;
		}
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Both factors are long, so sizes beyond 2 GB do not overflow.
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}

	/** 字节数换算成给定单位，如1048576F得MB */
	public static float convert(long size, float unit) {
		// Float division: 3145728 bytes with unit 1048576F gives 3.0.
		return size / unit;
	}
}

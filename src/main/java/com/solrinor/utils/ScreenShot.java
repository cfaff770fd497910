/*
 * Saves a copy of a video frame as a JPEG under ConfigInfo.ScreenShotPath plus the user ID, with
 * an optional logo in its bottom-right corner, then registers the file with the media store.
 * getCurrentData supplies the timestamp that shoot reduces to digits for the file name.
 */
package com.solrinor.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.MediaStore;

import com.solrinor.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 视频截图：加上logo水印后存到ScreenShotPath+用户ID目录，并登记到媒体库。
 */
public class ScreenShot {
	private static final String TAG = ScreenShot.class.getSimpleName();

	/** 当前时间，格式yyyy/MM/dd HH:mm:ss，也用作截图名 */
	public String getCurrentData() {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
	}

	/**
	 * 文件名取name中的数字，如"2024/01/02 03:04:05"得20240102030405.jpg。
	 */
	public void shoot(String uid, Context context, Bitmap bitmap, String name, Bitmap logo, ContentResolver resolver, int netChannel) {
		File dir = new File(ConfigInfo.ScreenShotPath + uid);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Only digits remain, so two shots within the same second get the same name and the later
		// overwrites the earlier.
		File file = new File(dir, name.replaceAll("\\D", "") + ".jpg");
		// A mutable ARGB_8888 copy is needed because Canvas draws only into mutable bitmaps, and
		// the caller's frame stays unmarked.
		Bitmap shot = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		if (logo != null) {
			// The offsets are frame size minus logo size: a 1280x720 frame and a 100x40 logo place
			// the logo at (1180, 680).
			new Canvas(shot).drawBitmap(logo, shot.getWidth() - logo.getWidth(), shot.getHeight() - logo.getHeight(), null);
		}
		try {
			try (FileOutputStream out = new FileOutputStream(file)) {
				shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
			resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch (Exception e) {
			// Write or insert failures are only logged; the method returns normally either way.
			Log.e(TAG, e);
		}
	}
}

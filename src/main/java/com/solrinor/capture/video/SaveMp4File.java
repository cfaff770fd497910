/*
 * Records MP4 files through one shared RECLibC instance using static methods, so calls must run in
 * order: createMp4File opens a ".temp" file and picks an audio config by sample rate, writeMp4 and
 * writeAudio append frames under the same key, and mp4Close finishes the file. On close the file
 * is either deleted or renamed to ".mp4" and, only if the rename worked, inserted into the
 * MediaStore video table. getData builds a 14-character local timestamp string from the current
 * time.
 */
package com.solrinor.capture.video;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.format.Time;

import com.solrinor.bean.UserInfoBean;
import com.solrinor.log.Log;
import com.solrinor.utils.ConfigInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * SDK:mp4封包，存储等操作
 *
 */
public class SaveMp4File {
    /**
     * All state is static, so only one recording can be open at a time. A second createMp4File
     * overwrites fPath, mp4name and date, and mp4Close then acts on the latest one.
     */
    private static final String TAG = SaveMp4File.class.getSimpleName();
    /**
     * Every call passes key 1, so all writes and the close refer to the same recording handle.
     */
    static RECLibC rec = new RECLibC();
    private static List<String> fileList = new ArrayList<String>();
    private static String fPath = null;    //Mp4文件路径
    private static String mp4name = null;  //Mp4文件名称
    private static String date = null;     //Mp4视频修改的名称

    private static int configSize = 2;     //音频参数大小
    private static int key = 1;            //视频对象识别号码
    /**
     * Two fixed 2-byte audio config blocks; configSize 2 matches their length and is passed with
     * whichever one is chosen.
     */
    private static byte[] pConfig8k = {(byte) 0x15, (byte) 0x88};
    private static byte[] pConfig16k = {(byte) 0x14, (byte) 0x08};

    public static final long availableSize = 419430400L;

    /**
     * 视频录制：创建Mp4文件初始化
     */
    public static boolean createMp4File(String screenShotPath, String curImageId, int width, int height, int loop, byte[] sps, byte[] pps, int byte_rate, int channel, int sample_rate_res) {
        // date keeps the bare id as the media title, while the file on disk gets ".temp" until
        // close renames it; id "abc" becomes "abc.temp", then "abc.mp4".
        date =curImageId;
        mp4name = curImageId + ".temp";
        Log.i(TAG, "系统log:准备创建Mp4File!！！");
        fPath = screenShotPath + "/" + mp4name;
        // The mkdirs result is not checked; whether the file could be opened is reported only
        // through mp4InitN's return value.
        File file = new File(screenShotPath);
        if (!file.exists()) {
            try {
                file.mkdirs();
            } catch (Exception e) {
            }
        }
        // Only a rate of exactly 16000 uses pConfig16k; 8000, 44100 or any other value uses
        // pConfig8k.
        if (sample_rate_res == 16000) {
            return rec.mp4InitN(fPath, 0, width, height, loop, sps, pps, byte_rate, channel, pConfig16k, configSize, key, sample_rate_res);
        } else {
            return rec.mp4InitN(fPath, 0, width, height, loop, sps, pps, byte_rate, channel, pConfig8k, configSize, key, sample_rate_res);
        }

    }

    /**
     * 录制视频:写入视频数据
     */
    public static void writeMp4(byte[] data, int formate, int length) {
        // formate and length pass straight through; the fourth argument is always 1.
        rec.mp4packVideoN(data, formate, length, 1, key);
    }

    /**
     * 录制视频:写入音频数据
     */
    public static void writeAudio(byte[] data, int length) {
        rec.mp4packAudioN(data, length, key);
    }


    /**
     * 录制视频:关闭Mp4文件
     */
    public static void mp4Close(Context context, boolean isTrue, long times) {
        Log.i(TAG, "关闭Mp4文件！！！");
        android.util.Log.i(TAG, "系统log:关闭Mp4文件！！！");
        if (rec != null) {
            android.util.Log.i(TAG, "rec!=null");
            rec.mp4closeN(key);//关闭mp4文件
            // true discards the recording by deleting the ".temp" file; false keeps it by renaming
            // and then registering it.
            if (isTrue) { //是否丢弃
                delete(fPath);
            } else {
                if (fixFileName(mp4name, fPath) != null) {
                    // times goes into the DURATION column unchanged; its unit is whatever the
                    // caller supplies.
                    updataMediaDB(context, date, times);
                }
            }
        }
    }

    /**
     * 录制视频:中断删除文件
     */
    public static void delete(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 录制视频:将视频写入媒体库
     */
    private static void updataMediaDB(Context context, String title, long times) {
        long timeStamp = System.currentTimeMillis();
        Uri url = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        // The media record's path is rebuilt from ConfigInfo.ScreenShotPath plus the user ID, not
        // from fPath, so it points at the renamed file only when createMp4File was given that same
        // directory.
        String dirPathStr = ConfigInfo.ScreenShotPath + UserInfoBean.getInstance().getUserID() + "/";
        String mp4Path = dirPathStr + title + ".mp4";
        ContentValues values = new ContentValues(7);
        values.put(MediaStore.Video.Media.TITLE, title);
        values.put(MediaStore.Video.Media.DISPLAY_NAME, title + ".mp4");
        // DATE_TAKEN is the moment of closing, not when recording started.
        values.put(MediaStore.Video.Media.DATE_TAKEN, Long.valueOf(timeStamp));
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATA, mp4Path);
        values.put(MediaStore.Video.Media.DURATION, times);
        context.getContentResolver().insert(url, values);
    }

    /**
     * 录制视频:视频名称后缀修复
     */
    private static File fixFileName(String originName, String originPath) {
        if (originPath == null || originPath.equals("")) {
            return null;
        }
        File file = null;
        try {
            File f1 = new File(originPath);
            String path = f1.getParent();
            // replace changes every ".temp" in the name, not only the suffix.
            String file1 = originName.replace(".temp", ".mp4");
            File f2 = new File(path + File.separator + file1);
            // A failed rename is logged and returns null, so no media record is inserted.
            if (f1.renameTo(f2)) {
                //success renamed
                Log.i(TAG, "修改成功!");
            } else {
                //fail to rename
                Log.i(TAG, "修改失败");
                return null;
            }
            file = f2;
            return file;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 录制视频:视频名称_日期组合拼接
     */
    public static String getData() {

        String currparm = "";
        Time t = new Time();
        t.setToNow();
        int year = t.year;
        // Time.month is zero-based, so +1 gives 1 to 12.
        int month = t.month + 1;
        int day = t.monthDay;
        int hour = t.hour; // 0-23
        int minute = t.minute;
        int second = t.second;
        // Each part under 10 gets a leading zero: month 3, day 7, 9:05:03 adds "0307090503" after
        // the four-digit year, 14 characters in total.
        currparm += year + "" + (((month + "").length() < 2) ? ("0" + month + "") : (month + "") + "") + ""
                + (((day + "").length() < 2) ? ("0" + day + "") : (day + "") + "") + ""
                + (((hour + "").length() < 2) ? ("0" + hour + "") : (hour + "") + "") + ""
                + (((minute + "").length() < 2) ? ("0" + minute + "") : (minute + "") + "") + "";
        currparm += ((second + "").length() < 2) ? ("0" + second + "") : (second + "");
        return currparm;
    }

}

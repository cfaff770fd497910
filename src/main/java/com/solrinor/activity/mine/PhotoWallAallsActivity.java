/*
 * Lists the current user's captured images and videos from the media store, grouped by capture
 * day, and lets the user select and delete them. getImages2 queries both media tables on a worker
 * thread, builds a TreeMap from "yyyy.MM.dd" keys to path lists and posts it to mHandler as code
 * 1. The handler turns the map into ImageBean rows through subGroupOfImage and hands them, with
 * selectionList and itself, to a new fragmentAdapter3. The title-right button steps the static
 * isEditStatus through 0, 1 and 2 and shows the bottom delete popup. Deletion runs off the main
 * thread and posts code 6, which leaves edit mode and rescans.
 */
package com.solrinor.activity.mine;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solrinor.BaseApplication;
import com.solrinor.activity.R;
import com.solrinor.adapter.fragmentAdapter3;
import com.solrinor.base.BaseActivity;
import com.solrinor.bean.ImageBean;
import com.solrinor.lib.eventbus.EventCenter;
import com.solrinor.utils.ConfigInfo;
import com.solrinor.utils.CustomProgress;
import com.solrinor.utils.Images;
import com.solrinor.utils.MyDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PhotoWallAallsActivity extends BaseActivity {

    private final String TAG = PhotoWallAallsActivity.class.getSimpleName();
    ListView mGroupListView;
    TextView titleRightTv;
    private fragmentAdapter3 adapter;

    private View parentView;
    private PopupWindow controlerTop = null;
    private View viewPopup;
    private Button delBtn;
    private String capturePath;
    protected final int SCAN_OK = 1;
    /**
     * Static, so the value outlives this activity; cancelCheck is what puts it back to 0 on back
     * press or after a delete.
     */
    public static int isEditStatus = 0;    //0默认；1选择；2全选
    /**
     * Starts true and is cleared before the first scan, so initViewsAndEvents scans once; later
     * scans come from the handler or onActivityResult.
     */
    public boolean isRefreshPhotoWall = true;
    /**
     * TreeMap sorts keys as strings, and for zero-padded "yyyy.MM.dd" that order is also
     * chronological, oldest day first; its contents are replaced on each code 1 message.
     */
    private TreeMap<String, List<String>> mGroupMap = new TreeMap<String, List<String>>();

    /**
     * Holds the paths picked for deletion; the same list object is passed to every adapter and is
     * cleared when entering either selection mode.
     */
    private ArrayList<String> selectionList;
    private List<ImageBean> imgBeanList;
    /**
     * Only reset to false here, by handler code 7.
     */
    private boolean isExit = false;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_photowallfalls;
    }

    @Override
    protected void initViewsAndEvents() {
        initView();
        initEvent();
        // Created before the first scan so the adapter built in the handler gets a non-null list;
        // the listeners set up above only read it when clicked.
        selectionList = new ArrayList<>();
        bottomPopupWindowInit();
        setTitleString(R.string.mine_album);

        if (isRefreshPhotoWall) {
            isRefreshPhotoWall = false;
            getImages2();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == imgbtnBack) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Resets the shared static mode and dismisses the popup before finishing, so the window is
        // not left showing and the next instance starts at mode 0.
        cancelCheck();
        finish();
    }

    private void initView() {
        // Stays disabled until a scan yields at least one group; handler code 1 enables or
        // disables it.
        titleRightTv.setEnabled(false);
        titleRightTv.setText(R.string.edit);
        titleRightTv.setTextSize(18);
    }

    private void cancelCheck(){
        isEditStatus = 0;
        titleRightTv.setText(R.string.edit);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        dismissBottomPopup();
    }

    private void initEvent() {
        titleRightTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Mode 0 goes to 1, select mode, with delete disabled until codes 4 or 5 change
                // it; mode 1 goes to 2, select all, with delete enabled at once; mode 2 calls
                // cancelCheck and returns to 0.
                if (isEditStatus == 0) {
                    delBtn.setEnabled(false);
                    selectionList.clear();
                    isEditStatus = 1;
                    titleRightTv.setText(R.string.photo_wall_check_all);
                    adapter.notifyDataSetChanged();
                    showBottomPopup();
                } else if (isEditStatus == 1) {
                    delBtn.setEnabled(true);
                    selectionList.clear();
                    isEditStatus = 2;
                    titleRightTv.setText(R.string.photo_wall_cancel_check_all);
                    adapter.notifyDataSetChanged();
                } else if (isEditStatus == 2) {
                    cancelCheck();
                }

            }
        });
    }

    private void bottomPopupWindowInit() {
        parentView = findViewById(R.id.photo_wall_root);
        // Inflated with no parent; the PopupWindow becomes its container.
        viewPopup = getLayoutInflater().inflate(R.layout.photo_wall_bottom_popup_layout, null);
        controlerTop = new PopupWindow(viewPopup);
        delBtn = (Button) viewPopup.findViewById(R.id.photo_wall_del_btn);
        delBtn.setEnabled(false);

        delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyDialog.dialog2Btn(mContext, "", getString(R.string.cancel), getString(R.string.delete),
                        new MyDialog.Dialog2Listener() {
                            @Override
                            public void rightOnclick() {
                                deletePhotoOrVideo();
                            }

                            @Override
                            public void leftOnclick() {

                            }

                            @Override
                            public void dismiss() {

                            }
                        });
            }
        });

        // Runs once after the UI queue first goes idle, because returning false removes the
        // handler, and sizes the popup to the full screen width with height -2, which is
        // WRAP_CONTENT.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                if (controlerTop != null) {
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    int bottom_width = dm.widthPixels;
                    int bottom_height = dm.heightPixels;
                    controlerTop.update(0, 0, bottom_width, -2);
                    controlerTop.setWidth(bottom_width);
                    controlerTop.setHeight(-2);
                }
                return false;
            }
        });
    }

    private void deletePhotoOrVideo() {

        // A progress dialog covers the worker thread, which deletes every selected path and then
        // posts code 6 to close the dialog and rescan.
        CustomProgress.openprogress(mContext, "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < selectionList.size(); i++) {
                    deleteMediaprovider(selectionList.get(i));
                }
                mHandler.sendEmptyMessage(6);
            }
        }).start();
    }

    /**
     * The argument is an absolute file path, which matches the media store DATA column. The file
     * is deleted, dropped from Images.filenames, then its media store row is removed from the
     * video or image table depending on whether the path contains ".mp4".
     */
    private void deleteMediaprovider(String fileId) {

        File mFile = new File(fileId);
        mFile.delete();
        Images.filenames.remove(fileId);
        // 再从系统媒体库中删除记录
        if (fileId.contains(".mp4")) {
            getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Video.Media.DATA + "=?", new String[]{fileId});
            // 删除视频对应的temp.png
            String temp = fileId.replace(".mp4", "temp.png");
            File file = new File(temp);
            if (file.exists()) {
                file.delete();
            }

        } else {
            getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media.DATA + "=?", new String[]{fileId});

        }
    }

    private void showBottomPopup() {
        // Both guards make showing and dismissing idempotent, so repeated mode changes do not
        // stack windows or throw.
        if (controlerTop != null && !controlerTop.isShowing()) {
            controlerTop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
        }
    }

    private void dismissBottomPopup() {
        if (controlerTop != null && controlerTop.isShowing()) {
            controlerTop.dismiss();
        }
    }

    /**
     * Returns null for an empty map, which the handler treats as nothing to show; Images.filenames
     * is cleared first in both cases.
     */
    protected List<ImageBean> subGroupOfImage(TreeMap<String, List<String>> mGroupMap) {
        Images.filenames.clear();
        if (mGroupMap.size() == 0) {
            return null;
        }
        List<ImageBean> list = new ArrayList<ImageBean>();

        Iterator<Map.Entry<String, List<String>>> it = mGroupMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, List<String>> entry = it.next();
            ImageBean mImageBean = new ImageBean();

            String key = entry.getKey();
            List<String> value = entry.getValue();

            mImageBean.setFolderName(key + "");
            mImageBean.setImageCount(value.size());
            // Each day's list holds images before videos, each part newest first, so this is the
            // day's newest image whenever the day has one.
            mImageBean.setTopImagePath(value.get(0));// 获取该组的第一张图片

            list.add(mImageBean);

            // A reversed copy of the day's paths; only its non-video entries go into
            // Images.filenames.
            List<String> childlist = new ArrayList<String>();
            for (int j = 0; j < value.size(); j++) {
                childlist.add(value.get(value.size() - j - 1));
            }

            for (int i = 0; i < value.size(); i++) {
                //去除mp4
                if (!childlist.get(i).contains(".mp4")) {
                    Images.filenames.add(childlist.get(i));
                }
            }
        }
        // Reverses the group order so the newest day comes first, e.g. keys "A" < "B" give rows B,
        // A.
        List<ImageBean> templist = new ArrayList<ImageBean>();
        for (int j = 0; j < list.size(); j++) {
            templist.add(list.get(list.size() - j - 1));
        }
        // 翻转列表顺序
        Collections.reverse(Images.filenames);
        return templist;
    }

    private void getImages2() {
        final TreeMap<String, List<String>> groupMap = new TreeMap<String, List<String>>();
        // Per-user capture directory; both queries select rows whose DATA starts with it, and each
        // row is checked again with contains.
        capturePath = ConfigInfo.ScreenShotPath + BaseApplication.getInstance().getUserId_2();
        String state = Environment.getExternalStorageState();
        // Without mounted external storage no scan runs and the list keeps its previous content.
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                File mImgDir = new File(capturePath);
                Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                Uri VIDEO = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

                ContentResolver mContentResolver = getContentResolver();
                String path = ConfigInfo.ScreenShotPath + BaseApplication.getInstance().getUserId_2();

                // 只查询ScreenShot目录下的图片目录和视频目录
                Cursor cursor = mContentResolver.query(uri, null,
                        MediaStore.Images.Media.DATA + " like ?", new String[]{path + "%"},
                        MediaStore.Images.Media.DATE_TAKEN + " DESC");
                // Same prefix filter and newest-first order as the image query above.
                Cursor mCursor = mContentResolver.query(VIDEO, null, MediaStore.Video.Media.DATA + " like ?",
                        new String[]{path + "%"}, MediaStore.Video.Media.DATE_TAKEN + " DESC");
                // With no image cursor the thread ends without posting, so the UI is left
                // unchanged.
                if (cursor == null) {
                    return;
                }

                while (cursor.moveToNext()) {
                    // 获取图片的路径
                    String imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    int photoId1 = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    long longPhoto = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));


                    // Date.toString prints "EEE MMM dd HH:mm:ss zzz yyyy" in the default time
                    // zone, so characters 4 to 6 are the month abbreviation, 8 and 9 the day and
                    // the last four the year.
                    Date newDate = new Date(longPhoto);
                    String date = newDate.toString();
                    String month = date.substring(4, 7);
                    month = toNum(month);
                    int length = date.length();
                    String year = date.substring(length - 4, length);
                    String day = date.substring(8, 10);
                    date = year + "." + month + "." + day;
                    // 以日期作为分组名
                    String mGroupName = date;
                    if (imagePath.contains(capturePath)) {
                        // Files ending in "temp.png" are the video companion images, kept out of
                        // the wall.
                        if (!imagePath.contains("temp.png")) {
                            // The first path of a day creates its list; later ones are appended,
                            // keeping the cursor's newest-first order.
                            if (!groupMap.containsKey(mGroupName)) {
                                List<String> chileList = new ArrayList<String>();
                                chileList.add(imagePath);
                                groupMap.put(mGroupName, chileList);
                            } else {
                                groupMap.get(mGroupName).add(imagePath);
                            }
                        }
                    }
                }
                cursor.close();
                //添加视频
                String mpath = capturePath;
                // Videos are appended after all images, so in each day's list images come before
                // videos.
                while (mCursor.moveToNext()) {
                    String mvPath = mCursor.getString(mCursor
                            .getColumnIndex(MediaStore.MediaColumns.DATA));
                    long mDatadate = mCursor.getLong(mCursor
                            .getColumnIndex(MediaStore.Video.Media.DATE_TAKEN));
                    Date newDate = new Date(mDatadate);
                    String date = newDate.toString();
                    String mMonth = date.substring(4, 7);
                    mMonth = toNum(mMonth);
                    int length = date.length();
                    String mYear = date.substring(length - 4, length);
                    String mDay = date.substring(8, 10);


                    date = mYear + "." + mMonth + "." + mDay;
                    // 以日期作为分组名
                    String mGroupName = date;

                    if (mvPath.contains(mpath)) {
                        if (!groupMap.containsKey(mGroupName)) {
                            List<String> chileList = new ArrayList<String>();
                            chileList.add(mvPath);
                            groupMap.put(mGroupName, chileList);
                        } else {
                            groupMap.get(mGroupName).add(mvPath);
                        }
                    }
                }
                mCursor.close();
                // Passes the map to the main thread as code 1; the worker never touches views
                // itself.
                mHandler.obtainMessage(SCAN_OK, groupMap).sendToTarget();
            }
        }).start();
    }

    /**
     * Maps the English month abbreviations printed by Date.toString to two digits; any other text
     * returns null, which would become "null" in the group key.
     */
    protected String toNum(String mMonth) {
        if (mMonth.equals("Jan")) {
            return "01";
        } else if (mMonth.equals("Feb")) {
            return "02";
        } else if (mMonth.equals("Mar")) {
            return "03";
        } else if (mMonth.equals("Apr")) {
            return "04";
        } else if (mMonth.equals("May")) {
            return "05";
        } else if (mMonth.equals("Jun")) {
            return "06";
        } else if (mMonth.equals("Jul")) {
            return "07";
        } else if (mMonth.equals("Aug")) {
            return "08";
        } else if (mMonth.equals("Sep")) {
            return "09";
        } else if (mMonth.equals("Oct")) {
            return "10";
        } else if (mMonth.equals("Nov")) {
            return "11";
        } else if (mMonth.equals("Dec")) {
            return "12";
        }
        return null;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, the
     * main thread, so worker threads post results here.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    // A null payload keeps the previous map and only rebuilds the rows.
                    if (msg.obj != null) {
                        mGroupMap.clear();
                        mGroupMap.putAll((TreeMap<String, List<String>>) msg.obj);
                    }
                    imgBeanList = subGroupOfImage(mGroupMap);
                    if (imgBeanList != null) {
                        mGroupListView.setVisibility(View.VISIBLE);
                        // A new adapter is built on every scan, sharing selectionList and this
                        // handler.
                        adapter = new fragmentAdapter3(mContext, imgBeanList, mGroupMap, selectionList, mHandler);
                        mGroupListView.setAdapter(adapter);
                        titleRightTv.setEnabled(true);
                    } else {
                        titleRightTv.setEnabled(false);
                        mGroupListView.setVisibility(View.GONE);
                    }
                    break;
                // Code 3 rescans; codes 4 and 5 disable or enable the delete button.
                case 3:
                    getImages2();
                    break;
                case 4:
                    delBtn.setEnabled(false);
                    break;
                case 5:
                    delBtn.setEnabled(true);
                    break;
                // Sent after deletion: leaves edit mode, closes the progress dialog, then rescans.
                case 6:
                    cancelCheck();
                    CustomProgress.closeprogress();
                    getImages2();
                    break;
                case 7:
                    isExit = false;
                    break;
            }
        }

        ;
    };

    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) {
            // Clears the adapter's isClick flag each time the activity returns to the foreground.
            adapter.isClick = false;
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any successful result triggers a rescan, whatever the request code.
        if (resultCode == RESULT_OK) {
            getImages2();
        }
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
    }

    @Override
    protected boolean needsBindEventBus() {
        return false;
    }

    @Override
    protected void hasEventComming(EventCenter center) {

    }
}

/*
 * Shows the user's screenshot images and videos in a grid grouped under date headers, and lets the
 * user select and delete them. On setup a media scan fills mGridList with matching files, sorts
 * it, numbers its date sections and builds the path list aligned with it, then hands the grid list
 * to a StickyGridAdapter. The title button moves a shared edit state through normal, edit and
 * select-all, and a bottom popup with a count badge holds the delete button. Deletion runs on a
 * worker thread and posts each list removal back to the main thread, followed by a message that
 * leaves edit mode.
 */
package com.solrinor.activity.mine;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;

import com.example.stickyheadergridview.GridItem;
import com.example.stickyheadergridview.ImageScanner;
import com.example.stickyheadergridview.YMComparator;
import com.solrinor.BaseApplication;
import com.solrinor.activity.R;
import com.solrinor.adapter.StickyGridAdapter;
import com.solrinor.base.BaseActivity;
import com.solrinor.lib.eventbus.EventCenter;
import com.solrinor.utils.ActivityIntentUtil;
import com.solrinor.utils.ConfigInfo;
import com.solrinor.utils.CustomProgress;
import com.solrinor.utils.MyDialog;
import com.solrinor.widgets.BadgeView;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.TimeZone;

public class AlbumActivity extends BaseActivity {


    /**
     * Next section number to hand out. Each new date string in the sorted list takes the current
     * value and advances it.
     */
    private static int section = 1;

    /**
     * Edit state read by the title button, the back key and the adapter: 0 is normal browsing, 1
     * is edit mode with manual selection, 2 means every item is selected.
     */
    public static int isEditStatus = 0;
    private GridView mGridView;
    private List<GridItem> mGridList = new ArrayList<>();
    /**
     * Maps a date string from paserTimeToYM to its section number, so items with the same date
     * share one header.
     */
    private Map<String, Integer> sectionMap = new HashMap<>();

    /**
     * Holds paths in the same order as mGridList. A grid position indexes both lists, and deletion
     * removes the same index from each.
     */
    private ArrayList<String> allSelectList = new ArrayList<String>();

    /**
     * Only media whose path contains this folder, which ends with the current user's id, is shown.
     */
    private final String ScreenShotPath = ConfigInfo.ScreenShotPath + BaseApplication.getInstance().getUserId_2();
    private PopupWindow controlerTop = null;

    TextView titleRightTv;
    private View parentView;//popuwindow的父控件
    private View viewPopup;//popuwindow展示的View
    private View delBtn;

    private StickyGridAdapter stickyGridAdapter;
    private BadgeView tv_select_count;//选中个数UI
    @BindView(R.id.view_bootom)
    View view_bootom;//底部导航展示

    private ImageScanner mScanner;

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_album;
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected void initViewsAndEvents() {
        mGridView = (GridView) findViewById(R.id.gv_grid);
        mScanner = new ImageScanner(this);
        setTitleString(R.string.mine_album);
        initView();
        initEvent();
        bottomPopupWindowInit();


        // The progress dialog stays up until the scan callback dismisses it.
        mProgressDialog = ProgressDialog.show(this, null, getString(R.string.normal_wait));
        mScanner.scanImages(new ImageScanner.ScanCompleteCallBack() {
            @Override
            public void scanComplete(Cursor imageCursor, Cursor videoCursor) {
                mProgressDialog.dismiss();
                while (imageCursor.moveToNext()) {
                    // 获取图片的路径
                    String path = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    long date = imageCursor.getLong(imageCursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                    // Paths containing temp.png are skipped. deleteMediaprovider treats such files
                    // as companions of .mp4 videos, for example cliptemp.png beside clip.mp4.
                    if (path.contains(ScreenShotPath) && !path.contains("temp.png")) {
                        GridItem gridItem = new GridItem(path, paserTimeToYM(date), date + "");
                        mGridList.add(gridItem);
                    }

                }

                // Each cursor is closed once it has been read, which frees its query.
                imageCursor.close();

                while (videoCursor.moveToNext()) {
                    // 获取视频的路径
                    String path = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    long date = videoCursor.getLong(videoCursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED));
                    if (path.contains(ScreenShotPath) && !path.contains("temp.png")) {
                        GridItem gridItem = new GridItem(path, paserTimeToYM(date), date + "");
                        mGridList.add(gridItem);
                    }

                }

                videoCursor.close();

                //照片排序
                Collections.sort(mGridList, new YMComparator());

                ListIterator<GridItem> li = mGridList.listIterator();
                while (li.hasNext()) {
                    GridItem gridItem = li.next();
                    String dateTemp = gridItem.getTime();
                    // Through the sorted list, dates A, A, B with the counter at 1 get sections 1,
                    // 1, 2 and leave the counter at 3.
                    if (!sectionMap.containsKey(dateTemp)) {
                        gridItem.setSection(section);
                        sectionMap.put(dateTemp, section);
                        section++;
                    } else {
                        gridItem.setSection(sectionMap.get(dateTemp));
                    }

                    // This is filled in the same sorted order as mGridList, so the indexes line
                    // up.
                    allSelectList.add(gridItem.getPath());
                }

                // The adapter is created only here, after the scan. The title button stays
                // disabled until this point, so its listener can use stickyGridAdapter without a
                // null check.
                stickyGridAdapter = new StickyGridAdapter(AlbumActivity.this, mGridList, mGridView);
                stickyGridAdapter.setSelectedList(selectionList);
                mGridView.setAdapter(stickyGridAdapter);
                stickyGridAdapter.setOnArrayChangedListener(onArrayChangedListener);
                titleRightTv.setEnabled(true);
                // The edit button is hidden when no matching media was found.
                if (mGridList.size() != 0) {
                    titleRightTv.setVisibility(View.VISIBLE);
                }else{
                    titleRightTv.setVisibility(View.GONE);
                }

            }
        });

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes allSelectList, which is aligned with mGridList. Both full
                // lists go to the details screen, and the result comes back in onActivityResult.
                String path = allSelectList.get(position);
                Bundle bd = new Bundle();
                bd.putInt("image_position", position);
                bd.putStringArrayList("list", allSelectList);
                bd.putSerializable("listG", (Serializable) mGridList);
                ActivityIntentUtil.readyGoForResult(mContext, ImageDetailsActivity.class, 0, bd);
            }
        });


    }


    /**
     * Turns seconds since the epoch, as stored in DATE_ADDED, into a yyyy.MM.dd string; the value
     * is multiplied by 1000 because Date takes milliseconds. It also sets user.timezone and the
     * process-wide default time zone to Asia/Shanghai, which changes any later formatting that
     * relies on the default zone.
     */
    public static String paserTimeToYM(long time) {
        System.setProperty("user.timezone", "Asia/Shanghai");
        TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
        TimeZone.setDefault(tz);//设置时区
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
        return simpleDateFormat.format(new Date(time * 1000));
    }

    private void initView() {
        // Hidden and disabled until the scan completes and the adapter exists.
        titleRightTv.setVisibility(View.INVISIBLE);
        titleRightTv.setEnabled(false);
        titleRightTv.setText(R.string.edit);
        titleRightTv.setTextSize(18);
    }

    /**
     * Current selection, shared with the adapter; onChange may replace it with the adapter's own
     * list.
     */
    private List<String> selectionList = new ArrayList<>();

    //选中的回调
    StickyGridAdapter.OnArrayChangedListener onArrayChangedListener = new StickyGridAdapter.OnArrayChangedListener() {
        @Override
        public void onChange(List<String> selectedList) {

            // The badge shows the count, and the delete button is enabled only while at least one
            // item is selected.
            selectionList = selectedList;
            if (selectionList.size() > 0) {
                delBtn.setEnabled(true);
                tv_select_count.setVisibility(View.VISIBLE);
                tv_select_count.setText("" + selectionList.size());
            } else {
                delBtn.setEnabled(false);
                tv_select_count.setVisibility(View.INVISIBLE);
            }

        }
    };

    /**
     * Returns to normal browsing. It empties the selection, resets the state to 0 and the title to
     * Edit, redraws the grid if the adapter exists, and hides the bottom popup.
     */
    private void cancelCheck() {
        selectionList.clear();
        isEditStatus = 0;
        titleRightTv.setText(R.string.edit);
        if (stickyGridAdapter != null) {
            stickyGridAdapter.setEditStatus(isEditStatus);
            stickyGridAdapter.setSelectedList(selectionList);
            stickyGridAdapter.notifyDataSetChanged();
        }

        dismissBottomPopup();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK replaces the lists. They are cleared and refilled in place, so mGridList
        // stays the same object that was passed to the adapter constructor.
        if (resultCode == RESULT_OK) {
            // On RESULT_OK the details screen is expected to return both lists under the same
            // keys, list and listG, that were used to open it.
            Bundle extras = data.getExtras();
            ArrayList<String> listTemp = extras.getStringArrayList("list");
            List<GridItem> listG = (List<GridItem>) extras.getSerializable("listG");
            allSelectList.clear();
            mGridList.clear();
            allSelectList.addAll(listTemp);
            mGridList.addAll(listG);
            // Leaves edit mode, so no selection refers to items that may have been removed on the
            // details screen.
            cancelCheck();
            if (mGridList.size() != 0) {
                titleRightTv.setVisibility(View.VISIBLE);
            }else{
                titleRightTv.setVisibility(View.GONE);
            }
        }
    }

    private ProgressDialog mProgressDialog;
    /**
     * Created on the main thread, so every message and posted runnable here runs on the UI thread
     * in the order it was queued.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Messages 4 and 5 disable or enable the delete button.
                case 4:
                    delBtn.setEnabled(false);
                    break;
                case 5:
                    delBtn.setEnabled(true);
                    break;
                // deletePhotoOrVideo sends 6 after every file is handled. The per-file removals
                // posted before it have already run, so the list size checked here is final.
                case 6:
                    cancelCheck();
                    CustomProgress.closeprogress();
                    if (mGridList.size() != 0) {
                        titleRightTv.setVisibility(View.VISIBLE);
                    } else {
                        titleRightTv.setVisibility(View.GONE);
                    }

                    break;

            }
        }
    };

    @Override
    public void onClick(View v) {
        // Only the back button is handled here; other taps have their own listeners.
        if (v == imgbtnBack) {

            onBackPressed();
        }

    }

    private void initEvent() {
        titleRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap moves the state from 0 to 1 to 2 and back to 0. Entering edit mode
                // shows the popup with an empty selection, the next tap selects every path, and
                // the third calls cancelCheck.
                if (isEditStatus == 0) {
                    delBtn.setEnabled(false);
                    selectionList.clear();
                    //编辑状态
                    isEditStatus = 1;
                    titleRightTv.setText(R.string.photo_wall_check_all);
                    stickyGridAdapter.setEditStatus(isEditStatus);
                    stickyGridAdapter.setSelectedList(selectionList);
                    stickyGridAdapter.notifyDataSetChanged();
                    showBottomPopup();
                } else if (isEditStatus == 1) {
                    delBtn.setEnabled(true);
                    selectionList.clear();
                    //全选状态
                    isEditStatus = 2;
                    titleRightTv.setText(R.string.photo_wall_cancel_check_all);
                    // Select-all copies every path, so with 5 items the badge below shows 5.
                    selectionList.addAll(allSelectList);
                    stickyGridAdapter.setEditStatus(isEditStatus);
                    stickyGridAdapter.setSelectedList(selectionList);
                    stickyGridAdapter.notifyDataSetChanged();
                } else if (isEditStatus == 2) {
                    cancelCheck();
                }
                // Refreshes the badge and the delete button for the new selection, the same way
                // onChange does.
                if (selectionList.size() > 0) {
                    delBtn.setEnabled(true);
                    tv_select_count.setVisibility(View.VISIBLE);
                    tv_select_count.setText("" + selectionList.size());
                } else {
                    delBtn.setEnabled(false);
                    tv_select_count.setVisibility(View.INVISIBLE);
                }

            }
        });
    }

    /**
     * Converts dp to pixels using the screen density and rounds by adding 0.5 before truncating.
     * At density 1.5, 8 dp gives 12.5 and becomes 12; at density 2 it gives 16.5 and becomes 16.
     */
    int dp2px(float dip) {
        // 根据当前手机的分辨率将dp的单位转成px
        return (int) (dip * getResources().getDisplayMetrics().density + 0.5f);
    }


    private void bottomPopupWindowInit() {
        parentView = (View) findViewById(R.id.photo_wall_root);
        viewPopup = this.getLayoutInflater().inflate(R.layout.photo_wall_bottom_popup_layout, null);
        // The popup is built once here and reused; the idle handler below sets its size.
        controlerTop = new PopupWindow(viewPopup);

        delBtn = (View) viewPopup.findViewById(R.id.photo_wall_del_btn);

        // The badge is attached to the delete button and displays the selection count.
        tv_select_count = new BadgeView(this);
        tv_select_count.setTargetView(delBtn);
        tv_select_count.setBadgeGravity(Gravity.CENTER);
        tv_select_count.setBackground(12, Color.parseColor("#ee8b49"));
        tv_select_count.setTextColor(Color.WHITE);
        tv_select_count.setBadgeMargin(dp2px(8), 0, 0, dp2px(4));

        delBtn.setEnabled(false);
        delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyDialog.dialog2Btn(mContext, "", getString(R.string.cancel), getString(R.string.delete),
                        new MyDialog.Dialog2Listener() {
                            @Override
                            public void rightOnclick() {
                                // Deletion starts only after the user confirms in the dialog.
                                deletePhotoOrVideo();
                            }

                            @Override
                            public void dismiss() {

                            }

                            @Override
                            public void leftOnclick() {

                            }
                        });

            }
        });
        // 空闲时按屏幕宽度设置弹窗尺寸
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                // Runs once, the first time the main queue goes idle, because returning false
                // removes the handler. The popup then spans the full screen width, and its height
                // wraps its content.
                if (controlerTop != null) {
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    int currentWidth = dm.widthPixels;// 屏幕宽度
                    int currentHeight = dm.heightPixels;// 屏幕高度
                    controlerTop.update(0, 0, currentWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                    controlerTop.setWidth(currentWidth);
                    controlerTop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                return false;
            }
        });
    }

    private void deletePhotoOrVideo() {
        CustomProgress.openprogress(mContext, "");
        // Copies the selection, so the loop on the worker thread does not see changes made to
        // selectionList on the UI thread.
        final List<String> toDelete = new ArrayList<>(selectionList);
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Runs off the UI thread over a copy of the selection, so this index stays
                // stable.
                for (int i = 0; i < toDelete.size(); i++) {
                    String s = toDelete.get(i);
                    deleteMediaprovider(s);
                }
                // Sent after the loop, so it is queued behind every removal that
                // deleteMediaprovider posted.
                mHandler.sendEmptyMessage(6);
            }
        }).start();
    }


    /**
     * Runs on the worker thread. It deletes the file, then the MediaStore row whose DATA equals
     * the path. For a .mp4 it also deletes the sibling named by replacing .mp4 with temp.png, for
     * example clip.mp4 becomes cliptemp.png. The list changes are posted to the UI thread because
     * the adapter reads those lists.
     */
    private void deleteMediaprovider(final String path) {
        File file = new File(path);
        boolean flag = file.delete();
        if (path.contains(".mp4")) {
            getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + "=?", new String[]{path});
            File file1 = new File(path.replace(".mp4", "temp.png"));
            if (file1.exists()) {
                file1.delete();
            }
        } else {
            getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[]{path});
        }
        // The path must be in allSelectList. The same index is then removed from the aligned
        // mGridList.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                int location = allSelectList.indexOf(path);
                allSelectList.remove(location);
                mGridList.remove(location);
                stickyGridAdapter.notifyDataSetChanged();
            }
        });
    }

    private void showBottomPopup() {
        // The checks stop the popup from being shown twice or dismissed while hidden.
        if (null != controlerTop && !controlerTop.isShowing()) {
            controlerTop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
        }
        view_bootom.setVisibility(View.VISIBLE);
    }

    private void dismissBottomPopup() {
        if (null != controlerTop && controlerTop.isShowing()) {
            controlerTop.dismiss();
        }
        view_bootom.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // In edit or select-all state, back leaves edit mode instead of closing the screen.
        if (isEditStatus == 0) {
            finish();
        } else {
            cancelCheck();
        }

    }


    @Override
    protected boolean needsBindEventBus() {
        return false;
    }

    @Override
    protected void hasEventComming(EventCenter eventCenter) {

    }
}

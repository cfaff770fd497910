/*
 * Lists image folders, one row per ImageBean, with the folder name as the title and a nested grid
 * of that folder's file paths looked up in mGroup by folder name. Each grid gets a child adapter
 * that shares the selection list, handler and image loader, plus a click handler holding the row's
 * paths. A tap opens a path containing ".mp4" in any app that views video. Other paths open in
 * ImageDetailsActivity at their index in Images.filenames. The public isClick flag is shared by
 * all rows.
 */
package com.solrinor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrinor.activity.R;
import com.solrinor.activity.mine.ImageDetailsActivity;
import com.solrinor.bean.ImageBean;
import com.solrinor.utils.ActivityIntentUtil;
import com.solrinor.utils.Images;
import com.solrinor.widgets.MyGridViewNormal;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class fragmentAdapter3 extends BaseAdapter {
    private Context context;
    private ArrayList<String> selectionList;
    private Handler mHandler;
    private List<ImageBean> list;
    /**
     * Maps a folder name to its file paths; when null or empty, no row's grid is given a new
     * adapter.
     */
    private TreeMap<String, List<String>> mGroup;
    /**
     * Shared across getView calls: it holds the paths from the last lookup, and that value is what
     * the click handler below receives.
     */
    private List<String> folderPaths = new ArrayList<String>();
    protected LayoutInflater mInflater;
    private DisplayImageOptions options;//配置ImageLoader
    private ImageLoader imageLoader = ImageLoader.getInstance();
    public boolean isClick = false;


    public fragmentAdapter3(Context context,
                            List<ImageBean> list, TreeMap<String, List<String>> group,
                            ArrayList<String> selectionList, Handler mHandler) {
        super();
        this.list = list;
        this.mGroup = group;
        this.context = context;
        this.selectionList = selectionList;
        this.mHandler = mHandler;
        mInflater = LayoutInflater.from(context);
    }

    public void setArrayList(TreeMap<String, List<String>> mGroup) {
        // No notify happens here; rows change only when they are next bound.
        this.mGroup = mGroup;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int arg0) {
        return list.get(arg0);
    }

    public class ViewHolder {
        // 显示每个文件夹的图片布局
        public MyGridViewNormal mGrid;
        // 显示每个文件夹的标题
        public TextView mTextViewTitle;
    }

    public long getItemId(int arg0) {
        return arg0;
    }

    /**
     * Holds the child adapter built for the most recently bound row whose folder has paths. Each
     * such row gets its own child adapter.
     */
    newchildAdapter1 adapter;

    public View getView(final int arg0, View arg1, ViewGroup arg2) {
        ImageBean imageBean = list.get(arg0);
        imageBean.getTopImagePath();
        ViewHolder viewHolder = null;
        if (arg1 == null) {
            arg1 = mInflater.inflate(R.layout.listviewgrid, null);
            // 初始化ViewHolder的控件
            viewHolder = new ViewHolder();
            viewHolder.mTextViewTitle = (TextView) arg1.findViewById(R.id.date);
            viewHolder.mGrid = (MyGridViewNormal) arg1.findViewById(R.id.mGrid);
            arg1.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) arg1.getTag();
        }
        viewHolder.mTextViewTitle.setText(imageBean.getFolderName());
        // 判断是否存在文件夹列表，存在的话，展示不同的分组图片，不存在数据就不处理
        if (null != mGroup && mGroup.size() != 0) {
            folderPaths = mGroup.get(list.get(arg0).getFolderName());
            if (folderPaths != null)
                adapter = new newchildAdapter1(context, folderPaths, viewHolder.mGrid, selectionList, mHandler, imageLoader, options);
            // An exception from setting the grid adapter is printed, and the row is still
            // returned.
            try {
                viewHolder.mGrid.setAdapter(adapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Built after the lookup, so it gets this row's list when mGroup has one; otherwise it
        // gets whatever an earlier call left in folderPaths.
        viewHolder.mGrid.setOnItemClickListener(new Myclick(folderPaths));

        return arg1;
    }

    class Myclick implements AdapterView.OnItemClickListener {
        List<String> pathList;

        public Myclick(List<String> mlist) {
            pathList = mlist;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Once one click has opened a viewer, isClick blocks further grid clicks until
            // something sets it back to false.
            if (isClick)
                return;
            // Set before the viewer starts, so a second quick tap returns early instead of opening
            // another one.
            isClick = true;
            String path = pathList.get(position);
            if (path.contains(".mp4")) {
                Intent intt = new Intent(Intent.ACTION_VIEW);
                intt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intt.putExtra("oneshot", 0);
                intt.putExtra("configchange", 0);
                Uri uri = Uri.fromFile(new File(path));
                intt.setDataAndType(uri, "video/*");
                ((Activity) context).startActivity(intt);
            } else {
                // indexOf gives -1 when the path is not in Images.filenames, and that value is
                // passed on unchanged as image_position.
                int intPosition = Images.filenames.indexOf(path);
                Bundle bundle = new Bundle();
                bundle.putInt("image_position", intPosition);
                ActivityIntentUtil.readyGoForResult(context, ImageDetailsActivity.class, 0, bundle);
            }
        }
    }
}

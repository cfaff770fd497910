/*
 * Feeds a sticky-header grid of photos and videos. getHeaderId returns each item's section, so
 * neighbouring items of one section share the header drawn by getHeaderView. getView draws the
 * thumbnail, the play mark and the check box, and in edit mode a tap toggles the path in the
 * caller's selected list. Thumbnails load through NativeImageLoader and are matched back to cells
 * by tag.
 */
package com.solrinor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.stickyheadergridview.GridItem;
import com.example.stickyheadergridview.StickyGridHeadersSimpleAdapter;
import com.solrinor.activity.R;
import com.solrinor.utils.NativeImageLoader;

import java.util.List;

/**
 * 相册: 按天分组(GridItem.getSection)的缩略图, 每组前是日期; 编辑状态(1 选择, 2 全选)下点图勾选,
 * 选中的路径放在 setSelectedList 给的列表里, 每次变化回调 OnArrayChangedListener
 */
public class StickyGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

    public interface OnArrayChangedListener {
        void onChange(List<String> selectedList);
    }

    private final Context context;
    private final List<GridItem> list;
    private final GridView gridView;
    /**
     * Owned by the caller and changed in place; it must be non-null while editStatus is non-zero,
     * since taps add to it and remove from it.
     */
    private List<String> selectedList;
    /**
     * 0 means not editing; any other value shows the check boxes and makes the pictures tappable.
     * Changing it does not redraw by itself.
     */
    private int editStatus = 0;
    private OnArrayChangedListener listener;

    public StickyGridAdapter(Context context, List<GridItem> list, GridView gridView) {
        this.context = context;
        this.list = list;
        this.gridView = gridView;
    }

    public void setSelectedList(List<String> selectedList) {
        this.selectedList = selectedList;
    }

    public void setEditStatus(int editStatus) {
        this.editStatus = editStatus;
    }

    public void setOnArrayChangedListener(OnArrayChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public long getHeaderId(int position) {
        return list.get(position).getSection();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        TextView header = convertView != null ? (TextView) convertView : new TextView(context);
        // Padding is in pixels, and a recycled header is reused as a TextView.
        header.setPadding(16, 24, 0, 8);
        header.setText(list.get(position).getTime());
        return header;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_list, parent, false);
        }
        final String path = list.get(position).getPath();
        final ImageView image = convertView.findViewById(R.id.photo_wall_item_photo_img);
        final CheckBox check = convertView.findViewById(R.id.photo_wall_item_cb);
        // The play mark shows for any path containing .mp4.
        convertView.findViewById(R.id.photo_wall_play_img).setVisibility(path.contains(".mp4") ? View.VISIBLE : View.GONE);
        check.setVisibility(editStatus == 0 ? View.GONE : View.VISIBLE);
        // The check state is recomputed from selectedList on every draw because recycled cells
        // keep their old state.
        check.setChecked(selectedList != null && selectedList.contains(path));
        // Checked pictures get the image_checked_bg tint; 0 is a transparent colour, so the
        // picture looks untinted.
        image.setColorFilter(check.isChecked() ? context.getResources().getColor(R.color.image_checked_bg) : 0);
        if (editStatus == 0) {
            // Out of edit mode the listener is removed and the image is made unclickable again,
            // since a recycled cell may still carry a listener from edit mode.
            image.setOnClickListener(null);
            image.setClickable(false);
        } else {
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // remove returns false when the path was absent, so one call toggles it: an
                    // absent path is added and a present one removed. The redraw then updates
                    // ticks and tint.
                    if (!selectedList.remove(path)) {
                        selectedList.add(path);
                    }
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onChange(selectedList);
                    }
                }
            });
        }
        // The tag ties the cell to its path. The callback finds the view by tag, so a bitmap that
        // arrives after the cell was reused for another path is dropped.
        image.setTag(path);
        Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(path, new NativeImageLoader.NativeImageCallBack() {
            @Override
            public void onImageLoader(Bitmap bitmap, String path) {
                ImageView shown = gridView.findViewWithTag(path);
                if (bitmap != null && shown != null) {
                    shown.setImageBitmap(bitmap);
                }
            }
        }, context);
        // Whatever the loader returns now is shown at once; a null clears the old picture of a
        // reused cell until the callback fills it.
        image.setImageBitmap(bitmap);
        return convertView;
    }
}

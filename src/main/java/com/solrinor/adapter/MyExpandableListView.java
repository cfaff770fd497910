/*
 * Adapter for an ExpandableListView, with one group per AlbumListBean showing its album name and
 * one child per song in that album's song list. Group and child ids are their positions. Both
 * views inflate on first use and reuse convertView afterwards, looking up name_tv on every bind.
 */
package com.solrinor.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.solrinor.activity.R;
import com.solrinor.bean.AlbumListBean;
import com.solrinor.bean.SongListBean;

import java.util.List;

public class MyExpandableListView extends BaseExpandableListAdapter {
    /**
     * Counts and views are read live from this list, so changes to it appear on the next redraw.
     */
    List<AlbumListBean> albumListBeans;
    Context mContext;
    //用于构造Adapter
    public MyExpandableListView(Context context,List<AlbumListBean> list){
        albumListBeans=list;
        mContext=context;
    }
    @Override
    public int getGroupCount() {
        return albumListBeans.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Calls size on the album's song list directly, so a null song list throws here.
        return albumListBeans.get(groupPosition).getSongList().size();
    }

    //得到相关的组信息
    @Override
    public Object getGroup(int groupPosition) {
        // Returns the album name String rather than the bean, so callers casting getGroup must
        // expect a String.
        return albumListBeans.get(groupPosition).getAlbumName();
    }

    //得到相关的子项的信息
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return albumListBeans.get(groupPosition).getSongList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id is unique only within its group; two groups can share the same child id.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView==null){
            // The context is cast to Activity to get its inflater, so a non-Activity context
            // throws ClassCastException.
            convertView=((Activity)mContext).getLayoutInflater().inflate(R.layout.item_song_album,null);
        }
        TextView tv=(TextView)convertView.findViewById(R.id.name_tv);
        tv.setText(albumListBeans.get(groupPosition).getAlbumName());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView==null){
            convertView=((Activity)mContext).getLayoutInflater().inflate(R.layout.item_song_list,null);
        }
        // The song layout also uses name_tv, so both view types bind through the same id.
        TextView tv=(TextView)convertView.findViewById(R.id.name_tv);
        tv.setText(albumListBeans.get(groupPosition).getSongList().get(childPosition).getSongName());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true allows child click listeners to fire.
        return true;
    }
}

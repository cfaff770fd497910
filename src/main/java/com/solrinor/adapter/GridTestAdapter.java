/*
 * Binds grid cells from the item_gv_test layout, caching the cell root and its image in a
 * ViewHolder stored as the view tag, so recycled cells skip the lookups.
 */
package com.solrinor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.solrinor.activity.R;
import com.solrinor.base.MyBaseAdapter;
import com.solrinor.bean.BaseEntity;

public class GridTestAdapter extends MyBaseAdapter<BaseEntity> {


    public GridTestAdapter(Context context) {
        super(context);
    }

    @Override
    public View createView(int position, View view, ViewGroup viewGroup) {
        ViewHolder mViewHolder = null;
        if (view == null) {
            // A new cell is inflated only when the grid has no view to recycle.
            view = LayoutInflater.from(mContext).inflate(R.layout.item_gv_test, null);
            //实例化Holder
            mViewHolder = new ViewHolder();
            mViewHolder.itemAll = ButterKnife.findById(view, R.id.itemAll);
            mViewHolder.img = ButterKnife.findById(view, R.id.img);
            view.setTag(mViewHolder);
        } else {
            //取出holder
            mViewHolder = (ViewHolder) view.getTag();
        }

        final BaseEntity item = getList().get(position);

        return view;
    }


    /**
     * Holds the views looked up once per inflated cell.
     */
    public class ViewHolder {
        RelativeLayout itemAll;
        ImageView img;
    }
}

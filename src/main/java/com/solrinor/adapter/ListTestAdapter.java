/*
 * Demo list adapter that shows each BaseEntity's name in a row. Tapping anywhere on a row opens
 * LoginActivity and shows a toast with that row's position. Rows are reused through a ViewHolder
 * stored in the view tag.
 */
package com.solrinor.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solrinor.activity.R;
import com.solrinor.activity.login.LoginActivity;
import com.solrinor.base.MyBaseAdapter;
import com.solrinor.bean.BaseEntity;
import com.solrinor.utils.ActivityIntentUtil;
import com.solrinor.utils.ToastAlone;

/**
 * 演示adapter
 */
public class ListTestAdapter extends MyBaseAdapter<BaseEntity> {


    public ListTestAdapter(Context context) {
        super(context);
    }

    @Override
    public View createView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder mViewHolder = null;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_lv_test, null);
            //实例化Holder
            mViewHolder = new ViewHolder();
            mViewHolder.itemAll = ButterKnife.findById(view, R.id.itemAll);
            mViewHolder.tvContent = ButterKnife.findById(view, R.id.tvContent);
            view.setTag(mViewHolder);
        } else {
            //取出holder
            mViewHolder = (ViewHolder) view.getTag();
        }

        //绑定数据
        BaseEntity item = getList().get(position);
        mViewHolder.tvContent.setText(item.getName());
        mViewHolder.itemAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityIntentUtil.readyGo(mContext, LoginActivity.class);
                // The toast uses the zero-based position, so the first row shows "第0行". mContext
                // must be an Activity for this cast.
                ToastAlone.showToastShort(((Activity) mContext), "第" + position + "行");

            }
        });
        return view;
    }


    /**
     * Caches the row root, which takes the click, and the text view.
     */
    public class ViewHolder {
        RelativeLayout itemAll;
        TextView tvContent;
    }
}

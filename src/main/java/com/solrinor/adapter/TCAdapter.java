/*
 * Shows combo plans in a RecyclerView, one row per bean with its name and original price, and
 * forwards row clicks to an optional listener. The adapter keeps a reference to the list it is
 * given rather than a copy. The add method appends into that same list, while refresh swaps in a
 * new one, and both notify RecyclerView so the rows redraw.
 */
package com.solrinor.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrinor.activity.R;
import com.solrinor.bean.SimInfoBean;

import java.util.List;

public class TCAdapter extends RecyclerView.Adapter<TCAdapter.ViewHolder> {

    private List<SimInfoBean.CombosBean> mList;
    private OnItemClickLitener mOnItemClickLitener;

    public TCAdapter(List<SimInfoBean.CombosBean> mList) {
        this.mList = mList;
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_combo, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        SimInfoBean.CombosBean bean = mList.get(position);
        holder.comboName_tv.setText(bean.getComboName());
        // Concatenating with a string turns the price into text, so setText receives characters
        // rather than a number.
        holder.price_tv.setText(bean.getOriginalPrice() + "");
        // The click handler is attached only if a listener was set before this row was bound, and
        // it reports the position captured at bind time.
        if (mOnItemClickLitener != null) {
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickLitener.onItemClick(v, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView price_tv;
        TextView comboName_tv;
        View itemLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            comboName_tv = (TextView) itemView.findViewById(R.id.data_num_tv);
            price_tv = (TextView) itemView.findViewById(R.id.price_tv);
            // The clickable root id comes from the library module's R class, unlike the two text
            // views.
            itemLayout = itemView.findViewById(com.solrinor.lib.R.id.root_layout);
        }

    }


    //define interface

    /**
     * 点击回调
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int poisition);
    }


    /**
     * New items go after the current last one. The list from the constructor or refresh is changed
     * in place, so it must be mutable. All the new positions are reported to RecyclerView.
     */
    public void add(List<SimInfoBean.CombosBean> info) {
        int position = mList.size();
        mList.addAll(position, info);
        notifyItemRangeInserted(position, info.size());
    }

    public void refresh(List<SimInfoBean.CombosBean> info) {
        // The given list becomes the adapter's own, so later calls to add write into it.
        mList = info;
        notifyDataSetChanged();
    }


}

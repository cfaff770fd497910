/*
 * RecyclerView adapter that shows MyBillBean bills with recharge time, combo name, order number
 * and status. add appends a page to the held list and notifies only the inserted range. refresh
 * swaps in a new list and redraws everything.
 */
package com.solrinor.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrinor.activity.R;
import com.solrinor.bean.MyBillBean;

import java.util.List;

public class MyBillAdapter extends RecyclerView.Adapter<MyBillAdapter.ViewHolder> {

    /**
     * Held by reference, not copied; add writes into it, so the caller's list must be mutable.
     */
    private List<MyBillBean> mList;

    //构造函数，载入数据
    public MyBillAdapter(List<MyBillBean> mList) {
        this.mList = mList;
    }

    //返回viewHolder的实例
    @Override
    public MyBillAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, while the parent
        // still supplies layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_bill, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
       MyBillBean bean = mList.get(position);
       holder.bill_date_tv.setText(bean.getRechargeTime());
       holder.combo_tv.setText(bean.getComboName());
       holder.order_id_tv.setText(bean.getOrderNumber());
       holder.status_tv.setText(bean.getStatus());

    }


    @Override
    public int getItemCount() {
        return mList.size();
    }


    /**
     * Looks up the four text views once per created row so binding only sets text.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        View itemLayout;
        TextView bill_date_tv;
        TextView order_id_tv;
        TextView combo_tv;
        TextView status_tv;

        public ViewHolder(View view) {
            super(view);
            bill_date_tv = (TextView) view.findViewById(R.id.bill_date_tv);
            order_id_tv = (TextView) view.findViewById(R.id.order_id_tv);
            combo_tv = (TextView) view.findViewById(R.id.combo_tv);
            status_tv = (TextView) view.findViewById(R.id.status_tv);
        }
    }

    public void add(List<MyBillBean> list) {
        // Inserts after the last item. For example, 10 bills plus a page of 5 notifies an insert
        // at 10 with count 5, which covers positions 10 to 14.
        int position = mList.size();
        mList.addAll(position, list);
        notifyItemRangeInserted(position, list.size());
    }

    public void refresh(List<MyBillBean> list) {
        // Keeps the new list by reference, so later add calls grow this list.
        this.mList = list;
        notifyDataSetChanged();
    }
}

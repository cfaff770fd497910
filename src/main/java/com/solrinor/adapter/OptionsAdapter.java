/*
 * Shows a list of option strings, each with a text and a delete image, and reports taps to the
 * Handler supplied by the caller instead of acting on them. A text tap sends what 4 with
 * "selIndex", and a delete tap sends what 5 with "delIndex", each holding the row position. The
 * Handler's owner decides what selecting or deleting means.
 */
package com.solrinor.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrinor.activity.R;
import com.solrinor.base.MyBaseAdapter;

public class OptionsAdapter extends MyBaseAdapter<String> {
    private Activity activity = null;
    private Handler handler = null;

    public OptionsAdapter(Activity activity, Handler handler) {
        super(activity);
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids change when items shift.
        return position;
    }

    @Override
    public View createView(final int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            // Inflated with the activity passed in, which is also used as the base adapter's
            // context.
            view = LayoutInflater.from(activity).inflate(R.layout.item_login_user_option, null);
            holder.textView = (TextView) view.findViewById(R.id.item_text);
            holder.imageView = (ImageView) view.findViewById(R.id.delImage);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.textView.setText(getItem(position));
        holder.textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap builds a fresh Message so queued messages never share a Bundle.
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putInt("selIndex", position);
                message.setData(bundle);
                // The handler tells selection and deletion apart by what: 4 here and 5 for the
                // delete image.
                message.what = 4;
                handler.sendMessage(message);
            }
        });
        holder.imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Message message = new Message();
                Bundle bundle = new Bundle();
                // Carries the position captured at bind time, for example 2 for the third row.
                bundle.putInt("delIndex", position);
                message.setData(bundle);
                message.what = 5;
                handler.sendMessage(message);
            }
        });
        return view;
    }

    /**
     * Caches the option text and delete image for each row.
     */
    class ViewHolder {
        TextView textView;
        ImageView imageView;
    }
}

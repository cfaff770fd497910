/*
 * A single-choice list of strings shown as a dropdown under an anchor view. setData, setSelected
 * and setOnPopClickListener only store values. setLocation builds a new ListView and PopupWindow
 * from them on each call and checks the stored index. A tap dismisses the popup, stores the tapped
 * index as the new selection and passes it to the listener.
 */
package com.solrinor.widgets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.solrinor.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉选择框: the names given by setData, shown under an anchor with the selected one checked; a
 * tap on a name closes it and reports its index.
 */
public class MyPopuwindow {

    public interface OnPopClickListener {
        void onClick(int index);
    }

    /**
     * setData keeps the caller's list itself, so changes to it show up in the next popup.
     */
    private List<String> data = new ArrayList<>();
    private int selected;
    private OnPopClickListener listener;

    public void setData(List<String> data) {
        this.data = data;
    }

    public void setSelected(int index) {
        selected = index;
    }

    public void setOnPopClickListener(OnPopClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the list under anchor.
     */
    public void setLocation(View anchor) {
        Context context = anchor.getContext();
        ListView listView = new ListView(context);
        listView.setBackgroundResource(R.color.dialog_background);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, data));
        listView.setItemChecked(selected, true);
        // A fixed width of 240 dp in pixels; the height wraps the list.
        int width = (int) (240 * context.getResources().getDisplayMetrics().density);
        // The last argument makes the popup focusable.
        final PopupWindow popup = new PopupWindow(listView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popup.dismiss();
                // Stored so the next setLocation checks this row.
                selected = position;
                if (listener != null) {
                    listener.onClick(position);
                }
            }
        });
        popup.showAsDropDown(anchor);
    }
}

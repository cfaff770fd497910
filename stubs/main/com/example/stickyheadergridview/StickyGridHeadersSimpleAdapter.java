// Stand-in for the sticky-header grid sample library (com.example.stickyheadergridview): an
// adapter whose items fall into sections, each with a header view.
package com.example.stickyheadergridview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyGridHeadersSimpleAdapter extends ListAdapter {
    /** Items with the same id, next to each other, form one section. */
    long getHeaderId(int position);

    View getHeaderView(int position, View convertView, ViewGroup parent);
}

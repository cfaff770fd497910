/*
 * A GridView that can show full-width header views above its items. addHeaderView wraps each
 * header in a frame that measures itself at the grid's inner width. setAdapter wraps the caller's
 * adapter in HeaderAdapter only when at least one header was already added. HeaderAdapter puts
 * each header in the first cell of its own row and invisible fillers in the rest, so the items
 * start on a fresh row.
 */
package com.solrinor.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 带表头的GridView: each header added before setAdapter spans a whole row, so it takes
 * getNumColumns() positions ahead of the adapter's items.
 */
public class MyGridView extends GridView {

    private final List<View> headers = new ArrayList<View>();

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View header) {
        FrameLayout row = new FrameLayout(getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // The frame sits in one cell but measures to the grid's full width minus padding,
                // so its content spans the row across the filler cells.
                int width = MyGridView.this.getMeasuredWidth() - MyGridView.this.getPaddingLeft() - MyGridView.this.getPaddingRight();
                super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        };
        row.addView(header);
        headers.add(row);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(headers.isEmpty() ? adapter : new HeaderAdapter(adapter));
    }

    private int columns() {
        // At least 1, so the position arithmetic never divides by zero when getNumColumns reports
        // a non-positive value.
        return Math.max(1, getNumColumns());
    }

    /** Header rows first (the header in the first cell, empty cells of its height after it), then the items. */
    private class HeaderAdapter extends BaseAdapter {
        private final ListAdapter items;

        HeaderAdapter(ListAdapter items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            // Each header takes a full row: 2 headers with 3 columns plus 10 items give 16
            // positions.
            return headers.size() * columns() + items.getCount();
        }

        @Override
        public Object getItem(int position) {
            int first = headers.size() * columns();
            // Header cells have no item; later positions shift back by the header cells, e.g. with
            // 2 headers and 3 columns position 6 is item 0.
            return position < first ? null : items.getItem(position - first);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            int first = headers.size() * columns();
            // Header and filler cells are never clickable.
            return position >= first && items.isEnabled(position - first);
        }

        @Override
        public int getViewTypeCount() {
            // One type beyond the items' own; header cells return IGNORE_ITEM_VIEW_TYPE, so the
            // grid never recycles them or passes them back as convertView.
            return items.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            int first = headers.size() * columns();
            return position < first ? IGNORE_ITEM_VIEW_TYPE : items.getItemViewType(position - first);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int first = headers.size() * columns();
            if (position >= first) {
                return items.getView(position - first, convertView, parent);
            }
            // position / columns picks the header row: with 3 columns, positions 3, 4 and 5 belong
            // to header 1, and position 3 returns the header itself.
            final View header = headers.get(position / columns());
            if (position % columns() == 0) {
                return header;
            }
            View filler = new View(parent.getContext()) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    // The filler copies the header's measured height so the whole row takes that
                    // height.
                    setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
                }
            };
            // INVISIBLE still takes up space, unlike GONE.
            filler.setVisibility(View.INVISIBLE);
            return filler;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            super.registerDataSetObserver(observer);
            // Registering on the wrapped adapter as well lets the grid hear about item changes.
            items.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
            items.unregisterDataSetObserver(observer);
        }
    }
}

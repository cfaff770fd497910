// Stand-in for the sticky-header grid sample library (com.example.stickyheadergridview), which no
// registry serves: a grid that starts each section of a StickyGridHeadersSimpleAdapter on a new
// row behind its header view, and reports clicks by the adapter's own item positions.
package com.example.stickyheadergridview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class StickyGridHeadersGridView extends GridView {
    private static final int FILLER = Integer.MIN_VALUE;
    private Sections sections;

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Section headers here scroll away with their rows, unlike StickyGridHeaders, which keeps the
     * current section's header pinned at the top of the grid.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        sections = adapter instanceof StickyGridHeadersSimpleAdapter ? new Sections((StickyGridHeadersSimpleAdapter) adapter) : null;
        super.setAdapter(sections != null ? sections : adapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (sections != null && sections.columns != getNumColumns()) {
            sections.notifyDataSetChanged();
        }
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int item = sections == null ? position : sections.cells.get(position);
                if (item >= 0) {
                    listener.onItemClick(parent, view, item, id);
                }
            }
        });
    }

    /** The grid's cells: an item's position, -1-position for the header of the section it opens, or FILLER. */
    private class Sections extends BaseAdapter {
        final StickyGridHeadersSimpleAdapter items;
        final List<Integer> cells = new ArrayList<>();
        int columns;
        /** The view of the cell that starts the row being made. */
        View first;

        Sections(StickyGridHeadersSimpleAdapter items) {
            this.items = items;
            items.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
            layOut();
        }

        void layOut() {
            columns = getNumColumns();
            cells.clear();
            for (int i = 0; i < items.getCount(); i++) {
                if (i == 0 || items.getHeaderId(i) != items.getHeaderId(i - 1)) {
                    while (cells.size() % Math.max(1, columns) != 0) {
                        cells.add(FILLER);
                    }
                    cells.add(-1 - i);
                    while (cells.size() % Math.max(1, columns) != 0) {
                        cells.add(FILLER);
                    }
                }
                cells.add(i);
            }
        }

        @Override
        public void notifyDataSetChanged() {
            layOut();
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return cells.size();
        }

        @Override
        public Object getItem(int position) {
            return cells.get(position) >= 0 ? items.getItem(cells.get(position)) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return cells.get(position) >= 0;
        }

        @Override
        public int getViewTypeCount() {
            return items.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            int cell = cells.get(position);
            return cell >= 0 ? items.getItemViewType(cell) : items.getViewTypeCount() + (cell == FILLER ? 1 : 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int cell = cells.get(position);
            if (cell == FILLER) {
                Filler filler = convertView != null ? (Filler) convertView : new Filler();
                filler.first = first;
                filler.forceLayout();
                return filler;
            }
            View view = cell >= 0 ? items.getView(cell, convertView, parent) : items.getHeaderView(-1 - cell, convertView, parent);
            if (position % Math.max(1, columns) == 0) {
                first = view;
            }
            return view;
        }
    }

    /** An empty cell, as high as the first cell of its row (the grid takes a row's height from its last cell). */
    private class Filler extends View {
        View first;

        Filler() {
            super(StickyGridHeadersGridView.this.getContext());
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), first != null ? first.getMeasuredHeight() : 0);
        }
    }
}

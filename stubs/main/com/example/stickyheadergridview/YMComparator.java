// Stand-in for the sticky-header grid sample library (com.example.stickyheadergridview): orders
// album items newest day first, and newest first within a day.
package com.example.stickyheadergridview;

import java.util.Comparator;

public class YMComparator implements Comparator<GridItem> {
    @Override
    public int compare(GridItem a, GridItem b) {
        int byDay = b.getTime().compareTo(a.getTime());
        return byDay != 0 ? byDay : Long.compare(Long.parseLong(b.getDate()), Long.parseLong(a.getDate()));
    }
}

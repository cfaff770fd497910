// Stand-in for the sticky-header grid sample library (com.example.stickyheadergridview), which no
// registry serves: one album item, its day label ("yyyy.MM.dd") and the section of that day.
package com.example.stickyheadergridview;

import java.io.Serializable;

public class GridItem implements Serializable {
    private final String path;
    private final String time;
    private final String date;
    private int section;

    /** time is the day label, date the seconds since 1970 as text. */
    public GridItem(String path, String time, String date) {
        this.path = path;
        this.time = time;
        this.date = date;
    }

    public String getPath() {
        return path;
    }

    public String getTime() {
        return time;
    }

    public String getDate() {
        return date;
    }

    public int getSection() {
        return section;
    }

    public void setSection(int section) {
        this.section = section;
    }
}

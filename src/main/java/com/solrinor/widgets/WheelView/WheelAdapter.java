package com.solrinor.widgets.WheelView;

/**
 * 滚轮的数据
 */
public interface WheelAdapter {
    /** The text of item index, or null outside the items. */
    String getItem(int index);

    int getItemsCount();

    /** The length of the longest item's text. */
    int getMaximumLength();
}

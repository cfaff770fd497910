/*
 * A GridView that measures tall enough to show all of its rows instead of scrolling.
 */
package com.solrinor.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 不滚动的GridView: 放在列表或对话框里时按全部内容的高度显示
 */
public class MyGridViewNormal extends GridView {

    public MyGridViewNormal(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a huge size lets GridView add up every row's height; the shift keeps that
        // size within a measure spec's size bits.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
    }
}

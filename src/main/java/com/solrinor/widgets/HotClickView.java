/*
 * Shows one bitmap stretched over the whole view and maps taps back to image pixel coordinates to
 * find which rectangle from an XML list was hit. setImageBitmap parses each area element into a
 * HotAreaBean, decodes the image and then swaps both into the view. onDraw stretches the bitmap to
 * the view bounds, and onTouchEvent scales the tap point into bitmap space and posts a message
 * carrying the first matching area to the handler given by setHandler.
 */
package com.solrinor.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.MotionEvent;
import android.view.View;

import com.solrinor.bean.HotAreaBean;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 显示一张图片, 图片上有若干热区 (由 xml 的 &lt;area code left top right bottom&gt; 给出, 图片像素坐标);
 * 点击某个热区时向 handler 发送 what 消息, obj 为该热区的 HotAreaBean
 */
public class HotClickView extends View {

    private Bitmap bitmap;
    /**
     * Kept in XML order, so where areas overlap the earliest one wins.
     */
    private final List<HotAreaBean> areas = new ArrayList<HotAreaBean>();
    private Handler handler;
    private int what;
    private final Rect dst = new Rect();

    public HotClickView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param areaXml 热区 xml
     * @param image   图片
     * @param mode    显示方式, 只用到 2: 图片拉伸铺满整个控件
     */
    public void setImageBitmap(InputStream areaXml, InputStream image, short mode) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(areaXml, "UTF-8");
        List<HotAreaBean> list = new ArrayList<HotAreaBean>();
        for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
            if (type == XmlPullParser.START_TAG && parser.getName().equals("area")) {
                // A missing or non-numeric coordinate attribute makes parseInt throw; the old
                // bitmap and areas then stay, since they are only replaced after the loop.
                list.add(new HotAreaBean(parser.getAttributeValue(null, "code"), new Rect(
                        Integer.parseInt(parser.getAttributeValue(null, "left")),
                        Integer.parseInt(parser.getAttributeValue(null, "top")),
                        Integer.parseInt(parser.getAttributeValue(null, "right")),
                        Integer.parseInt(parser.getAttributeValue(null, "bottom")))));
            }
        }
        // decodeStream returns null for undecodable data, and a null bitmap means nothing is drawn
        // and taps are ignored.
        bitmap = BitmapFactory.decodeStream(image);
        areas.clear();
        areas.addAll(list);
        invalidate();
    }

    public void setHandler(Handler handler, int what) {
        this.handler = handler;
        this.what = what;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            dst.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(bitmap, null, dst, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && bitmap != null && handler != null
                && getWidth() > 0 && getHeight() > 0) {
            // The tap is scaled into image pixels: a 1000 px wide image in a 500 px wide view
            // turns x = 200 into 400.
            int x = (int) (event.getX() * bitmap.getWidth() / getWidth());
            int y = (int) (event.getY() * bitmap.getHeight() / getHeight());
            for (HotAreaBean area : areas) {
                if (area.getArea().contains(x, y)) {
                    // Message.obtain sets the target handler, what and obj; only the first area
                    // containing the point is reported.
                    handler.sendMessage(Message.obtain(handler, what, area));
                    performClick();
                    break;
                }
            }
        }
        // Consuming every event, ACTION_DOWN included, is what lets the later ACTION_UP arrive.
        return true;
    }
}

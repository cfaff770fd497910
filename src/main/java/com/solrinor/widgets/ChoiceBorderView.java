/*
 * Draws a grid of w_line columns by h_line rows over the view, with a red selection rectangle
 * whose corners sit on grid lines, and lets the user drag the whole rectangle or resize it by one
 * corner or edge. onLayout derives the cell size (wspace, hspace) and the first corner positions,
 * then seeds the tracking values and hot bands. onTouchEvent picks on ACTION_DOWN what was
 * grabbed. On ACTION_MOVE it feeds pixel deltas into left, right, top, bottom and center, which
 * turn them into whole-cell steps of the corners. The corner array, the grabbed code in point and
 * the move/zoom flag are static fields shared by drawing and touch code. After each touch event
 * the rectangle goes to the listener as cell indices, the same four numbers getCoordinatePositions
 * returns and setCoordinatePositions takes.
 */
package com.solrinor.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.solrinor.activity.R;

public class ChoiceBorderView extends View {
    /**
     * The cast truncates the density, so 2.75 becomes 2 and 1.5 becomes 1; every pixel size below
     * is a multiple of this value.
     */
    private int scale = (int) getResources().getDisplayMetrics().density;//缩放比例，不同分辨率不同
    /**
     * 坐标点
     */
    private static float[][] four_corner_coordinate_positions = null;
    /**
     * 边框线宽、角线宽度与角线长度（角线长度同时作为顶点选中区半径）
     */
    private int RECT_BORDER_WITH = 2 * scale;
    private int RECT_CORNER_WITH = 4 * scale;
    /**
     * Besides drawing the corner arms, this length is the hit radius around each corner and the
     * half-width of the edge bands in isInTheCornerCircle.
     */
    private int RECT_CORNER_HEIGHT = 20 * scale;
    /**
     * 这些标志用于记录顶点、边和中心的触碰情况，即左上，右上，左下，右下，上，左，下，右，中
     */
    private static final int LEFT_TOP = 17;
    private static final int RIGHT_TOP = 18;
    private static final int LEFT_BOTTOM = 19;
    private static final int RIGHT_BOTTOM = 20;
    private static final int TOP = 21;
    private static final int LEFT = 22;
    private static final int BOTTOM = 23;
    private static final int RIGHT = 24;
    private static final int CENTER = 25;
    /**
     * View size in pixels, copied in onLayout and used as the outer bound when the rectangle is
     * moved or a corner is dragged.
     */
    private float borderWith;
    private float borderHeight;
    /**
     * Starts at 200 * scale and is replaced by notifyNowborderLength after each resize step with
     * the current rectangle width; only the corner-inward overlap check in onTouchEvent reads it.
     */
    private float borderLength = 200 * scale;
    // 区域位置变化的监听
    public onViewTouchEventChanged onViewTouchEventChanged;
    private static int NOW_MOVE_STATE = 1;
    /**
     * True means a drag moves the whole rectangle; ACTION_DOWN clears it when a corner or edge is
     * hit and ACTION_UP sets it back.
     */
    private static boolean MOVE_OR_ZOOM_STATE = true;//默认为移动状态
    /**
     * Holds the code chosen on ACTION_DOWN, a corner or edge constant or CENTER; onDraw,
     * judgementXandY, getoffsetXandoffsetY and changgeFourCoodinatePosition all switch on it.
     */
    static int point = -1;
    /**
     * True from ACTION_DOWN to ACTION_UP, while onDraw overlays the grabbed edges.
     */
    private boolean PRESS_SHOW = false;
    /**
     * Grid column and row counts; the cell size is the measured size divided by them, so they need
     * to be set before the first layout.
     */
    private int w_line = 0;
    private int h_line = 0;
    /**
     * Cell width and height in pixels; resize and move steps shift corners by whole multiples of
     * these.
     */
    float wspace = 0;
    float hspace = 0;
    /**
     * With scale 2 the corner stroke is 8 and the border stroke 4, giving temp1 = 2 and temp2 = 6;
     * onDraw shifts the corner arms by these to line them up with the border line.
     */
    private int temp1 = (RECT_CORNER_WITH - RECT_BORDER_WITH) / 2;
    private int temp2 = (RECT_CORNER_WITH + RECT_BORDER_WITH) / 2;
    /**
     * Finger position at the previous event; offsetX/offsetY are the pixel delta since then and
     * may be zeroed by the bound checks before they are applied.
     */
    private int lastX = 0;
    private int lastY = 0;
    private int offsetX = 0;
    private int offsetY = 0;
    /**
     * 0 or 1 after judgementXandY handles a corner drag, read only in the zoom branch of
     * onTouchEvent; for edge codes judgementXandY leaves it unchanged.
     */
    private int POINT_STATE = -1;
    /**
     * 变化点的引用
     */
    private float left_l_start = 0;
    /**
     * Hot bands around each edge: an inner and an outer band each run from half a cell to one and
     * a half cells away from the edge line, and the "start" end is the one nearer the edge.
     */
    private float left_l_end = 0;
    private float left_r_start = 0;
    private float left_r_end = 0;
    private float right_l_start = 0;
    private float right_l_end = 0;
    private float right_r_start = 0;
    private float right_r_end = 0;
    private float top_t_start = 0;
    private float top_t_end = 0;
    private float top_b_start = 0;
    private float top_b_end = 0;
    private float bottom_t_start = 0;
    private float bottom_t_end = 0;
    private float bottom_b_start = 0;
    private float bottom_b_end = 0;
    /**
     * Edge positions that follow the finger since ACTION_DOWN, built up from the deltas; when one
     * enters the band next to its edge, that edge steps one cell.
     */
    private float left_x_temp = 0;
    private float right_x_temp = 0;
    private float top_y_temp = 0;
    private float bottom_y_temp = 0;
    private float center_x_temp = 0;
    private float center_y_temp = 0;
    /**
     * Kept for onMeasure, which casts it to Activity, so the view needs an Activity context.
     */
    private Context context;

    /**
     * The two-argument constructor is the one layout inflation uses; focusability is enabled so
     * the view can take focus in touch mode.
     */
    public ChoiceBorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.context = context;
    }

    /**
     * 高度取屏幕高度，宽度按同一比例缩放
     * */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size read here is the one the parent offers after super.onMeasure; the width and
        // height modes are read but not used in the result.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        DisplayMetrics display = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(display);
        // Height always becomes the display height, and width is scaled by the same factor: an
        // offered 1080x1500 on a 1920-pixel-high display gives 1382x1920.
        int minHeight = display.heightPixels;
        setMeasuredDimension((int) (widthSize * (minHeight * 1.0f / heightSize)), minHeight);
    }

    /**
     * 设置横轴行数
     *
     * @param w_line
     */
    public void setW_line(int w_line) {
        // Takes effect at the next layout, where onLayout rebuilds the corners once the measured
        // width divided by wspace no longer truncates to this count.
        this.w_line = w_line;
    }

    /**
     * 设置竖轴行数
     *
     * @param h_line
     */
    public void setH_line(int h_line) {
        // hspace is recomputed only together with wspace inside the rebuild branch of onLayout.
        this.h_line = h_line;
    }

    //使变量都在初期初始化完成
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        this.borderHeight = this.getHeight();
        this.borderWith = this.getWidth();
        //每修改一次行数，矩形各点坐标重置一次
        if (four_corner_coordinate_positions == null || (int) (this.getMeasuredWidth() / wspace) != w_line) {
            wspace = (float) this.getMeasuredWidth() / w_line;
            hspace = (float) this.getMeasuredHeight() / h_line;
            // New corners sit four cells in from each border: width 1080 and w_line 20 give wspace
            // 54, left x 216 and right x 864; the index order is top-left, top-right, bottom-left,
            // bottom-right throughout the class.
            four_corner_coordinate_positions = new float[][]{
                    {wspace * 4, hspace * 4},
                    {wspace * (w_line - 4), hspace * 4},
                    {wspace * 4, hspace * (h_line - 4)},
                    {wspace * (w_line - 4), hspace * (h_line - 4)},
            };
        }
        // Tracking values and hot bands are derived from the corners, so they are refreshed after
        // any layout, rebuilt or not.
        initTempCoor();
        rectHotValueLeft();
        rectHotValueRight();
        rectHotValueTop();
        rectHotValueBottom();
    }

    /**
     * 初始化临时坐标
     */
    private void initTempCoor() {
        // Each edge is tracked from one corner (left and top from corner 0, right from corner 1,
        // bottom from corner 2); ACTION_DOWN calls this too, so every drag starts from the real
        // edges.
        this.left_x_temp = four_corner_coordinate_positions[0][0];
        this.right_x_temp = four_corner_coordinate_positions[1][0];
        this.top_y_temp = four_corner_coordinate_positions[0][1];
        this.bottom_y_temp = four_corner_coordinate_positions[2][1];
    }

    /**
     * Draw order: grid, border, centered label, four corner marks, then the pressed-edge highlight
     * on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.sr_window_background));
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);
        // The loops draw w_line + 1 and h_line + 1 lines, so the outer grid frame is included;
        // since wlength is an int, each += truncates the sum, e.g. wspace 54.5 gives 0, 54, 108.
        int wlength = 0;
        for (int i = 0; i <= w_line; i++) {
            canvas.drawLine(wlength, 0, wlength, this.getMeasuredHeight(), paint);
            wlength += wspace;
        }
        int hlength = 0;
        for (int i = 0; i <= h_line; i++) {
            canvas.drawLine(0, hlength, this.getMeasuredWidth(), hlength, paint);
            hlength += hspace;
        }
        paint.setColor(getResources().getColor(R.color.red));
        paint.setStrokeWidth(RECT_BORDER_WITH);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        // The rectangle runs from the top-left corner to the bottom-right corner; the other two
        // corners are assumed to share those edges.
        canvas.drawRect(four_corner_coordinate_positions[0][0],
                four_corner_coordinate_positions[0][1],
                four_corner_coordinate_positions[3][0],
                four_corner_coordinate_positions[3][1],
                paint);
        //区域标签
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(5);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(65);
        // Horizontal center of the rectangle, and a baseline at its vertical middle raised by a
        // third of a cell.
        float x = four_corner_coordinate_positions[0][0] + (four_corner_coordinate_positions[1][0] - four_corner_coordinate_positions[0][0]) / 2;
        float y = four_corner_coordinate_positions[0][1] + (four_corner_coordinate_positions[2][1] - four_corner_coordinate_positions[0][1]) / 2 - (hspace / 3);
        String mLable = getResources().getString(R.string.alarm_area_lable);
        // 获取文本长度
        int mLableWidth = getTextWidth(paint, mLable);
        // The label is drawn only if the rectangle is wider than half its pixel width plus 50; a
        // 300-pixel label needs more than 250 pixels.
        if (four_corner_coordinate_positions[1][0] - four_corner_coordinate_positions[0][0] > (mLableWidth / 2) + 50) {
            // Each newline-separated part goes one line height (descent minus ascent) below the
            // previous one.
            String[] testStrings = mLable.split("\n");
            for (String testString : testStrings) {
                canvas.drawText(testString, x, y, paint);
                // y轴高度每次循环递增
                y += paint.descent() - paint.ascent();
            }
            // The second pass draws the same lines at the same positions with a red stroke,
            // outlining the white filled text.
            paint.setColor(Color.RED);
            paint.setStrokeWidth(2);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(65);
            x = four_corner_coordinate_positions[0][0] + (four_corner_coordinate_positions[1][0] - four_corner_coordinate_positions[0][0]) / 2;
            y = four_corner_coordinate_positions[0][1] + (four_corner_coordinate_positions[2][1] - four_corner_coordinate_positions[0][1]) / 2 - (hspace / 3);
            testStrings = mLable.split("\n");
            for (String testString : testStrings) {
                canvas.drawText(testString, x, y, paint);
                // y轴高度每次循环递增
                y += paint.descent() - paint.ascent();
            }
        }
        paint.setColor(Color.RED);
        paint.setStrokeWidth(RECT_CORNER_WITH);
        paint.setAntiAlias(true);
        // Eight strokes make four L-shaped marks whose arms run RECT_CORNER_HEIGHT inward; each
        // stroke is pushed outward by temp1 so its inner edge meets the border's inner edge, and
        // begins at temp2, the outer edge of its partner arm, so the L closes. With scale 2, a
        // top-left corner at (100,100) gets a horizontal arm at y 98 from x 94 to 138.
        canvas.drawLine(
                four_corner_coordinate_positions[0][0] - temp2, four_corner_coordinate_positions[0][1] - temp1,
                four_corner_coordinate_positions[0][0] - temp1 + RECT_CORNER_HEIGHT, four_corner_coordinate_positions[0][1] - temp1,
                paint);
        canvas.drawLine(
                four_corner_coordinate_positions[0][0] - temp1, four_corner_coordinate_positions[0][1] - temp2,
                four_corner_coordinate_positions[0][0] - temp1, four_corner_coordinate_positions[0][1] - temp1 + RECT_CORNER_HEIGHT,
                paint);
        canvas.drawLine(
                four_corner_coordinate_positions[2][0] - temp2, four_corner_coordinate_positions[2][1] + temp1,
                four_corner_coordinate_positions[2][0] - temp1 + RECT_CORNER_HEIGHT, four_corner_coordinate_positions[2][1] + temp1,
                paint);
        canvas.drawLine(
                four_corner_coordinate_positions[2][0] - temp1, four_corner_coordinate_positions[2][1] + temp1,
                four_corner_coordinate_positions[2][0] - temp1, four_corner_coordinate_positions[2][1] + temp1 - RECT_CORNER_HEIGHT,
                paint);
        canvas.drawLine(
                four_corner_coordinate_positions[1][0] + temp1, four_corner_coordinate_positions[1][1] - temp1,
                four_corner_coordinate_positions[1][0] + temp1 - RECT_CORNER_HEIGHT, four_corner_coordinate_positions[1][1] - temp1,
                paint);
        canvas.drawLine(
                four_corner_coordinate_positions[1][0] + temp1, four_corner_coordinate_positions[1][1] - temp2,
                four_corner_coordinate_positions[1][0] + temp1, four_corner_coordinate_positions[1][1] - temp1 + RECT_CORNER_HEIGHT,
                paint);
        canvas.drawLine(
                four_corner_coordinate_positions[3][0] + temp2, four_corner_coordinate_positions[3][1] + temp1,
                four_corner_coordinate_positions[3][0] + temp1 - RECT_CORNER_HEIGHT, four_corner_coordinate_positions[3][1] + temp1,
                paint);
        canvas.drawLine(
                four_corner_coordinate_positions[3][0] + temp1, four_corner_coordinate_positions[3][1] + temp1,
                four_corner_coordinate_positions[3][0] + temp1, four_corner_coordinate_positions[3][1] + temp1 - RECT_CORNER_HEIGHT,
                paint);
        //按压状态时
        if (PRESS_SHOW) {
            paint.setColor(getResources().getColor(R.color.corner_color));
            paint.setStrokeWidth(RECT_BORDER_WITH);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            switch (point) {
                case LEFT_BOTTOM:
                    press_left(canvas, paint);
                    press_bottom(canvas, paint);
                    break;
                case RIGHT_BOTTOM:
                    press_right(canvas, paint);
                    press_bottom(canvas, paint);
                    break;
                case BOTTOM:
                    press_bottom(canvas, paint);
                    break;
                case TOP:
                    press_top(canvas, paint);
                    break;
                case LEFT_TOP:
                    press_left(canvas, paint);
                    press_top(canvas, paint);
                    break;
                case RIGHT_TOP:
                    press_right(canvas, paint);
                    press_top(canvas, paint);
                    break;
                case RIGHT:
                    press_right(canvas, paint);
                    break;
                case LEFT:
                    press_left(canvas, paint);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 左边线触摸状态
     *
     * @param paint
     *            画笔
     * @param canvas
     *            画布
     */
    private void press_left(Canvas canvas, Paint paint) {
        // Draws the left side from corner 0 to corner 2; the next three helpers do the same for
        // right (1 to 3), top (0 to 1) and bottom (2 to 3).
        canvas.drawLine(four_corner_coordinate_positions[0][0],
                four_corner_coordinate_positions[0][1],
                four_corner_coordinate_positions[2][0],
                four_corner_coordinate_positions[2][1],
                paint);
    }

    private void press_right(Canvas canvas, Paint paint) {
        canvas.drawLine(four_corner_coordinate_positions[1][0],
                four_corner_coordinate_positions[1][1],
                four_corner_coordinate_positions[3][0],
                four_corner_coordinate_positions[3][1],
                paint);
    }

    private void press_top(Canvas canvas, Paint paint) {
        canvas.drawLine(four_corner_coordinate_positions[0][0],
                four_corner_coordinate_positions[0][1],
                four_corner_coordinate_positions[1][0],
                four_corner_coordinate_positions[1][1],
                paint);
    }

    private void press_bottom(Canvas canvas, Paint paint) {
        canvas.drawLine(four_corner_coordinate_positions[2][0],
                four_corner_coordinate_positions[2][1],
                four_corner_coordinate_positions[3][0],
                four_corner_coordinate_positions[3][1],
                paint);
    }

    //在这里处理区域触碰
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The action is not masked, so extra-finger pointer codes match no case, yet the listener
        // is still called below.
        int ea = event.getAction();
        int tempX = 0;
        int tempY = 0;
        switch (ea) {
            case MotionEvent.ACTION_DOWN:
                initTempCoor();
                PRESS_SHOW = true;
                // Any hit on a corner or edge band switches to resize mode; every other touch,
                // even one outside the rectangle, becomes CENTER and moves the whole rectangle.
                if (isInTheCornerCircle(event.getX(), event.getY()) != -1) {
                    MOVE_OR_ZOOM_STATE = false;
                    point = isInTheCornerCircle((int) event.getX(), (int) event.getY()); // 判断点击了哪个角点或边
                } else {
                    point = CENTER;
                }
                lastX = (int) event.getX(); // 获取最后点的X,Y坐标
                lastY = (int) event.getY();
                // Redraw at once so the grabbed edges show the highlight.
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                tempX = (int) event.getX();
                tempY = (int) event.getY();
                offsetX = tempX - lastX;
                offsetY = tempY - lastY;
                // Runs in both modes, but only corner codes change POINT_STATE.
                judgementXandY(); // 判断x,y的正负
                // In move mode top, left, right and bottom each add the delta to their own
                // tracking value and may step their own edge; center then adds it to all four
                // tracking values again and shifts all corners together.
                if (MOVE_OR_ZOOM_STATE) {
                    // 判断边界
                    getoffsetXandoffsetY();
                    // 顶
                    top(offsetY);
                    // 左
                    left(offsetX);
                    // 右
                    right(offsetX);
                    // 底
                    bottom(offsetY);
                    // 中心点
                    center(offsetX, offsetY);
                    invalidate();
                } else {
                    // State 0 is checked against the view bounds. In state 1 both offsets are
                    // cancelled if the width would fall to 2 * RECT_CORNER_HEIGHT - temp2 or less:
                    // with scale 2 that is 74 pixels, so a width of 80 and a delta of 10 stop the
                    // move.
                    if (POINT_STATE == 0) { // 角点向外拖动
                        // 判断边界
                        getoffsetXandoffsetY();
                    } else if (POINT_STATE == 1) { // 角点重叠判断
                        if (borderLength - offsetY <= ((RECT_CORNER_HEIGHT * 2) - temp2)) {
                            offsetX = 0;
                            offsetY = 0;
                        }
                        if (borderLength - offsetX <= ((RECT_CORNER_HEIGHT * 2) - temp2)) {
                            offsetX = 0;
                            offsetY = 0;
                        }
                    }
                    // Applies the delta to the grabbed edges, then updates borderLength for the
                    // next event's overlap check.
                    changgeFourCoodinatePosition(point, offsetX, offsetY);
                    notifyNowborderLength();
                    invalidate();
                }
                // Saved after the move so the next delta is measured from this event, not from the
                // press.
                lastX = tempX;
                lastY = tempY;
                break;
            case MotionEvent.ACTION_UP:
                // Ends the highlight and returns to move mode for the next gesture.
                PRESS_SHOW = false;
                MOVE_OR_ZOOM_STATE = true;
                invalidate();
                break;
        }
        // The listener is called on every event without a null check, so
        // setOnViewTouchEventChanged must run before the first touch; values are truncated cell
        // indices, e.g. left x 216 with wspace 54 gives column 4.
        onViewTouchEventChanged.onViewPositionChange(event
                , (int) (four_corner_coordinate_positions[0][0] / wspace)
                , (int) (four_corner_coordinate_positions[3][0] / wspace)
                , (int) (four_corner_coordinate_positions[0][1] / hspace)
                , (int) (four_corner_coordinate_positions[3][1] / hspace));
        // Returning true consumes the gesture, so later MOVE and UP events reach this view.
        return true;
    }

    /**
     * updata border length;
     */
    private void notifyNowborderLength() {
        // The two top corners share a y value, so this distance equals the rectangle width, e.g. x
        // 216 and 864 give 648.
        float leftTopX = four_corner_coordinate_positions[0][0];
        float leftTopY = four_corner_coordinate_positions[0][1];
        float rightTopX = four_corner_coordinate_positions[1][0];
        float rightTopY = four_corner_coordinate_positions[1][1];
        borderLength = (float) Math.sqrt((float) Math.pow(leftTopX - rightTopX, 2)
                + (float) Math.pow(leftTopY - rightTopY, 2));
    }

    private void judgementXandY() {
        // Each pair of tests accepts either sign of offsetY, so only offsetX matters: left corners
        // get 0 when offsetX <= 0 and right corners when offsetX >= 0; everything else gets 1.
        switch (point) {
            case LEFT_TOP:
                if ((offsetX <= 0 && offsetY <= 0)
                        || (offsetX <= 0 && offsetY >= 0)) {
                    POINT_STATE = 0;
                } else {
                    POINT_STATE = 1;
                }
                break;
            case RIGHT_TOP:
                if ((offsetX >= 0 && offsetY <= 0)
                        || (offsetX >= 0 && offsetY >= 0)) {
                    POINT_STATE = 0;
                } else {
                    POINT_STATE = 1;
                }
                break;
            case LEFT_BOTTOM:
                if ((offsetX <= 0 && offsetY >= 0)
                        || (offsetX <= 0 && offsetY <= 0)) {
                    POINT_STATE = 0;
                } else {
                    POINT_STATE = 1;
                }
                break;
            case RIGHT_BOTTOM:
                if ((offsetX >= 0 && offsetY >= 0)
                        || (offsetX >= 0 && offsetY <= 0)) {
                    POINT_STATE = 0;
                } else {
                    POINT_STATE = 1;
                }
                break;
            default:
                break;
        }
    }

    private void getoffsetXandoffsetY() {
        // Move mode cancels a horizontal delta that would carry the left edge to 0 or the right
        // edge to the view width, and likewise for vertical: left at 10 with delta -12 gives -2,
        // so offsetX becomes 0.
        if (MOVE_OR_ZOOM_STATE) { // 移动状态
            if (four_corner_coordinate_positions[0][0] + offsetX <= 0
                    || four_corner_coordinate_positions[1][0] + offsetX >= borderWith) {
                offsetX = 0;
            }
            if (four_corner_coordinate_positions[0][1] + offsetY <= 0
                    || four_corner_coordinate_positions[2][1] + offsetY >= borderHeight) {
                offsetY = 0;
            }
        } else { //非移动为缩放状态
            // Zoom mode tests only the grabbed corner and zeroes both offsets together, so a
            // blocked corner stays still on both axes for this event.
            switch (point) {
                case LEFT_TOP:
                    if ((four_corner_coordinate_positions[0][0] - offsetX <= 0)
                            || (four_corner_coordinate_positions[0][1] - offsetY <= 0)) {
                        offsetX = 0;
                        offsetY = 0;
                    }
                    break;
                case RIGHT_TOP:
                    if ((four_corner_coordinate_positions[1][0] + offsetX >= borderWith)
                            || (four_corner_coordinate_positions[1][1] - offsetY <= 0)) {
                        offsetX = 0;
                        offsetY = 0;
                    }
                    break;
                case LEFT_BOTTOM:
                    if ((four_corner_coordinate_positions[2][0] - offsetX <= 0)
                            || (four_corner_coordinate_positions[2][1] + offsetY >= borderHeight)) {
                        offsetX = 0;
                        offsetY = 0;
                    }
                    break;
                case RIGHT_BOTTOM:
                    if ((four_corner_coordinate_positions[3][0] + offsetX >= borderWith)
                            || (four_corner_coordinate_positions[3][1] + offsetY >= borderHeight)) {
                        offsetX = 0;
                        offsetY = 0;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 中心点坐标变化
     */
    private void center(int x, int y) {
        // The moved tracking values use the edges' own hot bands, so a slow drag steps the whole
        // rectangle one cell when an edge's tracked position crosses half a cell.
        this.right_x_temp += x;
        this.left_x_temp += x;
        this.top_y_temp += y;
        this.bottom_y_temp += y;
        // 竖向移动的格数
        int vv = (int) Math.abs(y / hspace);
        int svv = (int) Math.abs(y % hspace);
        if (vv > 0) {
            if (svv > ((1.0f * hspace / 2))) {
                vv = vv + 1;
            }
        }
        // 横向移动的格数
        int hv = (int) Math.abs(x / wspace);
        int shv = (int) Math.abs(x % wspace);
        if (hv > 0) {
            if (shv > ((1.0f * wspace / 2))) {
                hv = hv + 1;
            }
        }
        // Rightward moves stop at the grid's right edge, wspace * w_line; when a multi-cell step
        // fails the guard, only the right corners are set to that edge.
        if (x > 0) {
            if (this.right_x_temp >= right_r_start
                    && this.right_x_temp <= right_r_end) {
                if (four_corner_coordinate_positions[1][0] + wspace <= (wspace * w_line)) {
                    for (int i = 0; i < four_corner_coordinate_positions.length; i++) {
                        four_corner_coordinate_positions[i][0] += wspace;
                    }
                }
            } else if (hv > 0) {
                if (four_corner_coordinate_positions[1][0] + wspace <= (wspace * w_line)) {
                    for (int i = 0; i < four_corner_coordinate_positions.length; i++) {
                        four_corner_coordinate_positions[i][0] += wspace * hv;
                    }
                } else {
                    four_corner_coordinate_positions[1][0] = (wspace * w_line);
                    four_corner_coordinate_positions[3][0] = (wspace * w_line);
                }
            }
        } else if (x < 0) {
            // Leftward moves stop at x 0; when a multi-cell step would pass it, only the left
            // corners are set to 0.
            if (this.left_x_temp <= left_l_start && this.left_x_temp >= left_l_end) {
                if (four_corner_coordinate_positions[0][0] - wspace >= 0) {
                    for (int i = 0; i < four_corner_coordinate_positions.length; i++) {
                        four_corner_coordinate_positions[i][0] -= wspace;
                    }
                }
            } else if (hv > 0) {
                if (four_corner_coordinate_positions[0][0] - (wspace * hv) >= 0) {
                    for (int i = 0; i < four_corner_coordinate_positions.length; i++) {
                        four_corner_coordinate_positions[i][0] -= wspace * hv;
                    }
                } else {
                    four_corner_coordinate_positions[0][0] = 0;
                    four_corner_coordinate_positions[2][0] = 0;
                }
            }
        }
        // Vertical steps have no grid bound here and rely on getoffsetXandoffsetY having already
        // zeroed offsetY near the top and bottom of the view.
        if (y > 0) {//向下移动
            if (this.bottom_y_temp >= bottom_b_start
                    && this.bottom_y_temp <= bottom_b_end) {
                for (int i = 0; i < four_corner_coordinate_positions.length; i++) {
                    four_corner_coordinate_positions[i][1] += hspace;
                }
            } else if (vv > 0) {
                for (int i = 0; i < four_corner_coordinate_positions.length; i++) {
                    four_corner_coordinate_positions[i][1] += hspace * vv;
                }
            }
        } else if (y < 0) {
            if (this.top_y_temp <= top_t_start && this.top_y_temp >= top_t_end) {
                for (int i = 0; i < four_corner_coordinate_positions.length; i++) {
                    four_corner_coordinate_positions[i][1] -= hspace;
                }
            } else if (vv > 0) {
                for (int i = 0; i < four_corner_coordinate_positions.length; i++) {
                    four_corner_coordinate_positions[i][1] -= hspace * vv;
                }
            }
        }
        /**
         * 重置所有区域
         */
        rectHotValueRight();
        rectHotValueLeft();
        rectHotValueTop();
        rectHotValueBottom();
    }

    /**
     * Moves only the left edge (corners 0 and 2) and keeps the width above eight cells on inward
     * steps: width 12 cells with hv 3 leaves 9 and moves; hv 4 leaves 8 and is refused.
     */
    private void left(int x) {
        this.left_x_temp += x;
        // Same rounding as center: at least one whole cell, plus one if the remainder passes half
        // a cell.
        int hv = (int) Math.abs(x / wspace);
        int shv = (int) Math.abs(x % wspace);
        if (hv > 0) {
            if (shv > ((1.0f * wspace / 2))) {
                hv = hv + 1;
            }
        }
        if (x > 0) {
            if (this.left_x_temp >= left_r_start && this.left_x_temp <= left_r_end) {
                if ((four_corner_coordinate_positions[1][0] - four_corner_coordinate_positions[0][0]) + wspace > (8 * wspace)) {
                    four_corner_coordinate_positions[0][0] += wspace;
                    four_corner_coordinate_positions[2][0] += wspace;
                }
                this.rectHotValueLeft();
            } else if (hv > 0) {
                if ((four_corner_coordinate_positions[1][0] - four_corner_coordinate_positions[0][0]) - (wspace * hv) > (8 * wspace)) {
                    four_corner_coordinate_positions[0][0] += wspace * hv;
                    four_corner_coordinate_positions[2][0] += wspace * hv;
                }
                this.rectHotValueLeft();
            }
        } else if (x < 0) {
            // Outward steps stop at x 0, and a multi-cell step past it snaps the edge to 0.
            if (this.left_x_temp <= left_l_start && this.left_x_temp >= left_l_end) {
                if (four_corner_coordinate_positions[0][0] - wspace >= 0) {
                    four_corner_coordinate_positions[0][0] -= wspace;
                    four_corner_coordinate_positions[2][0] -= wspace;
                    this.rectHotValueLeft();
                }
            } else if (hv > 0) {
                if (four_corner_coordinate_positions[0][0] - (wspace * hv) >= 0) {
                    four_corner_coordinate_positions[0][0] -= wspace * hv;
                    four_corner_coordinate_positions[2][0] -= wspace * hv;
                    this.rectHotValueLeft();
                } else {
                    four_corner_coordinate_positions[0][0] = 0;
                    four_corner_coordinate_positions[2][0] = 0;
                    this.rectHotValueLeft();
                }
            }
        }
    }

    /**
     * Mirror of left for corners 1 and 3: outward steps stop at wspace * w_line and inward steps
     * keep more than eight cells of width; vv and svv are computed but play no part.
     */
    private void right(int x) {
        int hv = 0;
        int shv = 0;
        int vv = 0;
        int svv = 0;
        this.right_x_temp += x;
        hv = (int) Math.abs(x / wspace);
        shv = (int) Math.abs(x % wspace);
        if (hv > 0) {
            if (shv > ((1.0f * wspace / 2))) {
                hv = hv + 1;
            }
        }
        vv = (int) Math.abs(offsetY / hspace);
        svv = (int) Math.abs(offsetY % hspace);
        if (vv > 0) {
            if (svv > ((1.0f * hspace / 2))) {
                vv = vv + 1;
            }
        }
        if (x > 0) {
            if (this.right_x_temp >= right_r_start && this.right_x_temp <= right_r_end) {
                if (four_corner_coordinate_positions[1][0] + wspace <= (wspace * w_line)) {
                    four_corner_coordinate_positions[1][0] += wspace;
                    four_corner_coordinate_positions[3][0] += wspace;
                    this.rectHotValueRight();
                }
            } else if (hv > 0) {
                if (four_corner_coordinate_positions[1][0] + (wspace * hv) <= (wspace * w_line)) {
                    four_corner_coordinate_positions[1][0] += wspace * hv;
                    four_corner_coordinate_positions[3][0] += wspace * hv;
                    this.rectHotValueRight();
                } else {
                    four_corner_coordinate_positions[1][0] = (wspace * w_line);
                    four_corner_coordinate_positions[3][0] = (wspace * w_line);
                    this.rectHotValueRight();
                }
            }
        } else if (x < 0) {
            if (this.right_x_temp <= right_l_start && this.right_x_temp >= right_l_end) {
                if ((four_corner_coordinate_positions[1][0] - four_corner_coordinate_positions[0][0]) + wspace > (8 * wspace)) {
                    four_corner_coordinate_positions[1][0] -= this.wspace;
                    four_corner_coordinate_positions[3][0] -= this.wspace;
                }
                this.rectHotValueRight();
            } else if (hv > 0) {
                if ((four_corner_coordinate_positions[1][0] - four_corner_coordinate_positions[0][0]) - (wspace * hv) > (8 * wspace)) {
                    four_corner_coordinate_positions[1][0] -= this.wspace * hv;
                    four_corner_coordinate_positions[3][0] -= this.wspace * hv;
                }
                this.rectHotValueRight();
            }
        }
    }

    /**
     * Moves corners 0 and 1; inward (downward) steps keep the height above eight rows, and outward
     * steps are bounded only by the earlier offset checks.
     */
    private void top(int y) {
        int hv = 0;
        int shv = 0;
        this.top_y_temp += y;
        hv = (int) Math.abs(y / hspace);
        shv = (int) Math.abs(y % hspace);
        if (hv > 0) {
            if (shv > ((1.0f * hspace / 2))) {
                hv = hv + 1;
            }
        }
        if (y < 0) {
            if (this.top_y_temp <= top_t_start && this.top_y_temp >= top_t_end) {
                four_corner_coordinate_positions[0][1] -= hspace;
                four_corner_coordinate_positions[1][1] -= hspace;
                this.rectHotValueTop();
            } else if (hv > 0) {
                four_corner_coordinate_positions[0][1] -= hspace * hv;
                four_corner_coordinate_positions[1][1] -= hspace * hv;
                this.rectHotValueTop();
            }
        } else if (y > 0) {
            if (this.top_y_temp >= top_b_start && this.top_y_temp <= top_b_end) {
                if ((four_corner_coordinate_positions[2][1] - four_corner_coordinate_positions[0][1]) + hspace > (8 * hspace)) {
                    four_corner_coordinate_positions[0][1] += hspace;
                    four_corner_coordinate_positions[1][1] += hspace;
                }
                this.rectHotValueTop();
            } else if (hv > 0) {
                if ((four_corner_coordinate_positions[2][1] - four_corner_coordinate_positions[0][1]) - (hspace * hv) > (8 * hspace)) {
                    four_corner_coordinate_positions[0][1] += hspace * hv;
                    four_corner_coordinate_positions[1][1] += hspace * hv;
                }
                this.rectHotValueTop();
            }
        }
    }

    /**
     * Moves corners 2 and 3; inward steps keep more than eight rows, and outward steps are taken
     * only if the edge stays within hspace * h_line.
     */
    private void bottom(int y) {
        int hv = 0;
        int shv = 0;
        this.bottom_y_temp += y;
        hv = (int) Math.abs(y / hspace);
        shv = (int) Math.abs(y % hspace);
        if (hv > 0) {
            if (shv > ((1.0f * hspace / 2))) {
                hv = hv + 1;
            }
        }
        if (y < 0) {
            if (this.bottom_y_temp <= bottom_t_start && this.bottom_y_temp >= bottom_t_end) {
                if ((four_corner_coordinate_positions[2][1] - this.hspace) - four_corner_coordinate_positions[0][1] > (8 * hspace)) {
                    four_corner_coordinate_positions[2][1] -= hspace;
                    four_corner_coordinate_positions[3][1] -= hspace;
                }
                this.rectHotValueBottom();
            } else if (hv > 0) {
                if ((four_corner_coordinate_positions[2][1] - (hspace * hv)) - four_corner_coordinate_positions[0][1] > (8 * hspace)) {
                    four_corner_coordinate_positions[2][1] -= hspace * hv;
                    four_corner_coordinate_positions[3][1] -= hspace * hv;
                }
                this.rectHotValueBottom();
            }
        } else if (y > 0) {
            if (this.bottom_y_temp >= bottom_b_start && this.bottom_y_temp <= bottom_b_end) {
                if (four_corner_coordinate_positions[2][1] + this.hspace <= (hspace * h_line)) {
                    four_corner_coordinate_positions[2][1] += hspace;
                    four_corner_coordinate_positions[3][1] += hspace;
                }
                this.rectHotValueBottom();
            } else if (hv > 0) {
                if (four_corner_coordinate_positions[2][1] + (hspace * hv) <= (hspace * h_line)) {
                    four_corner_coordinate_positions[2][1] += hspace * hv;
                    four_corner_coordinate_positions[3][1] += hspace * hv;
                }
                this.rectHotValueBottom();
            }
        }
    }

    /**
     * 左作用线横坐标区域
     */
    private void rectHotValueLeft() {
        // Left edge at 100 with wspace 40 gives an outer band from 80 down to 40 and an inner band
        // from 120 to 160; the right, top and bottom versions below follow the same pattern.
        this.left_l_start = four_corner_coordinate_positions[0][0] - (wspace * 1) / 2;
        this.left_l_end = four_corner_coordinate_positions[0][0] - (wspace * 3) / 2;
        this.left_r_start = four_corner_coordinate_positions[0][0] + (1 * wspace) / 2;
        this.left_r_end = four_corner_coordinate_positions[0][0] + (wspace * 3) / 2;
    }

    private void rectHotValueRight() {
        this.right_l_start = four_corner_coordinate_positions[1][0] - (wspace * 1) / 2;
        this.right_l_end = four_corner_coordinate_positions[1][0] - (wspace * 3) / 2;
        this.right_r_start = four_corner_coordinate_positions[1][0] + (1 * wspace) / 2;
        this.right_r_end = four_corner_coordinate_positions[1][0] + (wspace * 3) / 2;
    }

    private void rectHotValueTop() {
        this.top_t_start = four_corner_coordinate_positions[0][1] - (hspace * 1) / 2;
        this.top_t_end = four_corner_coordinate_positions[0][1] - (hspace * 3) / 2;
        this.top_b_start = four_corner_coordinate_positions[0][1] + (1 * hspace) / 2;
        this.top_b_end = four_corner_coordinate_positions[0][1] + (hspace * 3) / 2;
    }

    private void rectHotValueBottom() {
        this.bottom_t_start = four_corner_coordinate_positions[2][1] - (hspace * 1) / 2;
        this.bottom_t_end = four_corner_coordinate_positions[2][1] - (hspace * 3) / 2;
        this.bottom_b_start = four_corner_coordinate_positions[2][1] + (1 * hspace) / 2;
        this.bottom_b_end = four_corner_coordinate_positions[2][1] + (hspace * 3) / 2;
    }

    /**
     * @param point 触碰的角点或边的标志
     * @param x     X方向偏移量
     * @param y     Y方向偏移量
     */
    private void changgeFourCoodinatePosition(int point, int x, int y) {
        // Corner codes move their two edges, edge codes one; CENTER and -1 fall to default and
        // change nothing.
        switch (point) {
            case LEFT_TOP:
                left(x);
                top(y);
                break;
            case RIGHT_TOP:
                right(x);
                top(y);
                break;
            case LEFT_BOTTOM:
                left(x);
                bottom(y);
                break;
            case RIGHT_BOTTOM:
                right(x);
                bottom(y);
                break;
            case LEFT:
                left(x);
                break;
            case RIGHT:
                right(x);
                break;
            case TOP:
                top(y);
                break;
            case BOTTOM:
                bottom(y);
                break;
            default:
                break;
        }
    }

    /**
     * (x, y)点是否在某个角的触摸区域或某条边的触摸区域
     *
     * @param x 点x坐标
     * @param y 点y坐标
     * @return 对应角点或边的标志，否则返回-1
     */
    private int isInTheCornerCircle(float x, float y) {
        // Corners are tried first in index order, and the first one within RECT_CORNER_HEIGHT of
        // the touch wins.
        for (int i = 0; i < four_corner_coordinate_positions.length; i++) {
            float cornerx = four_corner_coordinate_positions[i][0];
            float cornery = four_corner_coordinate_positions[i][1];
            double length = Math.sqrt(
                    (float) Math.pow(x - cornerx, 2) + (float) Math.pow(y - cornery, 2));
            if ((float) (RECT_CORNER_HEIGHT) >= length) {
                if (0 == i) {
                    return LEFT_TOP;
                }
                if (1 == i) {
                    return RIGHT_TOP;
                }
                if (2 == i) {
                    return LEFT_BOTTOM;
                }
                if (3 == i) {
                    return RIGHT_BOTTOM;
                }
            }
        }
        float left_top_x = four_corner_coordinate_positions[0][0];
        float left_top_y = four_corner_coordinate_positions[0][1];
        float right_top_x = four_corner_coordinate_positions[1][0];
        float right_top_y = four_corner_coordinate_positions[1][1];
        float left_bot_x = four_corner_coordinate_positions[2][0];
        float left_bot_y = four_corner_coordinate_positions[2][1];
        float right_bot_x = four_corner_coordinate_positions[3][0];
        float right_bot_y = four_corner_coordinate_positions[3][1];
        // Each edge band is 2 * RECT_CORNER_HEIGHT wide around the edge and shortened by that
        // length at both ends: left edge at x 200 from y 200 to 600 with length 40 gives x
        // 160..240, y 240..560. Left, top, right and bottom are tried in that order.
        if (isInside(left_top_x - RECT_CORNER_HEIGHT, left_top_y + RECT_CORNER_HEIGHT,
                left_bot_x + RECT_CORNER_HEIGHT, left_bot_y - RECT_CORNER_HEIGHT, x, y)) {
            return LEFT;
        }
        if (isInside(left_top_x + RECT_CORNER_HEIGHT, left_top_y - RECT_CORNER_HEIGHT,
                right_top_x - RECT_CORNER_HEIGHT, right_top_y + RECT_CORNER_HEIGHT, x, y)) {
            return TOP;
        }
        if (isInside(right_top_x - RECT_CORNER_HEIGHT, right_top_y + RECT_CORNER_HEIGHT,
                right_bot_x + RECT_CORNER_HEIGHT, right_bot_y - RECT_CORNER_HEIGHT, x, y)) {
            return RIGHT;
        }
        if (isInside(left_bot_x + RECT_CORNER_HEIGHT, left_bot_y - RECT_CORNER_HEIGHT,
                right_bot_x - RECT_CORNER_HEIGHT, right_bot_y + RECT_CORNER_HEIGHT, x, y)) {
            return BOTTOM;
        }
        return -1;
    }

    /**
     * Needed before the first touch, because onTouchEvent calls the listener on every event.
     */
    public void setOnViewTouchEventChanged(onViewTouchEventChanged onViewTouchEventChanged) {
        this.onViewTouchEventChanged = onViewTouchEventChanged;
    }

    /**
     * Order is left column, right column, top row, bottom row, each truncated, matching the
     * listener's arguments.
     */
    public int[] getCoordinatePositions() {
        int[] coordinatePositions = new int[]{
                (int) (four_corner_coordinate_positions[0][0] / wspace),
                (int) (four_corner_coordinate_positions[3][0] / wspace),
                (int) (four_corner_coordinate_positions[0][1] / hspace),
                (int) (four_corner_coordinate_positions[3][1] / hspace)
        };
        return coordinatePositions;
    }

    /**
     * Works only after the first layout has created the corner array and cell sizes; null or fewer
     * than four entries is ignored and extra entries are unused. The hot bands are left as they
     * were until the next layout or drag step.
     */
    public void setCoordinatePositions(int[] coordinatePositions) {
        if (coordinatePositions != null
                && coordinatePositions.length >= 4) {
            int leftX = coordinatePositions[0];
            int rightX = coordinatePositions[1];
            int leftY = coordinatePositions[2];
            int rightY = coordinatePositions[3];
            four_corner_coordinate_positions[0][0] = leftX * wspace;
            four_corner_coordinate_positions[2][0] = leftX * wspace;
            four_corner_coordinate_positions[1][0] = rightX * wspace;
            four_corner_coordinate_positions[3][0] = rightX * wspace;

            four_corner_coordinate_positions[0][1] = leftY * hspace;
            four_corner_coordinate_positions[1][1] = leftY * hspace;
            four_corner_coordinate_positions[2][1] = rightY * hspace;
            four_corner_coordinate_positions[3][1] = rightY * hspace;
            invalidate();
        }
    }

    /**
     * number of a Character or string the pixel
     *
     * @param paint the Paint of that draw the Character
     * @param str   need process Character or String
     * @return the pixel for number
     */
    public static int getTextWidth(Paint paint, String str) {
        // Sums per-character widths, each rounded up, so widths 10.2 and 10.2 give 22; null or
        // empty returns 0.
        int iRet = 0;
        if (str != null && str.length() > 0) {
            int len = str.length();
            float[] widths = new float[len];
            paint.getTextWidths(str, widths);
            for (int j = 0; j < len; j++) {
                iRet += (int) Math.ceil(widths[j]);
            }
        }
        return iRet;
    }

    /**
     * 判断点(x, y)是否严格位于(x0, y0)-(x1, y1)矩形内部
     */
    public static boolean isInside(double x0, double y0, double x1, double y1,
                                   double x, double y) {
        if (x <= x0) {
            // 点在左侧
            return false;
        }
        if (x >= x1) {
            // 点在右侧
            return false;
        }
        if (y <= y0) {
            // 点在上面
            return false;
        }
        if (y >= y1) {
            // 点在下面
            return false;
        }
        return true;
    }

    /**
     * Receives the event and the rectangle as grid indices after every touch event the view
     * handles.
     */
    public interface onViewTouchEventChanged {
        void onViewPositionChange(MotionEvent event, int leftX, int rightX, int leftY, int rightY);
    }

}

/*
 * Shows decoded video frames for one video-wall cell and turns touches on that cell into
 * selection, popup, pan and zoom actions. The constructor sets up the decoder and a frame-sized
 * RGB_565 bitmap, then picks one display path: an OpenGL panorama surface when the bean's
 * full-view flag is "1", a flat OpenGL surface otherwise, or a plain SurfaceView drawn with a
 * Canvas when OpenGL ES 2.0 is not supported. startThread runs run() on a new thread. That loop
 * takes frames from the shared PixelQueue, hands them to the chosen renderer, paces itself from
 * frame timestamps and waits on activity.render_Lock while the queue is empty. stopThread ends the
 * loop by clearing runner and waking that lock. Taps, drags and pinches go through the layout's
 * touch listener, which posts messages to the activity handler and changes the pan and zoom state
 * used by setScale, sendToScroll and scrollBy.
 */
package com.solrinor.mediaVideo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.RelativeLayout;

import com.solrinor.activity.R;
import com.solrinor.activity.camera.MediaActivity;
import com.solrinor.bean.VideoWallBean;
import com.solrinor.mediaVideo.fullView.Constant;
import com.solrinor.mediaVideo.fullView.FullViewBallRenderer;
import com.solrinor.mediaVideo.fullView.FullViewSurfaceView;
import com.solrinor.mediaVideo.fullView.PolygonInterface;
import com.solrinor.utils.ConfigInfo;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The loop in run() does not use this object's own thread: startThread wraps it in a new Thread,
 * and the loop continues only while the current thread is the one stored in runner.
 */
public class DrawImage extends Thread {
    private final String TAG = DrawImage.class.getSimpleName();
    private Canvas canvas;
    private SurfaceHolder surfaceHolder;
    public Bitmap bitmap;
    MediaActivity activity;
    private int width;
    private int height;
    SurfaceCallBack surfaceCallBack;

    private long lastShowTime = 0;// 上次显示时间
    /**
     * run() compares the current thread with this field on every pass; volatile makes stopThread's
     * change to null visible to the loop.
     */
    private volatile Thread runner;
    /**
     * Set once from the bean. It chooses the panorama renderer over the flat one, and it decides
     * which GL surface OnRes and OnPause forward to.
     */
    private boolean isFullView = true;

    PolygonInterface mPolygon;
    Constant.PolygonType polygonType = Constant.PolygonType.BALL;

    /**
     * Stays true until the render loop first wakes from render_Lock, so video_loading_success is
     * posted only once.
     */
    private boolean isFirstDraw = true;

    /**
     * Canvas path only: scales the decoder-sized bitmap up or down to the drawing size. run,
     * screenChanged and setScale each rebuild it.
     */
    Matrix matrix;

    VideoWallBean videoWallBean;

    SurfaceView canvas_surfaceView;

    RelativeLayout mProcessView_Layout;
    FullViewBallRenderer fullViewBallRenderer;
    GLFrameRenderer glFrameRenderer;
    FullViewSurfaceView fullViewSurfaceView;

    MyGLSurfaceView glSurfaceView;

    /**
     * run() polls this queue's size and takes one frame from it per pass.
     */
    PixelQueue pixelQueue;
    VideoLib videolib;
    /**
     * Latest frame given to a GL renderer, kept so getBitmap can convert it later. It is not
     * replaced while isStartTakePicture is true.
     */
    private VideoFrame vFrame_temp = null;

    /**
     * Held by the GL branch of run while it swaps vFrame_temp, feeds the renderer and sleeps out
     * the frame delay.
     */
    private Object draw_lock = new Object();

    /**
     * Target size for the Canvas path. It starts at the surface size and setScale changes it; run
     * uses it for the matrix and for the locked rectangle.
     */
    private int scaled_width, scaled_height;
    //拍照的时候不得刷新videoFrame
    private boolean isStartTakePicture = false;
    /**
     * Counts every frame taken from the queue, on both paths.
     */
    public int currentRenderFrames = 0;
    /**
     * When VIDEO_TYPE is 1, these hold the current and previous frame timestamps, and their
     * difference is the delay before the next frame.
     */
    public long videoTime = 0;
    public long lastVideoTime = 0;

    /**
     * Pan built up by scrollBy, as a fraction of surface width and height. It is clamped to plus
     * or minus (1 - 1/scale) and reset to 0 by zooming back to 1.0 or by screenChanged.
     */
    private float _x_tranlate = 0, _y_tranlate = 0;//移动的距离
    /**
     * Guards the pan fields between sendToScroll (pinch thread) and scrollBy (drag).
     */
    Object scaleLock = new Object();

    /**
     * True while the pinch zoom is above 1.0. Dragging moves the picture only then, and the value
     * is mirrored into activity.isZoomIn.
     */
    public boolean isBig = false;

    /**
     * Needs a bean whose getIsFullView() is non-null, because equals is called on it, and whose
     * getProcess_view_layout() returns the layout that will hold the render view.
     */
    public DrawImage(MediaActivity activity, VideoWallBean videoWallBean, PixelQueue pixelQueue, int width, int height) {
        this.videoWallBean = videoWallBean;
        this.pixelQueue = pixelQueue;
        isStartTakePicture = false;
        videoTime = 0;
        lastVideoTime = 0;

        videolib = null;
        vFrame_temp = null;
        // Only the exact string "1" turns on the panorama renderer; any other value gives the flat
        // view.
        if (videoWallBean.getIsFullView().equals("1"))
            isFullView = true;
        else isFullView = false;

        this.activity = activity;
        this.width = width;
        this.height = height;

        // The decoder is set up with the frame size whatever the video type is, including a null
        // type.
        videolib = new VideoLib();
        String videoType = videoWallBean.getVideoType();
        if (videoType == null || videoType.equals("h264"))
            videolib.InitDecoder(width, height);
        else {
            videolib.InitDecoder(width, height);
        }

        // RGB_565 uses 2 bytes per pixel, so any buffer copied into this bitmap must hold
        // width*height*2 bytes; for example, 640x480 needs 614400 bytes.
        bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.RGB_565);


        // The layout is sized to the surface before the render view goes in, and resized at the
        // end once offset is known.
        RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
                activity.Surface_width,
                activity.Surface_height);
        relParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mProcessView_Layout = videoWallBean.getProcess_view_layout();
        mProcessView_Layout.setLayoutParams(relParams);
        // Height taken off the layout at the end: 205 pixels for the panorama view, 0 otherwise.
        // With a surface 800 high, the panorama layout ends up 595 high.
        int offset = 0;
        // Touches go to the layout rather than to the render surfaces, which are made
        // non-focusable.
        mProcessView_Layout.setOnTouchListener(myListener);
        if (ConfigInfo.isSupportOpengl20) {
            //全景渲染
            if (isFullView) {
                offset = 205;
                fullViewBallRenderer = new FullViewBallRenderer(activity, Constant.PolygonType.BALL);
                // The renderer is given the frame size before any YUV planes reach it.
                fullViewBallRenderer.update(width, height);

                fullViewSurfaceView = new FullViewSurfaceView(activity, fullViewBallRenderer);
                fullViewSurfaceView.setFocusable(false);

                relParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                relParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                fullViewSurfaceView.setLayoutParams(relParams);
                // 设置OpenGL ES的版本为2.0
                fullViewSurfaceView.setEGLContextClientVersion(2);
                // 设置与它结合使用的Renderer
                fullViewSurfaceView.setRenderer(fullViewBallRenderer);
                // Index 0 keeps the render view under the layout's other children; switchMode
                // relies on that when it removes index 0.
                mProcessView_Layout.addView(fullViewSurfaceView, 0);
            } else {
                // Flat OpenGL view: GLFrameRenderer draws each frame, and it is the only renderer
                // that the pan and zoom methods move.
                glSurfaceView = new MyGLSurfaceView(activity);

                relParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                relParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                glSurfaceView.setLayoutParams(relParams);

                glFrameRenderer = new GLFrameRenderer(glSurfaceView, videoWallBean);
                glFrameRenderer.update(width, height);

                // 设置OpenGL ES的版本为2.0
                glSurfaceView.setEGLContextClientVersion(2);
                // 设置与它结合使用的Renderer
                glSurfaceView.setRenderer(glFrameRenderer);

                mProcessView_Layout.addView(glSurfaceView, 0);
            }
        } else {
            // The Canvas path starts at the full surface size, so the first matrix stretches each
            // frame to fill the surface.
            scaled_width = activity.Surface_width;
            scaled_height = activity.Surface_height;

            relParams = new RelativeLayout.LayoutParams(
                    activity.Surface_width,
                    activity.Surface_height);
            canvas_surfaceView = new SurfaceView(activity);
            canvas_surfaceView.setLayoutParams(relParams);
            canvas_surfaceView.setFocusable(false);
            surfaceHolder = canvas_surfaceView.getHolder();
            // The callback is kept in a field so stopThread can unregister it.
            surfaceHolder.addCallback(surfaceCallBack = new SurfaceCallBack());

            mProcessView_Layout.addView(canvas_surfaceView, 0);

        }
        // Final layout size: the full surface width, and the surface height minus the panorama
        // offset.
        relParams = new RelativeLayout.LayoutParams(
                activity.Surface_width,
                activity.Surface_height - offset);
        relParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mProcessView_Layout.setLayoutParams(relParams);


        // The listener feeds this detector only from two-finger events.
        scaleGestureDetector = new ScaleGestureDetector(activity, new ScaleGesture());//用于检测手势缩放

    }

    private VelocityTracker mVelocityTracker;//滑动变量

    private long lastEvenTime;

    /**
     * Gets a tracker from the pool on first use; otherwise clears recorded movement so a new
     * gesture starts empty.
     */
    private void initOrResetVelocityTracker() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        } else {
            mVelocityTracker.clear();
        }
    }

    /**
     * Unlike initOrResetVelocityTracker, keeps any movement already recorded.
     */
    private void initVelocityTrackerIfNotExists() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
    }

    /**
     * Hands the tracker back to the pool and nulls the field so the next use gets a fresh one. The
     * null check makes a second call harmless.
     */
    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * A one-shot timer made on each press outside the 200 ms window; it runs the single-tap
     * handling 220 ms later. A second finger cancels it.
     */
    Timer clickTimer = null;
    /**
     * Counts presses in one tap sequence. It is reset by the timer task, by a third quick press
     * and by any two-finger touch.
     */
    int downCount = 0;//按缩按钮的触摸次数
    /**
     * Set on each press and cleared once a drag passes 10 pixels or a second finger lands, so the
     * timer shows the popup only for a tap that stayed still.
     */
    private boolean isShowPop = false;
    private boolean mIsBeingDragged = false;
    /**
     * -1 means no pointer is driving a drag.
     */
    private int mActivePointerId = -1;
    private int mLastSelect = 1;
    private int mLastMotionX = 0, mLastMotionY = 0;//记录上次按缩的位置
    /**
     * One finger with no pinch in progress handles taps and drags. Two fingers go to the scale
     * detector. Three or more fingers are consumed and nothing is done.
     */
    View.OnTouchListener myListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(final View v, MotionEvent event) {
            final int pointerCount = event.getPointerCount();

            // isScaling stays true from onScaleBegin to onScaleEnd, so a finger left down after a
            // pinch does not start a drag mid-gesture.
            if (pointerCount == 1 && !isScaling)//如果只有一个手指在触屏幕
            {
                Log.e(TAG, "pointerCount == 1!");
                try {
                    // Action 0 is ACTION_DOWN; a press that starts on a screen edge is consumed
                    // without starting a tap or a drag.
                    if (event.getAction() == 0
                            && event.getEdgeFlags() != 0) {
                        return true;
                    }

                    // The tracker is created lazily and fed every single-finger event; ACTION_UP
                    // and ACTION_CANCEL recycle it.
                    if (mVelocityTracker == null) {
                        mVelocityTracker = VelocityTracker.obtain();
                    }
                    mVelocityTracker.addMovement(event);

                    final int action = event.getAction();
                    switch (action & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN://按下
                        {
                            Log.i("View", "ACTION_DOWN111111!");
                            final float x = event.getX();
                            final float y = event.getY();
                            Log.i("View", "x===" + x + ",y====" + y);
                            mIsBeingDragged = true;
                            isShowPop = true;

                            Log.i("View", "ACTION_DOWN!");
                            downCount++;
                            Log.e("View", "downCount=" + downCount);

                            // lastEvenTime starts at 0, so the first press is always outside the
                            // window. For presses at 0 ms and 150 ms, the second makes downCount 2
                            // and takes the double-click branch.
                            if ((System.currentTimeMillis() - lastEvenTime) < 200)//如果触摸间隔小于200毫秒
                            {
                                // A double tap selects this cell if it is not already selected,
                                // then posts double_click with a 500 ms delay.
                                if (downCount == 2)//双击
                                {
                                    if (!videoWallBean.isSelect()) {
                                        Message msg = activity
                                                .getHandler().obtainMessage();
                                        msg.what = R.id.Select_Vedio;
                                        msg.arg1 = v.getId();
                                        activity.getHandler()
                                                .sendMessage(msg);
                                    }

                                    activity.handler
                                            .sendEmptyMessageDelayed(R.id.double_click, 500);
                                } else if (downCount > 2)//这次触摸按下次数大于两（三击）
                                {
                                    downCount = 0;
                                    event.setAction(MotionEvent.ACTION_CANCEL);

                                }
                                // The quick-press branches return before a new timer is scheduled
                                // or lastEvenTime changes, so the window stays measured from the
                                // press that started the sequence.
                                return true;
                            }
                            Log.e(TAG, "定时去响应单击事件");
                            //定时去响应单击事件
                            clickTimer = new Timer();
                            // The task runs on the Timer's own thread. It only posts messages to
                            // the activity handler and never touches views directly.
                            clickTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    if (isShowPop) {
                                        showControllerPopWindow();
                                    }
                                    downCount = 0;//清空按缩的点击次数
                                    if (!videoWallBean.isSelect()) {
                                        Message msg = activity.getHandler()
                                                .obtainMessage();
                                        msg.what = R.id.Select_Vedio;
                                        msg.arg1 = v.getId();
                                        activity.getHandler()
                                                .sendMessage(msg);
                                    }
                                    // The task cancels its own timer once it has run, which ends
                                    // that timer's thread.
                                    clickTimer.purge();
                                    clickTimer.cancel();

                                }
                            }, 220);
                            lastEvenTime = System.currentTimeMillis();
                            mLastMotionY = (int) y;
                            mLastMotionX = (int) x;
                            // The pointer id is saved so ACTION_MOVE can find this finger's index
                            // again if other pointers come and go.
                            mActivePointerId = event.getPointerId(0);
                        }
                        break;
                        case MotionEvent.ACTION_MOVE://触摸移动的时候
                        {
                            if (mIsBeingDragged) {
                                Log.i("View", "ACTION_MOVE!");
                                final int pointerIndex = event
                                        .findPointerIndex(mActivePointerId);
                                final float y = event.getY(pointerIndex);
                                // The delta is previous minus current, so moving the finger right
                                // or down gives negative values. For a 20-pixel move right, deltaX
                                // is -20.
                                final int deltaY = (int) (mLastMotionY - y);
                                mLastMotionY = (int) y;

                                final float x = event.getX(pointerIndex);
                                final int deltaX = (int) (mLastMotionX - x);
                                mLastMotionX = (int) x;
                                Log.i("View", "movex=" + deltaX
                                        + ",movey=" + deltaY);
                                // The last position is updated on every event before this check,
                                // so a slow drag made in steps of 10 pixels or less never scrolls.
                                if (Math.abs(deltaX) > 10 || Math.abs(deltaY) > 10) {
                                    isShowPop = false;
                                    // preScale is the current zoom, so the pan is clamped to the
                                    // range allowed at that zoom.
                                    scrollBy(deltaX, deltaY, preScale);
                                }
                            }

                        }
                        break;
                        case MotionEvent.ACTION_UP://从屏幕上松开的时候
                        {
                            if (mIsBeingDragged) {
                                Log.i("View", "ACTION_UP!");
                                // UP and CANCEL share the same cleanup: end the drag, forget the
                                // pointer and release the tracker.
                                mActivePointerId = -1;
                                mIsBeingDragged = false;
                                if (mVelocityTracker != null) {
                                    mVelocityTracker.recycle();
                                    mVelocityTracker = null;
                                }
                            }

                        }
                        break;
                        case MotionEvent.ACTION_CANCEL: {
                            if (mIsBeingDragged) {
                                Log.i("View", "ACTION_CANCEL!");

                                mActivePointerId = -1;
                                mIsBeingDragged = false;
                                if (mVelocityTracker != null) {
                                    mVelocityTracker.recycle();
                                    mVelocityTracker = null;
                                }
                            }

                        }
                        break;
                        case MotionEvent.ACTION_POINTER_UP: {
                            Log.i("View", "ACTION_POINTER_UP!");
                            // If the driving finger is lifted, the drag moves to another pointer
                            // so the next move does not jump.
                            onSecondaryPointerUp(event);
                        }
                        break;
                    }
                } catch (IllegalArgumentException e) {
                    Log.e("ImageOriginPager-error", "IllegalArgumentException 错误被活捉了！");
                    e.printStackTrace();
                }
            }
            else if (pointerCount == 2)//如果是双指操作
            {
                Log.e(TAG, "pointerCount == 2");
                // A second finger cancels the pending tap, any drag and the popup before the pinch
                // begins.
                isShowPop = false;//双指按缩图标动画不再出现
                downCount = 0;
                mIsBeingDragged = false;
                if (clickTimer != null) {
                    clickTimer.purge();
                    clickTimer.cancel();
                }

                if (scaleGestureDetector != null) {
                    return scaleGestureDetector.onTouchEvent(event);
                }
            }
            return true;

        }
    };
    /**
     * Zoom kept between pinch steps; each onScale step adds the change in finger span divided by
     * 500 to it.
     */
    private float preScale = 1.0f;
    float scale = 1.0f;//缩放值
    boolean isScaling = false;//正在缩放
    boolean isScanlEndAndUp = false;//是否滑动结束或者手指抬起

    //缩放监听
    ScaleGestureDetector scaleGestureDetector = null;

    /**
     * Set by stopThread so that a frame finishing after the stop does not hand off the render view
     * or post Start_Render_Vedio.
     */
    private boolean isStopDraw = false;//是否结束播放

    /**
     * cylinder, ball and flat each swap the panorama surface for one that uses the named shape.
     */
    public void cylinder() {
        switchMode(Constant.PolygonType.CYLINDER);
    }

    public void ball() {
        switchMode(Constant.PolygonType.BALL);
    }

    public void flat() {
        switchMode(Constant.PolygonType.FLAT);
    }

    /**
     * Replaces the view at index 0 with a new panorama surface and renderer of the given type. The
     * fields are overwritten, so run feeds the new renderer from the next frame on. The method
     * assumes index 0 holds the current render view.
     */
    private void switchMode(Constant.PolygonType type) {
        mProcessView_Layout.removeViewAt(0);
        fullViewBallRenderer = new FullViewBallRenderer(activity, type);
        fullViewBallRenderer.update(width, height);
        fullViewSurfaceView = new FullViewSurfaceView(activity, fullViewBallRenderer);
        RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        relParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        fullViewSurfaceView.setLayoutParams(relParams);
        fullViewSurfaceView.setEGLContextClientVersion(2);
        fullViewSurfaceView.setRenderer(fullViewBallRenderer);
        mProcessView_Layout.addView(fullViewSurfaceView, 0);
    }

    /**
     * Starts at most one loop thread. After stopThread clears runner, calling this again starts a
     * new one.
     */
    public void startThread() {
        if (runner == null) {
            runner = new Thread(this);
            runner.start();
        }

    }

    /**
     * GL path: copies the Y, U and V planes of the kept frame into buffers sized from the given
     * dimensions, converts them with DisplayYUV into RGB_565 bytes and loads those into the
     * frame-sized bitmap. For 1280x720 that is 1843200 output bytes, a 921600-byte Y plane and
     * 230400 bytes each for U and V. The Canvas path returns the last drawn bitmap.
     */
    public Bitmap getBitmap(int attch_width, int attch_height) {
        if (ConfigInfo.isSupportOpengl20) {
            // While this flag is set, the render loop keeps vFrame_temp unchanged so the planes
            // being copied stay the same.
            isStartTakePicture = true;
            if (vFrame_temp != null) {
                try {
                    byte[] bgraData = new byte[attch_width * attch_height * 2];//如果是565  一个像素2个字节

                    byte[] yData = new byte[attch_width * attch_height];
                    // Each chroma buffer is a quarter of the pixel count, matching planes
                    // subsampled by two in both directions.
                    byte[] uData = new byte[(int) ((attch_width * attch_height) * 0.25f)];
                    byte[] vData = new byte[(int) ((attch_width * attch_height) * 0.25f)];

                    System.arraycopy(vFrame_temp.getYdata(), 0, yData, 0, vFrame_temp.getYdata().length);
                    System.arraycopy(vFrame_temp.getUdata(), 0, uData, 0, vFrame_temp.getUdata().length);
                    System.arraycopy(vFrame_temp.getVdata(), 0, vData, 0, vFrame_temp.getVdata().length);
                    videolib.DisplayYUV(bgraData, yData, uData, vData);
                    ByteBuffer vb = ByteBuffer.wrap(bgraData);
                    bitmap.copyPixelsFromBuffer(vb);//一直往bitmap中写数据

                    isStartTakePicture = false;
                    return bitmap;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                isStartTakePicture = false;
                Log.e(TAG, "vFrame_temp==null");
                return null;
            }

        } else {
            return bitmap;
        }
        isStartTakePicture = false;
        return null;
    }

    //屏幕切换画幅
    public void screenChanged() {
        // Re-fits the view after the surface size changes. GL: zoom goes back to 1.0 and the pan
        // to centre. Canvas: the surface view is resized and the matrix rebuilt.
        Log.e(TAG, "Surface_width=" + activity.Surface_width + ",Surface_height=" + activity.Surface_height);
        RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
                activity.Surface_width,
                activity.Surface_height);
        relParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        mProcessView_Layout.setLayoutParams(relParams);
        mProcessView_Layout.postInvalidate();

        if (ConfigInfo.isSupportOpengl20) {
            // Scale 1.0 also posts MEDIA_ZOOM_IN_OR_OUT with arg1 100.
            setScale(activity.Surface_width, activity.Surface_height, 1.0);
            _x_tranlate = 0;
            _y_tranlate = 0;
            preScale = 1;
            if (glFrameRenderer != null) glFrameRenderer.setTranlate(0, 0);
            isBig = false;
            activity.isZoomIn = false;
        } else {
            relParams = new RelativeLayout.LayoutParams(
                    activity.Surface_width,
                    activity.Surface_height);
            canvas_surfaceView.setLayoutParams(relParams);
            matrix = new Matrix();
            matrix.postScale(activity.Surface_width / (float) width, activity.Surface_height / (float) height);//长度变成和画布一样
            // The canvas field is non-null only once the render loop has locked a canvas, so
            // nothing is redrawn before the first frame.
            if (canvas != null) {
                canvas = surfaceHolder.lockCanvas(new Rect(0, 0, activity.Surface_width, activity.Surface_height));
                if (canvas != null) canvas.drawBitmap(bitmap, matrix, null);
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }


    /**
     * Forwards resume to whichever GL surface this cell uses; the Canvas path has nothing to
     * resume.
     */
    public void OnRes() {
        if (ConfigInfo.isSupportOpengl20) {
            if (isFullView) {
                if (fullViewSurfaceView != null) fullViewSurfaceView.onResume();
            } else {
                if (glSurfaceView != null) glSurfaceView.onResume();
            }
        }
    }

    public void OnPause() {
        if (ConfigInfo.isSupportOpengl20) {
            if (isFullView) {
                if (fullViewSurfaceView != null) fullViewSurfaceView.onPause();
            } else {
                if (glSurfaceView != null) glSurfaceView.onPause();
            }
        }
    }


    /**
     * isStopDraw is set first, so the first-frame handoff is skipped. The lock is woken so a loop
     * blocked in wait goes on. runner is nulled so the loop condition fails. The interrupt also
     * breaks a wait entered after the notify, because the loop catches InterruptedException and
     * checks the condition again.
     */
    public void stopThread() {
        isStopDraw = true;
        synchronized (activity.render_Lock) {
            activity.render_Lock.notifyAll();
        }
        if (runner != null) {
            Thread moribund = runner;
            runner = null;
            moribund.interrupt();// 停止工作线干程
            Log.i(TAG, "Draw_Image已关闭=======================================================");
        }

        if (!ConfigInfo.isSupportOpengl20) {
            if (surfaceHolder != null) {
                surfaceHolder.removeCallback(surfaceCallBack);
            }
        }

    }

    long lastTime;
    long timeSpace;

    /**
     * The matrix is built once from the scaled size at start. setPlay(false) makes the first shown
     * frame run the view handoff below.
     */
    @Override
    public void run() {
        //帧率统计
        final Statistics statistics = new Statistics();
        float scaleX = (float) scaled_width / width;
        float scaleY = (float) scaled_height / height;
        matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        Paint paint = new Paint();
        paint.setAntiAlias(true);//抗锯齿
        paint.setFilterBitmap(true);
        videoWallBean.setPlay(false);
        long dualTime = 0;
        // Runs until stopThread sets runner to null or to another thread.
        while (Thread.currentThread() == runner) {
            byte[] bgraData;
            VideoFrame vf;
            if (pixelQueue.size() > 0) {
                currentRenderFrames++;
                //opengl
                if (ConfigInfo.isSupportOpengl20) {

                    // Times the renderer upload so the sleep below can subtract it.
                    long time1 = System.nanoTime();
                    vf = pixelQueue.getVideoFrame();
                    synchronized (draw_lock) {//上锁,以免截图的时候更改 vframe
                        // During a snapshot, the frame is still rendered but not kept for
                        // getBitmap.
                        if (!isStartTakePicture) {
                            vFrame_temp = vf;
                        }

                        if (vf != null) {
                            if (isFullView)
                                fullViewBallRenderer.update(fullViewSurfaceView, vf.getYdata(), vf.getUdata(), vf.getVdata());
                            else
                                glFrameRenderer.update(vf.getYdata(), vf.getUdata(), vf.getVdata());
                        }
                        dualTime = System.nanoTime() - time1;
                        long time;
                        // When VIDEO_TYPE is 1, the delay is the timestamp difference capped at
                        // 300 ms; if the frame is null, the previous timestamp is reused and the
                        // delay is 0. Otherwise the timestamp itself is used as the delay.
                        if (ConfigInfo.VIDEO_TYPE == 1) {
                            if (vf != null)
                                videoTime = vf.getTimeStamp();
                            time = videoTime - lastVideoTime;
                            lastVideoTime = videoTime;
                            if (time > 300) time = 300;
                        } else {
                            time = vf != null ? vf.getTimeStamp() : 0;
                        }
                        // Example: timestamps 1000 and 1040 with a 3 ms upload give a sleep of 40
                        // - 3 - 1 = 36 ms. The sleep happens while draw_lock is held.
                        time -= dualTime / (1000 * 1000);
                        time -= 1;
                        if (time > 0)
                            SystemClock.sleep(time);
                        lastShowTime = System.nanoTime();

                        // The frame's resources are released after the renderer has taken its
                        // planes.
                        vf.clearRes();
                    }
                } else {//如果是Canvas
                    // Canvas path: the delay is capped at 70 ms when VIDEO_TYPE is 1, and the
                    // rolling average draw time is taken off it. For a 66 ms gap and a 12 ms
                    // average, the sleep is 54 ms. Results of 0 or less become a 1 ms sleep.
                    long time = 70;
                    vf = pixelQueue.getVideoFrame();

                    if (ConfigInfo.VIDEO_TYPE == 1) {
                        videoTime = vf.getTimeStamp();
                        time = videoTime - lastVideoTime;
                        lastVideoTime = videoTime;
                        if (time > 70) time = 70;
                    } else {
                        time = vf.getTimeStamp();
                    }
                    time = time - statistics.average();
                    if (time <= 0) time = 1;
                    SystemClock.sleep(time);
                    long time1 = System.nanoTime();
                    // The pixel data must already be RGB_565 of the constructor's width and height
                    // to fill the bitmap.
                    bgraData = vf.getPixelData();
                    ByteBuffer vb = ByteBuffer.wrap(bgraData);
                    bitmap.copyPixelsFromBuffer(vb);//一直往bitmap中写数据
                    try {
                        // Any failure to lock, draw or post is swallowed, and that frame is simply
                        // not shown.
                        canvas = surfaceHolder.lockCanvas(new Rect(0, 0, scaled_width, scaled_height));
                        if (canvas != null) canvas.drawBitmap(bitmap, matrix, paint);
                        surfaceHolder.unlockCanvasAndPost(canvas);
                    } catch (Exception e) {
                    }

                    lastShowTime = System.nanoTime();
                    // This records the draw time measured on the previous pass before measuring
                    // again, so the first value pushed is 0.
                    statistics.push((int) dualTime);
                    dualTime = System.nanoTime() - time1;

                    vf.clearRes();
                }

                // Runs once per play: marks the bean as playing, removes the view stored in the
                // static sView from this layout (errors ignored), stores this cell's render view
                // there, and tells the activity that rendering has started.
                if (!videoWallBean.isPlay() && !isStopDraw) {//第一帧显示结束后
                    videoWallBean.setPlay(true);
                    try {
                        mProcessView_Layout.removeViewInLayout(sView);
                    } catch (Exception e) {
                    }
                    if (ConfigInfo.isSupportOpengl20)
                        sView = isFullView ? fullViewSurfaceView : glSurfaceView;
                    else
                        sView = canvas_surfaceView;

                    Message msg = new Message();
                    msg.obj = videoWallBean;
                    msg.what = R.id.Start_Render_Vedio;
                    activity.handler.sendMessage(msg);
                }

            } else {//读取不到一帧
                // With an empty queue, the loop blocks on render_Lock until notified, either by
                // stopThread or by whatever else notifies that lock.
                synchronized (activity.render_Lock) {
                    try {
                        activity.render_Lock.wait();//wait render_lock
                        if (isFirstDraw) {//如果是第一帧还未完成显示
                            activity.getHandler().sendEmptyMessage(
                                    R.id.video_loading_success);

                        }

                        isFirstDraw = false;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }

        }
    }

    /**
     * A scale of 0 only posts the zoom tip. Otherwise the percentage goes to the activity, so 1.5
     * is sent as 150.
     */
    public void setScale(int width, int height, double scale) {
        Log.e(TAG, "setScale!!!!!!!!!!!!!!!!!=======width=" + width + ",height=" + height);
        if (scale == 0) {
            activity.getHandler().sendEmptyMessage(R.id.MEDIA_ZOOM_TIP);
            return;
        }

        Message msg = activity.getHandler().obtainMessage();
        msg.arg1 = (int) (100 * scale);
        msg.what = R.id.MEDIA_ZOOM_IN_OR_OUT;
        activity.getHandler().sendMessage(msg);

        if (ConfigInfo.isSupportOpengl20) {
            // The first argument is aspect ratio times scale. onScale passes the surface size
            // times scale, so 1600x900 at 1.5 gives 1.777... * 1.5, about 2.67.
            if (glFrameRenderer != null) glFrameRenderer.setScale((float) width / (float) height * (float) scale, (float) scale, (float) scale);
        } else {
            // Canvas path: the surface view is resized to the requested size and the matrix
            // rebuilt so the frame fills it. It is redrawn at once only if a canvas has been
            // locked before.
            scaled_width = width;
            scaled_height = height;
            RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
                    width,
                    height);
            canvas_surfaceView.setLayoutParams(relParams);
            matrix = new Matrix();
            matrix.postScale(scaled_width / (float) this.width, scaled_height / (float) this.height);//长度变成和画布一样
            if (canvas != null) {
                canvas = surfaceHolder.lockCanvas(new Rect(0, 0, scaled_width, scaled_height));
                if (canvas != null) canvas.drawBitmap(bitmap, matrix, null);
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }

    }


    //根据点击的位置来移动
    public void sendToScroll(int x, int y, float scale) {
        // Only the flat OpenGL view moves its picture; the full view and the canvas have no such renderer.
        if (glFrameRenderer == null) return;
        // Converts the pinch focus point into a renderer translation, so zooming pulls the picture
        // toward where the fingers are.
        synchronized (scaleLock) {
            float xTranslate = 0, yTranslate = 0;
            if (isBig) {
                // Example: on a 1000x600 surface at scale 2, focus (750, 300) gives xMove 250,
                // normalised to 0.5, then 0.5 * (1 - 1/2) = 0.25, negated to -0.25; y stays 0.
                float xMove = x - (float) activity.Surface_width / 2.0f;
                float yMove = y - (float) activity.Surface_height / 2.0f;
                xTranslate = xMove / ((float) activity.Surface_width / 2.0f);
                yTranslate = yMove / ((float) activity.Surface_height / 2.0f);

                xTranslate *= (1.0f - 1.0f / scale);
                yTranslate *= (1.0f - 1.0f / scale);
                xTranslate = -xTranslate;
                Log.e(TAG, "xTran====" + xTranslate + ",y====" + yTranslate);
                //在此加入最大可移动及限定最大移动范围
                float compareValue = 1.0f - 1.0f / scale;

                // The focus offset is added to the drag pan, and the total goes only to the
                // renderer; _x_tranlate and _y_tranlate keep just the drag total.
                xTranslate = _x_tranlate + xTranslate;
                yTranslate = _y_tranlate + yTranslate;

                if (xTranslate > compareValue) xTranslate = compareValue;
                if (xTranslate < -compareValue) xTranslate = -compareValue;

                if (yTranslate > compareValue) yTranslate = compareValue;
                if (yTranslate < -compareValue) yTranslate = -compareValue;

                glFrameRenderer.setTranlate(xTranslate, yTranslate);
            } else {
                // Back at normal size, the picture is recentred.
                glFrameRenderer.setTranlate(0, 0);
            }
        }
    }

    /**
     * 用于手势移动后视频中心图像也要跟着移动
     */
    public void scrollBy(int x, int y, float scale) {
        // Only the flat GL view pans, and only while zoomed in.
        if (isBig && glFrameRenderer != null) {
            synchronized (scaleLock) {
                // Example: dragging 50 pixels left on a 1000x600 surface gives x = 50, so xOffset
                // is 0.05 and _x_tranlate goes down by 0.05. Dragging 30 pixels up gives y = 30,
                // and _y_tranlate goes up by 0.05.
                float xOffset = (float) (x) / (float) activity.Surface_width;
                float yOffset = (float) (y) / (float) activity.Surface_height;
                _x_tranlate += -xOffset;
                _y_tranlate += yOffset;
                //在此加入最大可移动及限定最大移动范围
                float compareValue = 1.0f - 1.0f / scale;
                if (_x_tranlate > compareValue) _x_tranlate = compareValue;
                if (_x_tranlate < -compareValue) _x_tranlate = -compareValue;

                if (_y_tranlate > compareValue) _y_tranlate = compareValue;
                if (_y_tranlate < -compareValue) _y_tranlate = -compareValue;

                glFrameRenderer.setTranlate(_x_tranlate, _y_tranlate);
            }
        }
    }

    /**
     * Called from the click timer's thread, so it only posts show_controller_popwindow to the
     * activity handler.
     */
    public void showControllerPopWindow() {
        Log.e(TAG, "showControllerPopWindow");
        activity.getHandler().sendEmptyMessage(R.id.show_controller_popwindow);
    }

    private void onSecondaryPointerUp(MotionEvent ev) {
        // Gets the lifted pointer's index from the action bits; only the driving pointer's
        // departure needs handling.
        final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == mActivePointerId) {
            // The drag moves to whichever of the first two pointers was not lifted, and its
            // position becomes the new reference so the next delta does not jump.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            mLastMotionY = (int) ev.getY(newPointerIndex);
            mLastMotionX = (int) ev.getX(newPointerIndex);
            mActivePointerId = ev.getPointerId(newPointerIndex);
            if (mVelocityTracker != null) {
                mVelocityTracker.clear();
            }
        }
    }

    /**
     * Zoom steps are ignored until onScaleBegin sets isScaling. Each step moves scale by the span
     * change over 500. Spreading the fingers 100 pixels apart from 1.0 gives 1.2.
     */
    class ScaleGesture implements ScaleGestureDetector.OnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (isScaling) {
                float previousSpan = detector.getPreviousSpan();
                float currentSpan = detector.getCurrentSpan();
                if (currentSpan < previousSpan) {
                    scale = preScale - ((previousSpan - currentSpan) / 500);
                } else {
                    scale = preScale + ((currentSpan - previousSpan) / 500);
                }

                // Below 1.0, the zoom snaps to 1.0 and the pan clears; above 2.0 it is capped. The
                // result is the new preScale.
                if (scale < 1.00) {
                    scale = 1.0f;
                    isBig = false;
                    _x_tranlate = 0;
                    _y_tranlate = 0;
                    activity.isZoomIn = isBig;
                } else {
                    if (scale > 2.f) scale = 2.0f;
                    isBig = true;
                    activity.isZoomIn = isBig;
                }
                preScale = scale;
                float sx = detector.getFocusX();
                float sy = detector.getFocusY();
                Log.e(TAG, "previousSpan=====" + previousSpan + " , currentSpan===" + currentSpan);
                Log.e(TAG, "scale=======" + scale + " , preScale=" + preScale);
                //缩放
                sendToScroll((int) sx, (int) sy, scale);
                setScale((int) (activity.Surface_width * scale), (int) (activity.Surface_height * scale), scale);
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            Log.e(TAG, "onScaleBegin");
            // From now until onScaleEnd, the listener's single-finger branch is skipped.
            isScaling = true;

            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            Log.e(TAG, "onScaleEnd!scale=" + scale);

            // A finger still down after the pinch is handled as a single-finger touch again.
            isScaling = false;

        }

    }

    /**
     * Rolling mean of the last 30 pushed durations in nanoseconds. average() returns whole
     * milliseconds; for example, a sum of 360,000,000 over 30 values gives 12.
     */
    private class Statistics {
        public final int COUNT = 30;
        private int times = 0;
        private int sum = 0;
        ArrayList<Integer> arrayList = new ArrayList<>();

        /**
         * Once the list grows past 30, the oldest value is dropped and times stays at 30; before
         * that, times counts each push.
         */
        public void push(int time) {
            arrayList.add(time);
            sum += time;
            if (arrayList.size() > COUNT) {
                long first = arrayList.remove(0);
                sum -= first;
            } else {
                times ++;
            }
        }

        public int average() {
            if (times == 0)
                return 0;
            return sum / times / (1000 * 1000);
        }
    }

    /**
     * All three callbacks are empty; this object is registered only so stopThread can remove it.
     */
    class SurfaceCallBack implements SurfaceHolder.Callback {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {

        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

        }

    }

    /**
     * Shared by all instances: it holds the render view of the last cell to show its first frame,
     * and the next cell's first frame removes that view from its own layout.
     */
    public static View sView;
}

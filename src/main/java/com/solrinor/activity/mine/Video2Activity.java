/*
 * Plays one bundled raw video on a SurfaceView with a pop-up control bar. initViewsAndEvents runs
 * initView, initMediaPlayer and initController in that order, then registers a receiver for the
 * completion broadcast. Once the player reports it is prepared, a Timer sends handler a message
 * every second, and handler moves the time label and seek bar. Touching the surface toggles the
 * bar, and hideControllerTask hides it again after five seconds. On completion the player
 * broadcasts an action, and the inner receiver answers it by swapping the surface back for the
 * play image.
 */
package com.solrinor.activity.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solrinor.activity.R;
import com.solrinor.base.BaseActivity;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;

public class Video2Activity extends BaseActivity {
    private static final String TAG = "MainActivity";
    // 控制面板上的控件
    private ImageView imageView_play;
    private ImageView imageView_fullscreen;
    private SeekBar seekBar;
    private TextView textView_playTime;
    private TextView textView_duration;
    private static final int HIDDEN_TIME = 1000 * 5;// 控制面板显示时间
    private Context mContext = this;

    private SurfaceView surfaceView = null;
    private SurfaceHolder surfaceHolder = null;
    private MediaPlayer mediaPlayer = null;
    private ImageView imageView_main_show = null;

    // 视频界面控制面板View
    private View controllerView;
    private PopupWindow popupWindow;// 视频播放界面控制面板
    private static final int WHAT = 0;// 视频播放进度
    /**
     * Stays 1 until initView reads the display density; it turns dp sizes into pixels, so the 260
     * dp portrait height is 780 px at density 3.
     */
    private float densityRatio = 1;// 设备密度

    /**
     * 时间格式化
     */
    private String formatTime(long timeMs) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:ss");// 格式化时间：mm:ss
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return simpleDateFormat.format(new Date(timeMs));
    }

    /**
     * 隐藏控制面板
     */
    private Runnable hideControllerTask = new Runnable() {
        @Override
        public void run() {
            showOrHiddenController();
        }
    };

    /**
     * 初始化界面控制面板
     */
    private void initController() {
        // The pop-up is focusable, so it takes key and outside-touch events while shown.
        controllerView = getLayoutInflater().inflate(
                R.layout.local_video_popupwindow, null);
        // 设置控制面板弹窗
        popupWindow = new PopupWindow(controllerView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 获取控制面板各个控件
        imageView_play = (ImageView) controllerView
                .findViewById(R.id.imageView_play);
        imageView_fullscreen = (ImageView) controllerView
                .findViewById(R.id.imageView_fullscreen);
        seekBar = (SeekBar) controllerView.findViewById(R.id.seekbar);
        textView_playTime = (TextView) controllerView
                .findViewById(R.id.textView_playtime);
        textView_duration = (TextView) controllerView
                .findViewById(R.id.textView_totaltime);
        // 设置SeekBar拖动监听事件
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                handler.postDelayed(hideControllerTask, HIDDEN_TIME);// 延迟HIDDEN_TIME毫秒隐藏控制面板
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                handler.removeCallbacks(hideControllerTask);// 取消延迟隐藏控制面板的任务
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Only drags seek, and progress set by handler has fromUser false, so those
                // updates never call seekTo. Progress is treated as a percent: 50 on a 120000 ms
                // video seeks to 60000 ms.
                if (fromUser) {
                    int playPosition = (progress * mediaPlayer.getDuration()) / 100;
                    mediaPlayer.seekTo(playPosition);
                }
            }
        });
        // 设置播放按钮监听事件
        imageView_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bar's play button also hides the big play image, and its icon is switched to
                // match the new play state.
                if (imageView_main_show.getVisibility() == View.VISIBLE) {
                    imageView_main_show.setVisibility(View.GONE);
                }
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    imageView_play
                            .setImageResource(android.R.drawable.ic_media_play);
                } else {
                    mediaPlayer.start();
                    imageView_play
                            .setImageResource(R.mipmap.pause);
                }
            }
        });
        // 横竖屏切换监听
        imageView_fullscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decides from the requested orientation, not the current one, so with neither
                // landscape nor portrait requested only the layout params are reapplied.
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    // 当前为横屏， 切换为竖屏
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    imageView_fullscreen
                            .setImageResource(R.mipmap.vp_landscape_black);
                    surfaceView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    // 260 dp; at density 2 the surface becomes 520 px tall.
                    surfaceView.getLayoutParams().height = (int) (260 * densityRatio);
                } else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    // 当前为竖屏， 切换为横屏
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    imageView_fullscreen
                            .setImageResource(R.mipmap.vp_portrait_black);
                    surfaceView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    surfaceView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                // Setting the same params object again makes the view lay itself out with the new
                // size.
                surfaceView.setLayoutParams(surfaceView.getLayoutParams());
            }
        });
    }

    /**
     * 视频播放进度更新
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT:
                    if (mediaPlayer != null) {
                        int currentPosition = mediaPlayer.getCurrentPosition();
                        // At position 0 or before start the label and bar are reset. Otherwise
                        // progress is position over duration times 100: 30000 of 120000 ms gives
                        // 25.
                        if (currentPosition > 0) {
                            int totalTime = mediaPlayer.getCurrentPosition();
                            textView_playTime.setText(formatTime(currentPosition));
                            int progress = (int) (((float) currentPosition / (float) mediaPlayer
                                    .getDuration()) * 100);
                            seekBar.setProgress(progress);
                        } else {
                            textView_playTime.setText("00:00");
                            seekBar.setProgress(0);
                        }
                    }
                    break;
            }
        }
    };

    // 定时器
    private Timer timer;

    /**
     * 显示或隐藏控制面板
     */
    private void showOrHiddenController() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            // The bar is dropped below the surface and then moved up by its own 50 dp height, so
            // it covers the surface's bottom edge.
            int controllerHeight = (int) (50 * densityRatio);
            popupWindow.showAsDropDown(surfaceView, 0, -controllerHeight);
            handler.postDelayed(hideControllerTask, HIDDEN_TIME);// 延迟HIDDEN_TIME毫秒隐藏控制面板
        }
    }
    private MyVideoBroadcastReceiver receiver=null;
    /**
     * The player is built only once, from an android.resource URI made of the package name and the
     * raw id. Setup errors are only printed, which leaves the player unprepared.
     */
    private void initMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
            try {
                Uri uri = Uri.parse("android.resource://" + mContext.getPackageName() + "/raw/" + R.raw.prompt);
                mediaPlayer.setDataSource(mContext, uri);
                mediaPlayer.prepare();
                mediaPlayer.setLooping(false);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The duration label and the one-second Timer start only from this callback.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                textView_duration.setText(formatTime(mediaPlayer.getDuration()));
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(WHAT);
                    }
                }, 0, 1000);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // The player is reset on any error. Returning false means MediaPlayer also calls
                // the completion listener.
                mp.reset();
                return false;
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Completion goes out as a broadcast. The receiver registered in
                // initViewsAndEvents handles it on the main thread.
                Intent i = new Intent();
                i.setAction("com.demo.day43_03_SurfaceViewMediaPlayer");
                sendBroadcast(i);
            }
        });
    }

    /**
     * 初始化
     */
    private void initView() {
        // 获取设备密度
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        densityRatio = metrics.density;

        imageView_main_show = (ImageView) findViewById(R.id.imageView_main_play);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView_main);
        surfaceHolder = surfaceView.getHolder();
        //播放按钮的事件监听
        imageView_main_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts playback and shows the surface, so the player must already be built;
                // initViewsAndEvents builds it right after initView.
                imageView_main_show.setVisibility(View.GONE);
                mediaPlayer.start();
                surfaceView.setVisibility(View.VISIBLE);
            }
        });
        // 设置 SurfaceHolder的Callback
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The player must exist by the time the surface is created, or no display is
                // attached to it.
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(surfaceHolder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Paused when the surface is destroyed, for example when the screen goes to the
                // background; playback does not resume by itself.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            }
        });
        // SurfaceView点击事件
        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each touch-down cancels the pending hide before toggling, so only one hide task
                // is queued at a time. Returning true keeps the whole gesture.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (hideControllerTask != null) {
                        handler.removeCallbacks(hideControllerTask);
                    }
                    showOrHiddenController();
                }
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        super.onDestroy();
        unregisterReceiver(receiver);
        timer.cancel();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_video2;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
    }

    @Override
    protected void initViewsAndEvents() {
        // initView must come first, because the player callbacks and the controller listeners use
        // the views and densityRatio it sets.
        initView();
        initMediaPlayer();
        initController();
        //注册广播接收器
        receiver = new MyVideoBroadcastReceiver();
        // Filtered on the same action that the completion listener broadcasts; it is unregistered
        // in onDestroy.
        registerReceiver(receiver, new IntentFilter("com.demo.day43_03_SurfaceViewMediaPlayer"));
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    // 视频播放完成的广播接收器
    class MyVideoBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Brings back the start state, with the play image shown and the surface hidden, so a
            // tap on the image replays the video.
            if (intent.getAction().equals("com.demo.day43_03_SurfaceViewMediaPlayer")) {
                imageView_main_show.setVisibility(View.VISIBLE);
                surfaceView.setVisibility(View.GONE);
            }
        }
    }
}

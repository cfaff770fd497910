/*
 * Runs a camera video screen of up to four slots, each a VideoWallBean that ends up holding its
 * own ControlUDPSocket. Layout, controls, scrolling and extra message handling are left to a
 * subclass. A play request starts on a worker thread that posts device parameters to the server
 * with this activity as the listener, and a request_Success message on the handler then creates
 * the UDP socket for the slot. Every worker thread and timer reports back through the single
 * handler, which first passes each message to MyHandleMessage and then drives the staged progress
 * percentages, the per-second bitrate readout, error overlays, the countdown and MP4 recording.
 * Lifecycle callbacks fan out to all four sockets, and unInit stops them along with the timers and
 * countdown thread.
 */
package com.solrinor.activity.camera;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrinor.BaseApplication;
import com.solrinor.activity.R;
import com.solrinor.base.SystemBarTintManager;
import com.solrinor.bean.DeviceInfoBean;
import com.solrinor.bean.ServerInfoBean;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.bean.VideoWallBean;
import com.solrinor.capture.video.SaveMp4File;
import com.solrinor.constants.HttpConstants;
import com.solrinor.ethBind.LanDevDetectLib;
import com.solrinor.lib.eventbus.EventCenter;
import com.solrinor.log.Log;
import com.solrinor.mediaVideo.MyMatrixState;
import com.solrinor.mediaVideo.VideoFrame;
import com.solrinor.net.ServiceApI;
import com.solrinor.net.okhttp.response.RequestListener;
import com.solrinor.network.ControlUDPSocket;
import com.solrinor.utils.CheckNatType;
import com.solrinor.utils.ConfigInfo;
import com.solrinor.utils.NativeDeviceImageLoader;
import com.solrinor.utils.NetChannelUtils;
import com.solrinor.utils.SHA1Util;
import com.solrinor.utils.ScreenShot;
import com.solrinor.utils.SpUtil;
import com.solrinor.widgets.OnScreenHint;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import pub.devrel.easypermissions.EasyPermissions;

public abstract class MediaActivity extends Activity implements RequestListener{

	private String TAG=	MediaActivity.class.getSimpleName();

	public ImageView previewImg;
	public ImageView songImg_1,songImg_2,songImg_3,songImg_4,imageAlert;
	public RelativeLayout process_view_layout_1,process_view_layout_2,process_view_layout_3,process_view_layout_4;
	public RelativeLayout cgyView_1,cgyView_2,cgyView_3,cgyView_4;
	public MyMatrixState myMatrixState_1,myMatrixState_2,myMatrixState_3,myMatrixState_4;
	public TextView proTv_1,proTv_2,proTv_3,proTv_4;
	public View proView_ll_1,proView_ll_2,proView_ll_3,proView_ll_4;
	public ImageView preViewImg_1,preViewImg_2,preViewImg_3,preViewImg_4;

	public Activity activity;
	public Context mContext;
	public int screenWidth;
	public int screenHeight;
	public int progress;
	private OnScreenHint mOnScreenHint;
	public int Surface_width;
	public int Surface_height;
	public int vedio_width;
	public int vedio_height;
	public Thread YWServerThread;
	public PopupWindow controlerBottom=null;
	public PopupWindow controlerTop=null;
	/**
	 * Set when a slot is reported offline or unavailable.
	 */
	boolean isOffLine=false;
	public Object render_Lock=new Object();
	/**
	 * Filled in by getScreenSize from screenWidth and screenHeight.
	 */
	public int controlHeight=0,shotRightHeight=0,bitRateHeight=0,bitRateWidth=0,bitRateX=0,bitRateY=0;
	public float x_scale=1.0f,y_scale=1.0f;
	public boolean video_playback=false;
	public int playbackGap=0;
	public int bitRate=0;
	/**
	 * Refreshed from screenShot.getCurrentData() when a stream starts, and again on each tick,
	 * while the video status is "0".
	 */
	public String playVideoInitTime="0";
	public boolean isPlayEnd=false,isPlayStart=false;
	private String UMAC="";
	public String SID="";
	public boolean isAlarm=false;
	public int viewStatus = -1;
	ServerInfoBean serverBean=null;
	ControlUDPSocket controlUDPSocket;
	Dialog dialog;
	long startTime;
	private File dir;
	private FileOutputStream out;
	/**
	 * Handler message codes: request_Success and request_Fail share the what space with the R.id
	 * values and the literal 19 and 100 cases, and request_Success carries the slot's
	 * VideoWallBean in msg.obj.
	 */
	public final int Network_TIME_OUT=-3;
	public final int Network__ERROR=-2;
	public final int YWServer__ERROR=-1;
	public final int request_Success = 0;
	protected SystemBarTintManager mTintManager;
	public final int request_Fail = 1;
	private final int ZZServer_Response_ERROR = 3;
	private int videoStatus=-1;
	public int transitTime=-1;
	/**
	 * Byte count of the socket at the previous one-second tick, so play_time can take the
	 * difference; reset to 0 when rendering starts or by resetKs.
	 */
	private int oldRenderFrames =0,oldReceiveByteCount=0;
	/**
	 * Rolling averages over the last ten samples; kbpsStatistics smooths the per-second rate shown
	 * by play_time.
	 */
	public Statistics kbpsStatistics=new Statistics();
	private	Statistics framesStatistics=new Statistics();
	public LinearLayout voice_rcd_hint_alert;
	public ImageView refresh_img_btn;
	public TextView tvAlert, video_record_time_txt;
	TextView txtTime;
	TextView txtCountDown;
	public ScreenShot screenShot;

	private TextView proTv ;
	private ImageView	 record_img ;
	private TextView status_tip_tv ;
	private ProgressBar load_probar ;
	/**保存录像的时间**/

	public int recordTotalTime=0;
	public View recordTimeView=null;
	public PopupWindow recordTimeWindow=null;
	/**是否是手动停止播放**/
	public boolean isManualTimeOut=false;
	public boolean isZoomIn =false;
	public boolean isExitPlay =false;
	public boolean isExitLogin =false;
	/**
	 * The four wall slots; every lifecycle hook checks each one's socket for null because a slot
	 * only gets a socket in request_Success.
	 */
	public VideoWallBean videoWallBean_1 =new VideoWallBean();
	public VideoWallBean videoWallBean_2 =new VideoWallBean();
	public VideoWallBean videoWallBean_3 =new VideoWallBean();
	public VideoWallBean videoWallBean_4 =new VideoWallBean();

	public Object lock_ob=new Object();
	public boolean canSendAudio=false;
	public int currentVideoIndex =1;

	public boolean isVideoWall =false;
	public DeviceInfoBean deviceInfoBean;
	/**
	 * The slot that recording, the play_time check, checkNat_finish and exitApp act on.
	 */
	public VideoWallBean videoWallBean_temp;
	/**
	 * Set in onCreate when the storage permission prompt is shown; while true, onPause skips all
	 * of its teardown, so the pause caused by the prompt does not stop playback.
	 */
	public boolean isPermissions=false;
	/**
	 * Chooses what exitActivity returns: the device bean when true, which is the default,
	 * otherwise slot index, lock and logout flag.
	 */
	public boolean isMoveAlarmSet=true;
	/**
	 * Set by onPause; onResume closes the screen when it is set and viewStatus is 1.
	 */
	private boolean isOnStop=false;
	public int position;
	public String lock;
	private boolean isShowZoomTip=false;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mContext and activity both point at this instance; later code casts mContext back to
		// Activity.
		mContext = this;
		activity=this;
		// Registered here and unregistered in onDestroy, so the two calls must stay paired.
		EventBus.getDefault().register(this);
		Window window = getWindow();
		// 保持屏幕常亮
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_play_video);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		mTintManager = new SystemBarTintManager(this);
		NetChannelUtils.getNetChannel(this);
		// Initial screen size in pixels; onConfigurationChanged re-reads it on rotation.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		startTime= SystemClock.elapsedRealtime();

		// The recording-time popup is inflated once here, so cancelRecordTimer and
		// updateRecordTime can always reach video_record_time_txt and record_img.
		recordTimeView = getLayoutInflater().inflate(R.layout.video_record_time, null);
		recordTimeWindow = new PopupWindow(recordTimeView);
		video_record_time_txt = (TextView) recordTimeView.findViewById(R.id.video_record_time_txt);
		record_img = (ImageView) recordTimeView.findViewById(R.id.record_img);
		screenShot=new ScreenShot();
		initFile();
		// detectOpenGLES20 reads the activity field, so this must follow its assignment above.
		ConfigInfo.isSupportOpengl20=detectOpenGLES20();
		if(!EasyPermissions.hasPermissions(MediaActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
			isPermissions=true;
			EasyPermissions.requestPermissions(MediaActivity.this, getString(R.string.screen_perssion), 0, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
	}


	/**
	 * From Android 4.4 on, sets the high flag bit Integer.MIN_VALUE, which is
	 * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, clears translucency and asks for light-status-bar icons,
	 * then applies FLAG_TRANSLUCENT_STATUS through the layout params when on is true or removes it
	 * when false.
	 */
	private void setTranslucentStatus(boolean on) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window win = getWindow();
			WindowManager.LayoutParams winParams = win.getAttributes();
			final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			win.addFlags(Integer.MIN_VALUE);
			win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			win.getDecorView()
					.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			if (on) {
				winParams.flags |= bits;
			} else {
				winParams.flags &= ~bits;
			}
			win.setAttributes(winParams);
		}
	}

	private void intiAlertView() {
		voice_rcd_hint_alert = (LinearLayout) findViewById(R.id.voice_rcd_hint_alert);
		tvAlert = (TextView) findViewById(R.id.tvAlert);
		imageAlert = (ImageView) findViewById(R.id.imageAlert);
	}

	/**
	 * Called by the subclass before the alert, timer and loading views are used; videoStatus is
	 * stored first because getScreenSize reads it.
	 */
	public void initData(int videoStatus){
		this.videoStatus=videoStatus;
		getScreenSize();
		intiAlertView();
		txtTime = (TextView) findViewById(R.id.txt_video_timer);
		txtTime.setVisibility(View.VISIBLE);
		txtTime.setBackgroundColor(Color.argb(0, 0, 0, 0));
		// The timer text stays visible only when video info display is on and the account is not
		// public.
		if(!ConfigInfo.isShowVideoInfo || ConfigInfo.isPublicAccount){
			txtTime.setVisibility(View.INVISIBLE);
		}
		txtCountDown = (TextView) findViewById(R.id.txt_countDown);
		initProgressBarDialogView();
	}

	private void initProgressBarDialogView(){
		proTv = (TextView) findViewById(R.id.proTv);
		refresh_img_btn = (ImageView) findViewById(R.id.refresh_img_btn);
		status_tip_tv = (TextView) findViewById(R.id.status_tip_tv);
		load_probar = (ProgressBar) findViewById(R.id.load_probar);
		// Retry handler: hides the refresh button and restarts progress at 0. Unless the video
		// status is "0", it also rebuilds slot 1 with its views and a new MyMatrixState before
		// requesting the stream again.
		refresh_img_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				showProgressBar();
				progress = 0;
				if(!UserInfoBean.getInstance().getVideoStatus().equals("0")){
					myMatrixState_1 =new MyMatrixState();
					videoWallBean_1.setIndex(1);
					videoWallBean_1.setCgyScrollView(cgyView_1);
					videoWallBean_1.setMyMatrixState(myMatrixState_1);
					videoWallBean_1.setProcess_view_layout(process_view_layout_1);
					videoWallBean_1.setPreviewImg(previewImg);
					videoWallBean_1.setProTv(proTv_1);
					videoWallBean_1.setProView(proView_ll_1);
					// This second setPreviewImg call replaces previewImg, so the bean ends up
					// holding preViewImg_1.
					videoWallBean_1.setPreviewImg(preViewImg_1);
					videoWallBean_1.setSid(SID);
					videoWallBean_temp=videoWallBean_1;

					// getDeviceVideo already queues one MEDIA_CONNECT_YW tick; the message below
					// queues a second, so two tick chains raise the same progress counter.
					getDeviceVideo(videoWallBean_1);
					isPlayEnd=false;
					Message msg=new Message();
					msg.obj=videoWallBean_1;
					msg.what=R.id.MEDIA_CONNECT_YW;
					getHandler().sendMessage(msg);
				}
			}
		});

	}

	/**
	 * Shows the retry state. Unless the video status is "0", slot 1's overlay gets the message.
	 * The shared loading views switch from spinner to refresh button only once initData has found
	 * them.
	 */
	public void showRefreshButton(String showTipMsg){
		if(!UserInfoBean.getInstance().getVideoStatus().equals("0")){
			videoWallBean_1.getProView().setVisibility(View.VISIBLE);
			videoWallBean_1.getProTv().setText(showTipMsg);
		}

		if(refresh_img_btn!=null){
			refresh_img_btn.setVisibility(View.VISIBLE);
			status_tip_tv.setText(showTipMsg);
			status_tip_tv.setVisibility(View.VISIBLE);
		}
		if (load_probar!=null){
			load_probar.setVisibility(View.GONE);
			proTv.setVisibility(View.GONE);
		}
	}

	/**
	 * Reverse of showRefreshButton; the null checks cover calls made before initData.
	 */
	public void showProgressBar(){
		if(refresh_img_btn!=null){
			refresh_img_btn.setVisibility(View.GONE);
			status_tip_tv.setVisibility(View.GONE);
		}
		if (load_probar!=null){
			load_probar.setVisibility(View.VISIBLE);
			proTv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides the slot's loading overlay and preview image once frames render; a null bean or view
	 * is skipped.
	 */
	public void dismissDialog(VideoWallBean videoWallBean){
		if(videoWallBean!=null && videoWallBean.getProView()!=null){
			videoWallBean.getProView().setVisibility(View.GONE);
		}

		if(videoWallBean!=null && videoWallBean.getPreviewImg()!=null){
			videoWallBean.getPreviewImg().setVisibility(View.GONE);
		}
	}

	/**
	 * Does not call super, so the screen closes only through exitActivity; an exception from it is
	 * printed instead of crashing the app.
	 */
	@Override
	public void onBackPressed() {
		Log.i(TAG, "调用了onBackPressed========================");
		try {
			exitActivity();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "调用了onResume方法=======================================================");

		// Each slot socket that exists is resumed; onPause paused them on a worker thread.
		MobclickAgent.onResume(this);
		if(videoWallBean_1.getControlUDPSocket()!=null)
			videoWallBean_1.getControlUDPSocket().OnRes();
		if(videoWallBean_2.getControlUDPSocket()!=null)
			videoWallBean_2.getControlUDPSocket().OnRes();
		if(videoWallBean_3.getControlUDPSocket()!=null)
			videoWallBean_3.getControlUDPSocket().OnRes();
		if(videoWallBean_4.getControlUDPSocket()!=null)
			videoWallBean_4.getControlUDPSocket().OnRes();
		// Returning after a pause with viewStatus 1 closes the screen instead of resuming it.
		if(isOnStop && viewStatus==1){
			exitActivity();
		}else{
			Log.i(TAG,"isOnStop=false");

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(!isPermissions){
			Log.i(TAG, "调用了onPause方法=======================================================");
			MobclickAgent.onPause(this);
			// Stops the one-second play_time ticks before the sockets are paused.
			if (null!=task){
				task.cancel();
			}
			if (null!=timer){
				timer.cancel();
			}


			// Socket pausing and unInit each run on their own new thread, so their order relative
			// to each other is not fixed.
			new Thread(new Runnable() {
				@Override
				public void run() {
					if(videoWallBean_1.getControlUDPSocket()!=null)
						videoWallBean_1.getControlUDPSocket().OnPause();
					if(videoWallBean_2.getControlUDPSocket()!=null)
						videoWallBean_2.getControlUDPSocket().OnPause();
					if(videoWallBean_3.getControlUDPSocket()!=null)
						videoWallBean_3.getControlUDPSocket().OnPause();
					if(videoWallBean_4.getControlUDPSocket()!=null)
						videoWallBean_4.getControlUDPSocket().OnPause();
				}
			}).start();


			// isManualTimeOut makes showDialog do nothing, so errors raised while the sockets shut
			// down do not bring up the retry overlay.
			isOnStop=true;
			isManualTimeOut=true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					unInit(false);
				}
			}).start();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		Log.i(TAG, "调用了onDestroy方法=======================================================");
		// Popups and the dialog are dismissed here because a window still showing when its
		// activity is destroyed is reported as leaked.
		if (controlerBottom != null) {
			controlerBottom.dismiss();
		}
		if (controlerTop != null) {
			controlerTop.dismiss();
		}
		if (dialog!=null){
			dialog.dismiss();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Both orientations re-read the display size; any other orientation value returns before
		// sizes or sockets are touched.
		if (newConfig.orientation ==Configuration.ORIENTATION_LANDSCAPE) {
			Log.i(TAG, "屏幕布局模式为横排时！！！！！！");
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
		}else if (newConfig.orientation ==Configuration.ORIENTATION_PORTRAIT) {
			Log.i(TAG, "屏幕布局模式为竖屏时！！！！！！");
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
		}else{
			return;
		}
		// getScreenSize recomputes the derived heights and calls updateControllerPopWindow, then
		// each slot socket is told the screen changed.
		getScreenSize();
		Log.i(TAG, "当前屏幕的宽=="+screenWidth+",高==="+screenHeight);
		if(videoWallBean_1.getControlUDPSocket()!=null)
			videoWallBean_1.getControlUDPSocket().screenChanged();
		if(videoWallBean_2.getControlUDPSocket()!=null)
			videoWallBean_2.getControlUDPSocket().screenChanged();
		if(videoWallBean_3.getControlUDPSocket()!=null)
			videoWallBean_3.getControlUDPSocket().screenChanged();
		if(videoWallBean_4.getControlUDPSocket()!=null)
			videoWallBean_4.getControlUDPSocket().screenChanged();
	}



	/**
	 * Same teardown as the overload below; called from exitApp and showDialog.
	 */
	public void unInit() {
		unInit(true);
	}


	/**
	 * Stops every slot socket, then both play timers and the countdown thread, each step behind a
	 * null check.
	 */
	public void unInit(boolean isReset) {
		if(videoWallBean_1.getControlUDPSocket()!=null)
			videoWallBean_1.getControlUDPSocket().stop_udp();
		if(videoWallBean_2.getControlUDPSocket()!=null)
			videoWallBean_2.getControlUDPSocket().stop_udp();
		if(videoWallBean_3.getControlUDPSocket()!=null)
			videoWallBean_3.getControlUDPSocket().stop_udp();
		if(videoWallBean_4.getControlUDPSocket()!=null)
			videoWallBean_4.getControlUDPSocket().stop_udp();
		// The field is cleared before cancelling, so a later call sees null; purge drops the
		// cancelled tasks from the timer's queue.
		Timer oldTimer=timer;
		timer=null;
		if(oldTimer!=null){
			oldTimer.cancel();
			oldTimer.purge();
		}
		MyTimerTask oldTask=task;
		task=null;
		if(oldTask!=null){
			oldTask.cancel();
		}

		// Clearing the flag makes the countdown loop break at its next check, and the interrupt
		// cuts its one-second sleep short so that check comes at once.
		countDownRun_run=false;
		if(countDownRun!=null)
			countDownRun.interrupt();
	}


	/**
	 * controlHeight is a sixth of the height when videoStatus is 0 and a quarter otherwise, so a
	 * 1920-pixel height gives 320 or 480. Landscape sizes the bitrate box at a third of the height
	 * and a sixth of the width, portrait at a sixth and a quarter. bitRateX is half the width in
	 * both. The method ends by letting the subclass update its popup.
	 */
	void getScreenSize(){
		int videoHeight;
		if(videoStatus==0){
			videoHeight=6;
		}else{
			videoHeight=4;
		}
		controlHeight=screenHeight/videoHeight;
		shotRightHeight=screenHeight/2;
		if(screenWidth>screenHeight) {
			bitRateHeight=screenHeight/3;
			bitRateWidth=screenWidth/6;
			bitRateX=screenWidth/2;
		}else{
			bitRateX=screenWidth/2;
			bitRateHeight=screenHeight/6;
			bitRateWidth=screenWidth/4;
		}
		updateControllerPopWindow();
	}

	abstract public void showControllerPopWindow();
	abstract public void updateControllerPopWindow();

	/**
	 * Tears down through exitApp, ignoring any exception, then hands a result to the calling
	 * activity and finishes. With isMoveAlarmSet the result carries the device bean under
	 * "camera". Otherwise, in video status "0", the last frame of each playing slot is saved as a
	 * preview first, and the result carries index, lock and isExitLogin.
	 */
	void exitActivity(){
		Log.i(TAG,"exitActivity==============!!!!!!");
		try{
			exitApp();
		}catch (Exception e){}
		if(isMoveAlarmSet){
			Bundle bundle=new Bundle();
			bundle.putSerializable("camera", deviceInfoBean);
			((Activity)mContext).setResult(Activity.RESULT_OK,((Activity)mContext).getIntent().putExtras(bundle));
			finish();
		}else{

			if(UserInfoBean.getInstance().getVideoStatus().equals("0")){
				savePreImage(videoWallBean_1);
				savePreImage(videoWallBean_2);
				savePreImage(videoWallBean_3);
				savePreImage(videoWallBean_4);
			}

			Bundle bundle=new Bundle();
			bundle.putInt("index",position);
			bundle.putString("lock",lock);
			bundle.putBoolean("isExitLogin",isExitLogin);
			((Activity)mContext).setResult(Activity.RESULT_OK,((Activity)mContext).getIntent().putExtras(bundle));
			finish();
		}
		// isExitPlay is set only after finish has been requested.
		isExitPlay =true;
	}

	/**
	 * Grabs the slot's current frame at the socket's video size, puts it in the memory cache at
	 * once and writes it to IMGPATH plus the sid on a background thread. Slots without a socket,
	 * without a draw image or not playing are skipped.
	 */
	private void savePreImage(VideoWallBean videoWallBean){
		if(videoWallBean!=null
				&&videoWallBean .getControlUDPSocket()!=null
				&&videoWallBean .getControlUDPSocket().mDrawImage!=null){
			if(videoWallBean.isPlay()){
				final Bitmap previewBitmap=videoWallBean .getControlUDPSocket().mDrawImage.getBitmap(videoWallBean .getControlUDPSocket().vedio_width,videoWallBean .getControlUDPSocket().vedio_height);
				final String sid=videoWallBean.getSid();
				if(previewBitmap!=null){
					final String path=ConfigInfo.IMGPATH+sid+".jpg";
					NativeDeviceImageLoader.getInstance().addLastBitmapToMemoryCache(path, previewBitmap);
					new Thread(
							new Runnable() {
								@Override
								public void run() {
									saveLastBitmap(path,previewBitmap);
								}
							}
					).start();
				}
			}

		}
	}


	/**
	 * Creates the folder when needed and writes the bitmap as JPEG at quality 75. createNewFile
	 * returns false for an existing file, so an image already at that name is left as it is.
	 */
	private void addImageAsApplication(String path,String bitMapName, Bitmap bitmap) {
		OutputStream os = null;
		try  {
			File appDir = new File(path);
			if (!appDir.exists())  {
				appDir.mkdirs();
				Log.d(TAG, appDir.toString() + " create");
			}
			File file = new File(path, bitMapName);
			if (file.createNewFile()) {
				os = new FileOutputStream(file);
				if (bitmap != null) {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 75, os);
				} else
					os.write(null);

			}
		}catch (FileNotFoundException e) {
			Log.w(TAG, e);
		} catch (IOException e) {
			Log.w(TAG, e);
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (Throwable t) {
				}
			}
		}
	}

	/**
	 * Closes an active recording first, then interrupts the request thread, clears the bitrate
	 * average and drops every queued progress, timer, countdown and render message so none fires
	 * after exit. Socket and timer shutdown runs on a new thread.
	 */
	public void exitApp(){
		if(videoWallBean_temp.isRecordingVideo) {
			videoWallBean_temp.isRecordingVideo = false;
			closeMp4File();
		}
		stopGetDeviceVideoThread();
		kbpsStatistics.clear();
		handler.removeMessages(R.id.MEDIA_CONNECT_YW);
		handler.removeMessages(R.id.MEDIA_NET_CHECK_START);
		handler.removeMessages(R.id.MEDIA_CONNECT_NWZL);
		handler.removeMessages(R.id.MEDIA_CONNECT_DKYS);
		handler.removeMessages(R.id.MEDIA_CONNECT_DD);
		handler.removeMessages(R.id.MEDIA_CONNECT_ZZ);
		handler.removeMessages(R.id.MEDIA_CONNECT_CAMERA);
		handler.removeMessages(R.id.MEDIA_LOADING);
		// What 0 is request_Success, so a pending socket creation is dropped too.
		handler.removeMessages(0);
		handler.removeMessages(R.id.play_time);
		handler.removeMessages(R.id.monitor_countDown);
		handler.removeMessages(R.id.checkNat_finish);
		handler.removeMessages(R.id.Start_Render_Vedio);
		new Thread(new Runnable() {
			@Override
			public void run() {
				unInit();
			}
		}).start();
	}

	public void startCountDown() {
		if(!countDownRun.isAlive())
			countDownRun.start();
	}

	/**
	 * Shows the retry overlay, hides the timer text and tears down playback, but only when the
	 * stop was not manual; after onPause it does nothing.
	 */
	public void showDialog(String showTipMsg){
		if(!isManualTimeOut){
			showRefreshButton(showTipMsg);
			if(txtTime!=null)
				txtTime.setVisibility(View.GONE);
			unInit();
		}
	}

	/**
	 * Counts down transitTime minutes, or 3 seconds when transitTime is zero or less, sending
	 * minute and second to the handler once a second. A transitTime of 2 gives 120, first shown as
	 * 2:00, and the loop sends 121 messages, down to 0:00.
	 */
	Thread countDownRun=new Thread() {
		@Override
		public void run() {
			int remainSeconds =transitTime*60;
			if(remainSeconds<=0)
				remainSeconds=3;
			while (remainSeconds >= 0) {
				if(!countDownRun_run)
					break;
				try {
					int minute = (int) Math.floor(remainSeconds / 60);
					int second = (int) Math.floor(remainSeconds % 60);
					Message message = handler.obtainMessage();
					message.arg1 = minute;
					message.arg2 = second;
					message.what = R.id.monitor_countDown;
					handler.sendMessage(message);

					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				remainSeconds--;
			}
			// After a full run remainSeconds ends at -1, so monitor_exit is sent. A break taken
			// while seconds were still left skips the exit message.
			if(remainSeconds <=0){
				handler.sendEmptyMessage(R.id.monitor_exit);
			}
		}
	};
	/**
	 * Cleared by unInit to end the countdown loop.
	 */
	boolean countDownRun_run=true;

	/**
	 * Copies the detection server addresses and ports from ServerInfoBean into CheckNatType and
	 * runs the NAT and TCP checks. It stores both results and the Wi-Fi name in UserInfoBean,
	 * marks the net check finished and posts checkNat_finish.
	 */
	Runnable CheckNatTypeRun=new Runnable() {
		@Override
		public void run() {
			CheckNatType.firstIP=ServerInfoBean.getInstance().getFirstDetectionIP();
			CheckNatType.firstTcpPort=ServerInfoBean.getInstance().getFirstDetectionPortTcp();
			CheckNatType.firstUdpPort=ServerInfoBean.getInstance().getFirstDetectionPortUdp();
			CheckNatType.secondIP=ServerInfoBean.getInstance().getSecondDetectionIP();
			CheckNatType.secondUdpPort=ServerInfoBean.getInstance().getSecondDetectionPortUdp();
			int natType=CheckNatType.checkNatType(MediaActivity.this);
			int tcpType=CheckNatType.CheckTcp();
			CheckNatType.closeRec();
			Log.i(TAG,"NatTyp------>"+natType+"tcpType------>"+tcpType);
			UserInfoBean.getInstance().setTcpType(tcpType);
			UserInfoBean.getInstance().setNatType(natType);
			UserInfoBean.getInstance().setCurrentWifiName(getInfo());
			UserInfoBean.getInstance().setNetCheckFinish(true);
			handler.sendEmptyMessage(R.id.checkNat_finish);
		}
	};

	public Handler getHandler(){
		return handler;
	};

	abstract public void scrollBy(int velocityY,int velocityX);

	/**
	 * Created with no looper argument while the activity is built, so it handles messages on the
	 * main thread; every worker thread and timer here reports through it. MyHandleMessage sees
	 * each message before the switch below.
	 */
	public Handler handler = new Handler(){

		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			MyHandleMessage(msg);
			switch (msg.what) {
				case Network__ERROR:
					showDialog(getString(R.string.net_error));
					exitActivity();
					break;
				case YWServer__ERROR:
					showDialog(getResources().getString(R.string.network_anomalies));
					break;
				// On a successful server reply, progress ticks stop and the slot keeps the current
				// progress. The slot then gets a new ControlUDPSocket, opened with serverBean and
				// the audio flag set to true.
				case request_Success:
					handler.removeMessages(R.id.MEDIA_CONNECT_YW);
					VideoWallBean videoWallBean3=(VideoWallBean) msg.obj;
					videoWallBean3.setProgress(progress);
					ControlUDPSocket udpSocket=new ControlUDPSocket(MediaActivity.this);
					// 局域网内可直连设备
					if(NetChannelUtils.getNetChannel(mContext)==4 && new LanDevDetectLib().lanDevCheck(videoWallBean3.getSid())){
						serverBean.setDowhat(2);
					}
					udpSocket.openAudio(serverBean, videoWallBean3, true);
					String playStatus=UserInfoBean.getInstance().getVideoStatus();
					videoWallBean3.setControlUDPSocket(udpSocket);
					// In video status "0" the play start time is taken now from screenShot.
					if(playStatus!=null && playStatus.equals("0"))
						playVideoInitTime=screenShot.getCurrentData();
					break;
				case request_Fail:
					showDialog(getResources().getString(R.string.media_live_loading_failed));
					break;
				case 100:
					exitApp();
					break;
				// Resent with no delay, so the loop races through the queue until progress reaches
				// 30, shown on the slot's own text; the later stages remove these messages.
				case R.id.MEDIA_CONNECT_YW:
					VideoWallBean videoWallBean = (VideoWallBean) msg.obj;
					if (progress < 30) {
						progress++;
						Message serverMessage = new Message();
						serverMessage.obj = videoWallBean;
						serverMessage.what = R.id.MEDIA_CONNECT_YW;
						handler.sendMessage(serverMessage);
					}

					videoWallBean.getProTv().setText(progress + "%");
					break;
				// Each connection stage removes the stages before it and climbs by 1 every 100 ms
				// up to its own cap: NWZL 60, DKYS 65, DD 70, ZZ 85, CAMERA 95. MEDIA_LOADING
				// climbs to 99 once a second, so going from 30 to 60 in NWZL takes about 3
				// seconds. These stages write the shared proTv, not the slot's text.
				case R.id.MEDIA_CONNECT_CAMERA:
					handler.removeMessages(R.id.MEDIA_CONNECT_NWZL);
					handler.removeMessages(R.id.MEDIA_CONNECT_DKYS);
					handler.removeMessages(R.id.MEDIA_CONNECT_DD);
					handler.removeMessages(R.id.MEDIA_CONNECT_ZZ);
					if (progress < 95) {
						progress++;
						handler.sendEmptyMessageDelayed(
								R.id.MEDIA_CONNECT_CAMERA, 100);
						proTv.setText(progress + "%");
					}
					break;
				case R.id.MEDIA_CONNECT_ZZ:
					handler.removeMessages(R.id.MEDIA_CONNECT_YW);
					if (progress < 85) {
						progress++;
						handler.sendEmptyMessageDelayed(R.id.MEDIA_CONNECT_ZZ,
								100);
					}
					proTv.setText(progress + "%");
					break;
				case R.id.MEDIA_CONNECT_DD:
					handler.removeMessages(R.id.MEDIA_CONNECT_YW);
					if (progress < 70) {
						progress++;
						handler.sendEmptyMessageDelayed(R.id.MEDIA_CONNECT_DD,
								100);
					}
					proTv.setText(progress + "%");
					break;
				case R.id.MEDIA_CONNECT_DKYS:
					handler.removeMessages(R.id.MEDIA_CONNECT_YW);
					if (progress < 65) {
						progress++;
						handler.sendEmptyMessageDelayed(
								R.id.MEDIA_CONNECT_DKYS, 100);
					}
					proTv.setText(progress + "%");
					break;
				case R.id.MEDIA_CONNECT_NWZL:
					handler.removeMessages(R.id.MEDIA_CONNECT_YW);
					if (progress < 60) {
						progress++;
						handler.sendEmptyMessageDelayed(
								R.id.MEDIA_CONNECT_NWZL, 100);
					}
					proTv.setText(progress + "%");
					break;
				case R.id.MEDIA_LOADING:
					handler.removeMessages(R.id.MEDIA_CONNECT_CAMERA);
					if (progress < 99) {
						progress++;
						handler.sendEmptyMessageDelayed(R.id.MEDIA_LOADING,
								1000);
						proTv.setText(progress + "%");
					}
					break;
				// Sent by the save thread in closeMp4File; it confirms the save, posts an event
				// with code 0 and resets the recorded seconds.
				case R.id.SAVE_MP4_OK:
					showCustomToast(R.string.video_record_saved,R.mipmap.success);
					EventBus.getDefault().post(new EventCenter<>(0));
					recordTotalTime=0;
					break;
				case R.id.send_scroll:
					scrollBy(msg.arg1,msg.arg2);
					break;
				// When the first frame renders, the byte baseline is reset and the one-second
				// play_time timer restarts, cancelling any old one. Loading ticks stop and the
				// slot's overlay is hidden.
				case R.id.Start_Render_Vedio:
					oldReceiveByteCount=0;
					VideoWallBean videoWallBean1=(VideoWallBean) msg.obj;
					if(timer!=null)
						timer.cancel();
					task = new MyTimerTask();
					timer = new Timer();
					timer.schedule(task, 0, 1000);
					isPlayStart=true;
					txtTime.setVisibility(View.INVISIBLE);
					handler.removeMessages(R.id.MEDIA_LOADING);
					dismissDialog(videoWallBean1);
					hideControllerDelay();
					break;
				// Sent by CheckNatTypeRun; restarts the first progress stage for
				// videoWallBean_temp.
				case R.id.checkNat_finish:
					getHandler().sendMessage(getHandler().obtainMessage(R.id.MEDIA_CONNECT_YW, videoWallBean_temp));
					break;
				case R.id.MEDIA_NET_CHECK_START:
					proTv.setText(R.string.media_init_net_status);
					break;
				// Offline and unavailable share this path: only the slot's text changes and
				// isOffLine is set, with no teardown.
				case R.id.MEDIA_NOT_ONLINE:
				case R.id.Device_Not_Available:
					VideoWallBean videoWallBean2=(VideoWallBean) msg.obj;
					videoWallBean2.getProTv().setText(getString(R.string.camera_offline));
					isOffLine=true;
					break;
				case R.id.NatChectFail:
					showDialog(getResources().getString(R.string.network_anomalies));
					break;
				case R.id.MEDIA_NODEV:
					showDialog(getResources().getString(R.string.media_live_not_find_dev));
					break;
				case R.id.MEDIA_ERROR:
					showDialog(getResources().getString(R.string.media_live_data_error));
					break;
				case R.id.MEDIA_NO_SDCARD:
					showDialog(getResources().getString(R.string.dev_list_video_no_sd_card));
					break;

				// One-second tick from MyTimerTask. With a socket and a playing slot, the bytes
				// received since the last tick become a rate: delta*8/1000/8 equals delta/1000, so
				// 250000 bytes gives 250. That rate is then averaged over the last ten ticks. A
				// null video status returns early, and without a socket the text reads 0k/s.
				case R.id.play_time:
					if(controlUDPSocket!=null && controlUDPSocket.communicat!=null){
						if(videoWallBean_temp.isPlay()){
							int mediaLinkType= ConfigInfo.Media_Link_Type;
							String videoStatus= UserInfoBean.getInstance().getVideoStatus();
							if(videoStatus==null)
								return;
							int kbps = (controlUDPSocket.communicat.receiveByteCount-oldReceiveByteCount)*8 / 1000/8;
							kbpsStatistics.push(kbps);
							kbps=kbpsStatistics.average();
							// Counters are saved after each sample so the next tick measures only
							// its own second.
							oldRenderFrames =controlUDPSocket.mDrawImage.currentRenderFrames;
							oldReceiveByteCount=controlUDPSocket.communicat.receiveByteCount;
							boolean show=ConfigInfo.isShowParametersInfo;
								txtTime.setText("");
							if(videoStatus!=null && videoStatus.equals("0"))
								playVideoInitTime=screenShot.getCurrentData();
						}
						txtTime.setVisibility(View.VISIBLE);
					} else {
						txtTime.setText("0k/s");
					}
					break;
				case R.id.MEDIA_ZOOM_IN_OR_OUT:
					int level=msg.arg1/100;
					if(isVideoWall){
					}
					break;
				case R.id.BACKVIDEOFILE_EMPTY:
					showDialog(getResources().getString(R.string.media_video_no_file));
					break;
				case R.id.VIDEO_UPDATE_RECORD_TIME:
					updateRecordTime();
					break;
				case R.id.BACKVIDEO_END:
					showDialog(getResources().getString(R.string.media_video_play_end));
					break;
				case R.id.monitor_exit:
					exitActivity();
					break;
				case R.id.show_controller_popwindow:
					showControllerPopWindow();
					break;
				case 19:
					voice_rcd_hint_alert.setVisibility(View.GONE);
					break;
			}
		}
	};


	@SuppressWarnings("rawtypes")
	public void onEventMainThread(EventCenter eventCenter){};

	/**
	 * Rolling sum over the last ten values: once more than ten are held, push drops the oldest
	 * from list and sum, and times stops growing at 10. Pushing 10, 20, 30 gives 60/3 = 20; with
	 * no values, average returns 0 because times is raised to 1 over a zero sum.
	 */
	class Statistics {
		private int times = 0;
		public final int COUNT = 10;
		private int sum = 0;

		ArrayList<Integer> arrayList = new ArrayList();

		private void push(int num) {
			arrayList.add(num);
			sum += num;

			if (arrayList.size() > 10) {
				long temp = arrayList.remove(0);
				sum -= temp;
			} else {
				times++;
			}

		}

		private int average() {
			if (times == 0) {
				times = 1;
			}
			return sum / times;
		}

		public void clear() {
			sum = 0;
			times = 0;
			arrayList.clear();
		}
	}
	/**
	 * 是否需要切换全屏
	 * @param fullscreen
	 */
	public void fullScreenChange(boolean fullscreen){
		// The argument is the current state. True leaves full screen, clearing FLAG_FULLSCREEN and
		// the no-limits flag and storing fullScreen false; false enters it and stores true. commit
		// writes the preference synchronously.
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MediaActivity.this);
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		System.out.println("fullScreen的值:" + fullscreen);
		if (fullscreen) {
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attrs);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			sharedPreferences.edit().putBoolean("fullScreen", false).commit();
		}else {
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(attrs);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			sharedPreferences.edit().putBoolean("fullScreen", true).commit();
		}

	}

	/**
	 * Restarts bitrate measurement from zero, including the rolling average.
	 */
	public void resetKs(){
		oldReceiveByteCount=0;
		kbpsStatistics.clear();
	}

	/**
	 * Time holds months from 0, hence the +1 below. Hour, minute and second are padded to two
	 * digits, but month and day are not. The result has the form year-month-day HH:MM:SS.
	 */
	public String getVideoBackData(int year, int month, int monthDay, int hour, int minute, int second){
		String timeformat="";
		Time mTime = new Time();
		mTime.set(second, minute, hour, monthDay, month, year);
		timeformat+= mTime.year+"-";
		timeformat+= (mTime.month + 1)+"-";
		timeformat+= mTime.monthDay+" ";
		timeformat+= (mTime.hour < 10 ? "0" + mTime.hour : mTime.hour + "")+":";
		timeformat+= (mTime.minute < 10 ? "0" + mTime.minute : mTime.minute + "")+":";
		timeformat+= (mTime.second < 10 ? "0" + mTime.second : mTime.second + "");
		return timeformat;
	}

	public void setStatusBarDarkMode(boolean darkmode, Activity activity) {

	}

	public void setTipViewLayout(int height)
	{

	}

	/**
	 * Returns the SSID of the current Wi-Fi connection; CheckNatTypeRun stores it as the current
	 * Wi-Fi name.
	 */
	String getInfo(){
		WifiManager wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		return wifiInfo.getSSID();
	}

	/**
	 * Queues the first progress tick, then builds the stream request on YWServerThread from token,
	 * phone, device MAC, local IP, NAT and TCP types, network channel, video status and playback
	 * date. The post goes through ServiceApI with the slot bean and this activity as listener.
	 */
	public void getDeviceVideo(VideoWallBean videoWallBean){
		Message msg=new Message();
		msg.obj=videoWallBean;
		msg.what=R.id.MEDIA_CONNECT_YW;

		getHandler().sendMessage(msg);
		YWServerThread = new Thread(new Runnable() {
			@Override
			public void run() {
				String token = SpUtil.getShareData("token");
				String phone=UserInfoBean.getInstance().getPhoneNumber();
				String key_time=SpUtil.getShareData("key_time");
				UserInfoBean userInfoBean=UserInfoBean.getInstance();
				UMAC =userInfoBean.getPhoneNumber()+","+userInfoBean.getMacAddress();
				String play=userInfoBean.getVideoStatus();
				String date=userInfoBean.getPlayBackDate();
				String inner= CheckNatType.getLocalIP(MediaActivity.this);
				String mac= BaseApplication.getInstance().getMac();
				// When not logged in but on the public account, a fixed phone number is used and
				// the token is recomputed as HMAC-SHA1 over phone, MAC and key_time.
				if(!ConfigInfo.isLogin&& ConfigInfo.isPublicAccount){
					UMAC ="13800138000,"+userInfoBean.getMacAddress();
					phone="13800138000";
					token=  SHA1Util.hex_hmac_sha1  ("YOUR_HMAC_KEY", phone+mac+key_time);
				}
				Log.i(TAG,"UID---->"+UMAC +"ConfigInfo.isPublicAccount--->"+ ConfigInfo.isPublicAccount);
				int net = NetChannelUtils.getNetChannel(MediaActivity.this);//当前网络类型
				int type = userInfoBean.getNatType();
				int status = userInfoBean.getTcpType();
				Map<String, String> paramsMap = new HashMap<String, String>();
				// The test parameter is added only for the matching app name, and ispub and uid
				// only for cp_version 2.0.
				if (ConfigInfo.getInfoName(mContext).equals("solrinor_Network")) {
					paramsMap.put("test", "android");
				}
				if(ConfigInfo.cp_version.equals("2.0")){
					if(ConfigInfo.isPublicAccount){
						paramsMap.put("ispub","1");
					}else{
						paramsMap.put("ispub","0");
					}
					paramsMap.put("uid",phone);
				}
				paramsMap.put("sid",videoWallBean.getSid());
				paramsMap.put("mac",mac);
				paramsMap.put("umac",UMAC);
				paramsMap.put("net", net + "");
				paramsMap.put("status", status + "");
				paramsMap.put("type", type + "");
				paramsMap.put("inner", inner);
				paramsMap.put("play", play);
				paramsMap.put("date", date);
				paramsMap.put("token", token);
				ServiceApI.getInstance().doPostRequest((Activity)mContext,TAG, paramsMap, HttpConstants.Paths.current, videoWallBean, MediaActivity.this);
			}
		});
		YWServerThread.start();

	}

	/**
	 * interrupt only sets the thread's flag; nothing in the request body checks it.
	 */
	public void stopGetDeviceVideoThread(){
		if(YWServerThread!=null){
			YWServerThread.interrupt();
			YWServerThread=null;
		}
	}

	public void dismissFailDialog(){
		if(dialog!=null)
			dialog.dismiss();
	}

	/**
	 * Drives play_time every second; replaced on each Start_Render_Vedio and cleared by unInit.
	 */
	Timer timer;
	MyTimerTask task;
	/**
	 * Runs on the Timer's own thread and only posts play_time, so all view work stays on the
	 * handler's thread.
	 */
	public class MyTimerTask extends TimerTask {
		public void run() {
			handler.sendEmptyMessage(R.id.play_time);
		}
	}

	public abstract void MyHandleMessage(Message msg);


	public void saveData(byte[] packet) {
	}

	public void closeSaveData() {
	}

	private void initFile() {
	}



	/**
	 * isFirstWriteData stays true until the first key frame is written, and closeMp4File sets it
	 * back.
	 */
	private String mp4Path="";
	private String mp4Name="";
	private boolean isFirstWriteData=true;

	/**
	 * Opens a new MP4 under ScreenShotPath plus the user id, named by SaveMp4File.getData. It uses
	 * videoWallBean_temp's frame format, size, SPS, PPS and audio rate, so SPS and PPS must
	 * already be set, since their lengths are read here.
	 */
	public void createMp4File() {
		int format= videoWallBean_temp.getFrame();
		int width=videoWallBean_temp.getVideoWidth();
		int height=videoWallBean_temp.getVideoHeight();
		byte[] spsPacket=videoWallBean_temp.getSps();
		byte[] ppsPacket=videoWallBean_temp.getPps();
		int audioSampleRate=videoWallBean_temp.audioSampleRateInHz;
		mp4Path = ConfigInfo.ScreenShotPath+ UserInfoBean.getInstance().getUserID()+"/";
		mp4Name=SaveMp4File.getData();
		SaveMp4File.createMp4File(mp4Path, mp4Name, format, width, height, spsPacket, ppsPacket, spsPacket.length, ppsPacket.length,audioSampleRate);
	}
	/**
	 * Frames before the first key frame are dropped so the file starts on one; that key frame also
	 * starts the seconds counter.
	 */
	public void writeMp4Data(VideoFrame videoFrame ) {
		boolean isIFrame=videoFrame.getbIFrame();
		if(isFirstWriteData && !isIFrame){
			return;
		}
		if(isFirstWriteData && isIFrame){
			startRecordTimer();
		}
		isFirstWriteData=false;
		SaveMp4File.writeMp4(videoFrame.getData(),videoFrame.getData().length,isIFrame?1:0);
	}

	/**
	 * Audio is dropped until the first video key frame has been written, so the audio track does
	 * not start before the video.
	 */
	public void writeAudioData(byte[]audioData,int audioLen){
		if(isFirstWriteData)
			return;
		SaveMp4File.writeAudio(audioData,audioLen);
	}
	/**
	 * Stops the counter and closes the file. Above one counted second, the close runs on a worker
	 * thread with the length in milliseconds, 5 seconds giving 5000, and SAVE_MP4_OK follows. At 1
	 * or less, a failure toast shows and the file is closed at once with true and 0.
	 */
	public void closeMp4File() {
		cancelRecordTimer();
		isFirstWriteData=true;
		if(recordTotalTime>1){
			showCustomToastProgress(getString(R.string.video_record_saving));
			new Thread(new Runnable() {
				@Override
				public void run() {
					SaveMp4File.mp4Close(mContext,false,recordTotalTime*1000l);
					handler.sendEmptyMessage(R.id.SAVE_MP4_OK);
				}
			}).start();
		}else{
			showCustomToast(R.string.video_record_failed, R.mipmap.error);
			SaveMp4File.mp4Close(mContext,true,0);
		}
		videoWallBean_temp.isRecordingVideo =false;
	}

	private Timer recordTimer;
	/**
	 * The first run is immediate, so recordTotalTime becomes 1 right away and 2 after one second;
	 * closeMp4File needs more than 1 to save.
	 */
	public void startRecordTimer() {
		recordTimer=new Timer();
		TimerTask videoRecordLongTsk = new TimerTask() {
			@Override
			public void run() {
				recordTotalTime++;
				handler.sendEmptyMessage(R.id.VIDEO_UPDATE_RECORD_TIME);
			}
		};
		recordTimer.schedule(videoRecordLongTsk, 0l, 1000l);

	}

	public void cancelRecordTimer(){
		if(recordTimer!=null)
			recordTimer.cancel();
		video_record_time_txt.setText("00:00:00");
	}

	/**
	 * Runs once a second while recording, showing the elapsed time and flipping record_img between
	 * visible and invisible so it blinks.
	 */
	public void updateRecordTime() {
		if(videoWallBean_temp.isRecordingVideo) {
			String time = cal(recordTotalTime);
			video_record_time_txt.setText(time);
			if (record_img.getVisibility() == View.VISIBLE)
				record_img.setVisibility(View.INVISIBLE);
			else
				record_img.setVisibility(View.VISIBLE);
		}
	}

	abstract public void  hideControllerDelay();

	/**
	 * Every toast variant replaces any hint on screen and does nothing once the activity is
	 * finishing.
	 */
	public void showCustomToast(int resid) {
		if(isFinishing())
			return;
		if (mOnScreenHint != null) {
			mOnScreenHint.cancel1();
		}
		mOnScreenHint = OnScreenHint.makeText(mContext, resid);
		// 设置吐司显示时间
		mOnScreenHint.setDelayed(1500);
		mOnScreenHint.mGravity = Gravity.CENTER;
		mOnScreenHint.show();
	}

	public void showCustomToast(String stringInfo) {
		if(isFinishing())
			return;
		if (mOnScreenHint != null) {
			mOnScreenHint.cancel1();
		}
		mOnScreenHint = OnScreenHint.makeText(mContext, stringInfo);
		mOnScreenHint.setDelayed(1500);
		mOnScreenHint.mGravity = Gravity.CENTER;
		mOnScreenHint.show();
	}

	public void cancelCustomToastProgress() {
		if(isFinishing())
			return;
		if (mOnScreenHint != null) {
			mOnScreenHint.cancel1();
		}
	}

	/**
	 * Uses a far longer delay than the 1500 used elsewhere; the saving message from closeMp4File
	 * is cancelled when SAVE_MP4_OK shows its toast.
	 */
	public void showCustomToastProgress(String stringInfo) {
		if(isFinishing())
			return;
		if (mOnScreenHint != null) {
			mOnScreenHint.cancel1();
		}
		mOnScreenHint = OnScreenHint.makeProgressText(mContext, stringInfo);
		mOnScreenHint.setDelayed(3600000);
		mOnScreenHint.mGravity = Gravity.CENTER;
		mOnScreenHint.show();
	}

	public void showCustomToast(int resid, int resIcon) {
		if(isFinishing())
			return;
		if (mOnScreenHint != null) {
			mOnScreenHint.cancel1();
		}
		mOnScreenHint = OnScreenHint.makeText(mContext, resid,resIcon);
		// 设置吐司显示时间
		mOnScreenHint.setDelayed(1500);
		mOnScreenHint.mGravity = Gravity.CENTER;
		mOnScreenHint.show();

	}

	public void showCustomToast(String stringInfo, int resIcon) {
		if(isFinishing())
			return;
		if (mOnScreenHint != null) {
			mOnScreenHint.cancel1();
		}
		mOnScreenHint = OnScreenHint.makeText(mContext, stringInfo,resIcon);
		mOnScreenHint.setDelayed(1500);
		mOnScreenHint.mGravity = Gravity.CENTER;
		mOnScreenHint.show();
	}


	/**
	 * Without islongDelay no delay is set, leaving OnScreenHint's own default.
	 */
	public void showCustomToast(int resid, int resIcon,boolean islongDelay) {
		if(isFinishing())
			return;
		if (mOnScreenHint != null) {
			mOnScreenHint.cancel1();
		}
		mOnScreenHint = OnScreenHint.makeText(mContext, resid,resIcon);
		mOnScreenHint.mGravity = Gravity.CENTER;
		if(islongDelay){
			mOnScreenHint.setDelayed(1800000);
		}
		mOnScreenHint.show();
	}

	/**
	 * Writes only when external storage is mounted. It creates the IMGPATH folder, deletes any old
	 * file at the path, writes the bitmap as PNG and logs failures.
	 */
	private void saveLastBitmap(String path,Bitmap img) {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			/* 创建输出文件的准备 */
			if (img==null) {
				return;
			}
			File imgFiles = new File(ConfigInfo.IMGPATH);
			if (!imgFiles.exists())
				imgFiles.mkdirs();

			File imgFile = new File(path);
			if (imgFile.exists()) {
				imgFile.delete();
			}
			/* 创建输出流并将图片保存起来 */
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(imgFile);
				img.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.flush();
				Log.i(TAG,"已经保存");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		}
	}


	protected boolean isApplyKitKatTranslucency() {
		return true;
	}

	/**
	 * Decodes a raw resource as RGB_565, which takes two bytes per pixel instead of four; the
	 * stream is closed even when decoding throws.
	 */
	public Bitmap readBitMap(int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = mContext.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Formats seconds as HH:MM:SS: 3725 gives 01:02:05 and 59 gives 00:00:59, and hours above 99
	 * print with more digits.
	 */
	public String cal(int localTime) {
		int h = 0;
		int d = 0;
		int s = 0;
		int temp = localTime % 3600;
		if (localTime >= 3600) {
			h = localTime / 3600;
			if (temp != 0) {
				if (temp >= 60) {
					d = temp / 60;
					if (temp % 60 != 0) {
						s = temp % 60;
					}
				} else {
					s = temp;
				}
			}
		} else {
			d = localTime / 60;
			if (localTime % 60 != 0) {
				s = localTime % 60;
			}
		}
		return (h >= 10 ? h+"" : "0" + h ) + ":"  +(d >= 10 ? d+"" : "0" + d) + ":"  + (s >= 10 ? s+"" : "0" + s);
	}


	/**
	 * Reads the platform status_bar_height dimension and returns 0 when the resource is not found.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}


	/**
	 * reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 is version 2.0 and
	 * any higher value passes.
	 */
	private boolean detectOpenGLES20() {
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		Log.i(TAG,"是否支持OpenGL20的版本========"+(info.reqGlEsVersion >= 0x20000));
		return (info.reqGlEsVersion >= 0x20000);
	}

}

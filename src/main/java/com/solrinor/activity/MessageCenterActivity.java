/*
 * Runs a two-page message screen hosted in a parent activity. Page 0 lists device alarms and page
 * 1 lists system notices; the user switches with a ViewPager or the two tab labels, and a cursor
 * image slides between the screen halves. Each page's views are wired when the page is selected,
 * and the first visit starts a background runnable that fills alarmList or noticeList.
 * buildAlarmList, appendAlarmList and buildSysList then turn those beans into row maps for the
 * adapters. Notice read state is stored in SharedPreferences as a comma-separated id/true string
 * under spKey. It is loaded into localNotices before each notice load and rewritten by
 * saveReadStatus.
 */
package com.solrinor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.solrinor.activity.base.AlarmListAdapter;
import com.solrinor.activity.base.ConfirmDialog;
import com.solrinor.activity.base.NLPullRefreshView;
import com.solrinor.activity.base.ViewPagerAdapter;
import com.solrinor.activity.view.DragListView;
import com.solrinor.bean.AlarmBean;
import com.solrinor.bean.NoticeBean;
import com.solrinor.bean.ServerInfoBean;
import com.solrinor.bean.SysNoticeInfo;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.dialog.LoadingDialog;
import com.solrinor.log.Logger;
import com.solrinor.activity.camera.ControlActivity;
import com.solrinor.activity.camera.PlayBackVideoActivity;
import com.solrinor.util.AppConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * One instance acts as the pull-refresh and drag-list listener for both lists; onRefresh and
 * onLoadMore choose the list from viewPager.getCurrentItem(), not from the view argument.
 */
public class MessageCenterActivity extends Activity implements
		RadioGroup.OnCheckedChangeListener, NLPullRefreshView.PullRefreshListener, DragListView.DragListListener {

	final String tag = MessageCenterActivity.class.getSimpleName();
	private ImageView cursor = null;
	private int screenWidth = 0;
	private int lineWidth = 0;
	/**
	 * Left margin that centres the line bitmap inside one half of the screen; set by initCursor
	 * and reused as the base of every slide distance.
	 */
	private int cursorOffset = 0;
	private TextView tabAlarm = null;
	private TextView tabSys = null;
	public static int TAB_COUNT = 4;
	public static int MAX_COUNT = 5;
	private List<View> pageViews = null;
	ViewPager viewPager = null;
	/**
	 * Page shown before the latest selection; onPageSelected reads it to choose the slide
	 * direction and only then overwrites it.
	 */
	private int currentPage = 0;
	
	ProgressBar alertProgress;
	View rootView;
	private View popupView;
	private View editBar;
	
	Context context;

	ViewPagerAdapter pagerAdapter;
	/**
	 * Stays null until the first alarm load fills it; initAlarmTab treats null as "no load has run
	 * yet".
	 */
	public List<AlarmBean> alarmList;
	/**
	 * First visible alarm row and its top offset, sent to the next screen as itemIndex and itemTop
	 * and read back in onCreate when the intent carries isAlarm.
	 */
	int savedItemIndex;
	int savedItemTop;
	int scrollPosition;
	Vibrator vibrator;
	/**
	 * Notice row maps, index-aligned with sysNoticeInfos; MessageAdapter reads the read and type
	 * flags from sysNoticeInfos at the same position, so both lists must keep the same order.
	 */
	private List<Map<String, Object>> sysDataList;
	List<Map<String, Object>> alarmDataList;
	List<NoticeBean> noticeList;

	DragListView alarmListView;
	TextView alarmEmptyText;
	View alarmFailTip;
	private Button alarmTryButton;
	private NLPullRefreshView alarmRefreshView;
	private NLPullRefreshView sysRefreshView;
	DragListView sysListView;
	TextView sysEmptyText;
	View sysFailTip;
	private Button sysTryButton;

	/**
	 * Set by the first Back press; while true, the next Back press finishes the activity.
	 */
	boolean exitPending = false;

	
	String offlineText;
	private String onlineText;
	AlarmListAdapter alarmAdapter;
	MessageAdapter sysAdapter;
	
	LinearLayout alertLayout;
	private TextView alertText;
	ImageView alertImage;

	ConfirmDialog exitDialog;
	LoadingDialog loadingDialog;
	private Thread loadThread;
	
	/**
	 * Read flags loaded from preferences before each notice load; buildSysList matches each server
	 * notice id against this list.
	 */
	private List<SysNoticeInfo> localNotices;
	
	String language;


	UserInfoBean userInfo = UserInfoBean.getInstance();
	List<SysNoticeInfo> sysNoticeInfos = new ArrayList<SysNoticeInfo>();
	/**
	 * Unread notice count; buildSysList adds to it on every page, onRefresh resets it to zero and
	 * saveReadStatus subtracts one per opened notice.
	 */
	int unreadCount = 0;
	/**
	 * Row count below which a list footer is hidden; for example 7 rows with pageSize 10 hide the
	 * footer, and 10 or more show it.
	 */
	int pageSize = 10;
	List<AlarmBean> tmpAlarmList;

	boolean hasDevice = false;
	int animDuration = 300;
	/**
	 * Receives delayed messages from this class: 19 is queued by showAlert and 7 by handleBack.
	 */
	public Handler handler = new MessageCenterHandler(this);
	
	private final int MSG_ALARM = 100;
	private final int MSG_SYS = 101;
	private final int MSG_HIDE_ALERT = 102;
	
	/**
	 * Built when the activity is constructed and built again in onCreate once the user bean is
	 * known. This string is both the preferences file name and the key inside it.
	 */
	private String spKey = "sys_message_notice" + UserInfoBean.getInstance().getUserID();

	int alarmPage = 1;
	/**
	 * Each load task runs on a fresh Thread started by initAlarmTab, onRefresh or onLoadMore; only
	 * onRefresh sets alarmPage back to 1 in this class.
	 */
	Runnable loadAlarmTask = new AlarmLoadRunnable(this);
	int sysPage = 1;
	Runnable loadSysTask = new SysNoticeLoadRunnable(this);
	String passwordMask = "********";
	Runnable retryAlarmTask = new AlarmRetryRunnable(this);
	Runnable sysRetryTask = new SysRetryRunnable(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The parent activity; dialogs, toasts and intents below are built on it rather than on
		// this activity.
		context = getParent();
		setContentView(R.layout.activity_message_center);
		
		Bundle bundle = getIntent().getExtras();
		boolean isAlarm = false;
		if (bundle != null)
			isAlarm = bundle.getBoolean("isAlarm");
		// A bean passed in the extras replaces the shared UserInfoBean before any other setup
		// reads it.
		UserInfoBean userInfoBean = bundle != null ? (UserInfoBean) bundle.getSerializable("userInfoBean") : null;
		if (null != userInfoBean) {
			UserInfoBean.setUserInfoBean(userInfoBean);
		}
		userInfo = UserInfoBean.getInstance();
		// Rebuilt because the field initializer ran before the bean from the extras was installed,
		// so the preferences name and key now follow the current user id.
		spKey = "sys_message_notice" + userInfo.getUserID();
		offlineText = getResources().getString(R.string.normal_offline);
		onlineText = getResources().getString(R.string.normal_online);
		// 动画图片
		cursor = (ImageView) findViewById(R.id.cursor);
		// 页卡内容
		viewPager = (ViewPager) findViewById(R.id.ViewPager);
		// 选项卡
		tabAlarm = (TextView) findViewById(R.id.textview1);
		tabSys = (TextView) findViewById(R.id.textview2);
		hasDevice = userInfo.isHave_I2_1_Device();

		//监听器监听选项卡更改
		tabAlarm.setOnClickListener(new TabClickListener(0));
		tabSys.setOnClickListener(new TabClickListener(1));

		// Maps the locale country to a language code: CN, TW and HK give "cn", RU "ru", IT "it",
		// and any other country "en".
		String con = MessageCenterActivity.this.getResources().getConfiguration().locale.getCountry();
		if (con.equalsIgnoreCase("CN") || con.equalsIgnoreCase("TW")
				|| con.equalsIgnoreCase("HK")) {
			language = "cn";
		}else if (con.equalsIgnoreCase("RU")) {
			language = "ru";
		}else if (con.equalsIgnoreCase("IT")) {
			language = "it";
		}else{
			language = "en";
		}
		PushAgent.getInstance(MessageCenterActivity.this).onAppStart();
		//初始化动画
		initCursor();
		//初始化页卡
		initViewPager();
		viewPager.setOnPageChangeListener(new PageChangeListener());

		// 取出传来的列表滚动位置
		if (isAlarm) {
			// bundle is non-null here, since isAlarm can only be true when extras were present.
			savedItemIndex = bundle.getInt("itemIndex");
			savedItemTop = bundle.getInt("itemTop");
		}
		// The pager starts on page 0, so the alarm page is set up by the direct initAlarmTab call
		// below.
		viewPager.setCurrentItem(0);

		initAlarmTab();
		vibrator = (Vibrator) MessageCenterActivity.this
				.getSystemService(Context.VIBRATOR_SERVICE);
		initPopup();
		initAlertViews();
	}

	private void initAlertViews() {
		alertLayout = (LinearLayout) findViewById(R.id.voice_rcd_hint_alert);
		alertText = (TextView) findViewById(R.id.tvAlert);
		alertImage = (ImageView) findViewById(R.id.imageAlert);
		alertProgress = (ProgressBar) findViewById(R.id.prgreBarAlert);
	}

	private void initViewPager() {
		LayoutInflater inflater = getLayoutInflater();

		pageViews = new ArrayList<View>();
		pageViews.add(inflater.inflate(R.layout.activity_alarm_message, null));
		pageViews.add(inflater.inflate(R.layout.activity_sys_message, null));

		pagerAdapter = new ViewPagerAdapter(pageViews);
		viewPager.setAdapter(pagerAdapter);
	}

	private void initCursor() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;

		Bitmap bmpLine = BitmapFactory.decodeResource(getResources(),
				R.drawable.line);

		lineWidth = bmpLine.getWidth();
		// Example: screenWidth 1080 and lineWidth 200 give (540 - 200) / 2 = 170, placing the line
		// in the middle of the left half.
		cursorOffset = (screenWidth / 2 - lineWidth) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(cursorOffset, 0);

		cursor.setImageMatrix(matrix);// 设置动画初始位置
	}

	private void showLoading(String msg) {
		// A new dialog is created on each call; loadingDialog keeps only the newest one, which
		// onDestroy and the open methods dismiss.
		loadingDialog = new LoadingDialog(context);
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		loadingDialog.setTipType(0);
		loadingDialog.setTipText(msg);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setCancelable(true);
	}

	final void refreshNewMarks() {
		try {
			TextView alarmNewView = (TextView) findViewById(R.id.alarm_new_tv);
			TextView sysNewView = (TextView) findViewById(R.id.system_new_tv);
			// Mirrors the shared bean's new-alarm and unread-notice flags onto the two tab badges;
			// INVISIBLE keeps the badge's layout space.
			if (userInfo.isHave_new_alarmMessage()) {
				alarmNewView.setVisibility(View.VISIBLE);
			} else {
				alarmNewView.setVisibility(View.INVISIBLE);
			}
			if (userInfo.isHave_UnRead_sysMessage()) {
				sysNewView.setVisibility(View.VISIBLE);
			} else {
				sysNewView.setVisibility(View.INVISIBLE);
			}
			//更新底部导航栏上AlarmMessage上是否有未读消息的标志
			MainTabActivity tabact = new MainTabActivity();
			tabact.updateUnreadFlag();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Picks the alarm page's empty text by whether the user has a supported device;
		// alarmEmptyText is null until initAlarmTab has run.
		if (hasDevice) {
			if (null != alarmEmptyText)
				alarmEmptyText.setText(R.string.alarm_no_message);
		} else {
			if (null != alarmEmptyText)
				alarmEmptyText.setText(R.string.alarm_no_alarm_device);
		}
		refreshNewMarks();
		if (null != alarmAdapter)
			alarmAdapter.notifyDataSetChanged();
	}

	/**
	 * Runs on creation and whenever page 0 is selected: restyles both tab labels, finds the views
	 * again and re-attaches listeners, but starts a load only while alarmList is still null.
	 */
	private void initAlarmTab() {
		View alarmView = pageViews.get(0);
		tabAlarm.setTextColor(getResources().getColor(R.color.white));
		tabSys.setTextColor(getResources().getColor(R.color.grey_white));
		tabAlarm.setTextSize(20);
		tabSys.setTextSize(17);

		alarmEmptyText = (TextView) alarmView
				.findViewById(R.id.alarm_no_message_tv);
		alarmFailTip = alarmView.findViewById(R.id.fail_alarm_tip_ll);
		alarmTryButton = (Button) alarmView.findViewById(R.id.try_btn);
		alarmListView = (DragListView) alarmView.findViewById(R.id.alarmListView);
		alarmListView.setOnRefreshListener(this);
		alarmRefreshView = (NLPullRefreshView) alarmView.findViewById(R.id.refresh_root);
		alarmRefreshView.setRefreshListener(this);

		alarmListView.setOnTouchListener(new AlarmListTouchListener(this));
		alarmTryButton.setOnClickListener(new AlarmTryClickListener(this));
		// The loading dialog is shown before the thread starts so the user sees progress during
		// the first fetch.
		if (null == alarmList) {
			showLoading("");
			new Thread(loadAlarmTask).start();
		}
	}

	/**
	 * Runs whenever page 1 is selected; its views are looked up only here, which is why other
	 * methods check sys views for null.
	 */
	private void initSysTab() {
		View view = pageViews.get(1);
		tabAlarm.setTextColor(getResources().getColor(R.color.grey_white));
		tabSys.setTextColor(getResources().getColor(R.color.white));
		tabAlarm.setTextSize(17);
		tabSys.setTextSize(20);
		sysListView = (DragListView) view.findViewById(R.id.myListView);
		sysListView.setOnRefreshListener(this);
		sysEmptyText = (TextView) view.findViewById(R.id.sys_no_message_tv);
		sysFailTip = view.findViewById(R.id.fail_sys_tip_ll);
		sysTryButton = (Button) view.findViewById(R.id.try_btn);
		sysTryButton.setOnClickListener(new SysTryClickListener(this));
		sysRefreshView = (NLPullRefreshView) view.findViewById(R.id.refresh_root);
		sysRefreshView.setRefreshListener(this);

		if (null == noticeList) {
			// localNotices must be loaded before loadSysTask starts, because buildSysList compares
			// every notice id against it.
			localNotices = loadReadStatus();
			showLoading("");
			new Thread(loadSysTask).start();
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
	}

	class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int position) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			TranslateAnimation animation = null;// 动画
			// animation stays null unless the page actually changed between 0 and 1.
			switch (position) {
			case 0:	//ViewPage0被切换
				initAlarmTab();
				if (currentPage == 1) {
					// Slides back from the right half: with offset 170 and line width 200 the
					// distance is 2*170 + 200 = 540, exactly half of a 1080-pixel screen.
					animation = new TranslateAnimation(
							cursorOffset*2+lineWidth, 0, 0, 0);
				}
				break;
			case 1:	//ViewPage1被切换
				// The edit popup is only handled on page 0, so it is closed when page 1 comes in.
				dismissPopup();
				initSysTab();
				if (currentPage == 0) {
					animation = new TranslateAnimation(0, 
							cursorOffset*2+lineWidth, 0, 0);
				}
				break;
			}
			 // Updated after the direction is chosen, so the comparison above sees the previous
			 // page.
			 currentPage = position;
			
			//在动画播放完毕后时，要停留在当前页面（动画最后一帧的位置） 
			animation.setFillAfter(true);

			// 动画时长为0.3s
			animation.setDuration(300);
			cursor.startAnimation(animation);
		}
	}

	class TabClickListener implements View.OnClickListener {

		int position = 0;

		public TabClickListener(int i) {
			position = i;
		}

		@Override
		public void onClick(View v) {
			// When the position differs from the current page, the pager calls onPageSelected,
			// which does the restyling and loading.
			viewPager.setCurrentItem(position);
		}
	}

	final void stopRefreshing() {
		// Both views are null-checked because the notice page's views exist only after its first
		// visit.
		if (null != sysRefreshView) sysRefreshView.finishRefresh();
		if (null != alarmRefreshView) alarmRefreshView.finishRefresh();
	}
	
	final void showAlert(String text, int id, long delay, int type) {
		// Cancels a pending hide from an earlier alert so it cannot close this one early.
		handler.removeMessages(19);
		alertText.setText(text);
		// Type 0 shows the spinner; any other type shows the image, so callers passing View.GONE
		// get the image branch.
		if (type == 0) {
			alertImage.setVisibility(View.GONE);
			alertProgress.setVisibility(View.VISIBLE);
		} else {
			alertImage.setImageResource(id);
			alertImage.setVisibility(View.VISIBLE);
			alertProgress.setVisibility(View.GONE);
		}
		alertLayout.setVisibility(View.VISIBLE);
		// A delay of -1 leaves the alert up until something hides it; any other delay queues
		// message 19 after that many milliseconds.
		if (delay != -1)
			handler.sendEmptyMessageDelayed(19, delay);
	}

	final List<Map<String, Object>> buildAlarmList() {
		// Rebuilds the alarm rows from scratch on every call; the new-alarm flag is cleared first
		// so it reflects only this list.
		alarmDataList = new ArrayList<Map<String, Object>>();
		String imgRes;
		UserInfoBean.getInfoBean().setHave_new_alarmMessage(false);

		if (null != alarmList && alarmList.size() != 0) {
			for (int i = 0; i < alarmList.size(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();

				int sta = alarmList.get(i).getDevInfo().getStatus();
				
				int isRead = alarmList.get(i).getIsRead();
				String lock = alarmList.get(i).getDevInfo().getLockStatus();
				int isDownload = alarmList.get(i).getIsDownload();
				int isT =alarmList.get(i).getIsTerminalAlarm();
				
				// Status 0 shows the offline text and every other value the online text; the open
				// methods refuse a device whose row text equals offlineText.
				if (sta == 0) {
					imgRes = offlineText;
				} else if (1 == sta) {
					imgRes = onlineText;
				} else {
					imgRes = onlineText;
				}
				
					// Lock status "1" shows the lock icon; any other value shows the video icon.
					if (lock.equals("1")) {
						map.put("img", R.drawable.locking);
					} else {
						map.put("img", R.drawable.video_icon);
					}

				map.put("deviceName", alarmList.get(i).getDevInfo().getName());
				map.put("tvAlarmTime", alarmList.get(i).getAlarmTime());

				map.put("seriaNumber", alarmList.get(i).getDevInfo().getSid());
				map.put("deviceStatus", imgRes);
				
				map.put("alarmStatus", isRead);
				
				map.put("alarmID", alarmList.get(i).getAlarmID());
				map.put("devVer", alarmList.get(i).getDevInfo().getVersion());
				map.put("isAdmin", alarmList.get(i).getDevInfo().getInit());
				map.put("url", alarmList.get(i).getDevInfo().getImg());

				map.put("lock", lock);
				map.put("lockPsd", alarmList.get(i).getDevInfo().getLockPsd());
				map.put("init", "" + alarmList.get(i).getDevInfo().getInit());
				map.put("init", "" + alarmList.get(i).getDevInfo().getInit());
				map.put("isDownload", "" + isDownload);
				map.put("isTerminal","" +isT);
				/** 进度条 **/
				map.put("progress", "0");
				map.put("progressIsShow", "0");
				map.put("downloaded", "0");
				map.put("downloadStatus", "0");
				map.put("path", "0");

				// In this code an isRead of 1 marks an alarm as new, and one such alarm sets the
				// shared flag.
				if (isRead == 1) {
					UserInfoBean.getInfoBean().setHave_new_alarmMessage(true);
				}

				alarmDataList.add(map);
			}
			// Hides the footer when the whole list is shorter than one page, e.g. 4 rows with
			// pageSize 10.
			if (alarmDataList.size() < pageSize) {
				alarmListView.footerView.setVisibility(View.GONE);
			} else {
				alarmListView.footerView.setVisibility(View.VISIBLE);
			}
			// The adapter is created here but attached to the list view by bindAlarmList.
			alarmAdapter = new AlarmListAdapter(this, alarmDataList,
					R.layout.activity_alarm_list, new String[] { "deviceName",
							"deviceStatus", "img", "tvAlarmTime" }, new int[] {
							R.id.deviceName, R.id.deviceStatus, R.id.img,
							R.id.tvAlarmTime },	handler);
			new AlarmCheckThread(this).start();
			// Returns the row list when alarms exist; null means alarmList was null or empty and
			// no adapter was built.
			return alarmDataList;
		} else {
			return null;
		}
	}
	
	/**
	 * Expects buildAlarmList to have run first, since it appends to alarmDataList and notifies
	 * alarmAdapter.
	 */
	final List<Map<String, Object>> appendAlarmList() {
		String imgRes;
		if (null != tmpAlarmList && tmpAlarmList.size() != 0) {
			Map<String, Object> map;

			for (int i = 0; i < tmpAlarmList.size(); i++) {
				map = new HashMap<String, Object>();
				int sta = tmpAlarmList.get(i).getDevInfo().getStatus();
				int isRead = tmpAlarmList.get(i).getIsRead();
				String lock = tmpAlarmList.get(i).getDevInfo().getLockStatus();
				int isDownload = tmpAlarmList.get(i).getIsDownload();
				int isT = tmpAlarmList.get(i).getIsTerminalAlarm();
				if (sta == 0) {
					imgRes = offlineText;
				} else if (1 == sta) {
					imgRes = onlineText;
				} else {
					imgRes = onlineText;
				}

					if (lock.equals("1")) {
						map.put("img", R.drawable.locking);
					} else {
						map.put("img", R.drawable.video_icon);
					}

				map.put("deviceName", tmpAlarmList.get(i).getDevInfo().getName());
				map.put("tvAlarmTime", tmpAlarmList.get(i).getAlarmTime());

				map.put("seriaNumber", tmpAlarmList.get(i).getDevInfo().getSid());
				map.put("deviceStatus", imgRes);
				map.put("alarmStatus", isRead);
				map.put("alarmID", tmpAlarmList.get(i).getAlarmID());
				map.put("devVer", tmpAlarmList.get(i).getDevInfo().getVersion());
				map.put("isAdmin", tmpAlarmList.get(i).getDevInfo().getInit());
				map.put("url", tmpAlarmList.get(i).getDevInfo().getImg());

				map.put("lock", lock);
				map.put("lockPsd", tmpAlarmList.get(i).getDevInfo().getLockPsd());
				map.put("init", "" + tmpAlarmList.get(i).getDevInfo().getInit());
				map.put("isDownload", "" + isDownload);
				map.put("isTerminal","" + isT);
				/** 进度条 **/
				map.put("progress", "0");
				map.put("progressIsShow", "0");
				map.put("downloaded", "0");
				map.put("downloadStatus", "0");
				map.put("path", "0");

				if (isRead == 1) {
					UserInfoBean.getInfoBean().setHave_new_alarmMessage(true);
				}

				// Rows are added to the same list instance the adapter holds, so a single
				// notifyDataSetChanged below is enough.
				alarmDataList.add(map);
			}
			alarmAdapter.notifyDataSetChanged();
			
			new AlarmAppendCheckThread(this).start();
			return alarmDataList;
		} else {
			return null;
		}
	}

	/**
	 * 组装ListViewItem
	 */
	final List<Map<String, Object>> buildSysList() {
		// Page 1 starts over: both the row list and the parallel sysNoticeInfos list are emptied.
		if (sysPage == 1) {
			sysDataList = new ArrayList<Map<String, Object>>();
			sysNoticeInfos.clear();
			// If an adapter already exists, a fresh one over the empty row list is set so the list
			// view drops its reference to the old rows.
			if (null != sysAdapter) {
				sysAdapter = new MessageAdapter(this, sysDataList,
						R.layout.activity_sys_message_list, 
						new String[] { "date", "title","abs" }, 
						new int[] {R.id.sys_notic_date,R.id.title_tv, R.id.abs_tv });
				sysListView.setAdapter(sysAdapter);
			}
		}
		if (null != noticeList && noticeList.size() != 0) {
			for (int i = 0; i < noticeList.size(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();

				String cTime = noticeList.get(i).getDate();
				String content = noticeList.get(i).getAbs();
				String id = noticeList.get(i).getId();
				String title= noticeList.get(i).getTitle();
				String type = noticeList.get(i).getType();
				String url = noticeList.get(i).getUrl();
				String partContent = noticeList.get(i).getContent();

				// Type "1" shows the abstract text; any other type shows the content text.
				if (type.equals("1")) {
					map.put("abs", content);
				} else {
					map.put("abs", partContent);

				}
				map.put("date", cTime);
				map.put("id", id);
				map.put("title", title);
				map.put("type", type);
				map.put("url", url);
				Logger.log(tag, (Object) ("服务器上获取的系统消息ID-->" + id));
				SysNoticeInfo sysInfo = new SysNoticeInfo();
				sysInfo.setId(id);
				sysInfo.setDate(cTime);
				// The loop copies the flag of the first stored id equal to this one and stops;
				// mismatches before it set false, so an id not stored stays unread.
				if (localNotices.size() != 0) {
					for(int j=0;j< localNotices.size();j++){
						if (localNotices.get(j).getId().equals(id)) {
							sysInfo.setRead(localNotices.get(j).isRead());
							break;
						}else{
							sysInfo.setRead(false);
						}

					}

				} else {
					sysInfo.setRead(false);

				}

				// Each unread notice adds to unreadCount, which keeps growing across pages until
				// onRefresh resets it.
				if (sysInfo.isRead()){
					map.put("read",true);
				}else {
					map.put("read",false);
					unreadCount++;    //计算未读数量
				}

				// An empty title gives type "1", which MessageAdapter uses to hide the title and
				// the divider line.
				if (title.equals("")) {
					sysInfo.setType("1");    //无标题
				} else {
					sysInfo.setType("0");
				}

				sysNoticeInfos.add(sysInfo);
				sysDataList.add(map);

			}


			// sysDataList grows across pages, so this compares the total row count with pageSize,
			// not the latest page.
			if (sysDataList.size() < pageSize) {
				sysListView.footerView.setVisibility(View.GONE);
			} else {
				sysListView.footerView.setVisibility(View.VISIBLE);
			}

			// Collections.sort is stable, so the second sort decides the order and the first
			// breaks ties; both lists get comparators in the same sequence to stay aligned.
			if (sysPage == 1) {
				Collections.sort(sysNoticeInfos, new SysNoticeReadComparator(this));
				Collections.sort(sysNoticeInfos, new SysNoticeTypeComparator(this));
				Collections.sort(sysDataList, new SysMessageReadComparator(this));
				Collections.sort(sysDataList, new SysMessageTypeComparator(this));
			}

			if (unreadCount > 0) {
				userInfo.setHave_UnRead_sysMessage(true);
			} else {
				userInfo.setHave_UnRead_sysMessage(false);
			}
			// Page 1 needs a new adapter over the new row list; later pages append to the existing
			// list and only notify.
			if (sysPage == 1) {
				sysAdapter = new MessageAdapter(this, sysDataList,
						R.layout.activity_sys_message_list, 
						new String[] { "date", "title","abs" }, 
						new int[] {R.id.sys_notic_date,R.id.title_tv, R.id.abs_tv });

				sysListView.setAdapter(sysAdapter);
			} else {
				sysAdapter.notifyDataSetChanged();
			}
			setSysItemClickListener();
			
			return sysDataList;
		}else{
			return null;
		}
	}

	private void setSysItemClickListener(){
		// Re-attached after every build so clicks resolve against the current rows.
		sysListView.setOnItemClickListener(new SysItemClickListener(this));
	}

	/**
	 * 将AlarmList绑定到界面
	 */
	final void bindAlarmList() {
		// Must run after buildAlarmList has created alarmAdapter.
		alarmListView.setAdapter(alarmAdapter);
		alarmListView.setOnItemClickListener(new AlarmItemClickListener(this));
		alarmListView.setOnItemLongClickListener(new AlarmItemLongClickListener(this));
	}

	private void startLoadThread(final String beginIndex, final String finishIndex) {
		// The thread is kept in loadThread; the begin and end indexes are passed on unchanged as
		// strings.
		loadThread = new Thread(new AlarmRangeLoadRunnable(this, beginIndex, finishIndex));
		loadThread.start();
	}

	

	public void openAlarmLive(int positionId) {
		// positionId indexes both the list view and alarmList, so the two must hold the same rows
		// in the same order.
		HashMap<String, Object> map = (HashMap<String, Object>) alarmListView.getItemAtPosition(positionId);
		String strSid = (String) map.get("seriaNumber");
		String localSeriaNumber = (String) map.get("deviceName");
		String deviceStatus = (String) map.get("deviceStatus");
		String tvAlarmTime = (String) map.get("tvAlarmTime");
			StringBuffer stringBuffer = new StringBuffer(tvAlarmTime);
			// Turns a time of the form yyyy-MM-dd HH:mm:ss into yyyyMMdd-HH-mm-ss: dashes are
			// dropped first, then the space and colons become dashes.
			String playDate = stringBuffer.toString().replace("-", "").replace(" ", "-").replace(":", "-");
			String lock = (String) map.get("lock");
			String lockPsd = (String) map.get("lockPsd");
			String isAdmin = (String) map.get("init");
	
			if (deviceStatus.equals(offlineText)) {
				showAlert(getString(R.string.normal_dev_offline), R.drawable.error, 2000, View.GONE);
			} else if (isAdmin.equals("0") && lock.equals("1")) {
				Toast.makeText(context, R.string.dev_list_live_limit, Toast.LENGTH_SHORT).show();
			} else {
				// Setting 0 marks the alarm as seen, the opposite of the value 1 that
				// buildAlarmList treats as new.
				alarmList.get(positionId).setIsRead(0);
				Logger.log(tag, (Object) ("strSid================" + strSid));
				String devVer = (String) map.get("devVer");
				userInfo.setVersion(devVer);
				userInfo.setDevSid(strSid);
				userInfo.setDevName(localSeriaNumber);
				userInfo.setVideoStatus("1");
				userInfo.setVersion(devVer);
				userInfo.setMacAddress(AppConfig.getMacAddress(context));
				Intent intent = new Intent();
				intent.setClass(context, ControlActivity.class);
				// Saves the scroll position so the target screen can pass it back as itemIndex and
				// itemTop.
				savedItemIndex = alarmListView.getFirstVisiblePosition();
				View v = alarmListView.getChildAt(0);
				savedItemTop = (v == null) ? 0 : v.getTop();
				Bundle bundle = new Bundle();
				userInfo.setPlayBackDate(playDate);
				// The AppConfig flags are set before they are copied into the bundle, so the
				// extras carry these values.
				AppConfig.isLogin = true;
				AppConfig.isPublicAccount = false;
				bundle.putSerializable("userInfoBean", userInfo);
				bundle.putSerializable("serverInfoBean", ServerInfoBean.getInstance());
				bundle.putString("serverIp", AppConfig.serverIp);
				bundle.putBoolean("isPublicAccount", AppConfig.isPublicAccount);
				bundle.putBoolean("isLogin", AppConfig.isLogin);
				bundle.putInt("position", positionId);
				bundle.putInt("itemIndex", savedItemIndex);

				bundle.putInt("itemTop", savedItemTop);
				bundle.putBoolean("isNewNotice", AppConfig.isNewNotice);
				bundle.putString("alarm", "alarm");
				bundle.putString("lock", lock);
				bundle.putString("lockPsd", lockPsd);
				bundle.putString("sid", strSid);
				bundle.putString("name", localSeriaNumber);
				bundle.putSerializable("camera", alarmList.get(positionId).getDevInfo());
				intent.putExtras(bundle);
				startActivity(intent);
				MobclickAgent.onEvent(context, "current");
				if (null != context && !isFinishing() && loadingDialog != null && loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				// This screen is finished after launching, so returning relies on the saved scroll
				// position in the extras.
				finish();

			}
	}

	/**
	 * Same checks and extras as openAlarmLive, but with video status "2", PlayBackVideoActivity as
	 * the target and no camera bean in the bundle.
	 */
	public void openAlarmPlayback(final int positionId) {
		HashMap<String, Object> map = (HashMap<String, Object>) alarmListView.getItemAtPosition(positionId);
		String strSid = (String) map.get("seriaNumber");
		String localSeriaNumber = (String) map.get("deviceName");
		String deviceStatus = (String) map.get("deviceStatus");
		String tvAlarmTime = (String) map.get("tvAlarmTime");
		StringBuffer stringBuffer = new StringBuffer(tvAlarmTime);
		String playDate = stringBuffer.toString().replace("-", "").replace(" ", "-").replace(":", "-");
		String lock = (String) map.get("lock");
		String lockPsd = (String) map.get("lockPsd");
		String isAdmin = (String) map.get("init");
		
		if (deviceStatus.equals(offlineText)) {
			showAlert(getString(R.string.normal_dev_offline), R.drawable.error, 2000, View.GONE);
		} else if (isAdmin.equals("0") && lock.equals("1")) {
			Toast.makeText(context, R.string.dev_list_live_limit, Toast.LENGTH_SHORT).show();
		} else {
			alarmList.get(positionId).setIsRead(0);
			Logger.log(tag, (Object) ("strSid================" + strSid));
			String devVer = (String) map.get("devVer");
			userInfo.setVersion(devVer);
			userInfo.setDevSid(strSid);
			userInfo.setDevName(localSeriaNumber);
			userInfo.setVideoStatus("2");
			userInfo.setMacAddress(AppConfig.getMacAddress(context));
			Intent intent = new Intent();
			intent.setClass(context, PlayBackVideoActivity.class);
			savedItemIndex = alarmListView.getFirstVisiblePosition();
			View v = alarmListView.getChildAt(0);
			savedItemTop = (v == null) ? 0 : v.getTop();
			Bundle bundle = new Bundle();
			userInfo.setPlayBackDate(playDate);
			AppConfig.isLogin = true;
			AppConfig.isPublicAccount = false;
			bundle.putSerializable("userInfoBean", userInfo);
			bundle.putSerializable("serverInfoBean", ServerInfoBean.getInstance());
			bundle.putString("serverIp", AppConfig.serverIp);
			bundle.putBoolean("isPublicAccount", AppConfig.isPublicAccount);
			bundle.putBoolean("isLogin", AppConfig.isLogin);
			bundle.putInt("position", positionId);
			bundle.putInt("itemIndex", savedItemIndex);

			bundle.putInt("itemTop", savedItemTop);
			bundle.putBoolean("isNewNotice", AppConfig.isNewNotice);
			bundle.putString("alarm", "alarm");
			bundle.putString("lock", lock);
			bundle.putString("lockPsd", lockPsd);
			bundle.putString("sid", strSid);
			bundle.putString("name", localSeriaNumber);
			intent.putExtras(bundle);
			startActivity(intent);
			MobclickAgent.onEvent(context, "current");
			if (null != context && !isFinishing() && loadingDialog != null && loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
			finish();

		}
	}

	private void mergeNotices(List<SysNoticeInfo> to, List<SysNoticeInfo> from) {
		// For each id in to, removes the first entry in from with that id, then appends what
		// remains of from; from is changed in place.
		for (int i = 0; i < to.size(); i++) {
			String id = to.get(i).getId();
			for (int j = 0; j < from.size(); j++) {
				if (from.get(j).getId().equals(id)) {
					from.remove(j);
					break;
				}
			}
		}
		to.addAll(from);
	}

	private List<SysNoticeInfo> dedupeNotices(List<SysNoticeInfo> oldList) {
		// HashSet.add returns false for an element already present by SysNoticeInfo's equals and
		// hashCode, so only first occurrences are kept, in their original order.
		HashSet<SysNoticeInfo> msgSet = new HashSet<SysNoticeInfo>();
		List<SysNoticeInfo> msgList = new ArrayList<SysNoticeInfo>();
		for (SysNoticeInfo notice : oldList) {
			boolean isAdded = msgSet.add(notice);
			if (isAdded)
				msgList.add(notice);
		}
		// The input list is refilled in place and returned, so the caller's list and the result
		// are the same object.
		oldList.clear();
		oldList.addAll(msgList);
		return oldList;
	}

	/**
	 * 保存消息状态
	 * @param id
	 */
	@SuppressWarnings("static-access")
	void saveReadStatus(String id){
		SharedPreferences sharedPre;
		// The preferences file and the key inside it share the spKey name.
		sharedPre = getSharedPreferences(spKey,this.MODE_PRIVATE);
		String ids = "";
		List<SysNoticeInfo> list = new ArrayList<SysNoticeInfo>();
		list = dedupeNotices(loadReadStatus());
		//减一，有消息点开阅读后，减一
		unreadCount--;
		//对本地缓存数据重新组装为 id/true，以逗号分隔
		for(SysNoticeInfo notice : list){
			String content;//实体标记本消息阅读状态的类：id/true
			content = notice.getId().trim() + "/" + true;
			if(ids == ""){
				ids = content;
			}else{
				ids = ids + "," + content;
			}
		}
		//设置刚读取的id的状态/true
		id = id + "/" + true;
		// Example: stored "7/true" and id "9" give "7/true,9/true"; with nothing stored the result
		// is just "9/true".
		if(ids != ""){
			id = ids + "," + id;
		}
		Logger.log(tag, (Object) ("保存数据" + id));
		SharedPreferences.Editor editor = sharedPre.edit();
		// The whole string is replaced on each save; commit writes it before returning.
		editor.putString(spKey, id);

		editor.commit();
	}

	/**
	 * 获取消息状态
	 * @return
	 */
	private List<SysNoticeInfo> loadReadStatus(){
		SharedPreferences sharedPre=getSharedPreferences(spKey,this.MODE_PRIVATE);
		// The stored string has the form "id/true,id/true"; a missing value reads as empty and
		// yields an empty list.
		String msgId = sharedPre.getString(spKey, "").trim();
		Logger.log(tag, (Object) ("系统消息存储的本地数据-->"+ msgId));
		List<SysNoticeInfo> list = new ArrayList<SysNoticeInfo>();
		if (msgId != "" && msgId != null) {
			// With a comma every part is split on "/"; without one, a single "id/flag" entry is
			// read only if it contains "/".
			if(msgId.contains(",")){
				String[] ids = msgId.split(",");
				for(String id : ids){
					SysNoticeInfo notice = new SysNoticeInfo();
					String[] flag = id.split("/");
					notice.id = flag[0].trim();
					notice.isRead = Boolean.parseBoolean(flag[1]);
					list.add(notice);
				}
			}else{
				if(msgId.contains("/")){
					SysNoticeInfo notice = new SysNoticeInfo();
					String[] flag = msgId.split("/");
					notice.id = flag[0].trim();
					notice.isRead = Boolean.parseBoolean(flag[1]);
					list.add(notice);
				}
			}
		}
		return list;
	}

	/**
	 * 显示刷新头与刷新尾、点击刷新时触发
	 */
	@Override
	public void onRefresh(NLPullRefreshView view) {
		// A pull on page 0 reloads alarms from page 1 and forgets the saved scroll position.
		if (viewPager.getCurrentItem() == 0) {
			alarmPage = 1;
			savedItemIndex = 0;
			savedItemTop = 0;
			new Thread(loadAlarmTask).start();
		} else {
			// A notice refresh resets the page and the unread count, and reloads read flags so
			// buildSysList sees the latest saved state.
			sysPage = 1;
			unreadCount = 0;
			localNotices = loadReadStatus();
			new Thread(loadSysTask).start();
		}
	}

	/**
	 * 加载到最后一页时触发
	 */
	@Override
	public void onLoadFinished() {
		//ListView加载完毕
	}

	/**
	 * 当动态加载listView滑到倒数第X个Item触发
	 */
	@Override
	public void onLoadMore() {
		// Keeps the current page counters; notice read flags are reloaded before the next page is
		// built.
		int pageId = viewPager.getCurrentItem();
		if (pageId == 0) {
			new Thread(loadAlarmTask).start();
		} else if (pageId == 1) {
			localNotices = loadReadStatus();
			new Thread(loadSysTask).start();
		}
	}


	@Override
	protected void onPause() {
		super.onPause();
		// The edit popup is closed whenever the screen leaves the foreground.
		dismissPopup();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissPopup();
		// Dismisses the newest loading dialog if one was ever created.
		if(loadingDialog != null){
			loadingDialog.dismiss();
		}


	}
	PopupWindow editPopup = null;
	/**
	 * Safe to call before initPopup has run, since a null popup is skipped.
	 */
	final void dismissPopup(){
		if (editPopup != null && editPopup.isShowing()){
			editPopup.dismiss();
		}
	}

	private void initPopup(){
		// The popup setup is also hooked to run once the main looper is idle.
		Looper.myQueue().addIdleHandler(new PopupIdleHandler(this));
		rootView = findViewById(R.id.message_root);
		popupView = getLayoutInflater().inflate(R.layout.message_edit_layout, null);
		editPopup = new PopupWindow(popupView);
		Button b1 = (Button) popupView.findViewById(R.id.bt1);
		Button b2 = (Button) popupView.findViewById(R.id.bt2);
		b1.setTextSize(20);
		b2.setTextSize(20);
		b1.setOnClickListener(new DeleteButtonClickListener(this));
		b2.setOnClickListener(new ClearButtonClickListener(this));
	}

	final void showPopup(){
		// Does nothing when the popup is missing or already shown.
		if (editPopup == null || editPopup.isShowing()) return;
		// Placed at the top with a y offset equal to the root view's height.
		editPopup.showAtLocation(rootView, Gravity.TOP, 0, rootView.getHeight());
	}

	void showExitDialog(int text, final View.OnClickListener mListener) {
		// The given listener handles confirm; cancel goes to DialogCancelClickListener.
		exitDialog = new ConfirmDialog(context, R.style.MyDialog_exit, "", "",
				getResources().getString(text),
				getResources().getString(R.string.normal_cancel), mListener,
				new DialogCancelClickListener(this), "exit");

		exitDialog.setCancelable(true);
		exitDialog.show();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			
			handleBack();
		}
		// Back is always consumed and handled only on its first event, not on auto-repeat. Other
		// keys get the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	private void handleBack() {
		// Back is handled in priority order: close the edit popup, then leave alarm edit mode,
		// then ask for a second press, then finish.
		int item = viewPager.getCurrentItem();
		if (item == 0 && null != editPopup && editPopup.isShowing()) {
			dismissPopup();
		} else if (item == 0 && null != alarmAdapter && alarmAdapter.editMode) {
	        vibrator.vibrate(100);
	        alarmAdapter.editMode = false;
			alarmAdapter.notifyDataSetChanged();
		} else if (!exitPending) {
			exitPending = true;
			// 双击后退退出
			Toast.makeText(getApplicationContext(), R.string.normal_exit_tip,
					Toast.LENGTH_SHORT).show();
			// Queues message 7 two seconds after the first press.
			handler.sendEmptyMessageDelayed(7, 2000);
		} else {
			// Reached only while exitPending is still true from an earlier press.
			finish();
		}
	}
	
	public final class ViewHolder {
		public ImageView image;
		public TextView title;
		public TextView content;
		public Button button;
	}

	public final class ItemHolder { 
        public ImageView image;
        public TextView title; 
        public TextView content; 
        public Button button; 
	} 

	/**
	 * A SimpleAdapter that keeps the from/to binding but also styles each notice row by its read
	 * and type flags from sysNoticeInfos.
	 */
	public class MessageAdapter extends android.widget.SimpleAdapter
    {
        // 绑定数据的来源
        private List<? extends Map<String, ?>> dataSource;
        // 绑定数据布局ID
        private int resource;
        // 绑定数据的指定键的集合
        private String[] from;
        // 绑定数据的控件ID集合
        private int[] to;
        // 布局加载器
        private LayoutInflater inflater;
        // 数据绑定回调接口
        private SimpleAdapter.ViewBinder viewBinder;

        /**
         * Keeps its own copies of the data, layout and key/id arrays because the row binding below
         * reads them directly.
         */
        public MessageAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            this.dataSource = data;
            this.resource = resource;
            this.from = from;
            this.to = to;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * 重写getView方法，当ListView Item绘制时会执行此方法。
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every row goes through createViewFromResource, which inflates or reuses the view and
            // then binds it.
            return createViewFromResource(position, convertView, parent, resource);
        }

        private View createViewFromResource(int position, View convertView,
                ViewGroup parent, int resource) {
            View v;
            // A new row caches its target views in an array tag, in the same order as to, so
            // bindRow can look them up by index.
            if (convertView == null) {
                v = inflater.inflate(resource, parent, false);
                final int[] to = this.to;
                final int count = to.length;
                final View[] holder = new View[count];

                for (int i = 0; i < count; i++) {
                    holder[i] = v.findViewById(to[i]);
                }
                v.setTag(holder);
            } else {
                v = convertView;
            }

	    ImageView unReadImageView = (ImageView) v.findViewById(R.id.unRead_imageV);
	    TextView titleTextView = (TextView) v.findViewById(R.id.title_tv);
	    TextView absTextView = (TextView) v.findViewById(R.id.abs_tv);
	    View lineImage = v.findViewById(R.id.line);
        // Read notices hide the unread dot and use grey text; unread ones show the dot with black
        // text.
        if (sysNoticeInfos.get(position).isRead()){
            unReadImageView.setVisibility(View.INVISIBLE);
			titleTextView.setTextColor(getResources().getColor(R.color.grey));
			absTextView.setTextColor(getResources().getColor(R.color.grey));
        }else{
            unReadImageView.setVisibility(View.VISIBLE);
			//将系统消息的透明度调正常
			titleTextView.setTextColor(getResources().getColor(R.color.black));
			absTextView.setTextColor(getResources().getColor(R.color.black));
		}
		// Type "1" marks a notice without a title, so the title and divider are hidden.
		if(sysNoticeInfos.get(position).getType().equals("1")) {
		    titleTextView.setVisibility(View.GONE);
		    lineImage.setVisibility(View.GONE);
		} else {
		    titleTextView.setVisibility(View.VISIBLE);
		    lineImage.setVisibility(View.VISIBLE);
		}
	    // Binding runs after the styling, and may show or hide the title again based on its text.
	    this.bindRow(position, v);


            return v;
        }

        /**
         * Fills each cached view from the row map using the key at the same index in from; null
         * slots in the holder are skipped.
         */
        private void bindRow(int position, View row) {
            final Map<String, ?> dataSet = dataSource.get(position);

            if (dataSet == null) {
                return;
            }

            final SimpleAdapter.ViewBinder binder = viewBinder;
            final View[] holder = (View[]) row.getTag();
            final String[] from = this.from;
            final int[] to = this.to;
            final int count = to.length;

            for (int i = 0; i < count; i++) {
                final View v = holder[i];

                if (v == null) {
                    continue;
                }

                final Object data = dataSet.get(from[i]);
                // A null value binds as empty text.
                String text = data == null ? "" : data.toString();
                if (text == null) {
                    text = "";
                }

                boolean bound = false;

                // A binder that returns true takes over that view; otherwise the default rules
                // below apply.
                if (binder != null) {
                    bound = binder.setViewValue(v, data, text);
                }

                if (!bound) {
                    // Checkable views require a Boolean value and throw IllegalStateException for
                    // anything else.
                    if (v instanceof Checkable) {
                        if (data instanceof Boolean) {
                            ((Checkable) v).setChecked((Boolean) data);
                        } else {
                            throw new IllegalStateException(v.getClass().getName() +
                                    " should be bound to a Boolean, not a " +
                                    data.getClass());
                        }
                    } 
					else if (v instanceof TextView) {
                        // An empty title is hidden and a non-empty one shown, whatever getView set
                        // before.
                        if (v.getId()==R.id.title_tv && text.equals("")) {
                            v.setVisibility(View.GONE);
                        } else {
                            v.setVisibility(View.VISIBLE);
                        }
                        setViewText((TextView) v, text);
                    }
                    else if (v instanceof ImageView) {
                        // Integers are treated as drawable resource ids and Bitmaps set directly;
                        // other values leave the image unchanged.
                        if (data instanceof Integer) {
                            setViewImage((ImageView) v, (Integer) data);
                        }
						else {
                            if (data instanceof Bitmap) {
                                setViewBitmap((ImageView) v, (Bitmap) data);
                            }
                        }
                    } else if (v instanceof Button) {
                    } else {
                        // Views that are not Checkable, TextView, ImageView or Button cannot be
                        // bound and raise IllegalStateException.
                        throw new IllegalStateException(v.getClass().getName() + " is not a " +
                                " view that can be bounds by this SimpleAdapter");
                    }
                }
            }
        }



        @Override
        public void setViewImage(ImageView v, int value) {
            // Sets the drawable resource directly from the integer value.
            v.setImageResource(value);
        }

        public void setViewBitmap(ImageView v, Bitmap bitmap) {
            // Shows the given bitmap as the image.
            v.setImageBitmap(bitmap);
        }
    }
	
	
}

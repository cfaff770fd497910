/*
 * Shows alarm notices as a list in a window that appears over the lock screen and turns the screen
 * on. Each delivered intent's title and content, stamped with the current HH:mm, become one row.
 * onCreate starts a fresh list, and onNewIntent appends to it and wakes the screen for ten seconds
 * when it is off. Tapping a row dismisses the keyguard, starts MainActivity with isAlarm set and
 * closes this activity, while the delete button just closes it.
 */
package com.solrinor.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrinor.utils.ConfigInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LockScreenDialogActivity extends Activity {
	private final String TAG = LockScreenDialogActivity.class.getSimpleName();
	private ImageButton delete_imgbtn;
	private Context context;
	private NoticeInfoAdapter adapter;
	/**
	 * Static, so it outlives this activity. Each onCreate replaces it with a new list, and the
	 * adapter reads whichever list it was built with.
	 */
	private static List<Map<String, Object>> listMap;

	private ListView notice_listview;
	/**
	 * Held from a screen-off notice in onNewIntent until handler message 0 releases it.
	 */
	private PowerManager.WakeLock wl;
	private Window win;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_screen_dialog);
		context = this;

		// Extras must be present, and their title and content strings fill the first row.
		Bundle bundle = getIntent().getExtras();
		// initView must come first because initData and initEvent use the list view and button it
		// finds.
		initView();
		initData(bundle);
		initEvent();
		win = getWindow();
		// These flags apply to the window from creation, so the activity shows over the keyguard
		// without unlocking it.
		win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
	}

	private void initView() {
		/** init view */
		notice_listview = (ListView) findViewById(R.id.notice_listview);
		delete_imgbtn = (ImageButton) findViewById(R.id.delete_imgbtn);
	}

	private void initEvent() {
		delete_imgbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		notice_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The keyguard is dismissed only when a row is tapped, just before leaving for
				// MainActivity.
				win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

				ComponentName componentName = new ComponentName(ConfigInfo.packageName(context), "com.solrinor.activity.MainActivity");
				Intent intent = new Intent();
				intent.setAction("android.intent.category.LAUNCHER");
				intent.setComponent(componentName);
				Bundle bundle = new Bundle();
				// Every tap passes isAlarm true, whichever row was chosen.
				bundle.putBoolean("isAlarm", true);
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				startActivity(intent);
				finish();
			}
		});
	}

	private void initData(Bundle bundle) {

		listMap = new ArrayList<>();
		Map<String,Object> map = new HashMap<>();

		String msgTitle = bundle.getString("title");
		String msgContent = bundle.getString("content");

		Time time = new Time();
		time.setToNow();

		// Zero-pads hour and minute: 7 and 5 give 07:05, and 13 and 45 give 13:45.
		String timeH = time.hour < 10 ? "0"+time.hour : time.hour+"";
		String h = timeH + ":";
		String timeM = time.minute < 10 ? "0"+time.minute : time.minute+"";
		map.put("title", msgTitle);
		map.put("content", msgContent);
		map.put("time", h+timeM);
		listMap.add(map);

		adapter = new NoticeInfoAdapter(context, listMap, R.layout.alarm_notice_layout);
		notice_listview.setAdapter(adapter);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle bundle = intent.getExtras();

		String msgTitle = bundle.getString("title");
		String msgContent = bundle.getString("content");

		// The new row goes at the end, and the list scrolls to it at index getCount() - 1.
		if (listMap != null) {
			Map<String,Object> map = new HashMap<>();
			map.put("title", msgTitle);
			map.put("content", msgContent);
			Time time = new Time();
			time.setToNow();
			String timeH = time.hour < 10 ? "0"+time.hour : time.hour+"";
			String h = timeH + ":";
			String timeM = time.minute < 10 ? "0"+time.minute : time.minute+"";
			map.put("time", h+timeM);
			listMap.add(map);
			adapter.notifyDataSetChanged();
			notice_listview.setSelection(adapter.getCount() - 1);//select the last one
		}

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		if (!pm.isScreenOn()) {
			// Any lock from an earlier notice is released before a new one is taken, so only one
			// is held.
			if (wl != null && wl.isHeld()) {
				wl.release();
			}
			wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
			wl.acquire();
			// Restarting the delay keeps the screen on for ten seconds after the latest notice, so
			// notices at 0 s and 4 s release the lock at 14 s.
			handler.removeMessages(0);
			handler.sendEmptyMessageDelayed(0, 10000);
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if (wl != null) {
					wl.release();
				}
			}
		}
	};

	/**
	 * Adapts a list of maps keyed title, content and time. It keeps the list it is given, so rows
	 * appended to that list show after notifyDataSetChanged.
	 */
	public class NoticeInfoAdapter extends BaseAdapter {
		private List<? extends Map<String, ?>> mData;
		private int mResource;
		protected LayoutInflater mInflater;
		private Context context;
		int div = 0;

		public NoticeInfoAdapter(Context context, List<? extends Map<String, ?>> data, int resource) {
			mData = data;
			mResource = resource;
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		public int getCount() {
			return mData.size();
		}

		public Object getItem(int position) {
			return mData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Only views inflated after the change use the new layout, since recycled rows are reused
		 * as they are.
		 */
		public void setLayoutResource(int layoutResource) {
			mResource = layoutResource;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Each new row is inflated once, and its child lookups are cached in a ViewHolder
			// stored as the view's tag.
			if (convertView == null) {
				convertView = mInflater.inflate(mResource, null);
				holder = new ViewHolder();
				holder.mImageView = (ImageView) convertView.findViewById(R.id.mLogoImageView);
				holder.mTitleView = (TextView) convertView.findViewById(R.id.mTitleView);
				holder.mContentView = (TextView) convertView.findViewById(R.id.mContentView);
				holder.mTimeView = (TextView) convertView.findViewById(R.id.mTimeView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Each row needs all three keys, because every value is turned into text with
			// toString.
			String title = mData.get(position).get("title").toString();
			String content = mData.get(position).get("content").toString();
			String time = mData.get(position).get("time").toString();

			holder.mTitleView.setText(title);
			holder.mContentView.setText(content);
			holder.mTimeView.setText(time);

			return convertView;
		}

		public class ViewHolder {
			private ImageView mImageView;
			private TextView mTitleView;
			private TextView mContentView;
			private TextView mTimeView;
		}
	}
}

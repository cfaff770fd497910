/*
 * An Umeng push intent service turns each incoming push into a system notification. onMessage
 * parses the JSON body into a UMessage and builds a notification that opens MainActivity with
 * isAlarm set. It takes the sound from the message or from a per-user preference read through
 * getPreferenceValue. Any exception on the way is logged and that push shows nothing.
 * startMainActivity uses the context field, which only onMessage assigns.
 */
package com.solrinor.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.solrinor.bean.UserInfoBean;
import com.solrinor.log.Logger;
import com.solrinor.util.AppConfig;
import com.umeng.message.UTrack;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;

import java.util.Random;

import org.json.JSONObject;

public class UCPushNotificationService extends UmengBaseIntentService {
	static final String TAG = UCPushNotificationService.class.getName();
	
	private static final String mainPackageName = "com.solrinor.activity";
	
	// 保存用户settings信息的文件名
	private static final String prefsName = AppConfig.SETTINGS_PREFS_NAME;
	// 获取用户设置信息的模式
	private static int prefsMode = Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS;
	
	Context context;
	Handler handler = new PushHandler(this);
	
	@Override
	protected void onMessage(Context context, Intent intent) {
		super.onMessage(context, intent);
		
		// This is kept for startMainActivity and stays null until the first message arrives.
		this.context = context;
		try {
			//获取消息
			String message = intent.getStringExtra("body");
			// The body extra carries the message as a JSON string. Invalid JSON throws and lands
			// in the catch block below.
			JSONObject jsonMessage = new JSONObject(message);
			UMessage msg = new UMessage(jsonMessage);
			UTrack.getInstance(context).trackMsgClick(msg);

			String msg_id = msg.msg_id;
			String title = msg.title;
			String content = msg.text;
			String activity = msg.activity;
			String soundName = msg.sound;
			
			NotificationManager notificationManager;
			Notification notification;
			Intent notificationIntent;
			PendingIntent pendingIntent;
			//获取通知管理器
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			//设置通栏显示的图标
			int icon = (R.drawable.solrinor_logo);
			CharSequence tickerText = title;
			long when = System.currentTimeMillis();
			
			notification = new Notification(icon, tickerText, when);
			
			ComponentName cn = new ComponentName(mainPackageName, mainPackageName + ".MainActivity");
			//激活主页面
			notificationIntent = new Intent();  
			notificationIntent.setAction(Intent.ACTION_MAIN);
			notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			notificationIntent.setComponent(cn);
			
			Bundle bundle = new Bundle();
			bundle.putBoolean("isAlarm", true);
			notificationIntent.putExtras(bundle);
			
			//添加其他的属性
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			// NEW_TASK is required because the intent is launched from a service rather than an
			// activity. The bundle's isAlarm flag reaches MainActivity.
			pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
			//设置周期闪光
			notification.ledARGB = 0xff00ff00;
			notification.ledOffMS = 1000;
			notification.ledOnMS = 1000;
			
			//振动
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			
			notification.setLatestEventInfo(getApplicationContext(), title, content, pendingIntent);
			
			// nextInt(99) yields 0 to 98, so ids run from 1 to 99. A repeated id replaces the
			// notification already shown under it.
			int index = new Random().nextInt(99) + 1;
			
			String name = null;
			
			// The key ends with the current user id, so each user keeps a separate stored sound.
			name = getPreferenceValue(AppConfig.ALARM_SOUND_KEY + UserInfoBean.getInstance().getUserID());
			
			//点击后自动清除并显示指示灯
			int flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
			notification.flags |= flags;
			
			//添加音效
			if((soundName != null && soundName.equals("defaultSound")) || (name == null || name.equals(""))){
				// The default sound is used when the message asks for "defaultSound" or no sound
				// is stored. Otherwise the stored string is parsed as a sound URI.
				notification.defaults |= Notification.DEFAULT_SOUND;
			}else{
				notification.sound = Uri.parse(name);
			}
			
			notificationManager.notify(index, notification);
			
		}catch (Exception e) {
			Logger.error(TAG, e.getMessage());
		}
	}
	
	//启动推送任务线程
	private void startPushTask(){
		Thread thread = new PushStartThread(this);
		thread.start();
	}
	
	//启动应用软件
	final void startMainActivity(){
		ComponentName componet = new ComponentName(mainPackageName, mainPackageName + ".MainActivity");
		
		Intent intent = new Intent();
		intent.setComponent(componet);
		
		Bundle bundle = new Bundle();
		bundle.putBoolean("isAlarm", true);
		intent.putExtras(bundle);
		// NEW_TASK is set because the context here is the one handed to onMessage, not an
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		try {
			context.startActivity(intent);
		}catch (Exception e) {
			Logger.printException(TAG, e);
		}
	}
	
	//获取用户设置的提醒声音
	private String getPreferenceValue(String key){
		Context otherContext = null;
		
		try {
			// This reads the preferences stored under mainPackageName through a package context.
			otherContext = createPackageContext(mainPackageName, Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// MODE_MULTI_PROCESS makes the file be reread, so values saved by another process are
		// seen. A missing key yields an empty string, which onMessage treats as no stored sound.
		SharedPreferences sharedPreferences = otherContext.getSharedPreferences(prefsName, prefsMode);
		String value = sharedPreferences.getString(key, "");
		return value;
	}
}

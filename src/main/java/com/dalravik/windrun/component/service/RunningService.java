/*
 * Runs as a sticky foreground service that holds a partial wake lock and keeps bringing the
 * running activity to the front. onStartCommand starts an 8-second handler loop and posts the
 * notification. Each loop step logs the top task and sends the poll broadcast. The receiver
 * registered in onCreate gets that broadcast, along with screen, unlock, minute-tick,
 * notification-tap and shutdown broadcasts, and in most of those cases re-pushes the activity. The
 * poll only re-pushes while the screen-off flag is set. onDestroy stops the loop, unregisters the
 * receiver and releases the wake lock.
 */
package com.dalravik.windrun.component.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.dalravik.windrun.MainActivity;
import com.dalravik.windrun.R;
import com.dalravik.windrun.run.activity.newactivity.RunningActivity;
import com.dalravik.windrun.utils.logcat.LogUtils;

import java.util.List;

public class RunningService extends Service {
	/**
	 * Registered once from onCreate and unregistered in onDestroy; stays null until then.
	 */
	private BroadcastReceiver mBatInfoReceiver;
	/**
	 * Starts true, so poll broadcasts do nothing until the first screen-off broadcast clears it.
	 */
	private boolean isScreenOn = true;
	/**
	 * Built with the no-argument constructor while the service object is created, so messages run
	 * on the main thread. Message 1 drives the polling loop: each handling reschedules itself 8000
	 * ms later until onDestroy clears the queue.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ActivityManager am = (ActivityManager) getApplicationContext()
					.getSystemService(Context.ACTIVITY_SERVICE);
			//检查顶级界面
			List<ActivityManager.RunningTaskInfo> recentList = am.getRunningTasks(20);
			LogUtils.d("栈顶："+recentList.get(0).topActivity);
			com.lidroid.xutils.util.LogUtils.d("发送广播");
			// Caught by this service's own receiver, which registers the same action string.
			Intent intent_boot = new Intent("com.dalravik.wendao.app.LUN.XUN");
			sendBroadcast(intent_boot);
			// 每8秒轮询一次
			handler.sendEmptyMessageDelayed(1, 1000*8);
		}
	};
	PowerManager.WakeLock wakeLock = null;
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}
	
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		System.gc();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The wake lock is taken before the receiver starts, so CPU-dependent broadcast handling
		// can run with the screen off.
		acquireWakeLock();
		initBroadcastReceiver();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Tapping the notification fires a broadcast instead of opening an activity. The service's own
	 * receiver turns that broadcast into a re-push of the running activity.
	 */
	private Notification getNotification(){
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				getApplicationContext());

		Intent intent = new Intent("com.dalravik.wendao.app.notification.action");
		int NF_ID = 1;
		// FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 1 each time a
		// notification is built.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				getApplicationContext(), NF_ID, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		mBuilder.setContentTitle("风跑");
		mBuilder.setContentText("风跑服务开启中");
		mBuilder.setTicker("风跑运行中");
		RemoteViews rvMain = new RemoteViews(getApplicationContext()
				.getPackageName(), R.layout.notification_layout);
		rvMain.setTextViewText(R.id.tv_km, "风跑服务运行中");
		mBuilder.setContent(rvMain);
		mBuilder.setSmallIcon(R.drawable.app_logo);
		mBuilder.setContentIntent(pendingIntent);
		mBuilder.setWhen(System.currentTimeMillis());
		mBuilder.setPriority(Notification.PRIORITY_MAX);
		mBuilder.setAutoCancel(true);
		mBuilder.setOngoing(true);
		Notification notification = mBuilder.build();
		// Plain assignment replaces every flag the builder set, including FLAG_AUTO_CANCEL from
		// setAutoCancel. Only the three flags set here and below remain.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_NO_CLEAR;
		notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
		return  notification;
	}
	
	/**
	 * onStartCommand can run many times. The hasMessages(1) check keeps a second polling chain
	 * from starting. START_STICKY has the system recreate the service after a kill; the intent is
	 * not read.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (handler != null) {
			if (!handler.hasMessages(1)) {
				handler.sendEmptyMessage(1);
			}
		}
		startForeground(1, getNotification());
		return START_STICKY;
	}

	// 重新拉起运动界面
	private void checkShouldRestart() {
		rePush();
	}

	// 仅仅重启运动界面
	private void showRunningActivity() {

		rePush();

	}

	// 起死回生
	private void reStart() {
		// Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK.
		Intent intent_run = new Intent(getApplicationContext(),
				MainActivity.class);
		intent_run.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent_run);
	}

	private void checkTopTask() {
	}

	private void startLockActivity(Context ct) {
	}

	/**
	 * 添加View到SYSTEM_ALERT上
	 * <p>
	 * 需要在Manifest中添加权限
	 * 
	 * @param mContext
	 */
	private void init(Context mContext) {
		WindowManager mWindowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		WindowManager.LayoutParams mWmParams =new WindowManager.LayoutParams();

		// The window type depends on the API level: KITKAT and above use TYPE_SYSTEM_OVERLAY,
		// older levels use TYPE_SYSTEM_ALERT.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			mWmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
		} else {
			mWmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		}
		mWmParams.gravity = Gravity.CENTER;

		// 获取屏幕高度
		int mScreenHeight = mWindowManager.getDefaultDisplay().getHeight();

		mWmParams.x = 0;
		// With CENTER gravity, x and y are offsets from the screen centre. On a 1920 px tall
		// display, y becomes 960, pushing the view half a screen downward.
		mWmParams.y = mScreenHeight / 2;

		// 设置悬浮窗体的长宽 px
		mWmParams.width = 1000;
		mWmParams.height = 1000;

		final View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.alert_dialog, null);

		contentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the overlay removes it from the same window manager that added it.
				mWindowManager.removeView(contentView);
			}
		});
		mWindowManager.addView(contentView, mWmParams);
	}

	/**
	 * 将运动界面拉到前台
	 * */
	private void rePush() {
		// Both checkShouldRestart and showRunningActivity end up here, so every receiver branch
		// except shutdown launches the same intent.
		Intent intent_run = new Intent(getApplicationContext(),
				RunningActivity.class);
		intent_run.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		startActivity(intent_run);

	}

	// 检查当前app是否在最近列表中
	private boolean hasAppTask() {
		// Scans up to 20 running tasks and returns true at the first one whose top activity
		// belongs to this package.
		ActivityManager am = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> recentList = am.getRunningTasks(20);
		for (ActivityManager.RunningTaskInfo info : recentList) {

			if (info.topActivity.getPackageName().equals(
					getApplicationContext().getPackageName())) {
				LogUtils.d("TTT栈顶界面"+info.topActivity.getClassName());
				LogUtils.e("TTT在最近列表里");
				return true;
			}
		}
		LogUtils.e("TTT不在最近列表里");
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			// A null token removes every pending message and runnable. This ends the polling chain
			// and any delayed screen-on re-push still queued.
			handler.removeCallbacksAndMessages(null);
		}
		if (mBatInfoReceiver != null) {
			unregisterReceiver(mBatInfoReceiver);
		}
		releaseWakeLock();
	}

	private void initBroadcastReceiver() {
		// The null guard keeps repeated calls from registering a second receiver.
		if (mBatInfoReceiver == null) {
			final IntentFilter filter = new IntentFilter();
			filter.addAction("com.dalravik.wendao.app.notification.action");
			filter.addAction("com.dalravik.wendao.app.LUN.XUN");
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_SHUTDOWN);// 监听关机
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_USER_PRESENT);
			// ACTION_TIME_TICK arrives once a minute and is only delivered to receivers registered
			// in code, as here.
			filter.addAction(Intent.ACTION_TIME_TICK);
			mBatInfoReceiver = new MyBroadcastReceiver();
			registerReceiver(mBatInfoReceiver, filter);
		}
	}

	private void acquireWakeLock() {
		if (wakeLock == null) {
			PowerManager mgr = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
			wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK |
					PowerManager.ON_AFTER_RELEASE, "PostLocationService");
			if (null != wakeLock) {
				// Acquired without a timeout, so the lock is held until releaseWakeLock runs in
				// onDestroy.
				wakeLock.acquire();
			}
		}
	}
	
	private void releaseWakeLock(){
		// Nulling the field after release makes a second call a no-op.
		if (null != wakeLock){
			wakeLock.release();
			wakeLock = null;
		}
	}
	private class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				isScreenOn = true;
				// After screen-on, the re-push waits 1000 ms on the handler before running.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						showRunningActivity();
					}
				}, 1000);

			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				// Clearing the flag makes every later poll broadcast re-push the activity, every 8
				// seconds, while the screen stays off.
				isScreenOn = false;
				showRunningActivity();
				startLockActivity(context);
			} else if ("com.dalravik.wendao.app.LUN.XUN".equals(action)) {
				if (!isScreenOn) {
					checkShouldRestart();
				}
			} else if ("com.dalravik.wendao.app.notification.action".equals(action)) {
				showRunningActivity();
			}
			else if (Intent.ACTION_USER_PRESENT
					.equals(action)) { // 解锁;
				showRunningActivity();
			} else if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
				// The minute tick re-pushes regardless of screen state.
				checkShouldRestart();
				startLockActivity(context);
			} else if (Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
				Intent intent_ACTION_SHUTDOWN = new Intent(context,
						RunningActivity.class);
				// The extra marks this launch as coming from a shutdown broadcast, so
				// RunningActivity can tell it apart from other launches.
				intent_ACTION_SHUTDOWN.putExtra("ACTION", "ACTION_SHUTDOWN");
				intent_ACTION_SHUTDOWN.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent_ACTION_SHUTDOWN);
			}
		}
	}
}

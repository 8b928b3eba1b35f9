/*
 * Static helpers for an Android running app. They choose WebView cache modes and list cache times
 * from the network type reported by NetworkInfoUtils, build animations and dp/px sizes for views,
 * estimate calories from weight, duration and distance, and compute Unix-second bounds for the
 * current week, month and year. Login state is shared through MyApplication.loginUser and
 * SharedPreferences. Restoring the saved user (SaveOrClearInstanceState type 1) only happens after
 * checkHasCacheAcount finds both stored credentials decrypt to non-empty text. Server error codes
 * become Chinese toast text shown on the application context.
 */
package com.dalravik.windrun.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalravik.windrun.MyApplication;
import com.dalravik.windrun.R;
import com.dalravik.windrun.bean.DeviceInfo;
import com.dalravik.windrun.bean.RunResultData;
import com.dalravik.windrun.bean.User;
import com.dalravik.windrun.utils.des.Des;
import com.dalravik.windrun.utils.logcat.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Holds only static members plus the nested constants class, so it is used without creating an
 * instance.
 */
public class AppUtils {

	/**
	 * Durations are in milliseconds, so TIME_MARKET is 1000*60*60*6 = 21,600,000. The two list
	 * times are both -1 and reach callers only through getCacheTime.
	 */
	public class CacheConstants {
		/** 缓存6小时 */
		public static final long TIME_MARKET = 1000 * 60 * 60 * 6L;

		/** wifi环境下列表缓存时间 */
		public static final long TIME_LIST_WIFI = -1;

		/** 非wifi环境下列表缓存时间 */
		public static final long TIME_LIST_GSM = -1;

		/** 商品属性缓存24小时 */
		public static final long TIME_GOOD_TYPE = 1000 * 60 * 60 * 24L;

		/** 首页热门城市缓存24小时 */
		public static final long TIME_CITYS_HOT = 1000 * 60 * 60 * 24L;

		/** 陪玩信息缓存1小时  **/
		public static final long TIME_GAMEPLAYER = 1000 * 60 * 60L;
		/** 用户信息缓存6小时 */
		public static final long TIME_USERINFO = 1000 * 60 * 60 * 6L;
	}

	/**
	 * 根据联网模式获取对应webCache
	 */
	@SuppressWarnings("deprecation")
	public static int getWebCacheMode(Context context) {
		// A new NetworkInfoUtils is built for each call, so the network type is read fresh every
		// time.
		NetworkInfoUtils networkInfoUtils = new NetworkInfoUtils(context);
		// Stays 0 for any network type not matched below. 0 is the value of the deprecated
		// WebSettings.LOAD_NORMAL constant.
		int webcacheSetting = 0;

		switch (networkInfoUtils.getNetType()) {
		// getNetType returning -1 gets the same cache-first mode as a mobile connection, while
		// Wi-Fi bypasses the cache entirely.
		case -1:
			webcacheSetting = WebSettings.LOAD_CACHE_ELSE_NETWORK;
			break;
		case ConnectivityManager.TYPE_MOBILE:
			webcacheSetting = WebSettings.LOAD_CACHE_ELSE_NETWORK;
			break;
		case ConnectivityManager.TYPE_WIFI:
			webcacheSetting = WebSettings.LOAD_NO_CACHE;
			break;
		}

		return webcacheSetting;
	}

	/**
	 * 获取应用版本号
	 * 
	 * @return
	 */
	public static int getVersionCode(Context context) {
		// Falls back to 1 when the package lookup throws, because the catch block leaves this
		// default untouched.
		int versionCode = 1;
		try {
			// 获取packagemanager的实例
			PackageManager packageManager = context.getPackageManager();
			// getPackageName()是当前应用的包名，0代表是获取版本信息
			PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			versionCode = packInfo.versionCode;
		} catch (Exception e) {
		}
		return versionCode;
	}

	/**
	 * 根据联网模式获取各个接口对应的缓存时间
	 */
	public static long getCacheTime(Context context) {
		// Mobile maps to TIME_LIST_GSM and Wi-Fi to TIME_LIST_WIFI. Every other type, including
		// -1, leaves the result at 0.
		NetworkInfoUtils networkInfoUtils = new NetworkInfoUtils(context);
		long cacheTime = 0;
		switch (networkInfoUtils.getNetType()) {
		case ConnectivityManager.TYPE_MOBILE:
			cacheTime = CacheConstants.TIME_LIST_GSM;
			break;
		case ConnectivityManager.TYPE_WIFI:
			cacheTime = CacheConstants.TIME_LIST_WIFI;
			break;
		}
		return cacheTime;
	}

	/**
	 * 返回底部进度条项
	 */
	public static Animation getFootImaAnimation(Context mContext) {
		Animation mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.loading_tip);
		// Replaces whatever interpolator the resource declares, so the animation advances at a
		// constant rate.
		mAnimation.setInterpolator(new LinearInterpolator());
		return mAnimation;
	}

	/**
	 * 返回底部进度条项
	 */
	public static View getFootView(Context mContext) {
		// With a null parent, the layout_* attributes on the footer's root are not applied until
		// the view is added to a container.
		View footView = LayoutInflater.from(mContext).inflate(R.layout.ptr_footview, null);
		// The footer starts hidden, so callers must make it visible. The loading animation below
		// is already running while it is hidden.
		footView.setVisibility(View.INVISIBLE);
		ImageView img_loading = (ImageView) footView.findViewById(R.id.img_loading);
		Animation mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.loading_tip);
		mAnimation.setInterpolator(new LinearInterpolator());
		img_loading.startAnimation(mAnimation);
		return footView;
	}

	/**
	 * 判断订单状态是否已读
	 * 
	 * @return
	 */
	public static Boolean isOrderStateRead(Context ct) {
		return false;
	}

	/**
	 * 获取设备分辨率
	 */
	public static DeviceInfo getDevicesPix(Activity activity) {
		DisplayMetrics metric = new DisplayMetrics();
		// Needs an Activity because the metrics are read through its window manager's default
		// display.
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		DeviceInfo deviceInfo = new DeviceInfo();
		deviceInfo.width = metric.widthPixels; // 宽度
		deviceInfo.height = metric.heightPixels; // 高度
		deviceInfo.density = metric.density; // 密度
		deviceInfo.densityDpi = metric.densityDpi;
		return deviceInfo;
	}

	/**
	 * 抖动动画
	 */
	public static void shake(View v) {
		Animation shake = AnimationUtils.loadAnimation(v.getContext(), R.anim.shake);// 加载动画资源文件
		v.startAnimation(shake); // 给组件播放动画效果
	}

	/**
	 * 计算一段时间内的卡路里消耗量
	 * 
	 * @param weight
	 *            体重
	 * @param gSeconds
	 *            持续时间
	 * @param gDistance
	 *            实跑公里数
	 * @return
	 */
	public static float getCostKcal(float weight, float gSeconds, double gDistance) {
		// 持续小时数
		float gHours = (float) (gSeconds / 3600.0);
		// 消耗系数
		float gSecondkcal = (float) (30 / ((float) (gHours / gDistance * 60) / 2.5));
		// 总共kcal
		float numKcal = weight * gHours * gSecondkcal;
		// The coefficient 30/(pace/2.5) equals 75 divided by the pace in minutes per km. For
		// example, 60 kg over 1800 s and 5 km gives 0.5 h, a pace of 6 min/km and a coefficient of
		// 12.5, so 60*0.5*12.5 = 375. A distance of 0 with a positive duration makes the pace
		// infinite, and the result is 0.
		return numKcal;
	}

	/**
	 * 实跑卡路里计算
	 * 
	 * @param gSeconds
	 *            总秒数
	 * @param gDistance
	 * @return 总卡路里，保留两位小数
	 */
	public static double getRunCostKcal(float weight, int gSeconds, double gDistance) {
		// 获取实跑配速（分钟/公里）
		Double runspeed = ((double) gSeconds / 60) / gDistance;
		// 获取实跑时间
		double runTime = gSeconds / 3600.0;
		// 消耗系数
		double secondsKcal = ((double) 5 * 15) / runspeed;
		// 实跑总卡路里消耗
		double numKcal = weight * runTime * secondsKcal;
		// 保留两位小数
		DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
		// Uses the same formula as getCostKcal, since 5*15 = 75 divided by the pace. For example,
		// 60 kg, 1800 s and 5 km gives a pace of 6, a coefficient of 12.5 and "375.00". US symbols
		// keep '.' as the decimal separator so parseDouble can read it back. DecimalFormat's
		// default half-even rounding applies to the third decimal.
		String formatNum = df.format(numKcal);
		// Round-tripping through the formatted string leaves at most two decimal places in the
		// returned double.
		return Double.parseDouble(formatNum);
	}

	public static Animation scaleBigAnim(int duration) {
		// Sharing the interpolator lets the set's single interpolator drive both child animations
		// together.
		AnimationSet animationSet = new AnimationSet(true); // 设置共享
		// Starts at 5.5 times the view's size around its centre and shrinks to normal size, while
		// the alpha child fades from opaque to invisible.
		ScaleAnimation scaleAnim = new ScaleAnimation(5.5f, 1f, 5.5f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f); // 初始化，当前位置为中心
		AlphaAnimation alphaAnim = new AlphaAnimation(1f, 0f);
		animationSet.addAnimation(scaleAnim);
		animationSet.addAnimation(alphaAnim);
		// A duration set on the AnimationSet applies to its children, so scale and fade finish
		// together.
		animationSet.setDuration(duration);
		animationSet.setFillBefore(true);// setFillBefore是true的时候，动画开始前会被Animation.START应用。setFillAfter是true的时候，动画结束后会被Animation.END应用。
		return animationSet;
	}

	/***
	 * 旋转动画
	 * 
	 * @param type
	 *            动画方向
	 * @param ct
	 * @return
	 */
	public static Animation getRotate(String type, Context ct) {
		Animation operatingAnim;
		// A null type throws NullPointerException. Any string other than "right", including
		// unexpected values, selects rotate_left.
		if (type.equals("right")) {
			operatingAnim = AnimationUtils.loadAnimation(ct, R.anim.rotate_right);
		} else {
			operatingAnim = AnimationUtils.loadAnimation(ct, R.anim.rotate_left);
		}
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		return operatingAnim;
	}

	/**
	 * 获取本周周一0时0分0秒的Unix时间戳
	 * <p>
	 * 以周日为一周的开始时，周日当天取上一周的周一
	 * </p>
	 * 
	 * @return
	 */
	public static int getWeekMondayTime() {
		Calendar calendar = Calendar.getInstance();
		// Clears hour, minute and second, but the millisecond field keeps its current value. The
		// later division by 1000 drops it.
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		// Moves to Monday within the week as the default locale defines it, which can be before or
		// after today.
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		// A second Calendar is needed because the first has already been moved to Monday and no
		// longer gives today's weekday.
		Calendar today = Calendar.getInstance();
		if (today.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
		{
			LogUtils.d("本周第一天是：" + StringUtils.getNormalTimeNYR((calendar.getTimeInMillis() / 1000 - 7 * 24 * 60 * 60) * 1000));
			LogUtils.d(today.get(Calendar.DAY_OF_WEEK) + "");
			// On a Sunday in a week that starts on Sunday, the Monday found is tomorrow, so
			// 7*24*60*60 = 604,800 seconds moves it back to the Monday six days ago.
			return (int) (calendar.getTimeInMillis() / 1000 - 7 * 24 * 60 * 60);
		}

		else {
			LogUtils.d(today.get(Calendar.DAY_OF_WEEK) + "");
			LogUtils.d("本周第一天是：" + StringUtils.getNormalTimeNYR(calendar.getTimeInMillis()));
			return (int) (calendar.getTimeInMillis() / 1000);
		}

	}

	/**
	 * 
	 * @param month
	 *            传入参数0以当前月为基准，1-12为月份(1代表1月)
	 * @return 对应月份第一天0点0分0秒0的Unix时间戳
	 */
	public static int getMonthFristDayTime(int month) {
		Calendar calendar = Calendar.getInstance();
		if (month == 0) {
			// Month 0 keeps today's date. The next line resets the day to the first of the current
			// month.
			calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		} else {
			// Day 1 is set together with the month so the target month is not overflowed. Setting
			// February while today is the 31st would otherwise roll into March. Values above 12
			// roll forward under the lenient Calendar, so 13 becomes January of next year.
			calendar.set(calendar.get(Calendar.YEAR), month - 1, 1, 0, 0, 0);
		}
		calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
		return (int) (calendar.getTimeInMillis() / 1000);

	}

	/**
	 * @param month
	 *            传入参数0以当前月为基准，1-12为月份(1代表1月)
	 * @return 对应月份最后一天24点(第二天0点0分0秒0点)0分的Unix时间戳
	 */
	public static int getMonthLastDayTime(int month) {
		Calendar calendar = Calendar.getInstance();
		if (month == 0) {
			calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		} else {
			// Day 1 is used for the same reason as in getMonthFristDayTime, before the actual
			// maximum day is looked up for the chosen month.
			calendar.set(calendar.get(Calendar.YEAR), month - 1, 1, 0, 0, 0);
		}
		calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		// Hour 24 rolls the lenient Calendar to 00:00 of the next day. For February in a leap
		// year, day 29 at hour 24 becomes 1 March 00:00.
		calendar.set(Calendar.HOUR_OF_DAY, 24);
		return (int) (calendar.getTimeInMillis() / 1000);

	}

	/**
	 * 
	 * 获取当前年的第一天0点0时0分0秒0的Unix时间戳
	 */
	public static int getYearFirstDayTime() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		// The actual minimum day of year is 1, so the result is 1 January of the current year at
		// 00:00 (milliseconds dropped by the division).
		calendar.set(Calendar.DAY_OF_YEAR, calendar.getActualMinimum(Calendar.DAY_OF_YEAR));
		return (int) (calendar.getTimeInMillis() / 1000);

	}

	/**
	 * 
	 * 获取当前年的最后一天24点(第二天0点0时0分0秒0点)0分的Unix时间戳
	 */
	public static int getYearLastDayTime() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		// The actual maximum is 365 or 366. Hour 24 then rolls to 1 January 00:00 of the following
		// year.
		calendar.set(Calendar.DAY_OF_YEAR, calendar.getActualMaximum(Calendar.DAY_OF_YEAR));
		calendar.set(Calendar.HOUR_OF_DAY, 24);
		return (int) (calendar.getTimeInMillis() / 1000);

	}

	/***
	 * 获取当前年份
	 * 
	 * @return
	 */
	public static int getNowYear() {
		Calendar calendar = Calendar.getInstance();
		return calendar.get(Calendar.YEAR);

	}

	/***
	 * 跑步数据展示动画
	 * 
	 * @param duration
	 * @param delaytime
	 * @return
	 */
	public static Animation ShowRunDataAnimation(int duration, int delaytime) {
		AnimationSet animationSet = new AnimationSet(true); // 设置共享
		ScaleAnimation scaleAnim = new ScaleAnimation(4.0f, 1f, 4.0f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f); // 初始化，当前位置为中心
		AlphaAnimation alphaAnim = new AlphaAnimation(1f, 0f);
		RotateAnimation rotateAnim = new RotateAnimation(0f, 360f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		// The set plays one full 0 to 360 degree turn around the view's centre.
		animationSet.addAnimation(rotateAnim);
		// The start offset delays the whole set by delaytime milliseconds. The duration is
		// likewise in milliseconds.
		animationSet.setStartOffset(delaytime);
		animationSet.setDuration(duration);
		animationSet.setFillBefore(true);// setFillBefore是true的时候，动画开始前会被Animation.START应用。setFillAfter是true的时候，动画结束后会被Animation.END应用。
		return animationSet;
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive results to the nearest pixel. For example,
		// 15 dp at density 1.5 gives 22.5 + 0.5 = 23.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Uses the same rounding. For example, 45 px at density 2 gives 22.5 + 0.5 = 23 dp.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 隐藏键盘
	 */
	public static void hideKeybord(Context mContext) {
		// The context must be an Activity, or the cast throws ClassCastException. peekDecorView
		// returns null before the window's decor exists, and then nothing is hidden.
		View view = ((Activity) mContext).getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 更改布尔值的偏好设置
	 * 
	 * @param ct
	 */
	public static void changeBooleanPreferences(Context ct, String Name, String key, Boolean value) {
		// Each call opens the named preferences file in private mode. The Boolean is unboxed by
		// putBoolean, so a null value throws.
		SharedPreferences defaultPreferences = ct.getSharedPreferences(Name, ct.MODE_PRIVATE);
		SharedPreferences.Editor editor = defaultPreferences.edit();
		editor.putBoolean(key, value);
		// commit writes synchronously on the calling thread. Its success flag is not checked.
		editor.commit();
	}

	/**
	 * 读取之前保存的未上传的比赛数据
	 * 
	 * @param ct
	 */
	public static List<RunResultData> readUnuploadFileList(Context ct) {
		List<RunResultData> rrds = new ArrayList<RunResultData>();
		// Without a logged-in user, the preferences are not read and an empty list is returned.
		if (MyApplication.loginUser != null) {
			SharedPreferences defaultPreferences = ct.getSharedPreferences("com.dalravik.winrun.unuploadfiles", ct.MODE_PRIVATE);
			// Saved runs are keyed by the user's id as a string. The default is the JSON of an
			// empty list, so a user with no saved runs parses to an empty list.
			String listJson = defaultPreferences.getString(String.valueOf(MyApplication.loginUser.getUserId()), FastjsonUtils.toJSONString(rrds));
			rrds = FastjsonUtils.getBeanList(listJson, RunResultData.class);
			// Guarantees callers a non-null list even when parsing yields null.
			if (rrds == null) {
				rrds = new ArrayList<RunResultData>();
			}
		}
		return rrds;
	}

	/**
	 * 复制文本到剪贴板
	 * 
	 * @param ct
	 */
	public static void copyToboard(Context ct, String text) {
		// Does nothing for a null context or for null or empty text.
		if (ct != null && !TextUtils.isEmpty(text)) {
			ClipboardManager clipboardManager = (ClipboardManager) ct.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboardManager.setPrimaryClip(ClipData.newPlainText(null, text));
		}
	}

	/**
	 * 判断新旧版本
	 * 
	 * @param nString
	 *            新版本
	 * @param oString
	 *            旧版本
	 * @return
	 */
	public static boolean isNewVersion(String nString, String oString) {
		// 逐段比较（1.10.0 比 1.9.0 新），缺的段按 0 算
		String[] newVersion = nString.split("\\.");
		// Null input throws NullPointerException, and a non-numeric segment throws
		// NumberFormatException from parseInt.
		String[] oldVersion = oString.split("\\.");
		for (int i = 0; i < Math.max(newVersion.length, oldVersion.length); i++) {
			int n = i < newVersion.length ? Integer.parseInt(newVersion[i]) : 0;
			int o = i < oldVersion.length ? Integer.parseInt(oldVersion[i]) : 0;
			// The first differing segment decides. "2.0" against "1.9.9" is true at segment 0.
			// "1.2" against "1.2.1" compares a padded 0 with 1 at segment 2 and is false. Equal
			// versions such as "1.2" and "1.2.0" fall through to false.
			if (n != o) {
				return n > o;
			}
		}
		return false;
	}

	/**
	 * Blocks the caller with network I/O, so it belongs off the UI thread. Any exception is logged
	 * and the empty string is returned.
	 */
	public static String getNewVersionCode() {
		String code = "";
		try {
			URL myURL = new URL(StringUtils.getServerUrl("http://updates.example/Download/ver.ver"));
			// 获得连接
			HttpURLConnection conn = (HttpURLConnection) myURL.openConnection();
			// 设置缓存
			conn.setUseCaches(false);
			// Caching is turned off so each call fetches the current file rather than a cached
			// copy.
			conn.setDefaultUseCaches(false);
			conn.setDoInput(true);
			// 得到输入流
			InputStream is = conn.getInputStream();
			// 获取字符串
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int i = -1;

			// Reads the whole response one byte at a time into memory.
			while ((i = is.read()) != -1) {
				baos.write(i);
			}
			// Decodes the bytes with the platform default charset. The text is returned untrimmed,
			// so any trailing newline stays.
			code = baos.toString();
			baos.close();
			is.close();
			// 返回字符串
			return code;
		} catch (Exception e) {
			LogUtils.e(e.getMessage());
		}
		return code;
	}

	/***
	 * 检测是否已缓存用户名密码
	 */
	public static boolean checkHasCacheAcount(Context ct) {
		SharedPreferences sp = ct.getSharedPreferences("com.dalravik.winrun.userinfo", Context.MODE_PRIVATE);
		String acount = "";
		String password = "";
		try {
			// If either decryption throws, that field stays as the empty string, so the check
			// below fails.
			acount = Des.decryptDES(sp.getString("loginname", ""), "YOUR_DES_KEY");
			password = Des.decryptDES(sp.getString("password", ""), "YOUR_DES_KEY");
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtils.d(acount);
		// Returns true only when both decrypted values are non-empty.
		if (TextUtils.isEmpty(acount) || TextUtils.isEmpty(password))
			return false;
		else
			return true;
	}

	/***
	 * 缓存或清除缓存 用户对象
	 * 
	 * @param ct
	 * @param type
	 *            { 0. 缓存，1.获取，2.清除 }
	 */
	public static void SaveOrClearInstanceState(Context ct, int type) {
		// The preferences file and the key are both named "runing_user". The user is stored as one
		// JSON string.
		SharedPreferences runingPreferences = ct.getSharedPreferences("runing_user", ct.MODE_PRIVATE);
		switch (type) {
		case 0:
			// Saving does nothing when no user is logged in, leaving any earlier saved JSON in
			// place.
			if (MyApplication.loginUser != null) {
				String user_st = FastjsonUtils.toJSONString(MyApplication.loginUser);
				SharedPreferences.Editor editor = runingPreferences.edit();
				editor.putString("runing_user", user_st);
				editor.commit();
			}
			break;
		case 1:
			// The saved user is restored only while login credentials are still cached. Otherwise
			// loginUser is left unchanged.
			if (checkHasCacheAcount(ct)) {
				String user_st = runingPreferences.getString("runing_user", "");
				MyApplication.loginUser = FastjsonUtils.getBeanObject(user_st, User.class);
			}
			break;
		case 2:
			// Clearing resets the in-memory user and overwrites the stored JSON with an empty
			// string rather than removing the key. Any type other than 0, 1 or 2 does nothing.
			MyApplication.loginUser = null;
			SharedPreferences.Editor editor = runingPreferences.edit();
			editor.putString("runing_user", "");
			editor.commit();
			break;
		}
	}

	/**
	 * 根据errorCode 返回对应的错误信息
	 * 
	 * @param code
	 */
	public static void toastErrorMessageByCode(int code) {
		String message = "";
		switch (code) {
		// 用户类
		case 40004:
			message = "账号已在其他设备登陆";
			break;
		case 40011:
			message = "会员不存在";
			break;
		case 40012:
			message = "会员账号已被禁止使用";
			break;
		case 40013:
			message = "非管理员身份,权限不足";
			break;

		case 41001:
			message = "用户名不能为空";
			break;
		case 41002:
			message = "密码不能为空";
			break;
		case 41003:
			message = "验证码错误";
			break;
		case 41004:
			message = "用户名长度不符合条件";
			break;
		case 41005:
			message = "密码长度不符合条件";
			break;
		case 41006:
			message = "用户名已存在";
			break;
		case 41007:
			message = "邮箱格式错误";
			break;
		case 41008:
			message = "手机号格式错误";
			break;
		case 41009:
			message = "手机号已存在";
			break;
		case 41010:
			message = "邮箱已被注册";
			break;
		case 41011:
			message = "用户名不存在";
			break;
		case 41012:
			message = "密码错误";
			break;
		case 41013:
			message = "原始密码错误";
			break;
		case 41014:
			message = "请传输微信openid";
			break;
		case 41015:
			message = "昵称已被其他会员使用";
			break;
		case 41016:
			message = "身份证号已被认证";
			break;
		case 41017:
			message = "邮箱已被人使用";
			break;

		// 文件类
		case 42001:
			message = "上传文件不能为空";
			break;
		case 42002:
			message = "文件大小不一致";
			break;
		case 42003:
			message = "上传文件保存失败";
			break;
		case 42004:
			message = "文件记录不存在";
			break;
		case 42005:
			message = "文件删除失败";
			break;
		case 42006:
			message = "获取文件列表的时间跨度不得超过30天";
			break;
		case 42007:
			message = "该时间区段中，已有上传文件，不符合上传条件";
			break;

		// 活动类
		case 42101:
			message = "活动标题不能为空";
			break;
		case 42102:
			message = "活动内容不能为空";
			break;
		case 42103:
			message = "活动地点不能为空";
			break;
		case 42104:
			message = "活动报名截止时间不能小于当前时间";
			break;
		case 42105:
			message = "活动开始时间不能小于当前时间";
			break;
		case 42106:
			message = "活动截止时间小于活动开始时间";
			break;
		case 42107:
			message = "非活动发起人，无法修改活动数据";
			break;
		case 42108:
			message = "报名参与活动时，参与留言不能为空";
			break;
		case 42109:
			message = "活动ID错误";
			break;
		case 42110:
			message = "您已报名参与活动，无法再次报名";
			break;
		case 42111:
			message = "非活动发起人，无法审核活动下的报名记录";
			break;
		case 42112:
			message = "报名记录不存在";
			break;
		case 42113:
			message = "非活动发起人，无法删除活动";
			break;
		case 42114:
			message = "报名人数已达上限";
			break;
		case 42115:
			message = "本活动为群组内部活动，非群组成员无法参与";
			break;
		case 42116:
			message = "手机号不能为空";
			break;
		case 42117:
			message = "已被拒绝参与活动，无法删除";
			break;
		case 42118:
			message = "会员基本信息不全，请补全昵称、联系方式、职业、所在省市等信息";
			break;
		case 42119:
			message = "活动已被屏蔽，无法参与报名";
			break;
		case 42120:
			message = "已到达报名截止时间，无法参与报名";
			break;
		case 42121:
			message = "活动已结束，无法参与报名";
			break;

		// 签到
		case 42151:
			message = "用户密钥错误，无法签到";
			break;
		case 42152:
			message = "活动尚未开始，无法签到";
			break;
		case 42153:
			message = "未参与活动，无法签到";
			break;
		case 42154:
			message = "已经签到过了";
			break;
		case 42155:
			message = "未通过审核，无法签到";
			break;

		// 留言
		case 42201:
			message = "活动留言不能为空";
			break;
		case 42202:
			message = "请选择将要删除的留言";
			break;
		case 42203:
			message = "本活动留言数量已达上限";
			break;
		case 42204:
			message = "非活动发起人，无法删除活动下的留言";
			break;
		case 42205:
			message = "已经点赞过了，无法再次点赞";
			break;

		// 抽奖类
		case 42231:
			message = "抽奖活动标题不能为空";
			break;
		case 42232:
			message = "抽奖活动奖励不能为空";
			break;
		case 42233:
			message = "非活动发起人,权限不足";
			break;
		case 42234:
			message = "奖项名字不能为空";
			break;
		case 42235:
			message = "已有中奖用户，无法修改抽奖活动";
			break;
		case 42236:
			message = "中奖人数已达上限";
			break;
		case 42237:
			message = "活动未开始，无法抽奖";
			break;
		case 42238:
			message = "请填写中奖人数";
			break;
		case 42239:
			message = "请选择奖品等级";
			break;
		case 42240:
			message = "本奖项已经抽过奖了，无法再次抽取";
			break;
		case 42241:
			message = "奖项不存在，请重新尝试";
			break;
		case 42242:
			message = "抽奖活动不存在";
			break;
		case 42243:
			message = "已有人中奖，无法删除";
			break;
		case 42244:
			message = "签到人数不足，抽奖失败";
			break;
		case 42245:
			message = "不存在未中奖的用户，抽奖失败";
			break;
		case 42246:
			message = "签到人数小于设置的中奖人数，请重新设置";
			break;

		// 好友
		case 43001:
			message = "已经是好友关系，无法再发出申请";
			break;
		case 43002:
			message = "已经发送过好友请求，正在等待对方审核";
			break;
		case 43003:
			message = "该好友分组不存在，请重新选择";
			break;

		// 群组类
		case 43101:
			message = "非群组成员";
			break;
		case 43102:
			message = "已加入该群组，请求失败";
			break;
		case 43103:
			message = "您已提交加入群组申请，请耐心等待管理员审核";
			break;
		case 43104:
			message = "群组不存在";
			break;
		case 43105:
			message = "非群主，无法修改群组信息";
			break;
		case 43106:
			message = "群组数量已达到10个，无法添加新群组";
			break;
		case 43107:
			message = "群组名称不能为空";
			break;
		case 43108:
			message = "非群组管理员，权限不足";
			break;
		case 43109:
			message = "会员并未提交申请，无法进行审核";
			break;
		case 43110:
			message = "已向对方发出邀请，请来信等待对方确认";
			break;
		case 43111:
			message = "您未接收到群组的邀请，无法进行回复";
			break;
		case 43112:
			message = "您并未加入该群组，无法修改";
			break;
		case 43113:
			message = "非群主，权限不足";
			break;
		case 43114:
			message = "不能向自己移交群主身份";
			break;
		case 43115:
			message = "不能删除自己";
			break;
		case 43116:
			message = "管理员不能删除其它管理员";
			break;

		// Unlisted codes still produce text, for example 50000 becomes "错误码：50000", so every
		// branch gives a non-empty message.
		default:
			message = "错误码：" + code;
			break;
		}
		// Toasts use the application instance, so no Activity is needed, but the calling thread
		// must have a Looper.
		if (!TextUtils.isEmpty(message))
			Toast.makeText(MyApplication.mInstance, message, Toast.LENGTH_SHORT).show();
	}

}

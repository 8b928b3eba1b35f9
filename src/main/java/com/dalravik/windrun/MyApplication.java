/*
 * Application object that holds process-wide state. This includes the logged-in user, the last
 * known location and city, a login-finished flag, and a disk cache opened at startup. Activities
 * read and write the static fields directly. SplashActivity fills in the location fields, and
 * MainActivity sets loginUser and loginFinshed after a successful login. Credentials share one
 * preferences file, "com.dalravik.winrun.userinfo", through CachelocalUserInfo, removePassword and
 * MainActivity.initUserInfo.
 */
package com.dalravik.windrun;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.bugly.crashreport.CrashReport;
import com.dalravik.windrun.bean.User;
import com.dalravik.windrun.utils.AppUtils;
import com.dalravik.windrun.utils.cache.FileUtils;
import com.dalravik.windrun.utils.cache.SimpleDiskCache;
import com.dalravik.windrun.utils.logcat.LogUtils;

import java.io.IOException;
import java.util.Map;

public class MyApplication extends Application {
	/**
	 * Set in onCreate, so getInstance returns null before the application is created.
	 */
	public static MyApplication mInstance = null;
	public static User loginUser;
	/**
	 * Default to 0 and to the city 深圳 until SplashActivity receives a location fix.
	 */
	public static double lat = 0;
	public static double lon = 0;
	public static String city = "深圳";
	public static String cityCode = "";
	public static boolean loginFinshed=false;

	/**
	 * Invoked by getDiskCache when cached data is missing or out of date, so the caller can fetch
	 * fresh data.
	 */
	public interface GetDiskCacheCallBack {
		void httpRequest();
	}
	

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtils.d("TTTMyApplication：onCreate");
		mInstance = this;
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(getApplicationContext()));
		try {
			// Opens a cache of 3 * 1024 * 1024 = 3145728 bytes with version 1. On IOException
			// mDiskCache stays null, and getDiskCache then falls into its exception path and
			// always calls the network callback.
			mDiskCache = SimpleDiskCache.open(
					FileUtils.getCacheDirectoryDefault(this, "wdw_app_cache"),
					1, 3 * 1024 * 1024);
		} catch (IOException e) {
			LogUtils.e("", e);
		}
		// SaveOrClearInstanceState is called with 1 only when a cached account exists.
		if(AppUtils.checkHasCacheAcount(mInstance)){
			AppUtils.SaveOrClearInstanceState(mInstance,1);
		}
	}

	public void CachelocalUserInfo(String ac, String pwd) {
		SharedPreferences sp = getSharedPreferences("com.dalravik.winrun.userinfo",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("loginname", ac);
		editor.putString("password", pwd);
		// commit() writes synchronously, so the values are on disk when this returns.
		editor.commit();
	}

	public static MyApplication getInstance() {
		return mInstance;
	}
	  public SimpleDiskCache mDiskCache;
	
	/**
	 * 得到当前应用版本名的方法
	 * 
	 * @return
	 */
	public String getVersionName() {
		PackageManager packageManager = getPackageManager();

		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}

		// Returns an empty string when the package info cannot be read.
		String version = "";
		if (packInfo != null) {
			version = packInfo.versionName;
		}
		return version;
	}

	/**
	 * Serves a cached map holding a "data" JSON string and a "date" timestamp in milliseconds. A
	 * negative interval always calls the callback, 0 always uses the cache, and a positive
	 * interval compares the age: with 60000, an entry 90000 ms old triggers the callback, and one
	 * 30000 ms old is sent to the handler. A missing "date" leaves cacheTime at 0, so a positive
	 * interval always refetches.
	 */
	public void getDiskCache(final String key, final long interval,
			final Handler handler, final int what,
			GetDiskCacheCallBack callBack) {
		Map<String, Object> map = null;
		try {
			map = (Map<String, Object>) mDiskCache.getObject(key);
		} catch (Exception e) {
			LogUtils.e("", e);
		}

		if (map != null) {
			String cacheJson = null;
			long cacheTime = 0;
			if (map.containsKey("data")) {
				cacheJson = map.get("data").toString();
			}
			if (map.containsKey("date")) {
				cacheTime = (Long) map.get("date");
			}
			// An entry without "data" is treated like a cache miss.
			if (cacheJson == null) {
				HttpRequest(callBack);
				return;
			}
			long currentTime = System.currentTimeMillis();
			if (interval < 0) {
				HttpRequest(callBack);
			} else if (interval == 0) {
				CacheRequest(handler, cacheJson, what);
			} else {
				if ((currentTime - cacheTime) > interval) {
					HttpRequest(callBack);
				} else {
					CacheRequest(handler, cacheJson, what);
				}
			}
		} else {
			HttpRequest(callBack);
		}
	}

	/**
	 * Delivers the cached JSON to the caller's handler as msg.obj under the caller's what code,
	 * the same shape as a network reply.
	 */
	private void CacheRequest(Handler handler, String cacheJson, int what) {
		Message msg = handler.obtainMessage();
		msg.obj = cacheJson;
		msg.what = what;
		handler.sendMessage(msg);
	}

	private void HttpRequest(GetDiskCacheCallBack callBack) {
		// A null callback makes a cache miss do nothing.
		if (callBack != null) {
			callBack.httpRequest();
		}
	}

	/**
	 * Keeps the stored login name and removes only the password, so initUserInfo will not
	 * auto-login on the next start.
	 */
	public void userLoginOut() {
		AppUtils.SaveOrClearInstanceState(mInstance,2);
		removePassword();
		sendBroadcast(new Intent("com.dalravik.wendao.app.USER_CHANGE"));
	}
	

	/**
	 * 清理掉缓存的密码的方法
	 */
	protected void removePassword(){
		SharedPreferences sp = getSharedPreferences("com.dalravik.winrun.userinfo",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove("password");
		editor.commit();
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		com.lidroid.xutils.util.LogUtils.d("TTT低内存");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		com.lidroid.xutils.util.LogUtils.d("TTTonConfigurationChanged");
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		com.lidroid.xutils.util.LogUtils.d("TTT被终结");
	}

}

/*
 * Helpers for AMap offline maps. getSdCacheDir builds an amapsdk/offlineMap/ path on external
 * storage. checkAndLoadMyCityMap runs only when getNetType returns 1 and a city code is known, and
 * skips the check if preferences show state 4 within the last 30 days. Otherwise it reads the
 * city's state from OfflineMapManager and records completion, starts an update or starts a
 * download. The preferences file keeps one state per city code plus a single "time" entry.
 */
package com.dalravik.windrun.run.activity.offlinemap;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.dalravik.windrun.MyApplication;
import com.dalravik.windrun.utils.NetworkInfoUtils;
import com.dalravik.windrun.utils.StringUtils;
import com.dalravik.windrun.utils.cache.FileUtils;
import com.dalravik.windrun.utils.logcat.LogUtils;

import java.io.File;

public class OffLineMapUtils {

	/** 默认的离线地图存储路径 */
	public static String getSdCacheDir(Context context) {
		// Stays empty when external storage is not mounted.
		String fileDir = "";
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File f = Environment.getExternalStorageDirectory();
			File ampasDir = new File(f, "amapsdk");
			if (!ampasDir.exists()) {
				// mkdir creates only one level, which is why the parent directory is made first.
				ampasDir.mkdir();
			}
			File offlineMapDir = new File(ampasDir, "offlineMap");
			if (!offlineMapDir.exists()) {
				offlineMapDir.mkdir();
			}
			// The trailing slash lets callers append file names directly.
			fileDir = offlineMapDir.toString() + "/";
		}
		return fileDir;
	}

	/**
	 * 检查并且去下载当前城市的离线包
	 */
	public static void checkAndLoadMyCityMap(Context ct) {
		if (new NetworkInfoUtils(ct).getNetType() != 1 || TextUtils.isEmpty(MyApplication.cityCode)) {
			return;
		}
		String cityCcode = MyApplication.cityCode;
		SharedPreferences pf = ct.getSharedPreferences("com.dalravik.windrun.city.map", Context.MODE_PRIVATE);
		// The -1000 default never equals 4, so a city that was never stored always goes on to the
		// manager check.
		int cacheState = pf.getInt(cityCcode, -1000);// 默认情况下没有下载过
		// One time stamp is shared by every city code.
		long cacheTime = pf.getLong("time", 0);
		long timeDuring = System.currentTimeMillis() - cacheTime;
		LogUtils.e("当前城市缓存状态为：" + cacheState + "——————已经过去了" + StringUtils.getHMSTime((int) (timeDuring / 1000)));
		// 已经下载完成且没有超过一个月则不再检查
		if (cacheState == 4 && timeDuring <= 30L * 24 * 3600 * 1000) return;
		MapsInitializer.sdcardDir = FileUtils.getCacheDirectoryDefault(ct, "wdw_app_map").getPath();
		OfflineMapManager amapManager = new OfflineMapManager(ct, null);
		OfflineMapCity myOfflineMapCity = amapManager.getItemByCityCode(cityCcode);// 获取某个城市的全部离线信息
		// A city the manager does not know is treated as 0, so nothing happens.
		int state = (myOfflineMapCity == null) ? 0 : myOfflineMapCity.getState();
		LogUtils.e("本城市的地图缓存状态为：" + state);
		switch (state) {
		// 0 --- 未下载
		case 0:
			break;

		// 1 --- 正在等待
		// 4 ---下载完成
		case 1:
		case 4:
			// Only state 4 writes the preferences; state 1 leaves them unchanged.
			if (state == 4) {
				SharedPreferences.Editor edit = pf.edit();
				edit.putInt(cityCcode, 4);
				edit.putLong("time", System.currentTimeMillis());
				edit.commit();
			}
			break;
		// 7 --- 需要更新 ---> { 开始更新离线包}
		case 7:
			startUpdate(amapManager, cityCcode);
			break;
		default:
			// Any state other than 0, 1, 4 or 7 starts a download.
			startDownload(amapManager, cityCcode);
			break;
		}
	}

	/**
	 * 根据citycode开始下载离线地图
	 */
	private static synchronized boolean startDownload(OfflineMapManager amapManager, String cityCcode) {
		// Failures are logged and reported as false; both methods lock on the class.
		try {
			amapManager.downloadByCityCode(cityCcode);//下载
			return true;
		} catch (AMapException e) {
			LogUtils.d("" + e.getMessage());
		}
		return false;
	}

	/**
	 * 根据citycode更新离线地图
	 */
	private static synchronized boolean startUpdate(OfflineMapManager amapManager, String cityCcode) {
		try {
			amapManager.updateOfflineCityByCode(cityCcode);
			return true;
		} catch (AMapException e) {
			LogUtils.d("" + e.getMessage());
		}
		return false;
	}
}

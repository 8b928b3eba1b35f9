/*
 * Fetches the advertisement list from the server and downloads each ad's picture. onCreate loads
 * the stored ad setting, or a new one, then posts a check request. httpRequestHandler receives the
 * reply and, on errcode 40000 with a non-empty adlist, calls handleAdData. That method stops at
 * once if the checkcode is unchanged and the last download finished. Otherwise it replaces the
 * stored ads and chains picture downloads one at a time. The chain shares downloadTag, datas and
 * allFileDownLoadState, and at the end it saves the outcome to the setting and stops the service.
 */
package com.dalravik.windrun.component.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dalravik.windrun.bean.Advertisement;
import com.dalravik.windrun.bean.AdvertisementSetting;
import com.dalravik.windrun.utils.AdvertisementHelper;
import com.dalravik.windrun.utils.DbHelper;
import com.dalravik.windrun.utils.FastjsonUtils;
import com.dalravik.windrun.utils.HttpRequestUtils;
import com.dalravik.windrun.utils.StringUtils;
import com.dalravik.windrun.utils.url.URLUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 广告数据从服务器获取
 * 
 */
public class HandleAdService extends Service {
	/************************** 网络请求 **************************/
	// 网络请求
	private static final int HTTP_CHECK_AD = 1;// 检测是否有广告更新

	// handler 需要异步处理网络请求数据
	Handler httpRequestHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Guards against a missing or empty reply before any JSON parsing.
			if (msg != null && msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
				String dto = msg.obj.toString();
				String state = FastjsonUtils.getJsonString(dto, "errcode");
				// 如果服务器回传状态为 40000 表示请求数据成功
				if (!TextUtils.isEmpty(state) && state.equals("40000")) {
					String dataString = FastjsonUtils.getJsonString(dto, "data");// 获取data对应的数据
					String adlistDataString = FastjsonUtils.getJsonString(dataString, "adlist");
					String checkcode = FastjsonUtils.getJsonString(dataString, "checkcode");
					if (!TextUtils.isEmpty(adlistDataString)) {
						handleAdData(adlistDataString, checkcode);
					}
				}
			}
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The setting is keyed by functionTag "ad". The fallback object lets handleAdData call
		// setters without a null check.
		setting = (AdvertisementSetting) DbHelper.getInstance(this).searchOneByCriteria(AdvertisementSetting.class,
				"functionTag", "ad");
		if (setting == null) {
			setting = new AdvertisementSetting();
		}
		httpCheckAd();
	}

	/**
	 * Index into datas of the picture now downloading; it starts at 0 and only onSuccess advances
	 * it.
	 */
	private int downloadTag = 0;// 文件下载标记
	private AdvertisementSetting setting;
	private List<Advertisement> datas = new ArrayList<Advertisement>();
	/**
	 * Starts at 1. Any failed download sets it to 0, and after the last picture it becomes the
	 * saved downLoadState.
	 */
	private int allFileDownLoadState = 1;

	private void httpCheckAd() {
		Map<String, String> reqParam = new HashMap<String, String>();
		String url = URLUtils.getConnectUrl(new HashMap<String, String>(), URLUtils.UrlType.FUNCTION_AD);
		RequestParams params = StringUtils.getRequestParamstData(reqParam);
		// The reply arrives on httpRequestHandler under HTTP_CHECK_AD; the URL map and the request
		// parameters are both empty.
		HttpRequestUtils.post(null, url, params, httpRequestHandler, HTTP_CHECK_AD, false);
	}

	private void handleAdData(String adlistDataString, String checkcode) {
		// Example: saved checkcode "abc" with state 1 and server "abc" means stop. The same codes
		// with saved state 0, or a different code, mean fetch everything again.
		if (setting != null && TextUtils.equals(setting.getCheckcode(), checkcode) && setting.getDownLoadState() == 1) {
			stopSelf();
			return;
		} else {
			setting.setCheckcode(checkcode);
			// State 0 is saved before downloading starts, so if the run ends early the next check
			// does not skip it.
			setting.setDownLoadState(0);
			AdvertisementHelper.saveSetting(HandleAdService.this, setting);
			List<Advertisement> ads = FastjsonUtils.getBeanList(adlistDataString, Advertisement.class);
			datas.addAll(ads);
			// Old ads are deleted before the new list is saved, so the stored rows match the
			// latest reply.
			AdvertisementHelper.deleteAllAds(HandleAdService.this);
			DbHelper.getInstance(HandleAdService.this).saveAll(datas);
			// downloadTag is still 0 here, so this only tests that the list is non-empty.
			if (datas.size() > downloadTag) {
				httpDownloadImage();
			} else {
				stopSelf();
			}
		}
	}

	private void httpDownloadImage() {
		HttpUtils http = new HttpUtils();
		String downLoadImagePath = AdvertisementHelper.getDownImageFilePath(datas.get(downloadTag));
		// 参数1：需要下载文件的地址
		// 参数2：文件保存路径
		// 参数3： requestCallBack 回调接口
		http.download(datas.get(downloadTag).getAd_pic(), downLoadImagePath, new RequestCallBack<File>() {
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				// responseInfo is never read, which lets onFailure reuse this path by passing
				// null.
				downloadTag++;
				if (downloadTag < datas.size()) {
					httpDownloadImage();
				} else {
					setting.setDownLoadState(allFileDownLoadState);
					AdvertisementHelper.saveSetting(getApplicationContext(), setting);
					// 下载完成后
					stopSelf();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				allFileDownLoadState = 0;
				// Example with three ads where the second fails: the flag becomes 0, the third
				// still downloads, then state 0 is saved and the service stops.
				onSuccess(null);// 接着下载其余的图片，完成后保存状态并停止服务
			}
		});
	}

}

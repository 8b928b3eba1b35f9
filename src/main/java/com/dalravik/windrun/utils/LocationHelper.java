/*
 * Wraps an AMap location client. The client is created lazily on the first getLocation call and
 * configured for continuous high-accuracy fixes with addresses every 2000 ms. Fixes go to the
 * listener given at that first call. stopLcation pauses updates but keeps the client;
 * destroyLcation releases it, so the next getLocation builds a new one.
 */
package com.dalravik.windrun.utils;

import android.content.Context;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public class LocationHelper {
	private Context context;

	 //声明AMapLocationClient类对象
    private AMapLocationClient mLocationClient = null;
    //声明AMapLocationListener定位监听器
    private AMapLocationListener mLocationListener = null;
    //声明AMapLocationClientOption对象
    private AMapLocationClientOption mLocationOption = null;

	public LocationHelper(Context ct) {
		context = ct;
	}

	/**
	 * Needs mLocationClient to exist, so getLocation or initLocation must run first.
	 */
	public void startLocation() {
		// 启动定位
		mLocationClient.startLocation();

	}

	/**
	 * 开始定位，得到最新的定位
	 * @param locationListener
	 */
	public void getLocation(AMapLocationListener locationListener) {
		// 设置定位监听
		if (mLocationClient == null) {
			// The listener is used only when no client exists. Later calls keep the first call's
			// listener until destroyLcation runs.
			initLocation(locationListener);
		}
		startLocation();

	}
	/**
	 * 销毁定位
	 */
	public void destroyLcation(){
		if (mLocationClient != null) {
			mLocationClient.onDestroy();
			// Clearing the field lets the next getLocation rebuild the client, with a new
			// listener.
			mLocationClient = null;
		}
	}
	/**
	 * 停止定位
	 */
	public void stopLcation(){
		if (mLocationClient != null) {
			// The client is kept, so a later getLocation restarts updates with the same listener
			// and options.
			mLocationClient.stopLocation();
		}
	}

	// 得到定位的基本设置
	public void initLocation(AMapLocationListener locationListener) {
		
		//初始化定位
        mLocationClient = new AMapLocationClient(context);
		//设置定位回调监听
		mLocationListener = locationListener;
        // The listener is attached before the options. The options below request continuous fixes
        // with addresses every 2000 ms and refuse mock locations.
        mLocationClient.setLocationListener(mLocationListener);

		//设置定位参数
		mLocationOption = new AMapLocationClientOption();
		/**
		 * 设置定位模式为高精度模式
		 */
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);             
		// 需要返回地址信息
		mLocationOption.setNeedAddress(true);
		//设置不只定位一次
		mLocationOption.setOnceLocation(false);
		// 强制刷新WIFI
		mLocationOption.setWifiActiveScan(true);
		// 不允许模拟定位
		mLocationOption.setMockEnable(false);
		//设置定位间隔,单位毫秒
		mLocationOption.setInterval(2000);
		//给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);

	}

}

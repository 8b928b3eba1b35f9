/*
 * Splash screen shown at launch. It starts a location lookup, optionally shows a cached
 * advertisement image, and after a delay opens the guide on the first start or the main screen
 * otherwise. One handler drives navigation: message 0 is the timed exit and message 1 finishes
 * after a click has already launched the next screen. The location callback copies the fix into
 * MyApplication's static fields.
 */
package com.dalravik.windrun;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalravik.windrun.base.BaseActivity;
import com.dalravik.windrun.bean.Advertisement;
import com.dalravik.windrun.bean.DeviceInfo;
import com.dalravik.windrun.guide.GuideActivity;
import com.dalravik.windrun.run.activity.offlinemap.OffLineMapUtils;
import com.dalravik.windrun.utils.AdvertisementHelper;
import com.dalravik.windrun.utils.AppUtils;
import com.dalravik.windrun.utils.ImageLoaderUtils;
import com.dalravik.windrun.utils.LocationHelper;

import java.io.File;

public class SplashActivity extends BaseActivity implements
		AMapLocationListener {

	/**
	 * Not final because setAdStuff raises it to 4000 ms when an advertisement is shown.
	 */
	private int SPLASH_DISPLAY_LENGHT = 2000;
	private final int SPLASH_FIRST_DISPLAY_LENGHT = 2500;
	private ImageView iv_showLogo;
	private TextView iv_stop;
	private LocationHelper locationHelper = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_splash);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Must run before the delay is chosen below, because it may change SPLASH_DISPLAY_LENGHT.
		// A first start uses 2500 ms whether or not an advertisement is shown.
		setAdStuff();
		locationHelper = new LocationHelper(mContext);
		locationHelper.getLocation(this);
		SharedPreferences preferences = getSharedPreferences(
				"com.dalravik.winrun.isfirstopen", MODE_PRIVATE);
		isFirstStart = preferences.getBoolean("isFirstStart", true);
		if (isFirstStart) {
			delayedTime = SPLASH_FIRST_DISPLAY_LENGHT;
		} else {
			delayedTime = SPLASH_DISPLAY_LENGHT;
		}
		handler.sendEmptyMessageDelayed(0, delayedTime);
	}

	private void setImageViewSize() {
		DeviceInfo info = AppUtils.getDevicesPix(this);
		// 动态设置imageView 的长度和宽度
		double imageRate = 1334 * 1.0 / 750;
		double deviceRate = info.width * 1.0 / info.height;
		final FrameLayout.LayoutParams params;
		if (imageRate >= deviceRate) {
			int width = (int) Math.ceil(info.height / imageRate);
			params = new FrameLayout.LayoutParams(width, info.height);
		} else {
			int height = (int) Math.ceil(imageRate * info.width);
			params = new FrameLayout.LayoutParams(info.width, height);
		}
		// Layout params are applied in a posted runnable, and the view becomes visible only after
		// they are set.
		iv_showLogo.post(new Runnable() {
			@Override
			public void run() {
				params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
				iv_showLogo.setLayoutParams(params);
				LogUtils.d("设备分辨率：" + info.width + "_" + info.height);
				LogUtils.d("图片分辨率：" + params.width + "_" + params.height);
				iv_showLogo.setVisibility(View.VISIBLE);
			}
		});
		// FIT_XY stretches the image to fill the computed size.
		iv_showLogo.setScaleType(ImageView.ScaleType.FIT_XY);
	}

	private int delayedTime;
	private boolean isFirstStart;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The timed exit: it goes to the guide or the main screen, then finishes the splash.
			case 0:
				if (isFirstStart) {
					Intent i = new Intent(SplashActivity.this,
							GuideActivity.class);
					SplashActivity.this.startActivity(i);
				} else {
					MainActivity.startSelf(mContext);
				}
				SplashActivity.this.finish();
				break;
			// Sent 1000 ms after an advertisement or skip click, which has already started
			// MainActivity.
			case 1:
				SplashActivity.this.finish();
				break;
			}
		}
	};

	private void setAdStuff() {
		iv_showLogo = (ImageView) findViewById(R.id.iv_showLogo);
		final Advertisement data = AdvertisementHelper
				.getShowingImagePath(mContext);
		// The advertisement path is taken only for a non-null Advertisement with a non-empty file
		// path; otherwise the logo view is simply made visible.
		if (data != null && !TextUtils.isEmpty(data.getFilePath())) {
			SPLASH_DISPLAY_LENGHT = 4000;
			setImageViewSize();
			iv_stop = (TextView) findViewById(R.id.iv_stop);
			iv_stop.setVisibility(View.VISIBLE);
			String uri = "file://" + Uri.fromFile(
					new File(data.getFilePath())).getPath();
			ImageLoader.getInstance().displayImage(uri, iv_showLogo,
					ImageLoaderUtils.getDisplayAdOptions());
			iv_showLogo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each click handler disables the other view and cancels the pending timed
					// exit, so the next screen is launched only once.
					iv_stop.setEnabled(false);
					handler.removeMessages(0);
					MainActivity.startSelfAndTask(mContext, data.getTo_url());
					handler.sendEmptyMessageDelayed(1, 1000);
				}
			});
			iv_stop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					iv_showLogo.setEnabled(false);
					handler.removeMessages(0);
					MainActivity.startSelf(mContext);
					handler.sendEmptyMessageDelayed(1, 1000);
				}
			});
		} else {
			iv_showLogo.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 得到定位坐标信息的回调方法
	 */
	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		// Copies the fix into the shared static fields, then stops further updates, so only the
		// first fix is used.
		MyApplication.lat = aMapLocation.getLatitude();
		MyApplication.lon = aMapLocation.getLongitude();
		MyApplication.city = aMapLocation.getCity();
		MyApplication.cityCode = aMapLocation.getCityCode();
		// The offline city map check runs only when a city code is present.
		if (!TextUtils.isEmpty(aMapLocation.getCityCode())) {
			OffLineMapUtils.checkAndLoadMyCityMap(mContext);
		}
		locationHelper.stopLcation();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (locationHelper != null)
			locationHelper.destroyLcation();
		if (handler != null) {
			// Clearing all messages stops a pending navigation from running after the splash is
			// destroyed.
			handler.removeCallbacksAndMessages(null);
		}
	}
}

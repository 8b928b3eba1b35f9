/*
 * Helpers around GPS: isOPen asks the location service whether the GPS provider is enabled,
 * ForceopenGPS sends a broadcast to the system settings widget, and showGPSDialog asks the user to
 * open the location settings screen. The methods share no state and can be called in any order.
 */
package com.dalravik.windrun.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;

/**
 * GPS 状态
 */
public class GPSHelperUtils {

	/**
	 * GPS 是否已开启
	 */
	public static boolean isOPen(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider is checked, so network-based location being on still gives false.
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * 尝试通过系统设置的桌面小部件打开 GPS（只在旧系统上有效）
	 */
	public static void ForceopenGPS(Context context) {
		Intent GPSIntent = new Intent();
		GPSIntent.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
		GPSIntent.addCategory("android.intent.category.ALTERNATIVE");
		GPSIntent.setData(Uri.parse("custom:3"));
		// The broadcast returns nothing, so the only way to learn whether GPS came on is to call
		// isOPen again.
		context.sendBroadcast(GPSIntent);
	}

	/**
	 * 提示打开 GPS，可跳转到位置设置
	 */
	public static void showGPSDialog(final Context context) {
		// The negative button has no listener, so cancelling only closes the dialog.
		new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage("GPS未开启，请打开GPS定位以便记录您的运动轨迹")
				.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						// The new-task flag lets the settings screen start even when context is
						// not an Activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}
}

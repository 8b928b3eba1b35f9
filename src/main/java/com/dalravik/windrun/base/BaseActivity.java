/*
 * Common base for plain screens. onCreate stores the activity as mContext and the application as
 * myApp, so subclasses must call super.onCreate before using either field or showShortToast.
 */
package com.dalravik.windrun.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.dalravik.windrun.MyApplication;

/**
 * Activity 基类
 */
public class BaseActivity extends Activity {
	/** 当前 Activity **/
	protected Context mContext;
	protected MyApplication myApp;
	protected View view;
	/** 加载对话框 **/
	protected Dialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		myApp = (MyApplication) getApplication();
	}

	public void showShortToast(String text) {
		Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 状态栏着色，在 setContentView 之前调用
	 * @param colorRes 颜色资源
	 */
	public void giveMeExciteEffect(int colorRes) {
		// Below Android 5.0 the status bar keeps its default colour. From 5.0 on, the window is
		// told to draw the bar background, so the given colour shows.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(getResources().getColor(colorRes));
		}
	}
}

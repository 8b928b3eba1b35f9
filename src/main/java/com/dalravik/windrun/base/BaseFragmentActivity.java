/*
 * Gives FragmentActivity screens the same setup as the plain base. onCreate sets mContext and
 * myApp, which showShortToast relies on, so subclasses call super.onCreate first.
 */
package com.dalravik.windrun.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.dalravik.windrun.MyApplication;

/**
 * FragmentActivity 基类
 */
public class BaseFragmentActivity extends FragmentActivity {
	/** 当前 Activity **/
	protected Context mContext;
	protected MyApplication myApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		myApp = (MyApplication) getApplication();
	}

	public void showShortToast(String text) {
		Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
	}
}

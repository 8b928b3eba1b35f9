/*
 * Base for support-library fragments. mContext and myApp are set in onAttach, so showShortToast
 * works only after the fragment has been attached to an activity.
 */
package com.dalravik.windrun.base;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.dalravik.windrun.MyApplication;

/**
 * Fragment 基类
 */
public class BaseFragment extends Fragment {
	/** 所在的 Activity **/
	protected Context mContext;
	protected MyApplication myApp;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		myApp = (MyApplication) activity.getApplication();
	}

	public void showShortToast(String text) {
		Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
	}
}

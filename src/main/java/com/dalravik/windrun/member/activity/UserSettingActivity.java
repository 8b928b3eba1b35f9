/*
 * Settings screen that opens the password change, offline map and run settings screens, and logs
 * the user out. onCreate builds the views, then sets the title. initView reads
 * MyApplication.loginUser, so the screen must be opened while a user is logged in. onResume closes
 * the screen once that user has been cleared. Logout shows a loading dialog, calls
 * myApp.userLoginOut, and about 300 ms later dismisses the dialog and finishes.
 */
package com.dalravik.windrun.member.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalravik.windrun.MyApplication;
import com.dalravik.windrun.R;
import com.dalravik.windrun.base.BaseActivity;
import com.dalravik.windrun.run.activity.offlinemap.OfflineMapActivity;
import com.dalravik.windrun.utils.LoadingDialogUtills;

public class UserSettingActivity extends BaseActivity implements View.OnClickListener {
	private ImageView img_back;
	private ImageView img_menu;
	private TextView tv_login_out;

	/**
	 * Password change row; initView hides it unless the logged-in user's login type is 1.
	 */
	private RelativeLayout rlayout_fund;// 修改密码
	private RelativeLayout rlayout_mapmanage;// 地图管理
	private RelativeLayout rlayout_runsetting;// 跑步设置

	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initView();
		initData();
	}

	private void initData() {
		tv_title.setText("设置");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning to this screen after the user was logged out elsewhere leaves loginUser null,
		// so the screen closes itself instead of showing stale settings.
		if (MyApplication.loginUser == null) {
			finish();
		}
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		img_menu = (ImageView) findViewById(R.id.img_menu);
		img_menu.setOnClickListener(this);
		tv_login_out = (TextView) findViewById(R.id.tv_login_out);
		tv_login_out.setOnClickListener(this);
		rlayout_fund = (RelativeLayout) findViewById(R.id.rlayout_fund);
		rlayout_fund.setOnClickListener(this);
		rlayout_mapmanage = (RelativeLayout) findViewById(R.id.rlayout_mapmanage);
		rlayout_mapmanage.setOnClickListener(this);
		rlayout_runsetting = (RelativeLayout) findViewById(R.id.rlayout_runsetting);
		rlayout_runsetting.setOnClickListener(this);
		// Dereferences loginUser without a null check; only type 1 accounts see the password row,
		// and any other value removes it from the layout with GONE.
		if (MyApplication.loginUser.getLogintype() != 1) {
			rlayout_fund.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlayout_fund:// 修改密码
			Intent intent = new Intent(mContext, ModifyPwdActivity.class);
			startActivity(intent);
			break;
		case R.id.rlayout_mapmanage: {
			Intent offlineMap_Intent = new Intent(mContext, OfflineMapActivity.class);
			startActivity(offlineMap_Intent);
			break;
		}
		case R.id.rlayout_runsetting: {
			Intent intent_run_setting = new Intent(mContext, RunsettingActivity.class);
			startActivity(intent_run_setting);
			break;
		}
		case R.id.tv_login_out:
			// The dialog is created and shown before userLoginOut runs, so the user sees the
			// logging-out state while the logout call executes.
			final Dialog submitDialog = LoadingDialogUtills.createUploadDialog(mContext, "注销中");
			submitDialog.show();
			myApp.userLoginOut();
			// The Handler is created on the click thread, so the delayed runnable dismisses the
			// dialog and finishes the activity there after 300 ms.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (submitDialog != null) {
						submitDialog.dismiss();
						UserSettingActivity.this.finish();
					}
				}
			}, 300);
			break;
		case R.id.img_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 1 from a screen started for a result re-runs initData, which only
		// resets the title text.
		if (resultCode == 1)
			initData();
	}
}

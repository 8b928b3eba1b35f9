/*
 * Shows an About screen with the app's version name and a feedback link, and checks for a newer
 * version on a background thread. When a latest version code comes back, the result moves to the
 * UI thread. There it reveals either an update link, which starts the update flow for that code,
 * or a no-update notice. Back closes the screen and the feedback link opens SubmitAdviceActivity.
 */
package com.dalravik.windrun.member.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalravik.windrun.R;
import com.dalravik.windrun.base.BaseActivity;
import com.dalravik.windrun.utils.AppUtils;
import com.dalravik.windrun.utils.UpdateUtils;
import com.dalravik.windrun.utils.logcat.LogUtils;

public class AppDetailActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_title, app_num, tv_advice, tv_showupdata,
			tv_shownoupdata;
	private ImageView img_back, img_menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showapp_detail);
		initView();
		initData();
	}

	private void initData() {
		// 检查版本更新
		checkUpdata();

	}

	private void checkUpdata() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				// Fetched on this worker thread rather than on the UI thread.
				final String code = AppUtils.getNewVersionCode();
				LogUtils.d("当前版本：" + myApp.getVersionName());
				LogUtils.d("zuixin版本：" + code);
				// With an empty or null code, neither notice is made visible.
				if (!TextUtils.isEmpty(code)) {
					// Views may only be changed on the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The update listener is attached only here, so the update link has no
							// action until a newer version is found.
							if (AppUtils.isNewVersion(code,
									myApp.getVersionName())) {
								tv_showupdata.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										UpdateUtils mUpdateManager = new UpdateUtils(
												mContext, code);
										mUpdateManager.doAffterComfirStuff();
									}
								});
								tv_showupdata.setVisibility(View.VISIBLE);
							} else {
								tv_shownoupdata.setVisibility(View.VISIBLE);
							}
						}
					});

				}
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("关于风跑");
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);

		img_menu = (ImageView) findViewById(R.id.img_menu);
		img_menu.setOnClickListener(this);
		app_num = (TextView) findViewById(R.id.app_num);
		tv_advice = (TextView) findViewById(R.id.txt_more);
		tv_advice.setText("意见反馈");
		tv_advice.setVisibility(View.VISIBLE);
		tv_advice.setOnClickListener(this);
		// Keeps the layout's label text and appends a space and the version name.
		app_num.setText(app_num.getText().toString() + " "
				+ myApp.getVersionName());
		tv_showupdata = (TextView) findViewById(R.id.tv_showupdata);
		tv_shownoupdata = (TextView) findViewById(R.id.tv_shownoupdata);

	}

	@Override
	public void onClick(View v) {
		// img_menu is registered too but has no case, so its clicks reach default and do nothing.
		switch (v.getId()) {
		case R.id.txt_more:
			Intent intent_advice = new Intent(mContext,
					SubmitAdviceActivity.class);
			startActivity(intent_advice);
			break;
		case R.id.img_back:
			finish();
			break;

		default:
			break;
		}
	}
}

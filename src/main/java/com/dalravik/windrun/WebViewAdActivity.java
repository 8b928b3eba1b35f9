/*
 * Shows a launch-ad link in the parent web page screen, relabelling its header and hiding the
 * extra header button once super.onCreate has set up those views.
 */
package com.dalravik.windrun;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 启动页广告的链接页面：与商品详情相同的网页，没有兑换按钮
 */
public class WebViewAdActivity extends WebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.tv_title)).setText("详情");
		findViewById(R.id.txt_more).setVisibility(View.GONE);
	}
}

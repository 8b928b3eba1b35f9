package com.dalravik.windrun;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalravik.windrun.base.BaseActivity;
import com.dalravik.windrun.utils.AppUtils;
import com.dalravik.windrun.utils.LoadingDialogUtills;

/**
 * 启动页广告的链接页面
 */
public class WebViewAdActivity extends BaseActivity {

	private WebView webView;
	private String URL = "";
	private ImageView img_back;
	private TextView tv_title;
	private TextView txt_more;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		giveMeExciteEffect(R.color.oriag2);
		setContentView(R.layout.webview_activity);
		if (getIntent() != null && getIntent().getStringExtra("URL") != null) {
			loadingDialog = LoadingDialogUtills.createUploadDialog(mContext, "loading...");
			loadingDialog.show();
			URL = getIntent().getStringExtra("URL");
			initView();
		} else {
			finish();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("详情");
		txt_more = (TextView) findViewById(R.id.txt_more);
		txt_more.setVisibility(View.GONE);

		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setCacheMode(AppUtils.getWebCacheMode(mContext));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(0);
		webView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				loadingDialog.show();
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				if (newProgress < 100) {
					TextView txt_message = (TextView) loadingDialog.findViewById(R.id.txt_message);
					txt_message.setText("全力加载中" + newProgress + "%");
				} else {
					if (null != loadingDialog && loadingDialog.isShowing())
						loadingDialog.dismiss();
				}
			}
		});
		webView.loadUrl(URL);
	}
}

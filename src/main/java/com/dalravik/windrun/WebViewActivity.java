/*
 * Shows a web page whose address comes in the "URL" intent extra, with a loading dialog that
 * tracks the page's load progress and a button that opens ExchangePrizeActivity for an optional
 * prize object. onCreate finishes the activity at once when there is no URL. Otherwise it creates
 * and shows the dialog before initView starts the load, because both web callbacks use
 * loadingDialog. The chrome client writes the percentage into the dialog and dismisses it at 100.
 * The view client keeps link clicks inside this WebView and shows the dialog again.
 */
package com.dalravik.windrun;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.dalravik.windrun.base.BaseActivity;
import com.dalravik.windrun.bean.chart.RunBeanPrize;
import com.dalravik.windrun.member.activity.ExchangePrizeActivity;
import com.dalravik.windrun.utils.AppUtils;
import com.dalravik.windrun.utils.LoadingDialogUtills;
import com.dalravik.windrun.utils.url.UrlConstants;

public class WebViewActivity extends BaseActivity{

    private WebView webView;
    private String URL = "";
    private ImageView img_back;
    private TextView tv_title;
    private TextView txt_more;
    private Dialog loadingDialog;
    private RunBeanPrize runBeanPrize;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        giveMeExciteEffect(R.color.oriag2);
        setContentView(R.layout.webview_activity);
        // A missing intent or a missing URL extra closes the activity before any view is set up.
        if(getIntent()!=null){
            if(getIntent().getStringExtra("URL") != null){
                // The dialog must exist before initView calls loadUrl, since onProgressChanged
                // reads it directly.
                loadingDialog = LoadingDialogUtills.createUploadDialog(mContext, "loading...");
                loadingDialog.show();
                URL = getIntent().getStringExtra("URL");
                initView();
                if(getIntent()!=null){
                    // The prize extra is optional; without it the exchange button does nothing.
                    if(getIntent().getSerializableExtra("RunBeanPrize")!=null){
                        runBeanPrize = (RunBeanPrize) getIntent().getSerializableExtra("RunBeanPrize");
                    }
                }
            }else{
                finish();
            }
        }else{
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
    	tv_title.setText("商品详情");
    	
    	txt_more = (TextView) findViewById(R.id.txt_more);
    	txt_more.setText("立即兑换");
    	txt_more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both a prize and a logged-in user are needed; the exchange screen is started for
				// a result under the request code UrlConstants.EexchangePrize.
				if(runBeanPrize != null){
					if(MyApplication.loginUser != null){
						Intent t = new Intent(mContext,ExchangePrizeActivity.class);
						t.putExtra("RunBeanPrize", runBeanPrize);
						startActivityForResult(t, UrlConstants.EexchangePrize);
					}else{
						showShortToast("您尚未登录");
					}
				}
			}
		});
        webView = (WebView) findViewById(R.id.webView);
        // AppUtils picks the cache mode from the context.
        webView.getSettings().setCacheMode(AppUtils.getWebCacheMode(mContext));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Overview mode together with the wide viewport fits the page to the screen width.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.loadUrl(URL);
    }
    public class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // For example, progress 45 sets the dialog's txt_message to "全力加载中45%"; at 100 the
            // dialog is dismissed only if it is still showing.
            if (newProgress < 100) {
                LogUtils.d("newProgress:" + newProgress);
                String progress = "全力加载中" + newProgress + "%";
                TextView txt_message = (TextView) loadingDialog.findViewById(R.id.txt_message);
                txt_message.setText(progress);
            } else {
                if (null != loadingDialog && loadingDialog.isShowing())
                    loadingDialog.dismiss();
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                JsResult result) {
            // Falls through to the default handling of JavaScript alerts.
            return super.onJsAlert(view, url, message, result);
        }

    }
    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps navigation in this WebView, and
            // showing the dialog lets progress updates run again until 100.
            view.loadUrl(url);
            loadingDialog.show();
            return true;
        }
    }
}

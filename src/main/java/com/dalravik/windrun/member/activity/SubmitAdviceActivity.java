/*
 * Collects feedback text and an optional contact number and sends them to the server in one GET
 * request. A submit click sends only when the text is non-empty, and a back click with unsent text
 * asks for confirmation. The response handler dismisses the progress dialog and closes the screen
 * only on success.
 */
package com.dalravik.windrun.member.activity;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalravik.windrun.MyApplication;
import com.dalravik.windrun.R;
import com.dalravik.windrun.base.BaseActivity;
import com.dalravik.windrun.utils.FastjsonUtils;
import com.dalravik.windrun.utils.HttpRequestUtils;
import com.dalravik.windrun.utils.LoadingDialogUtills;
import com.dalravik.windrun.utils.url.URLUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈
 */
public class SubmitAdviceActivity extends BaseActivity implements View.OnClickListener{
	private TextView tv_title;
	private TextView tv_submit;
	private ImageView img_back;
	private EditText tv_qq;
	private EditText tv_content;
	private Dialog SubmitDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_advice);
		initView();
	}
	// submit data to server
	private void submitData(){
		SubmitDialog = LoadingDialogUtills.createUploadDialog(mContext, "奖品兑换中...");
		SubmitDialog.show();
		
		Map<String, String> reqParam = new HashMap<String, String>();
		// Without a logged-in user, the userid placeholder is filled with an empty string.
		if(MyApplication.loginUser!=null)
			reqParam.put("{userid}", ""+MyApplication.loginUser.getUserId());
		else
			reqParam.put("{userid}", "");
		if(!TextUtils.isEmpty(tv_qq.getText().toString())){
			// The input is URI-encoded because it is substituted into the URL. An empty field
			// becomes an empty value.
			reqParam.put("{mobile}", Uri.encode(tv_qq.getText().toString()));
		}else{
			reqParam.put("{mobile}", "");
		}
		reqParam.put("{system}", "android");
		// The app version name is appended to the feedback text before encoding, so the server
		// receives it inside content.
		reqParam.put("{content}", Uri.encode(tv_content.getText().toString()+"   版本："+myApp.getVersionName()));
		
		String url = URLUtils.getConnectUrl(reqParam, URLUtils.UrlType.FUNCTION_SUBMIT_ADVICE);
		
		// The handler never checks the what value 1 and treats every message as this response.
		HttpRequestUtils.get(null, url, null, httpRequestHandler, 1,false);
	}
	
	private void initView(){
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("意见反馈");
		
		img_back = (ImageView)findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		
		tv_content = (EditText)findViewById(R.id.tv_content);
		tv_qq = (EditText)findViewById(R.id.tv_qq);
		
		tv_submit = (TextView)findViewById(R.id.txt_more);
		tv_submit.setText("提交");
		tv_submit.setVisibility(View.VISIBLE);
		tv_submit.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_more:
			//submit 
			if(!TextUtils.isEmpty(tv_content.getText().toString())){
				submitData();
			}else{
				showShortToast("请填写您的宝贵意见");
			}
			break;
		case R.id.img_back:
			// confirm before leaving with unsent text
			if(!TextUtils.isEmpty(tv_content.getText().toString())){
				// Only onClickOk is implemented, and it finishes the screen.
				LoadingDialogUtills.showConfirmDialog(mContext, "意见尚未提交，确定退出吗？", new LoadingDialogUtills.ShowDialogCallBack(){
					@Override
					public void onClickOk() {
						finish();
					}
				});
			}else{
				finish();
			}
			
			break;
		}
		
	}

	Handler httpRequestHandler =  new Handler(){
		public void handleMessage(Message msg){
			// The dialog is dismissed before any checks, so it closes even on a null or empty
			// response.
			if(SubmitDialog!=null&&SubmitDialog.isShowing()){
				SubmitDialog.dismiss();
			}
			if(msg!=null&&msg.obj!=null){
				String jsonString = msg.obj.toString();//服务端返回的json字串
				if(!TextUtils.isEmpty(jsonString)){
					String result = FastjsonUtils.getJsonString(jsonString, "errcode");
					// On any other errcode the screen stays open, the text is kept and no message
					// is shown.
					if(result.equals("40000")){
						showShortToast("提交成功，感谢您的反馈");
						finish();
					}
				}
			}
		}
	};
}

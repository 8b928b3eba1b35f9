/*
 * Resets a password after verifying the phone number with an SMS code through SMSSDK. Sending a
 * code disables the send button and starts a countdown thread that posts one message per second to
 * httpRequestHandler. A first submit validates the form and asks SMSSDK to check the code; the SDK
 * result goes through the EventHandler eh to the handler handle, which on success records the
 * verified phone and code and posts the new password. Later submits with the same phone and code
 * skip the SMS check and post directly, and the server reply sets a result carrying the phone
 * number and finishes.
 */
package com.dalravik.windrun.member.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.lidroid.xutils.http.RequestParams;
import com.dalravik.windrun.R;
import com.dalravik.windrun.base.BaseFragmentActivity;
import com.dalravik.windrun.utils.AppUtils;
import com.dalravik.windrun.utils.FastjsonUtils;
import com.dalravik.windrun.utils.HttpRequestUtils;
import com.dalravik.windrun.utils.LoadingDialogUtills;
import com.dalravik.windrun.utils.StringUtils;
import com.dalravik.windrun.utils.url.URLUtils;
import com.dalravik.windrun.utils.url.UrlConstants;

import java.util.HashMap;
import java.util.Map;

public class ForgetPwdActivity extends BaseFragmentActivity implements
		View.OnClickListener
{

	private TextView tv_title;
	private ImageView img_back;
	private ImageView img_menu;
	private EditText et_register_name;
	private EditText et_register_code;
	private TextView tv_sendcode;
	private TextView tv_register_submit;
	private EditText et_new_pwd;
	private Dialog regiserSubmitDialog;
	/**
	 * Both codes feed the same httpRequestHandler, so they must stay distinct.
	 */
	private final int HTTP_SUBMIT_DATA = 1;
	public final int RESEND_SMS_TIME = 2;
	/**
	 * Seconds to count down; the loop in setSendBtnState starts at this value.
	 */
	private int reSendTime = 60;
	/**
	 * Becomes true once SMSSDK confirms a code; together with the two saved strings below it lets
	 * a repeat submit skip verification.
	 */
	private boolean hasSMSCode = false;
	private String checkedPhoneNum = "";
	private String checkedSMSCode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		// The event handler is registered right after init and removed in onDestroy so the SDK
		// stops delivering events to this screen once it is gone.
		SMSSDK.initSDK(mContext, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET", false);
		SMSSDK.registerEventHandler(eh);
		initView();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		SMSSDK.unregisterEventHandler(eh);
	}

	private void initView()
	{
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("密码找回");
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setVisibility(View.VISIBLE);
		img_back.setOnClickListener(this);
		img_menu = (ImageView) findViewById(R.id.img_menu);
		img_menu.setVisibility(View.GONE);
		et_register_name = (EditText) findViewById(R.id.et_register_name);
		et_register_code = (EditText) findViewById(R.id.et_register_code);
		tv_sendcode = (TextView) findViewById(R.id.tv_sendcode);
		tv_register_submit = (TextView) findViewById(R.id.tv_register_submit);
		et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
		tv_register_submit.setOnClickListener(this);
		tv_sendcode.setOnClickListener(this);
	}

	private void submitData()
	{
		Map<String, String> reqParam = new HashMap<String, String>();
		// Only the phone and new password are sent; the SMS code was already checked by SMSSDK
		// before this call.
		reqParam.put("phone", et_register_name.getText().toString().trim());
		reqParam.put("passwordnew", et_new_pwd.getText().toString().trim());
		String url = URLUtils.getConnectUrl(new HashMap<String, String>(),
				URLUtils.UrlType.FUNCTION_FORGETPWD);
		RequestParams params = StringUtils.getRequestParamstData(reqParam);
		HttpRequestUtils.post(null, url, params, httpRequestHandler,
				HTTP_SUBMIT_DATA, true);
	}

	Handler httpRequestHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Countdown ticks arrive on this handler too, so they must not close a loading dialog
			// that a submit is showing.
			if (msg.what != RESEND_SMS_TIME && regiserSubmitDialog != null && regiserSubmitDialog.isShowing())
			{
				regiserSubmitDialog.dismiss();
			}
			String dto = msg.obj.toString();
			if (!TextUtils.isEmpty(dto))
			{
				switch (msg.what)
				{
					case RESEND_SMS_TIME:
						// msg.obj is the Integer count from the countdown thread, e.g. 42 gives
						// "42秒后重新获取".
						tv_sendcode.setText(msg.obj.toString() + "秒后重新获取");
						// The last tick carries 0, which re-enables the button and restores its
						// label.
						if (Integer.parseInt(msg.obj.toString()) == 0)
						{
							tv_sendcode.setEnabled(true);
							tv_sendcode.setText("获取验证码");
						}
						break;
					case HTTP_SUBMIT_DATA:
						String errcode = FastjsonUtils.getJsonString(msg.obj.toString(), "errcode");
						// Any other errcode keeps the screen open and the form filled.
						if (errcode.equals("40000"))
						{
							setResult(
									UrlConstants.ForgetPwd,
									new Intent().putExtra(
											"account",
											et_register_name.getText()
													.toString()));
							Toast.makeText(mContext, "密码设置成功",
									Toast.LENGTH_SHORT).show();
							finish();
						}
						break;
					default:
						break;
				}
			}
		};
	};

	/**
	 * Checks phone format, a code of exactly 4 characters, and a password of 6 to 16 characters
	 * after trimming, e.g. "abc12" (5) fails and "abc123" passes; only the first failure shows a
	 * toast.
	 */
	private boolean checkRegisteData()
	{
		boolean isOk = false;
		String newpwd = et_new_pwd.getText().toString().trim();
		String phonenum = et_register_name.getText().toString().trim();
		String smscode = et_register_code.getText().toString().trim();
		if (!StringUtils.isMobileNO(phonenum))
		{
			Toast.makeText(mContext, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
		}
		else if (TextUtils.isEmpty(smscode) || smscode.length() != 4)
		{
			Toast.makeText(mContext, "请输入4位数字短信验证码", Toast.LENGTH_SHORT)
					.show();
		}
		else if (TextUtils.isEmpty(newpwd) || newpwd.length() > 16 || newpwd.length() < 6)
		{
			Toast.makeText(mContext, "请设置6-16位密码", Toast.LENGTH_SHORT).show();
		}
		else
		{
			isOk = true;
		}
		return isOk;
	}

	/**
	 * 是否获取了短信验证码并2者都完整
	 */
	private boolean checkDataWhenHasSendSMS()
	{
		// Same field checks as checkRegisteData, plus the current phone and code must equal those
		// saved when SMSSDK verified them. A mismatch returns false without a toast, so onClick
		// falls through to checkRegisteData and the new values are verified again.
		boolean isOk = false;
		String phonenum = et_register_name.getText().toString().trim();
		String smscode = et_register_code.getText().toString().trim();
		String newpwd = et_new_pwd.getText().toString().trim();
		if (!StringUtils.isMobileNO(phonenum))
		{
			Toast.makeText(mContext, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
		}
		else if (TextUtils.isEmpty(smscode) || smscode.length() != 4)
		{
			Toast.makeText(mContext, "请输入4位数字短信验证码", Toast.LENGTH_SHORT)
					.show();
		}
		else if (TextUtils.isEmpty(newpwd) || newpwd.length() > 16 || newpwd.length() < 6)
		{
			Toast.makeText(mContext, "请设置6-16位密码",Toast.LENGTH_SHORT).show();
		}
		else if (TextUtils.isEmpty(checkedPhoneNum) || !checkedPhoneNum.equals(phonenum))
		{}
		else if (TextUtils.isEmpty(checkedSMSCode) || !checkedSMSCode.equals(smscode))
		{
		}
		else
		{
			isOk = true;
		}
		return isOk;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.tv_sendcode:
			String phonenum = et_register_name.getText().toString().trim();
			if (!StringUtils.isMobileNO(phonenum)) {
				Toast.makeText(mContext, "请填写正确的手机号", Toast.LENGTH_SHORT).show();
			} else {
				// The countdown starts before the request, so the button stays disabled for the
				// whole countdown whatever SMSSDK returns.
				setSendBtnState();
				// "86" is passed as the country code for the number.
				SMSSDK.getVerificationCode("86", et_register_name.getText().toString().trim());// 获取验证码
			}
			// Runs after either branch, including an invalid number.
			AppUtils.shake(v);
			break;
		case R.id.tv_register_submit:
			// A repeat submit with unchanged verified values posts straight away; otherwise the
			// branch below sends the code to SMSSDK and submitData runs later from handle.
			if (hasSMSCode && checkDataWhenHasSendSMS())
			{
				regiserSubmitDialog = LoadingDialogUtills.createUploadDialog(this, "数据提交中...");
				regiserSubmitDialog.show();
				submitData();
			}
			else if (checkRegisteData())
			{
				regiserSubmitDialog = LoadingDialogUtills.createUploadDialog(this, "数据提交中...");
				regiserSubmitDialog.show();
				SMSSDK.submitVerificationCode("86", et_register_name.getText().toString().trim(), et_register_code.getText().toString().trim());// 提交验证码
			}
			AppUtils.shake(v);
			break;
		case R.id.img_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * The event, result and data are packed into a Message and sent to handle, so all view work
	 * happens on the thread that created that handler.
	 */
	EventHandler eh = new EventHandler() {
		@Override
		public void afterEvent(int event, int result, Object data) {
			Message msg = new Message();
			msg.arg1 = event;
			msg.arg2 = result;
			msg.obj = data;
			handle.sendMessage(msg);
		}
	};

	Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int event = msg.arg1;
			int result = msg.arg2;
			Object data = msg.obj;
			// Only a completed code submission acts here; a completed code request does nothing.
			if (result == SMSSDK.RESULT_COMPLETE) {

				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 提交验证码成功
					hasSMSCode = true;
					checkedPhoneNum = et_register_name.getText().toString().trim();
					checkedSMSCode = et_register_code.getText().toString().trim();
					submitData();
				}
			} else {
				((Throwable) data).printStackTrace();
				// The error message is parsed as JSON for a "detail" field; when present it is
				// shown and hasSMSCode is cleared.
				String detail = FastjsonUtils.getJsonString(((Throwable) data).getMessage(), "detail");
				if (!TextUtils.isEmpty(detail))
				{
					Toast.makeText(mContext, detail, Toast.LENGTH_SHORT).show();
					hasSMSCode = false;
				}
				// Clearing the saved values sends the next submit back through SMS verification
				// even if hasSMSCode stayed true.
				checkedPhoneNum = "";
				checkedSMSCode = "";
				if (regiserSubmitDialog != null && regiserSubmitDialog.isShowing())
				{
					regiserSubmitDialog.dismiss();
				}
			}
		}
	};

	public void setSendBtnState()
	{
		tv_sendcode.setEnabled(false);
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
			}
		});
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Counts from reSendTime down to 0 inclusive, so 60 gives 61 ticks over about 61
				// seconds; it stops early once the activity is finishing.
				for (int i = reSendTime; i > -1 && !isFinishing(); i--)
				{
					Message msg = new Message();
					msg.obj = i;
					msg.what = RESEND_SMS_TIME;
					httpRequestHandler.sendMessage(msg);
					try
					{
						Thread.sleep(1000);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
}

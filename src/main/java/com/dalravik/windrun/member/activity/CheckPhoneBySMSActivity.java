/*
 * Verifies a phone number by SMS code, then saves it to the server for the logged-in user. Send
 * code checks the number, starts a 60-second countdown and asks SMSSDK to text a code to a +86
 * number. Submit asks SMSSDK to verify the code. SMSSDK callbacks pass through eh into handle, and
 * on success handle records the verified pair and calls submitData. A server reply with errcode
 * 40000 updates the user's phone, sets result SETPHONE and finishes. A later submit with an
 * unchanged pair skips SMS verification.
 */
package com.dalravik.windrun.member.activity;

import android.app.Dialog;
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
import com.dalravik.windrun.MyApplication;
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

public class CheckPhoneBySMSActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	/**
	 * Message codes for httpRequestHandler, which receives both server replies and countdown
	 * ticks.
	 */
	private final int HTTP_SUBMIT_DATA = 0X01;
	public final int RESEND_SMS_TIME = 0X02;

	// header
	private TextView tv_title;
	private ImageView img_back;
	private ImageView img_menu;
	private TextView tv_register_submit;
	private TextView tv_sendcode;
	private Dialog regiserSubmitDialog;

	private EditText et_register_name;
	private EditText et_register_code, et_invite_code;

	/**
	 * Countdown start in seconds; ticks run from 60 down to 0.
	 */
	private int reSendTime = 60;
	/**
	 * Set once SMSSDK accepts a code; lets later submits skip re-verification while the phone and
	 * code stay unchanged.
	 */
	private boolean hasSMSCode = false;
	/**
	 * The phone and code pair SMSSDK accepted; cleared on any SMSSDK failure.
	 */
	private String checkedPhoneNum = "";
	private String checkedSMSCode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_phone);
		SMSSDK.initSDK(mContext, "YOUR_SMSSDK_APP_KEY",
				"YOUR_SMSSDK_APP_SECRET", false);
		// Paired with the unregister in onDestroy so callbacks stop once the screen is gone.
		SMSSDK.registerEventHandler(eh);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SMSSDK.unregisterEventHandler(eh);
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("验证手机");
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setVisibility(View.VISIBLE);
		img_back.setOnClickListener(this);

		img_menu = (ImageView) findViewById(R.id.img_menu);
		img_menu.setVisibility(View.GONE);

		et_register_name = (EditText) findViewById(R.id.et_register_name);
		et_register_code = (EditText) findViewById(R.id.et_register_code);
		tv_sendcode = (TextView) findViewById(R.id.tv_sendcode);
		tv_register_submit = (TextView) findViewById(R.id.tv_register_submit);
		et_invite_code = (EditText) findViewById(R.id.et_invite_code);
		tv_register_submit.setOnClickListener(this);
		tv_sendcode.setOnClickListener(this);

	}

	/**
	 * Repackages each callback as a Message (event in arg1, result in arg2, payload in obj) so it
	 * is handled through handle, which is bound to the thread that created the activity.
	 */
	EventHandler eh = new EventHandler() {
		public void afterEvent(int event, int result, Object data) {
			Message msg = new Message();
			msg.arg1 = event;
			msg.arg2 = result;
			msg.obj = data;
			handle.sendMessage(msg);
		}
	};
	Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int event = msg.arg1;
			int result = msg.arg2;
			Object data = msg.obj;
			// Only a successful code submission acts; other completed events, such as a code being
			// sent, do nothing.
			if (result == SMSSDK.RESULT_COMPLETE) {
				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 提交验证码成功
					hasSMSCode = true;
					checkedPhoneNum = et_register_name.getText().toString()
							.trim();
					checkedSMSCode = et_register_code.getText().toString()
							.trim();
					submitData();
				}
			} else {
				((Throwable) data).printStackTrace();
				String detail = FastjsonUtils.getJsonString(
						((Throwable) data).getMessage(), "detail");
				if (!TextUtils.isEmpty(detail)) {
					Toast.makeText(mContext, detail, Toast.LENGTH_SHORT).show();
					hasSMSCode = false;
				}
				// Clearing the pair makes checkDataWhenHasSendSMS fail, so the next submit
				// verifies again.
				checkedPhoneNum = "";
				checkedSMSCode = "";
				if (regiserSubmitDialog != null && regiserSubmitDialog.isShowing()) {
					regiserSubmitDialog.dismiss();
				}
			}

		}
	};

	Handler httpRequestHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			// Countdown ticks must not close the submit dialog; any other message, such as a
			// server reply, closes it.
			if (msg.what != RESEND_SMS_TIME && regiserSubmitDialog != null && regiserSubmitDialog.isShowing()) {
				regiserSubmitDialog.dismiss();
			}
			// For a tick, obj is an Integer whose text is the remaining seconds.
			if (!TextUtils.isEmpty(msg.obj.toString())) {
				switch (msg.what) {
				case HTTP_SUBMIT_DATA:
					// Only errcode 40000 counts as success; any other reply just leaves the screen
					// open with the dialog closed.
					if (FastjsonUtils.getJsonString(msg.obj.toString(),
							"errcode").equals("40000")) {
						MyApplication.loginUser.setPhone(et_register_name
								.getText().toString().trim());
						AppUtils.SaveOrClearInstanceState(mContext, 0);
						setResult(UrlConstants.SETPHONE);
						Toast.makeText(mContext, "手机号验证通过", Toast.LENGTH_SHORT)
								.show();
						finish();
					}
					break;
				case RESEND_SMS_TIME:
					tv_sendcode.setText(msg.obj.toString() + "秒后重新获取");
					// For example, tick 5 shows 5秒后重新获取; tick 0 re-enables the button and restores
					// its label.
					if (Integer.parseInt(msg.obj.toString()) == 0) {
						tv_sendcode.setEnabled(true);
						tv_sendcode.setText("获取验证码");
					}
					break;
				default:
					break;
				}
			}
		};
	};

	private void submitData() {
		Map<String, String> reqParam = new HashMap<String, String>();
		reqParam.put("loginkey", MyApplication.loginUser.getLoginkey());
		reqParam.put("phone", et_register_name.getText().toString().trim());
		// The invite code is sent only when it is exactly 6 characters after trimming; otherwise
		// it is left out.
		if (!TextUtils.isEmpty(et_invite_code.getText().toString().trim())
				&& et_invite_code.getText().toString().trim().length() == 6) {
			reqParam.put("invitecode", et_invite_code.getText().toString()
					.trim());
		}
		// No query parameters; the data goes in the POST body.
		String url = URLUtils.getConnectUrl(new HashMap<String, String>(),
				URLUtils.UrlType.FUNCION_CHECK_PHONE);
		RequestParams params = StringUtils.getRequestParamstData(reqParam);
		// The reply reaches httpRequestHandler with what set to HTTP_SUBMIT_DATA.
		HttpRequestUtils.post(null, url, params, httpRequestHandler,
				HTTP_SUBMIT_DATA, true);
	}

	/**
	 * Format check before SMS verification: the number must be a valid mobile number and the code
	 * exactly 4 characters; only the first failing rule is shown.
	 */
	private boolean checkRegisteData() {
		boolean valid = false;
		String phonenum = et_register_name.getText().toString().trim();
		String smscode = et_register_code.getText().toString().trim();
		if (!StringUtils.isMobileNO(phonenum)) {
			Toast.makeText(mContext, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
		} else if (smscode.length() != 4) {
			Toast.makeText(mContext, "请输入4位数字短信验证码", Toast.LENGTH_SHORT)
					.show();
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * Same format checks, and the inputs must also equal the pair SMSSDK already accepted; a
	 * mismatch returns false without a message, so onClick falls back to full verification.
	 */
	private boolean checkDataWhenHasSendSMS() {
		boolean valid = false;
		String phonenum = et_register_name.getText().toString().trim();
		String smscode = et_register_code.getText().toString().trim();
		if (!StringUtils.isMobileNO(phonenum)) {
			Toast.makeText(mContext, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
		} else if (smscode.length() != 4) {
			Toast.makeText(mContext, "请输入4位数字短信验证码", Toast.LENGTH_SHORT)
					.show();
		} else if (!TextUtils.isEmpty(checkedPhoneNum)
				&& checkedPhoneNum.equals(phonenum)
				&& !TextUtils.isEmpty(checkedSMSCode)
				&& checkedSMSCode.equals(smscode)) {
			valid = true;
		}
		return valid;
	}

	@Override
	public void onClick(View v) {
		String phonenum;
		switch (v.getId()) {
		case R.id.tv_sendcode:
			phonenum = et_register_name.getText().toString().trim();
			if (!StringUtils.isMobileNO(phonenum)) {
				Toast.makeText(mContext, "请填写正确的手机号", Toast.LENGTH_SHORT)
						.show();
			} else {
				setSendBtnState();
				// 86 is the country code sent with the number.
				SMSSDK.getVerificationCode("86", et_register_name.getText()
						.toString().trim());
			}
			// Shakes on every tap, valid or not.
			AppUtils.shake(v);
			break;
		case R.id.tv_register_submit:
			// For example, after a server rejection, a resubmit with the same phone and code goes
			// straight to submitData, while a changed code is verified by SMSSDK again.
			if (hasSMSCode && checkDataWhenHasSendSMS()) {
				regiserSubmitDialog = LoadingDialogUtills.createUploadDialog(
						this, "数据提交中...");
				regiserSubmitDialog.show();
				submitData();
			} else if (checkRegisteData()) {
				regiserSubmitDialog = LoadingDialogUtills.createUploadDialog(
						this, "数据提交中...");
				regiserSubmitDialog.show();
				SMSSDK.submitVerificationCode("86", et_register_name.getText()
						.toString().trim(), et_register_code.getText()
						.toString().trim());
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
	 * Disables the send button until the countdown reaches 0.
	 */
	public void setSendBtnState() {
		tv_sendcode.setEnabled(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
			}
		});
		// 倒计时，每秒更新一次重新获取按钮
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Stops early if the activity is finishing; otherwise sends 61 ticks, one per
				// second.
				for (int i = reSendTime; i > -1 && !isFinishing(); i--) {
					Message msg = new Message();
					msg.obj = i;
					msg.what = RESEND_SMS_TIME;
					httpRequestHandler.sendMessage(msg);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();

	}

}

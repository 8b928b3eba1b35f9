/*
 * Lets the logged-in user edit their profile, bind a phone number through SMS verification and
 * submit an invite code. onCreate takes the global MyApplication.loginUser, registers the SMS SDK
 * callback, fills the form from it and takes a text snapshot of the editable fields. Save and back
 * both compare that snapshot with the current fields to detect edits. SMS SDK results are relayed
 * through eh into handle, and a confirmed code leads to submitPhoneData. HTTP replies and the
 * resend countdown ticks all arrive on httpRequestHandler, keyed by msg.what. A successful save
 * copies the fields back into loginUser, persists it, broadcasts a change and closes the screen.
 */
package com.dalravik.windrun.member.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.lidroid.xutils.http.RequestParams;
import com.dalravik.windrun.MyApplication;
import com.dalravik.windrun.R;
import com.dalravik.windrun.base.BaseFragmentActivity;
import com.dalravik.windrun.bean.User;
import com.dalravik.windrun.utils.AppUtils;
import com.dalravik.windrun.utils.FastjsonUtils;
import com.dalravik.windrun.utils.HttpRequestUtils;
import com.dalravik.windrun.utils.LoadingDialogUtills;
import com.dalravik.windrun.utils.StringUtils;
import com.dalravik.windrun.utils.url.URLUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the click listener for the send-code, submit-SMS, submit-invite, save and back views,
 * and dispatches on view id in onClick.
 */
public class UserDataActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private TextView tv_title, txt_more, tv_sendcode, tv_submit_invite,
			tv_submit_sms;
	private ImageView img_back, img_menu;
	private LinearLayout lly_SMSCode, lly_phone, lly_invite_code;
	private EditText et_hight, et_weight, et_nickname, et_email, et_job,
			et_workcompony, et_phone_num, et_SMS_code, et_invite_code,
			et_address, et_realname, et_introduction;
	private TextView et_phone;
	private RadioButton rb_man, rb_woman;
	/**
	 * Passed to HttpRequestUtils.post and matched against msg.what in httpRequestHandler, which
	 * also receives RESEND_SMS_TIME (4), so all these codes must stay distinct.
	 */
	private final int HTTP_LOAD_USERDATA = 1, HTTP_SUBMIT_USERDATA = 2,
			HTTP_SUBMIT_INVATECODE = 3, HTTP_SUBMIT_PHONE_DATA = 5;
	public final int RESEND_SMS_TIME = 4;
	/**
	 * Set true only after the SMS SDK confirms a code; together with the checked phone and code it
	 * lets a repeated submit post the phone directly without asking the SDK again.
	 */
	private boolean hasSMSCode = false;
	private String checkedPhoneNum = "", checkedSMSCode = "";

	private Dialog loadingDialog;
	/**
	 * Countdown start in seconds; the loop in setSendBtnState sends 60, 59 … 0, which is 61 ticks.
	 */
	private int reSendTime = 60;
	private User userdata = null;
	/**
	 * Holds getAllDataString() as it was just after the form was filled; the phone and invite code
	 * are not part of it, so changing only those does not count as an edit.
	 */
	private String oldDataString = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_userdata);
		// Everything below reads loginUser without null checks, so without a user the screen
		// closes at once. initView must run before setUserData, which writes into the views, and
		// the snapshot must come last so the loaded values are not treated as edits.
		if (MyApplication.loginUser != null) {
			userdata = MyApplication.loginUser;
			initSMS();
			initView();
			setUserData();
			oldDataString = getAllDataString();
		} else {
			finish();
		}

	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("个人信息");
		img_back = (ImageView) findViewById(R.id.img_back);
		img_menu = (ImageView) findViewById(R.id.img_menu);
		img_menu.setVisibility(View.GONE);
		txt_more = (TextView) findViewById(R.id.txt_more);
		txt_more.setVisibility(View.VISIBLE);
		txt_more.setText("保存");
		// Save stays disabled until setUserData has filled the form.
		txt_more.setEnabled(false);
		et_hight = (EditText) findViewById(R.id.et_hight);
		et_weight = (EditText) findViewById(R.id.et_weight);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		et_email = (EditText) findViewById(R.id.et_email);
		rb_man = (RadioButton) findViewById(R.id.rb_man);
		rb_woman = (RadioButton) findViewById(R.id.rb_woman);
		et_job = (EditText) findViewById(R.id.et_job);
		et_workcompony = (EditText) findViewById(R.id.et_workcompony);
		et_phone_num = (EditText) findViewById(R.id.et_phone_num);
		tv_sendcode = (TextView) findViewById(R.id.tv_sendcode);
		tv_sendcode.setOnClickListener(this);
		et_SMS_code = (EditText) findViewById(R.id.et_SMS_code);
		et_phone = (TextView) findViewById(R.id.et_phone);
		lly_SMSCode = (LinearLayout) findViewById(R.id.lly_SMSCode);
		lly_phone = (LinearLayout) findViewById(R.id.lly_phone);
		lly_invite_code = (LinearLayout) findViewById(R.id.lly_invite_code);
		tv_submit_invite = (TextView) findViewById(R.id.tv_submit_invite);
		tv_submit_sms = (TextView) findViewById(R.id.tv_submit_sms);
		tv_submit_sms.setOnClickListener(this);
		et_invite_code = (EditText) findViewById(R.id.et_invite_code);
		tv_submit_invite.setOnClickListener(this);
		et_address = (EditText) findViewById(R.id.et_address);
		et_realname = (EditText) findViewById(R.id.et_realname);
		et_introduction = (EditText) findViewById(R.id.et_introduction);
		txt_more.setOnClickListener(this);
		img_back.setOnClickListener(this);

	}

	private void setUserData() {
		if (!TextUtils.isEmpty(userdata.getNickname())) {
			et_nickname.setText(userdata.getNickname());
		}
		if (!TextUtils.isEmpty(userdata.getPhone())) {
			et_phone.setText(userdata.getPhone());
		}

		if (!TextUtils.isEmpty(userdata.getEmail())) {
			et_email.setText(userdata.getEmail());
		}
		if (userdata.getSex().equals("M")) {
			rb_man.setChecked(true);
		} else {
			rb_woman.setChecked(true);
		}

		if (!TextUtils.isEmpty(userdata.getWork())) {
			et_job.setText(userdata.getWork());
		}
		if (!TextUtils.isEmpty(userdata.getWorkplace())) {
			et_workcompony.setText(userdata.getWorkplace());
		}
		if (!TextUtils.isEmpty(userdata.getRealname())) {
			et_realname.setText(userdata.getRealname());
		}
		if (!TextUtils.isEmpty(userdata.getSummary())) {
			et_introduction.setText(userdata.getSummary());
		}
		if (!TextUtils.isEmpty(userdata.getAddress())) {
			et_address.setText(userdata.getAddress());
		}
		// Zero means unset and shows blank. Height is truncated to an int for display (175.6 shows
		// "175"), while weight keeps its float text (65.5 shows "65.5").
		if (userdata.getHeight() != 0f) {
			et_hight.setText(String.valueOf((int) userdata.getHeight()));

		} else {
			et_hight.setText("");
		}
		if (userdata.getWeight() != 0f) {
			et_weight.setText(String.valueOf(userdata.getWeight()));

		} else {
			et_weight.setText("");
		}
		txt_more.setEnabled(true);
		/*****************************************************************************
		 * 立刻显示状态
		 ****************************************************************************/
		if (MyApplication.loginUser.getInvuserid() == 0) {
			lly_invite_code.setVisibility(View.VISIBLE);
		} else {
			lly_invite_code.setVisibility(View.GONE);

		}
		// With a bound phone, only the read-only phone row is shown. Without one, the SMS row is
		// shown unless logintype is 1; in that case neither row's visibility is touched and the
		// layout defaults apply.
		if (!TextUtils.isEmpty(MyApplication.loginUser.getPhone())) {
			lly_SMSCode.setVisibility(View.GONE);
			lly_phone.setVisibility(View.VISIBLE);
			et_phone.setText(MyApplication.loginUser.getPhone());
		} else {
			if (MyApplication.loginUser.getLogintype() != 1) {
				lly_SMSCode.setVisibility(View.VISIBLE);
				lly_phone.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Registers eh so SDK results reach handle; onDestroy unregisters the same instance.
	 */
	private void initSMS() {
		// 初始化短信SDK
		SMSSDK.initSDK(mContext, "YOUR_SMSSDK_APP_KEY",
				"YOUR_SMSSDK_APP_SECRET", false);
		// 注册短信回调
		SMSSDK.registerEventHandler(eh);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SMSSDK.unregisterEventHandler(eh);
	}

	/**
	 * Packs the event, result and data into a Message for handle, so all the form and toast work
	 * happens in handle.handleMessage on the thread the activity was created on.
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_sendcode:
			// Only a valid mobile number starts the countdown and requests a code with country
			// code 86; the view shakes in both cases.
			String phonenum = et_phone_num.getText().toString().trim();
			if (!StringUtils.isMobileNO(phonenum)) {
				Toast.makeText(mContext, "请填写正确的手机号", Toast.LENGTH_SHORT)
						.show();
			} else {
				setSendBtnState();
				SMSSDK.getVerificationCode("86", et_phone_num.getText()
						.toString().trim());

			}
			AppUtils.shake(v);
			break;
		case R.id.tv_submit_sms:
			// If this session already verified a code and the phone and code fields still match
			// it, the number is posted directly. Otherwise the fields are checked and the code
			// goes to the SDK, whose success reaches handle, which then calls submitPhoneData.
			// When the first check fails on format, checkPhoneata repeats it and may show its
			// toast again.
			if (hasSMSCode && checkDataWhenHasSendSMS()) {
				loadingDialog = LoadingDialogUtills.createUploadDialog(this,
						"验证码提交中...");
				loadingDialog.show();
				submitPhoneData();
			} else if (checkPhoneata()) {
				loadingDialog = LoadingDialogUtills.createUploadDialog(this,
						"验证码提交中...");
				loadingDialog.show();
				SMSSDK.submitVerificationCode("86", et_phone_num.getText()
						.toString().trim(), et_SMS_code.getText().toString()
						.trim());
			}
			AppUtils.shake(v);
			break;
		case R.id.tv_submit_invite:
			if (checkIsValiDateInviteCode()) {
				loadingDialog = LoadingDialogUtills.createUploadDialog(mContext,
						"邀请码提交中...");
				loadingDialog.show();
				submitInviteCode();
			}

			break;
		case R.id.txt_more:
			if (isDataUseFull()) {
				loadingDialog = LoadingDialogUtills.createUploadDialog(mContext,
						"资料提交中...");
				loadingDialog.show();
				submitData();
			}

			break;
		case R.id.img_back:
			// Any difference from the snapshot asks for confirmation before leaving; otherwise the
			// screen closes directly.
			if (!oldDataString.equals(getAllDataString())) {

				LoadingDialogUtills.showConfirmDialog(mContext, "修改的资料尚未提交，确定退出吗",
						new LoadingDialogUtills.ShowDialogCallBack() {

							@Override
							public void onClickOk() {
								UserDataActivity.this.finish();

							}

						});
			} else {
				finish();
			}

			break;
		default:
			break;
		}

	}

	Handler handle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int event = msg.arg1;
			int result = msg.arg2;
			Object data = msg.obj;

			// On success only the submit-verification event is acted on, so completion of the
			// get-code request does nothing here. On failure data is treated as a Throwable whose
			// message is parsed as JSON for "detail". hasSMSCode is reset only when a detail is
			// present, but the checked phone and code are always cleared and any upload dialog is
			// closed.
			if (result == SMSSDK.RESULT_COMPLETE) {
				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 提交验证码成功
					hasSMSCode = true;
					checkedPhoneNum = et_phone_num.getText().toString().trim();
					checkedSMSCode = et_SMS_code.getText().toString().trim();
					submitPhoneData();
				}
			} else {
				((Throwable) data).printStackTrace();
				String detail = FastjsonUtils.getJsonString(
						((Throwable) data).getMessage(), "detail");
				if (!TextUtils.isEmpty(detail)) {
					Toast.makeText(mContext, detail, Toast.LENGTH_SHORT).show();
					hasSMSCode = false;

				}
				checkedPhoneNum = "";
				checkedSMSCode = "";
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}

		};
	};

	// 回调函数
	Handler httpRequestHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// msg.obj is stringified for every message, countdown ticks included. The upload
			// dialog is not closed on ticks, so an ongoing submit keeps its dialog while the
			// countdown runs.
			String jsonString = msg.obj.toString();
			if (msg.what != RESEND_SMS_TIME && loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}

			switch (msg.what) {
			case HTTP_SUBMIT_USERDATA:
				if (!TextUtils.isEmpty(jsonString)) {
					// Only errcode "40000" counts as success; any other reply just closes the
					// dialog with no message.
					if (FastjsonUtils.getJsonString(jsonString, "errcode")
							.equals("40000")) {
						Toast.makeText(mContext, "资料提交成功",
								Toast.LENGTH_SHORT).show();
						cacheLocalStuff();
						finish();
					}
				}
				break;
			case HTTP_SUBMIT_INVATECODE:
				if (FastjsonUtils.getJsonString(msg.obj.toString(), "errcode")
						.equals("40000")) {
					// A nonzero invuserid hides the invite row the next time setUserData runs, and
					// SaveOrClearInstanceState is called with 0 right after the change.
					MyApplication.loginUser.setInvuserid(-1);
					AppUtils.SaveOrClearInstanceState(UserDataActivity.this.mContext,
							0);
					Toast.makeText(mContext, "邀请码提交成功", Toast.LENGTH_SHORT).show();
					lly_invite_code.setVisibility(View.GONE);
				}

				break;
			case RESEND_SMS_TIME:
				// At 0 the text first shows the count and is then replaced by the get-code label,
				// and the button is enabled again.
				tv_sendcode.setText(msg.obj.toString() + "秒后重新获取");
				if (Integer.parseInt(msg.obj.toString()) == 0) {
					tv_sendcode.setEnabled(true);
					tv_sendcode.setText("获取验证码");
				}

				break;
			case HTTP_SUBMIT_PHONE_DATA:
				if (FastjsonUtils.getJsonString(msg.obj.toString(), "errcode")
						.equals("40000")) {
					// The phone is read from the input field when the reply arrives, not when the
					// request was sent.
					MyApplication.loginUser.setPhone(et_phone_num.getText()
							.toString().trim());
					AppUtils.SaveOrClearInstanceState(UserDataActivity.this.mContext,
							0);
					Toast.makeText(UserDataActivity.this.mContext, "手机号验证通过",
							Toast.LENGTH_SHORT).show();
					lly_SMSCode.setVisibility(View.GONE);
					lly_phone.setVisibility(View.VISIBLE);
					et_phone.setText(MyApplication.loginUser.getPhone());

				}

				break;
			default:
				break;
			}
		};
	};

	private void submitPhoneData() {
		Map<String, String> reqParam = new HashMap<String, String>();
		reqParam.put("loginkey", MyApplication.loginUser.getLoginkey());
		reqParam.put("phone", et_phone_num.getText().toString().trim());
		String url = URLUtils.getConnectUrl(new HashMap<String, String>(),
				URLUtils.UrlType.FUNCION_CHECK_PHONE);
		RequestParams params = StringUtils.getRequestParamstData(reqParam);
		HttpRequestUtils.post(null, url, params, httpRequestHandler,
				HTTP_SUBMIT_PHONE_DATA, true);
	}

	/**
	 * Checks the mobile number format and a code length of exactly 4 characters; only the length
	 * is tested, not that the characters are digits.
	 */
	private boolean checkPhoneata() {
		boolean result = false;
		String phonenum = et_phone_num.getText().toString().trim();
		String smscode = et_SMS_code.getText().toString().trim();
		if (!StringUtils.isMobileNO(phonenum)) {
			Toast.makeText(mContext, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
		} else if (smscode.length() != 4) {
			Toast.makeText(mContext, "请输入4位数字短信验证码", Toast.LENGTH_SHORT)
					.show();
		} else {
			result = true;

		}
		return result;
	}

	/**
	 * 本次已验证过短信时，若输入的手机号和验证码与已验证的一致则返回true
	 */
	private boolean checkDataWhenHasSendSMS() {
		// Returns false without a toast when the format is fine but the phone or code differ from
		// the verified pair; onClick then falls back to checkPhoneata and a new SDK submit.
		boolean result = false;
		String phonenum = et_phone_num.getText().toString().trim();
		String smscode = et_SMS_code.getText().toString().trim();
		if (!StringUtils.isMobileNO(phonenum)) {
			Toast.makeText(mContext, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
		} else if (smscode.length() != 4) {
			Toast.makeText(mContext, "请输入4位数字短信验证码", Toast.LENGTH_SHORT)
					.show();
		} else if (!TextUtils.isEmpty(checkedPhoneNum)
				&& checkedPhoneNum.equals(phonenum)
				&& !TextUtils.isEmpty(checkedSMSCode)
				&& checkedSMSCode.equals(smscode)) {
			result = true;
		}
		return result;
	}

	/**
	 * Disabling the button first prevents a second countdown thread from starting while one is
	 * still running.
	 */
	public void setSendBtnState() {
		tv_sendcode.setEnabled(false);

		new Thread(new Runnable() {

			@Override
			public void run() {

			}
		});

		new Thread(new Runnable() {

			@Override
			public void run() {

				// Sends ticks from reSendTime down to 0 inclusive, about one per second, and stops
				// early if the activity is finishing.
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

	private void submitInviteCode() {
		Map<String, String> reqParam = new HashMap<String, String>();
		reqParam.put("loginkey", MyApplication.loginUser.getLoginkey());
		reqParam.put("invitecode", et_invite_code.getText().toString().trim());
		String url = URLUtils.getConnectUrl(new HashMap<String, String>(),
				URLUtils.UrlType.FUNCION_SUBMIT_INVATECODE);
		RequestParams params = StringUtils.getRequestParamstData(reqParam);
		HttpRequestUtils.post(null, url, params, httpRequestHandler,
				HTTP_SUBMIT_INVATECODE, true);
	}

	/**
	 * Accepts only a trimmed code of exactly 6 characters; anything else shows a toast and returns
	 * false.
	 */
	private boolean checkIsValiDateInviteCode() {
		boolean result = false;
		if (TextUtils.isEmpty(et_invite_code.getText().toString().trim())
				|| et_invite_code.getText().toString().trim().length() != 6) {
			showShortToast("请填写6位有效的邀请码");
		} else {
			result = true;
		}

		return result;
	}

	/**
	 * The email may be empty or a valid address, and at least one field in the snapshot must
	 * differ from it; otherwise a toast explains which rule failed and false is returned.
	 */
	private boolean isDataUseFull() {
		boolean isUseFul = false;
		if (TextUtils.isEmpty(et_email.getText().toString().trim())
				|| StringUtils.isEmail(et_email.getText().toString().trim())) {
			if (!oldDataString.equals(getAllDataString())) {
				isUseFul = true;
			} else {
				Toast.makeText(mContext, "请修改后再提交", Toast.LENGTH_SHORT).show();
			}

		} else {
			Toast.makeText(mContext, "邮箱格式错误", Toast.LENGTH_SHORT).show();
		}

		return isUseFul;
	}

	/**
	 * "tel" comes from the read-only phone view, so only an already bound number is sent. Height
	 * and weight are left out when blank and not sent as empty strings.
	 */
	private void submitData() {
		Map<String, String> reqParam = new HashMap<String, String>();
		reqParam.put("loginkey", MyApplication.loginUser.getLoginkey());
		reqParam.put("email", et_email.getText().toString().trim());
		reqParam.put("nickname", et_nickname.getText().toString().trim());
		reqParam.put("tel", et_phone.getText().toString().trim());
		reqParam.put("sex", rb_man.isChecked() ? "M" : "F");
		reqParam.put("summary", et_introduction.getText().toString().trim());
		reqParam.put("work", et_job.getText().toString().trim());
		reqParam.put("workplace", et_workcompony.getText().toString().trim());
		reqParam.put("address", et_address.getText().toString().trim());
		reqParam.put("realname", et_realname.getText().toString().trim());
		if (!TextUtils.isEmpty(et_hight.getText().toString().trim())) {
			reqParam.put("height", et_hight.getText().toString().trim());
		}
		if (!TextUtils.isEmpty(et_weight.getText().toString().trim())) {
			reqParam.put("weight", et_weight.getText().toString().trim());
		}

		String url = URLUtils.getConnectUrl(new HashMap<String, String>(),
				URLUtils.UrlType.FUNCION_UPDATE_USERDATA);
		RequestParams params = StringUtils.getRequestParamstData(reqParam);
		HttpRequestUtils.post(null, url, params, httpRequestHandler,
				HTTP_SUBMIT_USERDATA, true);
	}

	/**
	 * Runs only after the server accepted the save, and copies the submitted values into the
	 * shared loginUser so other screens see them. The same phone text is stored as both phone and
	 * tel, and blank height or weight leaves the stored values unchanged.
	 */
	private void cacheLocalStuff() {
		MyApplication.loginUser.setEmail(et_email.getText().toString().trim());
		MyApplication.loginUser.setNickname(et_nickname.getText().toString()
				.trim());
		MyApplication.loginUser.setPhone(et_phone.getText().toString().trim());
		MyApplication.loginUser.setTel(et_phone.getText().toString().trim());
		MyApplication.loginUser.setAddress(et_address.getText().toString()
				.trim());
		MyApplication.loginUser.setSummary(et_introduction.getText().toString()
				.trim());
		MyApplication.loginUser
				.setWork(et_job.getText().toString().trim());
		MyApplication.loginUser.setWorkplace(et_workcompony.getText()
				.toString().trim());
		MyApplication.loginUser.setSex(rb_man.isChecked() ? "M" : "F");
		MyApplication.loginUser
				.setRealname(et_realname.getText().toString().trim());
		if (!TextUtils.isEmpty(et_hight.getText().toString().trim())) {
			MyApplication.loginUser.setHeight(Float.parseFloat(et_hight
					.getText().toString().trim()));
		}
		if (!TextUtils.isEmpty(et_weight.getText().toString().trim())) {
			MyApplication.loginUser.setWeight(Float.parseFloat(et_weight
					.getText().toString().trim()));
		}

		// Saves the updated user, then broadcasts USER_CHANGE so other listeners can refresh their
		// copy.
		AppUtils.SaveOrClearInstanceState(UserDataActivity.this.mContext, 0);
		// 更新其他地方的数据

		sendBroadcast(new Intent("com.dalravik.wendao.app.USER_CHANGE"));

	}

	/**
	 * Joins the trimmed fields with no separator, in a fixed order with sex written as M or F. It
	 * is used only to compare against oldDataString.
	 */
	private String getAllDataString() {
		return et_nickname.getText().toString().trim()
				+ (rb_man.isChecked() ? "M" : "F")
				+ et_email.getText().toString().trim()
				+ et_weight.getText().toString().trim()
				+ et_hight.getText().toString().trim()
				+ et_job.getText().toString().trim()
				+ et_workcompony.getText().toString().trim()
				+ et_address.getText().toString().trim()
				+ et_realname.getText().toString().trim()
				+ et_introduction.getText().toString().trim();
	}

	/**
	 * Sends the hardware back key through the same click path as the back icon, so unsaved edits
	 * get the same confirmation prompt.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			img_back.callOnClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}

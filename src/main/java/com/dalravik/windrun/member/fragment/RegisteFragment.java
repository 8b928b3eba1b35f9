/*
 * Phone-number registration screen that verifies an SMS code through SMSSDK and then posts an
 * encrypted user record to the server. The send button starts a background countdown thread that
 * posts ticks to httpRequestHandler and re-enables the button at zero. Submitting validates the
 * fields and sends the code to SMSSDK. The SDK result comes back through eh, is reposted to
 * handle, and on success calls UserRegister. The HTTP response goes to httpRequestHandler, and
 * initRegisterStuff stores the user and finishes the activity when errcode is "40000". hasSMSCode
 * with the checked phone and code lets a later submit skip re-verification while both fields stay
 * unchanged.
 */
package com.dalravik.windrun.member.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.lidroid.xutils.http.RequestParams;
import com.dalravik.windrun.MyApplication;
import com.dalravik.windrun.R;
import com.dalravik.windrun.base.BaseFragment;
import com.dalravik.windrun.bean.User;
import com.dalravik.windrun.fifthitem.GlobalVariable;
import com.dalravik.windrun.utils.AppUtils;
import com.dalravik.windrun.utils.FastjsonUtils;
import com.dalravik.windrun.utils.HttpRequestUtils;
import com.dalravik.windrun.utils.LoadingDialogUtills;
import com.dalravik.windrun.utils.StringUtils;
import com.dalravik.windrun.utils.logcat.LogUtils;
import com.dalravik.windrun.utils.url.URLUtils;
import com.dalravik.windrun.utils.url.UrlConstants;

import java.util.HashMap;
import java.util.Map;

public class RegisteFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Values of msg.what on httpRequestHandler: countdown ticks use 3, and the registration
	 * response uses 2.
	 */
	public final int RESEND_SMS_TIME = 3;
	public final int USER_REGISTER = 2;

	private final int REQUEST_RESET_PWD = 0;

	private View view;

	private EditText et_register_name, et_register_password, et_register_code, et_invite_code;
	private TextView tv_sendcode, tv_register_submit;
	private ImageView img_back;
	private TextView tv_title;
	/**
	 * Countdown start in seconds; the thread posts 60, 59, … 0, which is 61 ticks about one second
	 * apart.
	 */
	private int reSendTime = 60;
	private Dialog regiserSubmitDialog;// 注册提交界面

	/**
	 * Set once SMSSDK confirms the code; with checkedPhoneNum and checkedSMSCode it records which
	 * phone and code pair passed.
	 */
	private boolean hasSMSCode = false;
	private String checkedPhoneNum = "";
	private String checkedSMSCode = "";

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initSDK();
	}

	private void initSDK() {
		SMSSDK.initSDK(mContext, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET", false);
		// eh must stay registered while verification may be pending; onDestroy unregisters it.
		SMSSDK.registerEventHandler(eh);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated once and reused; it is detached from any previous parent first,
		// because adding a view that already has a parent throws IllegalStateException.
		if (view == null) {
			view = inflater.inflate(R.layout.view_register, null);
			initView();
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	private void initView() {
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText("注册");

		img_back = (ImageView) view.findViewById(R.id.img_back);
		img_back.setOnClickListener(this);

		et_register_name = (EditText) view.findViewById(R.id.et_register_name);
		et_register_password = (EditText) view.findViewById(R.id.et_register_password);
		et_register_code = (EditText) view.findViewById(R.id.et_register_code);
		et_invite_code = (EditText) view.findViewById(R.id.et_invite_code);

		tv_sendcode = (TextView) view.findViewById(R.id.tv_sendcode);
		tv_register_submit = (TextView) view.findViewById(R.id.tv_register_submit);

		tv_sendcode.setOnClickListener(this);
		tv_register_submit.setOnClickListener(this);
	}

	/**
	 * 所有逻辑完成后执行提交注册
	 */
	private void UserRegister() {
		String password = et_register_password.getText().toString().trim();
		// The phone number fills both username and phone; the invite code is set only when the
		// field is non-blank.
		String phonenum = et_register_name.getText().toString().trim();
		// 提交
		User user = new User();
		user.setUsername(phonenum);
		user.setPassword(password);
		user.setPhone(phonenum);
		if (!TextUtils.isEmpty(et_invite_code.getText().toString().trim())) {
			user.setInvitecode(et_invite_code.getText().toString().trim());
		}
		String data = FastjsonUtils.toJSONString(user);// 转成json数据
		LogUtils.d("zhuce");
		// The JSON is passed through StringUtils.getDESString and sent as the "data" body
		// parameter.
		data = StringUtils.getDESString(data);// 加密数据
		LogUtils.d("加密zhuce");
		post(data);
	}

	/** 注册用的请求 */
	private void post(String data) {
		Map<String, String> reqParam = new HashMap<String, String>();
		// The empty map means the URL is built from the register URL type alone.
		String url = URLUtils.getConnectUrl(reqParam, URLUtils.UrlType.FUNCION_USER_REGISTER);
		RequestParams params = new RequestParams();
		params.addBodyParameter("data", data);
		// The response arrives on httpRequestHandler tagged USER_REGISTER, which first closes the
		// submit dialog.
		HttpRequestUtils.post(null, url, params, httpRequestHandler, USER_REGISTER, true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		super.onDestroy();
		// Stops SMSSDK from delivering events to a destroyed fragment.
		SMSSDK.unregisterEventHandler(eh);
	}

	EventHandler eh = new EventHandler() {

		@Override
		public void afterEvent(int event, int result, Object data) {

			// afterEvent may run off the UI thread, so event, result and data are packed into a
			// message for handle, which does the view work.
			Message msg = new Message();
			msg.arg1 = event;
			msg.arg2 = result;
			msg.obj = data;
			handle.sendMessage(msg);
		}

	};

	Handler handle = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int event = msg.arg1;
			int result = msg.arg2;
			Object data = msg.obj;
			// Only a completed code submission leads to registration; a completed
			// getVerificationCode request does nothing here.
			if (result == SMSSDK.RESULT_COMPLETE) {// 回调完成
				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 提交验证码成功
					hasSMSCode = true;// come to behind,standed for phone and SMS code correspond
					// Records the field values at callback time, so checkDataWhenHasSendSMS can
					// later tell whether the user edited them.
					checkedPhoneNum = et_register_name.getText().toString().trim();
					checkedSMSCode = et_register_code.getText().toString().trim();
					UserRegister();
				}
			} else {
				((Throwable) data).printStackTrace();
				// On failure, data is cast to Throwable and its message is parsed as JSON; only a
				// non-empty "detail" field is shown.
				String detail = FastjsonUtils.getJsonString(((Throwable) data).getMessage(), "detail");
				if (!TextUtils.isEmpty(detail)) {
					Toast.makeText(mContext, detail, Toast.LENGTH_SHORT).show();
				}
				if (regiserSubmitDialog != null && regiserSubmitDialog.isShowing())
					regiserSubmitDialog.dismiss();
			}
		}
	};
	Handler httpRequestHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message except a countdown tick closes the registration dialog, including
			// failed responses.
			if (msg.what != RESEND_SMS_TIME && regiserSubmitDialog != null && regiserSubmitDialog.isShowing())
				regiserSubmitDialog.dismiss();
			if (!TextUtils.isEmpty(msg.obj.toString() + "")) {
				switch (msg.what) {
				case USER_REGISTER:
					String data = FastjsonUtils.getJsonString(msg.obj.toString(), "data");
					String StaCode = FastjsonUtils.getJsonString(msg.obj.toString(), "errcode");
					initRegisterStuff(data, StaCode);
					break;
				case RESEND_SMS_TIME:
					// For example, a tick of 42 shows "42秒后重新获取"; at 0 the button is re-enabled,
					// recoloured and its label reset.
					tv_sendcode.setText(msg.obj.toString() + "秒后重新获取");
					if (Integer.parseInt(msg.obj.toString()) == 0) {
						tv_sendcode.setEnabled(true);
						// getResources needs the fragment to be attached, so the colour change is
						// skipped after detach.
						if (isAdded()) {
							tv_sendcode.setTextColor(getResources().getColor(R.color.oriag2));
						}
						tv_sendcode.setText("获取验证码");
					}
					break;
				}
			}
		}
	};

	/**
	 * 处理注册成功后的数据
	 */
	public void initRegisterStuff(String memberinfo, String StaCode) {
		// Success requires non-empty data and errcode "40000"; any other code leaves the screen
		// open with no message.
		if (!TextUtils.isEmpty(memberinfo) && StaCode.equals("40000")) {

			User loginUser = FastjsonUtils.getBeanObject(memberinfo, User.class);// 解析数据
			if (loginUser != null) {
				MyApplication.loginUser = loginUser;
				// Account and password are encoded with getDESString before myApp caches them.
				String ac = StringUtils.getDESString(et_register_name.getText().toString().trim());
				String pw = StringUtils.getDESString(et_register_password.getText().toString().trim());
				myApp.CachelocalUserInfo(ac, pw);
				GlobalVariable.clearData();// 清除数据
				MyApplication.loginFinshed = true;
				// 发送广播刷新主界面
				mContext.sendBroadcast(new Intent("com.dalravik.wendao.app.USER_CHANGE"));
				mContext.sendBroadcast(new Intent("com.dalravik.wendao.app.UPDATA_RUNFILE"));
				// 清空后台保存数据
				AppUtils.SaveOrClearInstanceState(mContext, 0);
				// 注册成功，返回上一界面（用户已离开时界面已关闭）
				if (getActivity() != null) {
					getActivity().setResult(UrlConstants.LoginRegisteCode);
					getActivity().finish();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_sendcode:
			String phonenum = et_register_name.getText().toString().trim();
			// An invalid number only shows a toast; the shake animation runs in both branches.
			if (!StringUtils.isMobileNO(phonenum)) {
				Toast.makeText(mContext, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
			} else {
				setSendBtnState();
				// "86" is passed to SMSSDK as the country calling code.
				SMSSDK.getVerificationCode("86", et_register_name.getText().toString().trim());
			}
			AppUtils.shake(v);
			break;
		case R.id.tv_register_submit:
			// If the code was already verified and the phone and code are unchanged, registration
			// is posted at once. Otherwise the full checks run and the code is resubmitted. For
			// example, editing the phone number makes the first check fail silently, so the second
			// branch verifies again.
			if (hasSMSCode && checkDataWhenHasSendSMS()) {
				UserRegister();
			} else if (checkRegisteData()) {
				regiserSubmitDialog = LoadingDialogUtills.createUploadDialog(mContext, "注册资料提交验证中...");
				regiserSubmitDialog.show();
				SMSSDK.submitVerificationCode("86", et_register_name.getText().toString().trim(),
						et_register_code.getText().toString().trim());
			}
			AppUtils.shake(v);
			break;
		case R.id.img_back:
			getActivity().finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 再次发出请求时判断数据时调用
	 * 
	 * @return
	 */
	private boolean checkDataWhenHasSendSMS() {
		// Password must be 6 to 16 characters after trimming, so 5 or 17 is rejected; for the
		// code, only a length of exactly 4 is checked.
		boolean isValid = false;
		String password = et_register_password.getText().toString().trim();
		String phonenum = et_register_name.getText().toString().trim();
		String smscode = et_register_code.getText().toString().trim();
		if (TextUtils.isEmpty(phonenum) || !StringUtils.isMobileNO(phonenum)) {
			Toast.makeText(mContext, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
		} else if (password.length() > 16 || password.length() < 6) {
			Toast.makeText(mContext, "请输入密码6-16位", Toast.LENGTH_SHORT).show();
		} else if (smscode.length() != 4) {
			Toast.makeText(mContext, "请输入4位数字短信验证码", Toast.LENGTH_SHORT).show();
		} else if (!TextUtils.isEmpty(checkedPhoneNum) && checkedPhoneNum.equals(phonenum)
				&& !TextUtils.isEmpty(checkedSMSCode) && checkedSMSCode.equals(smscode)) {
			isValid = true;
		}
		return isValid;
	}

	/**
	 * 第一次提交时判断数据时调用
	 * 
	 * @return
	 */
	private boolean checkRegisteData() {
		// Same field checks as checkDataWhenHasSendSMS, without comparing against previously
		// verified values.
		boolean isValid = false;
		String password = et_register_password.getText().toString().trim();
		String phonenum = et_register_name.getText().toString().trim();
		String smscode = et_register_code.getText().toString().trim();
		if (TextUtils.isEmpty(phonenum) || !StringUtils.isMobileNO(phonenum)) {
			Toast.makeText(mContext, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
		} else if (password.length() > 16 || password.length() < 6) {
			Toast.makeText(mContext, "请输入密码6-16位", Toast.LENGTH_SHORT).show();
		} else if (smscode.length() != 4) {
			Toast.makeText(mContext, "请输入4位数字短信验证码", Toast.LENGTH_SHORT).show();
		} else {
			isValid = true;
		}
		return isValid;
	}

	public void setSendBtnState() {
		// The button stays disabled until httpRequestHandler receives the 0 tick.
		tv_sendcode.setEnabled(false);
		if (isAdded()) {
			tv_sendcode.setTextColor(getResources().getColor(R.color.gray_a8a8a8));
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The loop stops early once the fragment is no longer added, so no further ticks
				// are posted after it leaves.
				for (int i = reSendTime; i > -1 && isAdded(); i--) {
					Message msg = new Message();
					msg.obj = i;
					msg.what = RESEND_SMS_TIME;
					// Ticks are sent from this worker thread to httpRequestHandler, which updates
					// the TextView on the handler's own thread.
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

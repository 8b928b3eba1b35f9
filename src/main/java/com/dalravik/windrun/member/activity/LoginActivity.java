/*
 * Lets a member sign in with a typed account and password or through WeChat, QQ or Weibo; on
 * success it stores the returned user in MyApplication and closes with LoginRequestCode. onClick
 * starts each flow. Every flow builds a JSON request, passes it through StringUtils.getDESString
 * and sends it via post; the reply reaches httpRequestHandler and then initLoginStuff. Logintype
 * records which flow is running and decides the WeChat step in onResume and which openid is cached
 * as credentials. Social profile data travels between the helpers and this screen through
 * GlobalVariable fields.
 */
package com.dalravik.windrun.member.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.lidroid.xutils.http.RequestParams;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.dalravik.windrun.BlankFragmentActivity;
import com.dalravik.windrun.MyApplication;
import com.dalravik.windrun.R;
import com.dalravik.windrun.base.BaseFragmentActivity;
import com.dalravik.windrun.bean.User;
import com.dalravik.windrun.fifthitem.GlobalVariable;
import com.dalravik.windrun.utils.AppUtils;
import com.dalravik.windrun.utils.FastjsonUtils;
import com.dalravik.windrun.utils.HttpRequestUtils;
import com.dalravik.windrun.utils.LoadingDialogUtills;
import com.dalravik.windrun.utils.QQLoginHelper;
import com.dalravik.windrun.utils.StringUtils;
import com.dalravik.windrun.utils.WeChatLoginHelper;
import com.dalravik.windrun.utils.logcat.LogUtils;
import com.dalravik.windrun.utils.url.URLUtils;
import com.dalravik.windrun.utils.url.UrlConstants;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseFragmentActivity implements View.OnClickListener{

	private EditText et_login_name, et_login_password;
	private TextView tv_forget, txt_more, tv_login_submit;
	private ImageView img_back, wechatlogin ,qqlogin,sinalogin;
	private TextView tv_title;

	/**
	 * Message codes shared by post and httpRequestHandler: USER_LOGIN tags the server reply, and
	 * GET_SINADATA is posted locally once Weibo authorization completes.
	 */
	private final int REQUEST_RESET_PWD = 0x0;// request
	public final int USER_LOGIN = 0x1;
	private final int GET_SINADATA = 0x2;
	
	/**
	 * Current login method: 0x0 typed password, 0x2 WeChat, 0x3 Weibo, 0x4 QQ. onResume,
	 * onActivityResult and initLoginStuff read it later, so each flow sets it before its reply
	 * arrives; Weibo sets it only on completion.
	 */
	private int Logintype = 0x0;
	/**
	 * 登录界面stuff
	 */
	private View loginView;
	private LinearLayout lly_container;

	/**
	 * One progress dialog reused by every flow; each start replaces it, and httpRequestHandler and
	 * onResume dismiss whichever instance is current.
	 */
	private Dialog loginSubmitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_login);
		// initView must come first because loadLoginView adds the form into lly_container, which
		// initView looks up.
		initView();
		loadLoginView();
	}

	private void initView() {
		lly_container = (LinearLayout) findViewById(R.id.lly_container);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("登录");
		txt_more = (TextView) findViewById(R.id.txt_more);
		txt_more.setText("注册");
		txt_more.setOnClickListener(this);
		txt_more.setVisibility(View.VISIBLE);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		
		lly_container = (LinearLayout) findViewById(R.id.lly_container);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_more:
			Intent registeIntent = new Intent(mContext, BlankFragmentActivity.class);
			registeIntent.putExtra("childFragment", "RegisteFragment");
			// This request code is matched in onActivityResult: when registration returns the same
			// code as its result, this screen finishes as well.
			startActivityForResult(registeIntent,UrlConstants.LoginRegisteCode);
			break;
		case R.id.img_back:
			finish();
			break;
		case R.id.tv_login_submit:
			// Typed login; if validation fails the button shakes and nothing is sent.
			Logintype = 0x0;
			if (checkLoginData()) {
				UserLogin();
			} else {
				AppUtils.shake(v);
			}
			break;
		case R.id.tv_forget:
			Intent intent_forgetpwd = new Intent(mContext,
					ForgetPwdActivity.class);
			startActivityForResult(intent_forgetpwd, UrlConstants.ForgetPwd);
			break;
		case R.id.wechat_login:
			Logintype = 0x2;
			loginSubmitDialog = LoadingDialogUtills.createUploadDialog(this,
					"登录中...");
			loginSubmitDialog.show();
			

			// The WeChat API object is kept in GlobalVariable and registered with the app id
			// before the install check. When WeChat is missing, the dialog is dismissed and no
			// request is made; otherwise the result is picked up in onResume after the user comes
			// back.
			GlobalVariable.WXapi = WXAPIFactory.createWXAPI(this,
					GlobalVariable.WX_APP_ID, true);
			// 将应用的appid注册到微信
			GlobalVariable.WXapi.registerApp(GlobalVariable.WX_APP_ID);

			if (!GlobalVariable.WXapi.isWXAppInstalled()) {
				loginSubmitDialog.dismiss();
				Toast.makeText(this, "没有安装微信，请安装微信", Toast.LENGTH_SHORT).show();
				break;
			}
			// 微信登录
			WeChatLoginHelper.WXLogin();

			break;
		case R.id.qq_login:
			Logintype = 0x4;
			loginSubmitDialog = LoadingDialogUtills.createUploadDialog(this,
					"登录中...");
			loginSubmitDialog.show();
			// On error or cancel only a toast is shown, so the dialog opened above stays until the
			// next handler message or onResume closes it.
			QQLoginHelper.Login(mContext, new QQLoginHelper.UserInfoListener() {

				@Override
				public void onError(UiError uiError) {

					Toast.makeText(mContext, "获取用户信息错误", Toast.LENGTH_SHORT)
							.show();
				}

				@Override
				public void onComplete(Object userInfo) {

					Toast.makeText(mContext, "登陆成功", Toast.LENGTH_SHORT)
							.show();
					
					// Runs before HttpQQLoginRegister, whose request is built from the
					// GlobalVariable qq fields.
					QQLoginHelper.doUserInfoSucessStudff(userInfo);
					loginSubmitDialog = LoadingDialogUtills.createUploadDialog(mContext,
						"登录中...");
					loginSubmitDialog.show();
					HttpQQLoginRegister();
				}

				@Override
				public void onCancel() {
					Toast.makeText(mContext, "获取用户信息错误", Toast.LENGTH_SHORT)
							.show();
				}
			});
		
			break;
		case R.id.sina_login:
			// SSO is turned off and authorize() only authorizes. onComplete copies the id, name,
			// gender and icon from the platform database into GlobalVariable. It then posts
			// GET_SINADATA, so the request starts from httpRequestHandler rather than inside the
			// SDK callback.
			Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
			         weibo.SSOSetting(false);
			 weibo.setPlatformActionListener(new PlatformActionListener() {

						@Override
						public void onError(Platform platform, int action, Throwable throwable) {
							LogUtils.d("微博登陆："+throwable.getMessage());
						}

						@Override
						public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
							// Set only after success, so a failed or cancelled Weibo attempt
							// leaves the previous value.
							Logintype = 0x3;
							GlobalVariable.sinaopenid = platform.getDb().getUserId();
							GlobalVariable.sinanickname = platform.getDb().getUserName();
							GlobalVariable.sinagender = platform.getDb().getUserGender();
							GlobalVariable.sinaheadimage = platform.getDb().getUserIcon();
													
							Message msg = new Message();
							msg.what = GET_SINADATA;
							httpRequestHandler.sendMessage(msg);
						}

						@Override
						public void onCancel(Platform platform, int action) {
							
						}
					});
					weibo.authorize();//单独授权
			
			 break;
		default:
			break;
		}
	}
	
	/**
	 * Checks the name first and reports only the first problem: after trimming, the name must be
	 * 6-24 characters and the password 6-16. Example: name "runner" (6) with password "abc" (3)
	 * passes the name check, then shows the password toast and moves focus to the password field.
	 */
	private boolean checkLoginData() {
		boolean flag = false;
		String password = et_login_password.getText().toString().trim();
		String phonenum = et_login_name.getText().toString().trim();
		if (phonenum.length() > 24 || phonenum.length() < 6) {
			Toast.makeText(mContext, "用户名长度不合法", Toast.LENGTH_SHORT).show();
			et_login_name.requestFocus();
		} else {
			if (password.length() > 16 || password.length() < 6) {
				Toast.makeText(mContext, "请输入密码6-16位", Toast.LENGTH_SHORT)
						.show();
				et_login_password.requestFocus();
			} else {
				flag = true;
			}
		}
		return flag;
	}
	
	// 用户登陆
		private void UserLogin() {
			// The same text fields are read again in initLoginStuff to cache credentials, so they
			// must keep their values until the reply arrives.
			String inputAcount = et_login_name.getText().toString().trim();
			String inpitPassword = et_login_password.getText().toString().trim();

			loginSubmitDialog = LoadingDialogUtills.createUploadDialog(this,
					"登录中...");
			loginSubmitDialog.show();

			User loginUser = new User();
			loginUser.setUsername(inputAcount);
			loginUser.setPassword(inpitPassword);
			String data = FastjsonUtils.toJSONString(loginUser);
			LogUtils.d("提交的数据：");
			data = StringUtils.getDESString(data);
			post(USER_LOGIN, data);
		}
		/**
		 * Inflates the form only once and reuses it, and every button in it, including the three
		 * social icons, routes to onClick. The container is emptied and the form added whenever no
		 * child tagged loginView is found.
		 */
		private void loadLoginView() {
			if (loginView == null) {
				loginView = LayoutInflater.from(mContext).inflate(
						R.layout.view_login, lly_container, false);
				et_login_name = (EditText) loginView
						.findViewById(R.id.et_login_name);
				et_login_password = (EditText) loginView
						.findViewById(R.id.et_login_password);
				tv_forget = (TextView) loginView.findViewById(R.id.tv_forget);
				tv_login_submit = (TextView) loginView
						.findViewById(R.id.tv_login_submit);
				tv_login_submit.setOnClickListener(this);
				tv_forget.setOnClickListener(this);
				
				
				wechatlogin = (ImageView) loginView
						.findViewById(R.id.wechat_login);
				wechatlogin.setOnClickListener(this);
				
				qqlogin = (ImageView) loginView
						.findViewById(R.id.qq_login);
				qqlogin.setOnClickListener(this);
				
				sinalogin = (ImageView) loginView
						.findViewById(R.id.sina_login);
				sinalogin.setOnClickListener(this);
			
				
			}

			if (lly_container.findViewWithTag("loginView") == null) {
				lly_container.removeAllViews();
				lly_container.addView(loginView);
			}
			

		}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int rq, int rs, Intent data) {
		super.onActivityResult(rq, rs, data);
		// Forgot-password result: both codes must equal ForgetPwd and data must be present; the
		// returned account is prefilled.
		if (rs == UrlConstants.ForgetPwd && rq == UrlConstants.ForgetPwd && data != null) {
			String account = data.getStringExtra("account");
			et_login_name.setText(account);
			Toast.makeText(mContext, "使用新密码登陆吧", Toast.LENGTH_LONG).show();
		}
		if(rq == UrlConstants.LoginRegisteCode && rs == UrlConstants.LoginRegisteCode){
			finish();
		}
		// Request code 0x0 with a phone extra prefills the name field.
		if(rq ==REQUEST_RESET_PWD ){
			if(data != null && data.getStringExtra("phone") != null){
				et_login_name.setText(data.getStringExtra("phone"));
			}
		}
		
		// QQ results go to the Tencent SDK only while the QQ flow is active and the result is
		// RESULT_OK.
		if (rs == RESULT_OK && Logintype == 0x4) {
			Tencent.onActivityResultData(rq, rs, data, null);
		}
	}
	
	/**
	 * Only USER_LOGIN is handled; any other type sends nothing. The encoded payload is the single
	 * body parameter data, and the handler's USER_LOGIN case reads the reply.
	 */
	private void post(int type, String data) {
		if (type == USER_LOGIN) {
			Map<String, String> reqParam = new HashMap<String, String>();
			String url = URLUtils.getConnectUrl(reqParam,
					URLUtils.UrlType.FUNCION_USER_LOGIN);
			RequestParams params = new RequestParams();
			params.addBodyParameter("data", data);
			HttpRequestUtils.post(null, url, params, httpRequestHandler,
					USER_LOGIN, true);
		}
	}
	
	/**
	 * Created with the no-argument constructor while the activity is constructed, so messages are
	 * handled on that thread. Every message first dismisses the current dialog; GET_SINADATA then
	 * opens a new one only when a Weibo id was stored.
	 */
	Handler httpRequestHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (loginSubmitDialog != null && loginSubmitDialog.isShowing()) {
				loginSubmitDialog.dismiss();
			}
			switch (msg.what) {
			
			case USER_LOGIN:// 用户登陆
				// A null or empty reply is dropped without notice; otherwise data and errcode are
				// pulled from the JSON and passed on.
				if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
					String data = FastjsonUtils.getJsonString(msg.obj
							.toString(), "data");
					String StaCode = FastjsonUtils.getJsonString(msg.obj
							.toString(), "errcode");
					initLoginStuff(data, StaCode);
				}
				break;
			case GET_SINADATA:
				if(!TextUtils.isEmpty(GlobalVariable.sinaopenid)){
					loginSubmitDialog = LoadingDialogUtills.createUploadDialog(mContext,
							"登录中...");
					loginSubmitDialog.show();
					HttpWBLoginRegister();
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Succeeds only when errcode is 40000 and data parses to a User. The cached account and
	 * password default to the typed fields, but social logins replace both with that method's
	 * openid. Example: with Logintype 0x3, getDESString(sinaopenid) is cached as both, matching
	 * HttpWBLoginRegister, which sends that id as username and password.
	 */
	public void initLoginStuff(String memberinfo, String StaCode) {
		if (TextUtils.isEmpty(memberinfo) || !StaCode.equals("40000")) {
				return;
		}
		User loginUser = FastjsonUtils.getBeanObject(memberinfo,
		User.class);

		if (loginUser != null) {
			MyApplication.loginUser = loginUser;

			String ac = StringUtils.getDESString(et_login_name.getText().toString()
					.trim());
			String pw = StringUtils.getDESString(et_login_password.getText()
					.toString().trim());
			switch (Logintype) {
			case 0x2:// 微信
				ac =StringUtils.getDESString(GlobalVariable.wechatopenid );
				pw = StringUtils.getDESString(GlobalVariable.wechatopenid);
				break;
			case 0x3:// 新浪
				ac = StringUtils.getDESString(GlobalVariable.sinaopenid);
				pw =StringUtils.getDESString(GlobalVariable.sinaopenid);
				break;
			case 0x4:// qq
				ac = StringUtils.getDESString(GlobalVariable.qqopenid);
				pw = StringUtils.getDESString(GlobalVariable.qqopenid);
				break;
			default:
				break;
			}
			// 登陆成功后缓存账号密码
			myApp.CachelocalUserInfo(ac, pw);

			// Runs only after ac and pw have been computed from GlobalVariable, so the cached
			// values are read before clearData.
			GlobalVariable.clearData();

			MyApplication.loginFinshed = true;
			// Broadcasts the user change and the run file update, then returns LoginRequestCode to
			// the caller and closes.
			sendBroadcast(new Intent("com.dalravik.wendao.app.USER_CHANGE"));
			sendBroadcast(new Intent("com.dalravik.wendao.app.UPDATA_RUNFILE"));
			AppUtils.SaveOrClearInstanceState(mContext, 0);
			setResult(UrlConstants.LoginRequestCode);
			finish();
			} else {
				Toast.makeText(mContext, "账号信息获取失败，登陆失败", Toast.LENGTH_SHORT)
						.show();
			}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (loginSubmitDialog != null && loginSubmitDialog.isShowing()) {
			loginSubmitDialog.dismiss();
		}
		// Logintype stays 0x2 after a WeChat tap, so each resume re-reads the WeChat data.
		// HttpWXLoginRegister is sent only when openid, nickname and head image URL are all
		// non-empty; otherwise the dialog is closed again.
		if (Logintype == 0x2) {// 微信登陆
			loginSubmitDialog = LoadingDialogUtills.createUploadDialog(this,
					"登录中...");
			loginSubmitDialog.show();

			WeChatLoginHelper.getWeChateLoginData();

			if (!TextUtils.isEmpty(GlobalVariable.wechatopenid)
					&& !TextUtils.isEmpty(GlobalVariable.wechatnickname)
					&& !TextUtils.isEmpty(GlobalVariable.wechatheadimgurl)) {
				HttpWXLoginRegister();
			} else {
				if (loginSubmitDialog != null && loginSubmitDialog.isShowing()) {
					loginSubmitDialog.dismiss();
				}
			}

		}
	}
	
	/**
	 * All three social requests share one shape: the openid is sent as wxopenid, username and
	 * password, along with picture and nickname, and only WeChat adds unionid. Each goes through
	 * post as USER_LOGIN, so initLoginStuff handles the reply.
	 */
	private void HttpWXLoginRegister() {
		// 用户微信登陆以及注册

		Map<String, String> reqParam = new HashMap<String, String>();
		reqParam.put("type", "wxlogin");
		reqParam.put("wxopenid", GlobalVariable.wechatopenid);
		reqParam.put("password", GlobalVariable.wechatopenid);
		reqParam.put("username", GlobalVariable.wechatopenid);
		reqParam.put("unionid", GlobalVariable.unionid);
		reqParam.put("wxpic",GlobalVariable.wechatheadimgurl );
		reqParam.put("nickname",GlobalVariable.wechatnickname );

		String data = FastjsonUtils.toJSONString(reqParam);

		data = StringUtils.getDESString(data);

		post(USER_LOGIN, data);
	}
	
	
	private void HttpQQLoginRegister() {

		Map<String, String> reqParam = new HashMap<String, String>();
		reqParam.put("type", "qqlogin");
		reqParam.put("wxopenid", GlobalVariable.qqopenid);
		reqParam.put("password", GlobalVariable.qqopenid);
		reqParam.put("username", GlobalVariable.qqopenid);
		reqParam.put("wxpic",GlobalVariable.qqheadurl);
		reqParam.put("nickname",GlobalVariable.qqnickname );

		String data = FastjsonUtils.toJSONString(reqParam);

		data = StringUtils.getDESString(data);

		post(USER_LOGIN, data);
	}
	
	private void HttpWBLoginRegister() {

		Map<String, String> reqParam = new HashMap<String, String>();
		reqParam.put("type", "wblogin");
		reqParam.put("wxopenid", GlobalVariable.sinaopenid);
		reqParam.put("password", GlobalVariable.sinaopenid);
		reqParam.put("username", GlobalVariable.sinaopenid);
		reqParam.put("wxpic",GlobalVariable.sinaheadimage);
		reqParam.put("nickname",GlobalVariable.sinanickname );

		String data = FastjsonUtils.toJSONString(reqParam);

		data = StringUtils.getDESString(data);

		post(USER_LOGIN, data);
	}

	
}

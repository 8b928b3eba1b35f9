/*
 * Main tabbed screen with three tabs, shown after the splash screen. onCreate builds the tabs and
 * bottom buttons, auto-logs in from stored credentials, reopens a run that was left unfinished,
 * and starts a background version check. Network replies and the update prompt both come back to
 * httpRequestHandler, which runs on the main thread. Tab selection keeps fragmentArray,
 * tabNameArray and the three FRAGMENT_* indices in step, and a double press of back exits.
 */
package com.dalravik.windrun;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.lidroid.xutils.http.RequestParams;
import com.dalravik.windrun.amusement.fragment.WRAmusement;
import com.dalravik.windrun.base.BaseFragmentActivity;
import com.dalravik.windrun.bean.User;
import com.dalravik.windrun.member.fragment.WRMember;
import com.dalravik.windrun.run.activity.newactivity.RunningActivity;
import com.dalravik.windrun.run.activity.newactivity.RunningHelper;
import com.dalravik.windrun.run.fragment.RunTabFragment;
import com.dalravik.windrun.utils.AppUtils;
import com.dalravik.windrun.utils.CaculateDataUtils;
import com.dalravik.windrun.utils.FastjsonUtils;
import com.dalravik.windrun.utils.HttpRequestUtils;
import com.dalravik.windrun.utils.StringUtils;
import com.dalravik.windrun.utils.UpdateUtils;
import com.dalravik.windrun.utils.des.Des;
import com.dalravik.windrun.utils.logcat.LogUtils;
import com.dalravik.windrun.utils.url.URLUtils;
import com.dalravik.windrun.view.fragmenthost.FragmentTabHost;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	/**
	 * These values index both fragmentArray and tabNameArray, so all three must keep the same
	 * order.
	 */
	public static final int FRAGMENT_FIRST = 0;
	public static final int FRAGMENT_THREE = 1;
	public static final int FRAGMENT_FIVE = 2;
	/**
	 * Message code for the update prompt; it shares httpRequestHandler with USER_LOGIN (2), so the
	 * two codes must differ.
	 */
	public static final int SHOW_UPDATA=3;
	private LinearLayout lly_first, lly_three;
	private RelativeLayout lly_five;
	private ImageView iv_showLogo;
	// 定义数组来存放Fragment界面
	@SuppressWarnings("unchecked")
	private Class<?> fragmentArray[] = { WRAmusement.class,
			RunTabFragment.class, WRMember.class };
	private FragmentTabHost mTabHost;
	private String[] tabNameArray = { "活动", "风跑", "我" };
	/**
	 * Time of the last back press that showed the exit prompt; 0 means the next press only shows
	 * the prompt.
	 */
	private long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.d("TTT主界面：onCreate");
		setContentView(R.layout.activity_main);
		// initView must run before checkIsLastRunFinished, because that method switches tabs
		// through mTabHost.
		initView();
		ShareSDK.initSDK(this);
		initUserInfo();
		checkIsLastRunFinished();
		checkUpdata();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			WindowManager.LayoutParams layoutParams = getWindow()
					.getAttributes();
			layoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | layoutParams.flags);
		}

	}

	/**
	 * Starts this activity in a new task and then WebViewAdActivity with the URL extra, so the web
	 * page opens on top of the main screen.
	 */
	public static void startSelfAndTask(Context context, String url) {
		Intent intent = new Intent();
		intent.setClass(context, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);

		context.startActivity(new Intent(context, WebViewAdActivity.class)
				.putExtra("URL", url));
	}

	public static void startSelf(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogUtils.d("主界面：onNewIntent");
		// Repeats the unfinished-run check each time an existing instance is brought forward with
		// a new intent.
		checkIsLastRunFinished();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * Written by the version-check thread and read when SHOW_UPDATA is handled, where it is passed
	 * to UpdateUtils.
	 */
	private String newCode = "";

	/**
	 * 检测版本更新的方法
	 */
	private void checkUpdata() {
		// The version lookup runs off the main thread; when a newer version is found, the UI work
		// goes back through httpRequestHandler as SHOW_UPDATA.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Prepares a Looper on this worker thread, since the thread is otherwise created
				// without one.
				Looper.prepare();
				String code = AppUtils.getNewVersionCode();
				newCode = code;
				LogUtils.d("最新版:" + AppUtils.getNewVersionCode());
				LogUtils.d("当前版:" + myApp.getVersionName());
				if (!TextUtils.isEmpty(code)) {
					LogUtils.d("是否是新版本："
							+ AppUtils.isNewVersion(code, myApp.getVersionName()));
					if (AppUtils.isNewVersion(code, myApp.getVersionName())) {
						LogUtils.d("不相同");
						Message ms = new Message();
						ms.what = SHOW_UPDATA;
						httpRequestHandler.sendMessage(ms);
					}
				}
			}
		}).start();
	}

	/**
	 * 检测运动是否完成的方法
	 * 
	 */
	private void checkIsLastRunFinished() {
		com.lidroid.xutils.util.LogUtils.d("执行了检测运动未完成的方法");
		// A false run state counts as an unfinished run: RunningActivity is reopened and the run
		// tab is selected underneath it.
		if (!CaculateDataUtils.getRunState(mContext)) {
			Intent intent = new Intent(mContext, RunningActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			mTabHost.setCurrentTab(FRAGMENT_THREE);
		}
	}

	/**
	 * 初始化页面布局的方法
	 */
	private void initView() {
		// 实例化TabHost对象，得到TabHost
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// Tab content fragments are placed in the realtabcontent container, and each tab is tagged
		// with its name from tabNameArray.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		// 得到fragment的个数
		int count = fragmentArray.length;
		for (int i = 0; i < count; i++) {
			// 为每一个Tab按钮设置文字和内容
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tabNameArray[i]).setIndicator(
					tabNameArray[i]);
			// 将Tab按钮添加进Tab选项卡中
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
		}
		initTabView();
	}

	/**
	 * 初始化tabView的方法
	 */
	private void initTabView() {

		lly_first = (LinearLayout) findViewById(R.id.lly_first);
		lly_three = (LinearLayout) findViewById(R.id.lly_three);
		lly_five = (RelativeLayout) findViewById(R.id.lly_five);
		// Opens on the run tab, which is the middle entry in both arrays.
		setCurrentTabIndex(FRAGMENT_THREE);
		lly_first.setOnClickListener(this);
		lly_three.setOnClickListener(this);
		lly_five.setOnClickListener(this);
	}

	/**
	 * 设置当前显示的Tab
	 * 
	 * @param index
	 */
	public void setCurrentTabIndex(int index) {
		// Selects the tab by its name tag and then marks only the matching bottom button as
		// selected; an index outside 0 to 2 throws on the array access.
		mTabHost.setCurrentTabByTag(tabNameArray[index]);

		switch (index) {
		case FRAGMENT_FIRST:
			lly_first.setSelected(true);
			lly_three.setSelected(false);
			lly_five.setSelected(false);
			break;
		case FRAGMENT_THREE:
			lly_three.setSelected(true);
			lly_first.setSelected(false);
			lly_five.setSelected(false);
			break;
		case FRAGMENT_FIVE:
			lly_five.setSelected(true);
			lly_first.setSelected(false);
			lly_three.setSelected(false);
			break;
		}
	}

	/**
	 * 控件的点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lly_three:
			setCurrentTabIndex(FRAGMENT_THREE);
			break;
		case R.id.lly_first:
			setCurrentTabIndex(FRAGMENT_FIRST);
			break;
		case R.id.lly_five:
			setCurrentTabIndex(FRAGMENT_FIVE);
		default:
			break;
		}
	}

	/**
	 * 对返回键的回调方法
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key-down events are always consumed; other keys go to the default handling.
		boolean flag = true;

		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// Two presses within 2000 ms exit. For example, with exitTime at 0 a press at 10000 ms
			// shows the prompt and records 10000; a second press at 11500 ms differs by 1500, so
			// finish() runs.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(mContext, "再按一次退出程序", Toast.LENGTH_SHORT)
						.show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ShareSDK.stopSDK(this);
		LogUtils.d("TTT主界面：onDestroy");
	}

	/**
	 * Reads the stored login name and password, DES-decrypts them, and logs in when both are
	 * present; otherwise it calls SaveOrClearInstanceState with 2. A decryption failure is only
	 * printed and leaves the fields unset.
	 */
	public void initUserInfo() {
		SharedPreferences sp = getSharedPreferences("com.dalravik.winrun.userinfo",
				Context.MODE_PRIVATE);
		try {
			acount = Des.decryptDES(sp.getString("loginname", ""), "YOUR_DES_KEY");
			password = Des.decryptDES(sp.getString("password", ""), "YOUR_DES_KEY");
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtils.d("这里自动登陆");
		if (!TextUtils.isEmpty(acount) && !TextUtils.isEmpty(password)) {
			Userlogin(acount, password);
		} else {
			AppUtils.SaveOrClearInstanceState(mContext, 2);
		}
	}

	Handler httpRequestHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case USER_LOGIN:
				// An empty response body is ignored. Otherwise the "data" and "errcode" fields are
				// read from the JSON, and only errcode "40000" with non-empty data counts as a
				// successful login.
				String dto = msg.obj.toString();
				if (TextUtils.isEmpty(dto)) {
				} else {
					String data = FastjsonUtils.getJsonString(msg.obj.toString(),
							"data");
					String StaCode = FastjsonUtils.getJsonString(
							msg.obj.toString(), "errcode");
					if (!TextUtils.isEmpty(data)) {
						if (StaCode.equals("40000")) {
							MyApplication.loginUser = FastjsonUtils
									.getBeanObject(data, User.class);
							if (MyApplication.loginUser != null) {
								// The fields are overwritten with their DES-encoded form before
								// caching, so they no longer hold plain text after a successful
								// login.
								acount = StringUtils.getDESString(acount);
								password = StringUtils.getDESString(password);
								myApp.CachelocalUserInfo(acount, password);
								// After caching, other components get a user-change broadcast, the
								// state is saved with value 0, unfinished run files are uploaded,
								// and loginFinshed is set.
								sendBroadcast(new Intent(
										"com.dalravik.wendao.app.USER_CHANGE"));
								AppUtils.SaveOrClearInstanceState(mContext,
										0);
								RunningHelper.upLoadUnFinishLoadFile2(mContext);
								MyApplication.loginFinshed = true;
							}
						}
					}
				}
				break;
			case SHOW_UPDATA:
				// newCode holds the version string found by the background check in checkUpdata.
				UpdateUtils mUpdateManager=new UpdateUtils(mContext, newCode);
				mUpdateManager.showComfireDialog();
				break;

			default:
				break;
			}
		}
	};

	private String acount;
	private String password;

	/**
	 * Both the HTTP request code passed to HttpRequestUtils.post and the handler case that parses
	 * its reply.
	 */
	public  static final int USER_LOGIN = 2;

	/**
	 * 网络请求用户登录的方法
	 */
	private void Userlogin(String ac, String pwd) {
		// The request map is empty, so the URL comes only from the login URL type.
		Map<String, String> reqParam = new HashMap<String, String>();
		String url = URLUtils.getConnectUrl(reqParam,
				URLUtils.UrlType.FUNCION_USER_LOGIN);
		User user = new User();
		user.setUsername(ac);
		user.setPassword(pwd);
		// The credentials travel as a User object serialised to JSON, DES-encoded, and posted as
		// the "data" body field; the reply arrives at httpRequestHandler as USER_LOGIN.
		String data = FastjsonUtils.toJSONString(user);
		data = StringUtils.getDESString(data);
		RequestParams params = new RequestParams();
		params.addBodyParameter("data", data);
		HttpRequestUtils.post(null, url, params, httpRequestHandler,
				USER_LOGIN, true);
	}

	private void updataAPP() {
	}
}

/*
 * Covers two kinds of local storage in MyApplication. The first test saves the login account,
 * simulates a restart by calling onCreate again, and checks that the user comes back only until
 * logout. The second test uses the `ask` helper to show when getDiskCache answers from cache and
 * when it falls through to a request. tearDown clears the static login user that both tests touch.
 */
package com.dalravik.windrun.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalravik.windrun.MyApplication;
import com.dalravik.windrun.bean.User;
import com.dalravik.windrun.utils.des.Des;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 本地保存的登录账号（LoginActivity 存、MyApplication 启动时取回、退出时清除）和接口的磁盘缓存
 */
@RunWith(RobolectricTestRunner.class)
public class LocalCacheTest {

	@After
	public void tearDown() {
		MyApplication.loginUser = null;
	}

	@Test
	public void signedInUserComesBackOnRestartUntilLogout() throws Exception {
		MyApplication app = MyApplication.getInstance();
		// The test starts with no stored account, so the later checks prove what this test saved.
		assertFalse(AppUtils.checkHasCacheAcount(app));
		// LoginActivity.initLoginStuff
		User user = new User();
		user.setUserId(42);
		user.setLoginkey("key42");
		// The static user is set before saving; mode 0 is expected to persist it, because id 42
		// and key42 come back after the restart.
		MyApplication.loginUser = user;
		// The account name and password are stored DES-encoded.
		app.CachelocalUserInfo(StringUtils.getDESString("13800000301"), StringUtils.getDESString("secret1"));
		AppUtils.SaveOrClearInstanceState(app, 0);
		// MainActivity.initUserInfo 用自己的密钥读出账号自动登录
		SharedPreferences sp = app.getSharedPreferences("com.dalravik.winrun.userinfo", Context.MODE_PRIVATE);
		// Reading the raw preferences and decrypting them checks that the stored form round-trips.
		assertEquals("13800000301", Des.decryptDES(sp.getString("loginname", ""), "YOUR_DES_KEY"));
		assertEquals("secret1", Des.decryptDES(sp.getString("password", ""), "YOUR_DES_KEY"));

		// 重新启动应用
		MyApplication.loginUser = null;
		// Calling onCreate again stands for an app restart; the user must be rebuilt from storage
		// alone.
		app.onCreate();
		assertEquals(42, MyApplication.loginUser.getUserId());
		assertEquals("key42", MyApplication.loginUser.getLoginkey());

		// UserSettingActivity 退出登录
		app.userLoginOut();
		// Logout clears both the in-memory user and the stored account, so the second onCreate
		// restores nothing.
		assertNull(MyApplication.loginUser);
		assertFalse(AppUtils.checkHasCacheAcount(app));
		app.onCreate();
		assertNull(MyApplication.loginUser);
	}

	/** MyApplication.getDiskCache 的结果："request" 为去请求接口，否则为交给 handler 的消息 */
	private static String ask(String key, long interval) {
		// A one-element array lets both the anonymous Handler and the lambda write the result.
		final String[] got = { null };
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got[0] = msg.what + " " + msg.obj;
			}
		};
		// The cache answers with what 5, or runs the Runnable when it has nothing fresh enough.
		MyApplication.getInstance().getDiskCache(key, interval, handler, 5, () -> got[0] = "request");
		// Robolectric's main looper does not run posted messages by itself; without idle(),
		// handleMessage would never fire.
		shadowOf(Looper.getMainLooper()).idle();
		// The result stays null if neither path ran.
		return got[0];
	}

	@Test
	public void diskCacheAnswersWhenFreshElseRequests() throws Exception {
		String url = "http://203.0.113.5/joggle/active/lists?pagesize=10&offset=0&memberid=42";
		String json = "{\"errcode\":\"40000\",\"data\":[{\"id\":1}]}";
		// Nothing is cached yet, so the call requests even with interval 0.
		assertEquals("request", ask(url, 0));
		// HttpRequestUtils 收到回复后的缓存
		HttpRequestUtils.setDiskCache(url, json, MyApplication.getInstance().mDiskCache);
		// Once an entry exists, intervals of 0 and 60000 ms both answer "5 " plus the JSON.
		assertEquals("5 " + json, ask(url, 0));
		assertEquals("5 " + json, ask(url, 60000));
		// An interval of -1 always asks for a request, even with a fresh entry.
		assertEquals("request", ask(url, -1));
		// After a 30 ms wait, a 10 ms limit makes the entry too old, so the call requests.
		Thread.sleep(30);
		assertEquals("request", ask(url, 10));
		// The key must match exactly; adding one character finds no entry.
		assertEquals("request", ask(url + "1", 60000));
	}
}

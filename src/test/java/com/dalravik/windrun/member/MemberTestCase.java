package com.dalravik.windrun.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.dalravik.windrun.AppTestCase;
import com.dalravik.windrun.MainActivity;
import com.dalravik.windrun.MyApplication;
import com.dalravik.windrun.R;
import com.dalravik.windrun.bean.RunDataRecord;
import com.dalravik.windrun.bean.RunResultData;
import com.dalravik.windrun.bean.User;
import com.dalravik.windrun.component.service.UploadDataFileService;
import com.dalravik.windrun.member.activity.LoginActivity;
import com.dalravik.windrun.utils.FastjsonUtils;
import com.dalravik.windrun.utils.FileHelper;
import com.tencent.mm.sdk.openapi.WXAuthActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.smssdk.SMSSDK;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Runs the member jobs as a user: the 我 tab, clicks, typing, the screens the app starts. */
public abstract class MemberTestCase extends AppTestCase {

	/**
	 * Every controller that open and start build is kept here so that closeScreens can close it
	 * after the test. The list is static because the helpers that fill it are static.
	 */
	private static final List<ActivityController<?>> opened = new ArrayList<>();

	/** Closes the test's screens (their 60 s resend countdowns end with them). */
	@After
	public void closeScreens() {
		for (ActivityController<?> c : opened) {
			c.close();
		}
		// Emptied so that the next test does not close these screens again.
		opened.clear();
	}

	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup takes the screen through create, start and resume. idle then runs what those steps
		// posted.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		opened.add(c);
		idle();
		return c.get();
	}

	/** Starts the app on the 我 tab; with a stored account the app signs in again at start: waits for that. */
	static MainActivity meTab() throws Exception {
		// Taken before the screen opens, because the sign-in at start replaces loginUser. The wait
		// compares by identity, so any new User object ends it. With no stored account there is
		// nothing to wait for.
		User before = MyApplication.loginUser;
		MainActivity main = open(MainActivity.class, null);
		click(main, R.id.lly_five);
		if (before != null) {
			waitUntil(() -> MyApplication.loginUser != before);
		}
		return main;
	}

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).isShown();
	}

	/** The message of the confirm dialog on screen, or null */
	static String dialogMsg() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Null when no dialog was shown, when the latest one is dismissed, or when it has no
		// dialog_msg view.
		View msg = d == null || !d.isShowing() ? null : d.findViewById(R.id.dialog_msg);
		return msg == null ? null : ((TextView) msg).getText().toString();
	}

	static void dialogClick(int id) {
		click(ShadowDialog.getLatestDialog().findViewById(id));
	}

	static Intent nextIntent() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no screen started", intent);
		return intent;
	}

	/** Opens, as Android would, the screen the app last asked for, which must be of the expected class. */
	static <T extends Activity> ActivityController<T> start(Class<T> expected) {
		Intent intent = nextIntent();
		// Checks the class before building, so a wrong screen fails here and not inside setup.
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(expected, intent).setup();
		opened.add(c);
		idle();
		return c;
	}

	static <T extends Activity> T next(Class<T> expected) {
		return start(expected).get();
	}

	/** Hands a finished screen's result back to the screen that started it for a result. */
	static void backFinished(Activity caller, Activity finished) {
		assertTrue("screen still open", finished.isFinishing());
		back(caller, finished);
	}

	static LoginActivity openLogin(MainActivity main) {
		click(main, R.id.layout_head);
		return next(LoginActivity.class);
	}

	static void submitLogin(MainActivity main, LoginActivity login, String password) throws Exception {
		type(login, R.id.et_login_password, password);
		click(login, R.id.tv_login_submit);
		// The click does not finish the screen at once, so this waits for it before the result is
		// handed back.
		waitUntil(login::isFinishing);
		backFinished(main, login);
	}

	static void login(MainActivity main, String account, String password) throws Exception {
		LoginActivity login = openLogin(main);
		type(login, R.id.et_login_name, account);
		submitLogin(main, login, password);
	}

	/** Signs in with QQ, WeChat or Weibo from the 我 tab */
	static void socialLogin(MainActivity main, int button) throws Exception {
		click(main, R.id.layout_head);
		ActivityController<LoginActivity> c = start(LoginActivity.class);
		click(c.get(), button);
		if (button == R.id.wechat_login) {// WeChat comes to the front and hands back
			// Takes the WeChat screen's intent off the queue. Pausing and resuming the login
			// screen is its return to the front.
			next(WXAuthActivity.class);
			c.pause().resume();
		}
		waitUntil(c.get()::isFinishing);
		backFinished(main, c.get());
	}

	/** The code of the last SMS sent to the phone */
	static String smsCode(String phone) {
		// Takes the first run of four digits, so a longer number would give its first four. The
		// test fails if there is none.
		Matcher m = Pattern.compile("\\d{4}").matcher(SMSSDK.getLastMessage(phone));
		assertTrue(m.find());
		return m.group();
	}

	/** Uploads a finished run as the app does after it (track file by FileHelper, UploadDataFileService). */
	static void uploadRun(double km) throws Exception {
		// Seconds since the epoch, so two uploads in the same second share a name.
		String name = String.valueOf(System.currentTimeMillis() / 1000);
		// Two track points, of types 1 and 4, as a start and an end.
		FileHelper.writeFile(new LatLng(22.54, 113.95), 1, name);
		FileHelper.writeFile(new LatLng(22.56, 113.97), 4, name);
		RunResultData data = new RunResultData();
		data.setFileName(name);
		data.setFileJourney(String.valueOf(km));
		// 330 s per km, the 5.50 min/km pace set below: 1.2 km gives 396 s.
		data.setFileTimer(String.valueOf((int) (km * 330)));
		data.setFileSpeed("5.50");
		data.setRunDistance((float) km * 1000);
		data.setSpeed(10.9);
		data.setOrbit(100);
		RunDataRecord record = new RunDataRecord();
		record.setFileName(name);
		record.setUserid(MyApplication.loginUser.getUserId());
		record.setCurrentState(4);
		record.setRunResultDataString(FastjsonUtils.toJSONString(data));
		// Taken before the upload, so the wait below ends only when beans are added. An upload
		// that earns none never ends it.
		int before = MyApplication.loginUser.getRunbeans();
		// Flags 0 and start id 1, as the first command.
		Robolectric.buildService(UploadDataFileService.class, new Intent().putExtra("data", record)).create().startCommand(0, 1);// as the framework: onHandleIntent on the service's worker thread
		waitUntil(() -> MyApplication.loginUser.getRunbeans() > before);
	}
}

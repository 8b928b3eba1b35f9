package com.dalravik.windrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalravik.windrun.bean.User;
import com.dalravik.windrun.utils.FastjsonUtils;
import com.dalravik.windrun.utils.HttpRequestUtils;
import com.dalravik.windrun.utils.StringUtils;
import com.dalravik.windrun.utils.url.URLUtils;
import com.dalravik.windrun.utils.url.URLUtils.UrlType;
import com.lidroid.xutils.http.RequestParams;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import joggle.JoggleServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the tests that run the app against the backend replacement (stubs/joggle) on a free
 * loopback port; windrun.address points the app at it. Below: the helpers the job tests share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@Before
	public void startServer() throws Exception {
		JoggleServer.start(0);
		System.setProperty("windrun.address", JoggleServer.getAddress());
	}

	@After
	public void stopServer() {
		JoggleServer.stop();
		// These static fields outlive the test, so the next test starts signed out and with no
		// location.
		System.clearProperty("windrun.address");
		MyApplication.loginUser = null;
		MyApplication.lat = MyApplication.lon = 0;
	}

	/** Runs the main looper, letting worker threads (HTTP, location) post to it, until the condition holds. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Ten seconds of wall time. Each round sleeps 20 ms for worker threads, then runs what
		// they posted to the main looper.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			idle();
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets ms pass on the main looper's clock. */
	protected static void advance(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Registers a new account with the request RegisteFragment sends, and signs it in as RegisteFragment
	 * does with the answer (the register screen itself is tested in the member jobs).
	 */
	public static User signUp(String phone, String password) throws Exception {
		User user = new User();
		user.setUsername(phone);
		user.setPassword(password);
		user.setPhone(phone);
		RequestParams params = new RequestParams();
		// The body is the user's JSON, DES-encoded, under "data".
		params.addBodyParameter("data", StringUtils.getDESString(FastjsonUtils.toJSONString(user)));
		User signedIn = FastjsonUtils.getBeanObject(post(UrlType.FUNCION_USER_REGISTER, params), User.class);
		MyApplication.loginUser = signedIn;
		// Caches DES of phone and password as the app stores them, so a new MainActivity signs in
		// again with them.
		MyApplication.getInstance().CachelocalUserInfo(StringUtils.getDESString(phone), StringUtils.getDESString(password));
		return signedIn;
	}

	/** Signs out as the app does (the cached password forgotten, so the main screen does not sign in again). */
	protected static void signOut() {
		MyApplication.getInstance().userLoginOut();
		idle();
	}

	// ------------------------------------------------------------------ state through the app's own requests

	/** Posts the body with the app's HttpRequestUtils, waits for the answer (errcode 40000) and returns its data. */
	protected static String post(UrlType type, RequestParams body) throws Exception {
		// The handler runs on the main looper, so reply is filled during an idle() inside
		// waitUntil.
		String[] reply = new String[1];
		HttpRequestUtils.post(null, URLUtils.getConnectUrl(new HashMap<String, String>(), type), body, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				reply[0] = String.valueOf(msg.obj);
			}
		}, 1, true);
		waitUntil(() -> reply[0] != null);
		// The whole reply is the assertion message, so a failure shows the server's answer.
		assertEquals(reply[0], "40000", FastjsonUtils.getJsonString(reply[0], "errcode"));
		return FastjsonUtils.getJsonString(reply[0], "data");
	}

	/** Posts as the app's screens do (loginkey of the signed-in user, DES body, Filedata), returns the answer's data */
	protected static String post(UrlType type, File file, String... keysAndValues) throws Exception {
		Map<String, String> params = new HashMap<>();
		// Needs a signed-in user; with no loginUser this throws.
		params.put("loginkey", MyApplication.loginUser.getLoginkey());
		// The arguments alternate key, value. An odd count throws, and a passed "loginkey"
		// replaces the signed-in one.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			params.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		RequestParams body = StringUtils.getRequestParamstData(params);
		if (file != null) {
			body.addBodyParameter("Filedata", file);
		}
		return post(type, body);
	}

	/**
	 * The signed-in user publishes with the request the publish screen (AddAmusementsActivity) sends, free and without
	 * the phone shown; start, end and signup in seconds from now. Returns the activity's id.
	 */
	protected static int quickPublish(String title, String address, double lat, double lon, long start, long end, long signup,
			boolean audit, String content) throws Exception {
		// Server times are in Unix seconds: start 3600 means an hour from now.
		long now = System.currentTimeMillis() / 1000;
		return Integer.parseInt(FastjsonUtils.getJsonString(post(UrlType.FUNCTION_ORDER_AMUSEMENTT_RESULT, null, "title", title,
				"address", address, "latitude", "" + lat, "longitude", "" + lon, "starttime", "" + (now + start), "endtime",
				"" + (now + end), "signuptime", "" + (now + signup), "fee", "0", "regaudit", audit ? "1" : "0", "isphone", "0",
				"content", content), "id"));
	}

	// ------------------------------------------------------------------ the screens as a user sees them

	protected static void click(View v) {
		v.performClick();
		idle();
	}

	protected static void click(Activity a, int id) {
		click(a.findViewById(id));
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** The text the view shows; null without a view. */
	protected static String text(View v) {
		// Any other view than a TextView throws ClassCastException.
		return v == null ? null : ((TextView) v).getText().toString();
	}

	protected static String text(View root, int id) {
		return text(root.findViewById(id));
	}

	protected static String text(Activity a, int id) {
		return text(a.findViewById(id));
	}

	protected static String text(Dialog d, int id) {
		return text(d.findViewById(id));
	}

	/** The first view under root showing exactly this text. */
	protected static View find(View root, String text) {
		// Depth-first, the root itself checked first. The text must match exactly.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View v = find(((ViewGroup) root).getChildAt(i), text);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The class name of the next activity the app started, or null. */
	protected static String started() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	/** The next activity started of this class (others started meanwhile are passed over). */
	protected static Intent started(Class<? extends Activity> type) {
		// Every intent read here is consumed, including passed-over ones, so a later started() no
		// longer sees them.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
				return i;
			}
		}
		throw new AssertionError(type.getSimpleName() + " not started");
	}

	/** Tears the fragment's view down and makes it again (detach, attach), as a tab or pager coming back does. */
	protected static void remakeView(FragmentManager fm, Fragment fragment) {
		fm.beginTransaction().detach(fragment).commit();
		// Running the detach before committing the attach makes the view really go and come back.
		// Two queued commits could merge into nothing.
		fm.executePendingTransactions();
		fm.beginTransaction().attach(fragment).commit();
		fm.executePendingTransactions();
	}

	/** Hands a screen's result back to the screen that started it for a result. */
	protected static void back(Activity caller, Activity screen) {
		// Robolectric finds the request by the screen's intent, so it must be the intent the
		// caller started for a result.
		shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		idle();
	}
}

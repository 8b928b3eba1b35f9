package com.dalravik.windrun;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalravik.windrun.bean.User;
import com.dalravik.windrun.utils.FastjsonUtils;
import com.dalravik.windrun.utils.HttpRequestUtils;
import com.dalravik.windrun.utils.StringUtils;
import com.dalravik.windrun.utils.url.URLUtils;
import com.lidroid.xutils.http.RequestParams;

import java.util.HashMap;
import java.util.concurrent.Callable;

import joggle.JoggleServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the tests that run the app against the backend replacement (stubs/joggle) on a free
 * loopback port; windrun.address points the app at it.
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
		System.clearProperty("windrun.address");
		MyApplication.loginUser = null;
	}

	/** Runs the main looper, letting worker threads (HTTP, location) post to it, until the condition holds. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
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
		params.addBodyParameter("data", StringUtils.getDESString(FastjsonUtils.toJSONString(user)));
		final Message[] reply = new Message[1];
		HttpRequestUtils.post(null, URLUtils.getConnectUrl(new HashMap<String, String>(), URLUtils.UrlType.FUNCION_USER_REGISTER),
				params, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						reply[0] = Message.obtain(msg);
					}
				}, 1, true);
		waitUntil(() -> reply[0] != null);
		User signedIn = FastjsonUtils.getBeanObject(FastjsonUtils.getJsonString(reply[0].obj.toString(), "data"), User.class);
		MyApplication.loginUser = signedIn;
		MyApplication.getInstance().CachelocalUserInfo(StringUtils.getDESString(phone), StringUtils.getDESString(password));
		return signedIn;
	}
}

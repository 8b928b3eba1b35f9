/*
 * Runs a JDK HttpServer on a free loopback port. It records every request line and answers with
 * the current `reply`, and the windrun.address property points the app's request URLs at this
 * server. A main-looper Handler copies each message it receives, so tests can poll with waitUntil
 * and then inspect what, arg1, obj and data. The tests cover a GET built from a URL template, a
 * POST whose DES-encrypted answer arrives decrypted and is replayed from the disk cache once the
 * server is gone, and error messages for answers that cannot be used.
 */
package com.dalravik.windrun.utils;

import static com.dalravik.windrun.AppTestCase.waitUntil;
import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalravik.windrun.MyApplication;
import com.dalravik.windrun.utils.des.Des;
import com.dalravik.windrun.utils.url.URLUtils;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * HttpRequestUtils 对着测试里的本机 HTTP 服务：windrun.address 把接口常量的 http://203.0.113.5/ 换成它
 */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestUtilsTest {
	private HttpServer server;
	/**
	 * The field is volatile because the server thread reads it while the test thread sets it.
	 */
	private volatile String reply = "";
	/**
	 * Server worker threads append here while the test thread reads, so the list must tolerate
	 * concurrent access.
	 */
	private final List<String> requests = new CopyOnWriteArrayList<String>();
	private final List<Message> messages = new CopyOnWriteArrayList<Message>();
	private Handler handler;

	@Before
	public void setUp() throws Exception {
		// Port 0 asks the OS for a free port, and a backlog of 0 means the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A single context at "/" catches every path, so any endpoint reaches this handler.
		server.createContext("/", exchange -> {
			// The method and URI, including the query, are stored in the same "GET /path?query"
			// form the assertions compare.
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			// `reply` is read on each request, so a test can change the answer between calls.
			byte[] body = reply.getBytes("UTF-8");
			// For the empty reply the length is 0, which makes the JDK server use chunked
			// encoding; the body is still empty.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// The real port is only known after binding, so it is read back from the server's address.
		System.setProperty("windrun.address", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Looper recycles a message after handleMessage returns, so a copy is stored.
				messages.add(Message.obtain(msg));
			}
		};
	}

	@After
	public void tearDown() {
		server.stop(0);
		// Clearing the property lets later tests build URLs against the default address again.
		System.clearProperty("windrun.address");
	}

	@Test
	public void getFillsTemplateAndReachesConfiguredAddress() throws Exception {
		reply = "{\"errcode\":\"40000\",\"data\":[]}";
		Map<String, String> params = new HashMap<String, String>();
		params.put("{pagesize}", "10");
		params.put("{offset}", "0");
		params.put("{memberid}", "7");
		// Each {placeholder} in the template is filled from the map; the expected URL shows the
		// query order follows the template, not the map.
		String url = URLUtils.getConnectUrl(params, URLUtils.UrlType.FUNCTION_LOAD_ALL_LIST_AMUSEMENTS);
		assertEquals("http://203.0.113.5/joggle/active/lists?pagesize=10&offset=0&memberid=7", url);

		// There is no cache and the flag is false; the reply must come back with what set to 2.
		HttpRequestUtils.get(null, url, null, handler, 2, false);
		waitUntil(() -> messages.size() > 0);
		// The request reached the local server even though the URL names another host, because the
		// property replaces the base address.
		assertEquals("GET /joggle/active/lists?pagesize=10&offset=0&memberid=7", requests.get(0));
		assertEquals(2, messages.get(0).what);
		assertEquals(reply, messages.get(0).obj);
	}

	@Test
	public void postDecryptsAnswerAndFallsBackToItWhenRefused() throws Exception {
		String json = "{\"errcode\":\"40000\",\"data\":{\"userId\":7}}";
		// The server answers with DES-encrypted JSON; with the last argument true, the handler
		// must receive the plain JSON.
		reply = Des.encryptDES(json, "YOUR_KEY");
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", "13800000302");
		String url = URLUtils.getConnectUrl(params, URLUtils.UrlType.FUNCION_USER_LOGIN);
		MyApplication app = MyApplication.getInstance();
		// The disk cache is passed so this reply is stored under the URL and can be replayed when
		// the server is stopped.
		HttpRequestUtils.post(app.mDiskCache, url, StringUtils.getRequestParamstData(params), handler, 3, true);
		waitUntil(() -> messages.size() > 0);
		// The login parameters travel in the POST body, so the request line has no query string.
		assertEquals("POST /joggle/userlogin/login", requests.get(0));
		assertEquals(3, messages.get(0).what);
		assertEquals(json, messages.get(0).obj);

		// 服务器不在了：先报错（what -1，arg1 为请求的 what，code 0），再交出缓存的上次回复
		server.stop(0);
		// Earlier messages are cleared so the indexes below refer only to the second call.
		messages.clear();
		HttpRequestUtils.post(app.mDiskCache, url, StringUtils.getRequestParamstData(params), handler, 3, true);
		// Two messages are expected: first the error, then the cached answer.
		waitUntil(() -> messages.size() > 1);
		Message error = messages.get(0);
		assertEquals(-1, error.what);
		assertEquals(3, error.arg1);
		assertEquals("0", error.getData().getString("code"));
		// A connection failure also shows this toast.
		assertEquals("网络请求异常，请检测网络连接状态", ShadowToast.getTextOfLatestToast());
		assertEquals(3, messages.get(1).what);
		// The cached copy is delivered already decrypted, with the original what of 3.
		assertEquals(json, messages.get(1).obj);
	}

	/** 解不开的回复、空的回复：报错给调用方（what -1，arg1 为请求的 what），不让它一直等（修正前：什么也不发） */
	@Test
	public void undecryptableOrEmptyAnswerIsReportedAsError() throws Exception {
		String url = URLUtils.getConnectUrl(new HashMap<String, String>(), URLUtils.UrlType.FUNCION_USER_LOGIN);
		// One answer is an HTML error page that is not DES text, and the other is an empty body.
		for (String answer : new String[] { "<html>502 Bad Gateway</html>", "" }) {
			reply = answer;
			messages.clear();
			// Without a disk cache, the only message the test can see is the error.
			HttpRequestUtils.post(null, url, StringUtils.getRequestParamstData(new HashMap<String, String>()), handler, 4, true);
			waitUntil(() -> messages.size() > 0);
			assertEquals(-1, messages.get(0).what);
			// arg1 carries the what of the failed request, so the caller can tell which request
			// broke.
			assertEquals(4, messages.get(0).arg1);
		}
	}
}

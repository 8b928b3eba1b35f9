/*
 * Sends each request on its own daemon thread through HttpURLConnection and posts every callback
 * to the main looper, with onStart posted before the thread starts. A GET carries its fields in
 * the query; other methods send a multipart body when files are present, else a UTF-8 form body. A
 * non-2xx status fails with that code, while a thrown exception is retried up to retryCount more
 * times and then fails with code 0. A 2xx body becomes UTF-8 text or, for download, the target
 * file.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 代替 xUtils 2 的 HttpUtils（原库不可用）：send 和 download 在一个工作线程上用 JDK 的 HttpURLConnection 发请求，
 * 回调 onStart、onLoading、onSuccess、onFailure 都在主线程上执行。
 * 2xx 的回复交给 onSuccess（文字按 UTF-8 读）；其他状态码交给 onFailure，HttpException 的 code 为状态码，
 * 连不上服务器、超时等为 0。表单字段用 application/x-www-form-urlencoded（UTF-8），加了文件时用 multipart/form-data；
 * GET 的表单字段放进 query。
 */
public class HttpUtils {

	/** 这个替代品从不缓存回复 */
	public final static HttpCache sHttpCache = new HttpCache();

	private int connectTimeout = 15 * 1000;
	private int soTimeout = 15 * 1000;
	private int retryCount = 0;

	/**
	 * setEnabled has an empty body here, so switching caching on has no effect; the xUtils cache
	 * keeps responses for the methods it is enabled for.
	 */
	public static class HttpCache {
		/** 从不缓存，所以无事可做 */
		public void setEnabled(HttpRequest.HttpMethod method, boolean enabled) {
		}
	}

	/** 连接超时（毫秒） */
	public HttpUtils configTimeout(int timeout) {
		connectTimeout = timeout;
		return this;
	}

	/** 读取超时（毫秒） */
	public HttpUtils configSoTimeout(int timeout) {
		soTimeout = timeout;
		return this;
	}

	/** 连不上服务器时重试的次数（默认 0） */
	public HttpUtils configRequestRetryCount(int count) {
		retryCount = count;
		return this;
	}

	/**
	 * send and download return nothing here, while xUtils returns an HttpHandler that the caller
	 * can use to cancel the request.
	 */
	public void send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<String> callBack) {
		start(method, url, params, null, callBack);
	}

	/** GET url，存到 target，成功时 result 为该文件 */
	public void download(String url, String target, RequestCallBack<File> callBack) {
		start(HttpRequest.HttpMethod.GET, url, null, new File(target), callBack);
	}

	private <T> void start(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final File target, final RequestCallBack<T> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		main.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0;; i++) {
					try {
						request(main, method, url, params, target, callBack);
						return;
					} catch (Exception e) {
						if (i >= retryCount) {
							failure(main, callBack, new HttpException(0, e));
							return;
						}
					}
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	@SuppressWarnings("unchecked")
	private <T> void request(Handler main, HttpRequest.HttpMethod method, String url, RequestParams params,
			File target, RequestCallBack<T> callBack) throws IOException {
		byte[] body = null;
		String contentType = null;
		if (params != null && method == HttpRequest.HttpMethod.GET) {
			if (!params.getBodyParams().isEmpty()) {
				url += (url.contains("?") ? "&" : "?") + formEncode(params.getBodyParams());
			}
		} else if (params != null && !params.getFileParams().isEmpty()) {
			String boundary = "----WindRun" + System.currentTimeMillis();
			contentType = "multipart/form-data; boundary=" + boundary;
			body = multipart(params, boundary);
		} else if (params != null && !params.getBodyParams().isEmpty()) {
			contentType = "application/x-www-form-urlencoded; charset=UTF-8";
			body = formEncode(params.getBodyParams()).getBytes("UTF-8");
		}

		HttpURLConnection conn = (HttpURLConnection) new URL(encodeNonAscii(url)).openConnection();
		try {
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(soTimeout);
			conn.setRequestMethod(method.name());
			if (params != null) {
				for (Map.Entry<String, String> header : params.getHeaders().entrySet()) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(body);
				} finally {
					out.close();
				}
				loading(main, callBack, body.length, body.length, true);
			}

			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				String message = conn.getResponseMessage();
				failure(main, callBack, new HttpException(code, message));
				return;
			}

			if (target != null && target.getParentFile() != null) {
				target.getParentFile().mkdirs();
			}
			OutputStream out = target != null ? new FileOutputStream(target) : new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			long total = conn.getContentLength();
			long current = 0;
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					current += n;
					loading(main, callBack, total, current, false);
				}
			} finally {
				in.close();
				out.close();
			}
			Object result = target != null ? target : new String(((ByteArrayOutputStream) out).toByteArray(), "UTF-8");
			final ResponseInfo<T> info = new ResponseInfo<T>((T) result, code);
			final RequestCallBack<T> cb = callBack;
			main.post(new Runnable() {
				@Override
				public void run() {
					cb.onSuccess(info);
				}
			});
		} finally {
			conn.disconnect();
		}
	}

	private static <T> void loading(Handler main, final RequestCallBack<T> callBack, final long total, final long current,
			final boolean isUploading) {
		main.post(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(total, current, isUploading);
			}
		});
	}

	private static <T> void failure(Handler main, final RequestCallBack<T> callBack, final HttpException error) {
		main.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, error.getMessage());
			}
		});
	}

	private static String formEncode(Map<String, String> fields) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> field : fields.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(field.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	private static byte[] multipart(RequestParams params, String boundary) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, String> field : params.getBodyParams().entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n\r\n"
					+ field.getValue() + "\r\n").getBytes("UTF-8"));
		}
		for (Map.Entry<String, File> file : params.getFileParams().entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\""
					+ file.getValue().getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file.getValue());
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		return out.toByteArray();
	}

	/** 地址里的中文等非 ASCII 字符、URL 中不允许的字符和落单的 % 按 UTF-8 转成 %XX */
	private static String encodeNonAscii(String url) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i += Character.charCount(url.codePointAt(i))) {
			int c = url.codePointAt(i);
			String ch = new String(Character.toChars(c));
			boolean escape = c > 0x7f || " {}|\"<>\\^`".indexOf(c) >= 0
					|| (c == '%' && !url.substring(i).matches("(?s)%[0-9a-fA-F]{2}.*"));
			sb.append(escape ? URLEncoder.encode(ch, "UTF-8").replace("+", "%20") : ch);
		}
		return sb.toString();
	}
}

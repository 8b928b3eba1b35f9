package com.lidroid.xutils.http.client;

/**
 * 代替 xUtils 2 的 HttpRequest（原库不可用）：这里只保留请求方法的枚举 HttpMethod。
 */
public class HttpRequest {

	public enum HttpMethod {
		GET, POST, PUT, DELETE
	}
}

package com.lidroid.xutils.http;

/**
 * 代替 xUtils 2 的 ResponseInfo（原库不可用）：请求的结果（文字或下载的文件）和 HTTP 状态码。
 */
public class ResponseInfo<T> {

	public final T result;
	public final int statusCode;

	public ResponseInfo(T result, int statusCode) {
		this.result = result;
		this.statusCode = statusCode;
	}
}

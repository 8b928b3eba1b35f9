/*
 * An error carrying an HTTP status code, or 0.
 */
package com.lidroid.xutils.exception;

/**
 * 代替 xUtils 2 的 HttpException（原库不可用）：exceptionCode 为 HTTP 状态码，连不上服务器时为 0。
 */
public class HttpException extends Exception {

	private final int exceptionCode;

	public HttpException(int exceptionCode, String message) {
		super(message);
		this.exceptionCode = exceptionCode;
	}

	public HttpException(int exceptionCode, Throwable cause) {
		super(cause);
		this.exceptionCode = exceptionCode;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}

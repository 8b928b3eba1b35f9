/*
 * Holds shared HTTP settings: error codes paired with user-facing messages, connect and read
 * timeouts in milliseconds, and the code for a user already logged in on another device.
 */
package com.dalravik.windrun.utils.url;

public class HttpConstants {

	/** 连接超时 */
	public static final int REQUEST_TIMEOUT_CODE = 1010;
	public static final String REQUEST_TIMEOUT_SUMMARY = "网络连接超时！";
	/** url非法 */
	public static final int REQUEST_URL_LLEGAL_CODE = 1011;
	public static final String REQUEST_URL_LLEGAL_SUMMARY = "url格式不正确！";
	/** http请求设置连接超时，单位毫秒 */
	public static final int REQUEST_CONNET_TIMEOUT = 8000;
	/** http请求设置读取超时，单位毫秒 */
	public static final int REQUEST_SO_TIMEOUT = 8000;

	public static final String FUNCTION_INDEX_ALLDATA = "";

	/**
	 * 用户在其他设备已经登录
	 */
	public static final int REQUEST_LOGGED_IN_OTHER_CODE = 409;
}

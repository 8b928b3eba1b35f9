/*
 * Holds process-wide static fields for third-party login: the WeChat app id and API handle, plus
 * the user identity and profile values received from WeChat, Sina Weibo and QQ. clearData sets
 * only the user values to null; WX_APP_ID and WXapi keep their values.
 */
package com.dalravik.windrun.fifthitem;

import com.tencent.mm.sdk.openapi.IWXAPI;

/**
 * 第三方登录的全局变量
 */
public class GlobalVariable {
	/** 微信 **/
	public static String WX_APP_ID = "YOUR_WX_APP_ID";
	public static IWXAPI WXapi;
	public static String wechatopenid;
	public static String wechatnickname;
	public static String wechatheadimgurl;
	public static String unionid;
	/** 新浪微博 **/
	public static String sinaopenid;
	public static String sinanickname;
	public static String sinagender;
	public static String sinaheadimage;
	/** QQ **/
	public static String qqopenid;
	public static String accessToken;
	public static String qqnickname;
	public static String qqheadurl;
	public static String qqgender;

	/**
	 * 清除第三方登录的数据
	 */
	public static void clearData() {
		wechatopenid = null;
		wechatnickname = null;
		wechatheadimgurl = null;
		unionid = null;
		sinaopenid = null;
		sinanickname = null;
		sinagender = null;
		sinaheadimage = null;
		qqopenid = null;
		accessToken = null;
		qqnickname = null;
		qqheadurl = null;
		qqgender = null;
	}
}

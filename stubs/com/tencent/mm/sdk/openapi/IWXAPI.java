// Stand-in for the old WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPI (the link to the WeChat app).
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	/** 发出请求; 替身只处理授权请求 */
	boolean sendReq(SendAuth.Req req);

	/**
	 * Stand-in only: the answer to the last auth request, which the real WeChat hands to the app's
	 * wxapi.WXEntryActivity; null before any request.
	 */
	SendAuth.Resp getLastResp();
}

/*
 * Handles WeChat login in two steps. WXLogin sends an authorization request through the shared API
 * object in GlobalVariable. getWeChateLoginData later copies the user fields from the last
 * response into GlobalVariable, and does nothing until a response exists.
 */
package com.dalravik.windrun.utils;

import com.dalravik.windrun.fifthitem.GlobalVariable;
import com.tencent.mm.sdk.openapi.SendAuth;

/**
 * 微信登录: 发出授权请求, 取回授权用户的资料
 */
public class WeChatLoginHelper {

	/** 通过 GlobalVariable.WXapi 向微信发出授权请求 */
	public static void WXLogin() {
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "windrun_login";
		// GlobalVariable.WXapi must already be set when this runs; the request asks for the
		// user-info scope.
		GlobalVariable.WXapi.sendReq(req);
	}

	/** 取微信的授权结果, 填入 GlobalVariable */
	public static void getWeChateLoginData() {
		SendAuth.Resp resp = GlobalVariable.WXapi.getLastResp();
		if (resp == null) {// 微信还没有回应
			return;
		}
		// Each call overwrites all four globals with the fields of the latest response.
		GlobalVariable.wechatopenid = FastjsonUtils.getJsonString(resp.userInfo, "openid");
		GlobalVariable.wechatnickname = FastjsonUtils.getJsonString(resp.userInfo, "nickname");
		GlobalVariable.wechatheadimgurl = FastjsonUtils.getJsonString(resp.userInfo, "headimgurl");
		GlobalVariable.unionid = FastjsonUtils.getJsonString(resp.userInfo, "unionid");
	}
}

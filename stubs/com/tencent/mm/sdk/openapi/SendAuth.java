// Stand-in for the old WeChat SDK's com.tencent.mm.sdk.openapi.SendAuth: the sign-in request and its answer.
package com.tencent.mm.sdk.openapi;

public class SendAuth {

	public static class Req {
		public String scope;
		public String state;
	}

	public static class Resp {
		/**
		 * The stand-in's answer carries the signed-in user as WeChat's web API (sns/userinfo) would give it
		 * for the answered code (there is no network here): JSON with openid, nickname, sex, headimgurl, unionid.
		 */
		public String userInfo;
	}
}

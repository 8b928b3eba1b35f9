// Stand-in for the old WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory: the IWXAPI it makes plays the
// WeChat app without network: WeChat counts as installed, and an auth request is approved at once for a
// local identity (the answer is kept for IWXAPI.getLastResp) while WXAuthActivity takes the front briefly.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {

			private SendAuth.Resp lastResp;

			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return true;
			}

			@Override
			public boolean sendReq(SendAuth.Req req) {
				SendAuth.Resp resp = new SendAuth.Resp();
				resp.userInfo = "{\"openid\":\"wx-local-user\",\"nickname\":\"微信用户\",\"sex\":1,"
						+ "\"headimgurl\":\"http://sns.example/wx-local-user.png\",\"unionid\":\"wx-local-union\"}";
				lastResp = resp;
				Log.i("WXAPI", "auth " + req.scope + ": " + resp.userInfo);
				context.startActivity(new Intent(context, WXAuthActivity.class));
				return true;
			}

			@Override
			public SendAuth.Resp getLastResp() {
				return lastResp;
			}
		};
	}
}

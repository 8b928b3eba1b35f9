// Stand-in for Tencent QQ open SDK com.tencent.tauth.Tencent: login() signs in at once, without network,
// with a local identity and completes through the IUiListener on the main thread with the JSON the SDK
// answers (ret, msg, openid, access_token, expires_in) as an org.json.JSONObject.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	private String appId;
	private QQToken token = new QQToken();

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void login(Activity activity, String scope, final IUiListener listener) {
		final JSONObject jo = new JSONObject();
		try {
			jo.put("ret", 0);
			jo.put("msg", "");
			jo.put("openid", "qq-local-user");
			jo.put("access_token", "qq-local-token");
			jo.put("expires_in", "7776000");
		} catch (JSONException e) {
		}
		Log.i("Tencent", "login " + appId + ": " + jo);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(jo);
			}
		});
	}

	public void logout(Context context) {
		token = new QQToken();
	}

	public void setOpenId(String openId) {
		token.setOpenId(openId);
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		token.setAccessToken(accessToken, expiresIn);
	}

	public QQToken getQQToken() {
		return token;
	}

	/** login() 已直接回调, 这里没有要交回的结果 */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}
}

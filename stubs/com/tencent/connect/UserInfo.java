// Stand-in for Tencent QQ open SDK com.tencent.connect.UserInfo: getUserInfo() answers the local QQ user's
// profile, without network, through the IUiListener on the main thread, as the JSON the SDK answers
// (ret, msg, nickname, figureurl_qq_2, gender) in an org.json.JSONObject.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

	private QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		// Fixed answer for any token, unlike the SDK's network lookup.
		final JSONObject jo = new JSONObject();
		try {
			jo.put("ret", 0);
			jo.put("msg", "");
			jo.put("nickname", "QQ用户");
			jo.put("figureurl_qq_2", "http://sns.example/qq-local-user.png");
			jo.put("gender", "男");
		} catch (JSONException e) {
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(jo);
			}
		});
	}
}

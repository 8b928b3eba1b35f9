// Stand-in for Tencent QQ open SDK com.tencent.connect.auth.QQToken: the signed-in openid and access token.
package com.tencent.connect.auth;

public class QQToken {

	private String openId;
	private String accessToken;
	private String expiresIn;

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		this.accessToken = accessToken;
		this.expiresIn = expiresIn;
	}
}

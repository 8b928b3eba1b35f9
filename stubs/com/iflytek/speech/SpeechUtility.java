// Stand-in for iFlytek speech com.iflytek.speech.SpeechUtility (the link to the speech service app).
package com.iflytek.speech;

import android.content.Context;

public class SpeechUtility {

	private static SpeechUtility utility;
	private String appid;

	public static SpeechUtility getUtility(Context context) {
		if (utility == null) {
			utility = new SpeechUtility();
		}
		return utility;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}
}

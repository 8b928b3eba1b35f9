// Stand-in for SMSSDK (cn.smssdk.SMSSDK, Mob's SMS code service), without network:
// getVerificationCode makes a random 4-digit code and "delivers" it (logged, tag "SMSSDK", and kept as the
// last message sent to that phone: SMSSDK.getLastMessage(phone)); submitVerificationCode checks it.
// Both answer through the registered handlers' afterEvent(event, result, data), at once on the caller's
// thread (the callers pass it on through a Handler); a wrong code answers RESULT_ERROR with a Throwable
// whose message is the SDK's JSON error ({"status":468,"detail":"..."}).
package cn.smssdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SMSSDK {

	public static final int RESULT_COMPLETE = -1;
	public static final int RESULT_ERROR = 0;
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

	private static final List<EventHandler> handlers = new ArrayList<EventHandler>();
	private static final Map<String, String> codes = new HashMap<String, String>();
	private static final Map<String, String> messages = new HashMap<String, String>();
	private static final Random random = new Random();

	public static void initSDK(Context context, String appKey, String appSecret, boolean warnOnReadContact) {
	}

	public static void registerEventHandler(EventHandler handler) {
		handlers.add(handler);
	}

	public static void unregisterEventHandler(EventHandler handler) {
		handlers.remove(handler);
	}

	public static void getVerificationCode(String country, String phone) {
		String code = String.format("%04d", random.nextInt(10000));
		codes.put(country + phone, code);
		String message = "【风跑】您的验证码是" + code + "，请勿告诉他人。";
		messages.put(phone, message);
		Log.i("SMSSDK", "+" + country + " " + phone + ": " + message);
		afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
	}

	public static void submitVerificationCode(String country, String phone, String code) {
		if (code != null && code.equals(codes.get(country + phone))) {
			afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, null);
		} else {
			afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR,
					new Throwable("{\"status\":468,\"detail\":\"验证码错误\"}"));
		}
	}

	/** 最近一次发给该手机号的短信, 没有为 null */
	public static String getLastMessage(String phone) {
		return messages.get(phone);
	}

	private static void afterEvent(int event, int result, Object data) {
		for (EventHandler h : new ArrayList<EventHandler>(handlers)) {
			h.afterEvent(event, result, data);
		}
	}
}

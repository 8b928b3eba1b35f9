/*
 * String helpers for the app. They rewrite server addresses, DES-encrypt request bodies, format
 * dates, durations and pace, produce relative times, and check phone numbers, e-mails and digits.
 * getServerUrl is the hub for addresses: getTotalImageUrl builds a full URL from a server path and
 * passes it through getServerUrl. The date formatters share one private format helper that uses
 * the China locale.
 */
package com.dalravik.windrun.utils;

import com.lidroid.xutils.http.RequestParams;
import com.dalravik.windrun.utils.des.Des;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StringUtils {

	/** 所有接口地址使用的后台地址 */
	private static final String APP_ADDRESS = "http://203.0.113.5/";
	/** 版本检查与安装包下载的地址 */
	private static final String[] HOSTS = { APP_ADDRESS, "http://updates.example/", "http://files.example/" };

	/**
	 * 按系统属性 windrun.address（以 "/" 结尾，默认 http://203.0.113.5/）替换请求地址的域名
	 */
	public static String getServerUrl(String url) {
		// The property is read on every call, so changing it at runtime affects the next URL
		// built.
		String address = System.getProperty("windrun.address", APP_ADDRESS);
		// The first host that prefixes the URL is swapped for the configured address. URLs that
		// match no host come back unchanged, and so does null.
		for (String host : HOSTS) {
			if (url != null && url.startsWith(host)) {
				return address + url.substring(host.length());
			}
		}
		return url;
	}

	/**
	 * DES 加密
	 */
	public static String getDESString(String plain) {
		try {
			return Des.encryptDES(plain, "YOUR_DES_KEY");
		} catch (Exception e) {
			// Any encryption error yields an empty string, so the caller's data field ends up
			// empty rather than failing.
			return "";
		}
	}

	/**
	 * 请求参数：加密后的 json 放在 data 字段
	 */
	public static RequestParams getRequestParamstData(Map<String, String> reqParam) {
		RequestParams params = new RequestParams();
		// The map is turned into JSON, encrypted, and sent as the single body field named data.
		params.addBodyParameter("data", getDESString(FastjsonUtils.toJSONString(reqParam)));
		return params;
	}

	/**
	 * 服务器返回的图片路径转成完整地址
	 */
	public static String getTotalImageUrl(String path) {
		// Strings starting with http, including https ones, are treated as already complete.
		if (path == null || path.startsWith("http")) {
			return path;
		}
		// One leading slash is dropped so the path joins the base address without a double slash;
		// for example, "/img/a.jpg" becomes the base plus "img/a.jpg".
		return getServerUrl(APP_ADDRESS + (path.startsWith("/") ? path.substring(1) : path));
	}

	private static String format(String pattern, long ms) {
		// A new formatter is made on each call, since SimpleDateFormat is not safe to share
		// between threads.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(ms));
	}

	/**
	 * 年-月-日
	 */
	public static String getNormalTimeNYR(long ms) {
		return format("yyyy-MM-dd", ms);
	}

	/**
	 * 年-月-日 时:分
	 */
	public static String getNormalTimeString(long ms) {
		return format("yyyy-MM-dd HH:mm", ms);
	}

	/**
	 * 时:分
	 */
	public static String getHourMin(long ms) {
		return format("HH:mm", ms);
	}

	/**
	 * 跑步记录的年月，参数为秒
	 */
	public static String getRecordMonthAndYear(int seconds) {
		// Multiplying by 1000L does the math in long; in int, seconds since 1970 times 1000 would
		// overflow.
		return format("yyyy年MM月", seconds * 1000L);
	}

	/**
	 * 友好的时间显示：刚刚、x分钟前、x小时前、x天前
	 */
	public static String friendlyPubTime(long ms) {
		// This is the elapsed time in whole seconds; a time in the future gives a negative value
		// and shows as "刚刚". Example: 5400 seconds ago is under a day, so 5400 / 3600 gives
		// "1小时前". From 30 days on, the plain date is shown.
		long diff = (System.currentTimeMillis() - ms) / 1000;
		if (diff < 60) {
			return "刚刚";
		} else if (diff < 60 * 60) {
			return diff / 60 + "分钟前";
		} else if (diff < 24 * 60 * 60) {
			return diff / 3600 + "小时前";
		} else if (diff < 30 * 24 * 60 * 60) {
			return diff / (24 * 3600) + "天前";
		}
		return getNormalTimeNYR(ms);
	}

	/**
	 * 秒数转成 时:分:秒
	 */
	public static String getHMSTime(int seconds) {
		// Example: 3725 seconds gives 01:02:05. Hours are not capped at 24.
		return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
	}

	/**
	 * 配速（分钟/公里）转成 分'秒"
	 */
	public static String getHMSTSpeed(double minPerKm) {
		// Minutes are turned into rounded seconds; for example, 5.5 min/km gives 330 seconds,
		// shown as 05'30".
		return getHMSTSpeedByCount((int) Math.round(minPerKm * 60));
	}

	/**
	 * 每公里秒数转成 分'秒"
	 */
	public static String getHMSTSpeedByCount(int seconds) {
		return String.format(Locale.CHINA, "%02d'%02d\"", seconds / 60, seconds % 60);
	}

	/**
	 * 秒数转成 x小时x分钟
	 */
	public static String getHMSDate(int seconds) {
		int hour = seconds / 3600;
		int min = seconds % 3600 / 60;
		String text = "";
		// Seconds are dropped. Examples: 3600 gives "1小时" with no minutes part, 3660 gives
		// "1小时1分钟", and 0 gives "0分钟".
		if (hour > 0) {
			text = hour + "小时";
		}
		if (min > 0 || hour == 0) {
			text = text + min + "分钟";
		}
		return text;
	}

	/**
	 * 计时文本（时:分:秒 或 分:秒）转成 x小时x分x秒
	 */
	public static String getHMSDateByDFTimer(String timer) {
		try {
			// Each colon-separated part is folded in base 60, so "1:02:03" gives 3723 seconds and
			// "05:30" gives 330.
			String[] parts = timer.trim().split(":");
			int seconds = 0;
			for (String part : parts) {
				seconds = seconds * 60 + Integer.parseInt(part);
			}
			int hour = seconds / 3600;
			String text = hour > 0 ? hour + "小时" : "";
			// 3723 yields "1小时2分3秒". Under an hour, the hour part is omitted.
			return text + seconds % 3600 / 60 + "分" + seconds % 60 + "秒";
		} catch (Exception e) {
			// A null timer, or any part that is not a number, ends here with an empty string.
			return "";
		}
	}

	/**
	 * 是否手机号
	 */
	public static boolean isMobileNO(String mobiles) {
		// Accepts exactly eleven digits: a 1, then a digit from 3 to 9, then nine more.
		return mobiles != null && Pattern.matches("^1[3-9]\\d{9}$", mobiles);
	}

	/**
	 * 是否邮箱
	 */
	public static boolean isEmail(String email) {
		return email != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
	}

	/**
	 * 是否全为数字
	 */
	public static boolean isNumeric(String str) {
		return str != null && Pattern.matches("^\\d+$", str);
	}

	/**
	 * 是否为空
	 */
	public static boolean isEmpty(String str) {
		// Whitespace-only strings also count as empty.
		return str == null || str.trim().length() == 0;
	}
}

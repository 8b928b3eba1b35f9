/*
 * Thin wrappers over fastjson that turn parse failures into fallback values instead of exceptions:
 * an empty string, null, or an empty list. getSummary builds on getJsonString to pick a readable
 * error message out of a response body.
 */
package com.dalravik.windrun.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * fastjson 解析工具类
 */
public class FastjsonUtils {

	/**
	 * 取 json 顶层某个键的值（对象和数组返回 json 文本），没有或无法解析时返回 ""
	 */
	public static String getJsonString(String json, String key) {
		try {
			JSONObject object = JSON.parseObject(json);
			// A null parse result is mapped to "", the same as a missing key.
			if (object == null) {
				return "";
			}
			String value = object.getString(key);
			return value == null ? "" : value;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * json 转对象，失败返回 null
	 */
	public static <T> T getBeanObject(String json, Class<T> cls) {
		try {
			return JSON.parseObject(json, cls);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * json 数组转列表，失败返回空列表
	 */
	public static <T> List<T> getBeanList(String json, Class<T> cls) {
		List<T> list = null;
		try {
			list = JSON.parseArray(json, cls);
		} catch (Exception e) {
		}
		// Never returns null: a failed or null parse gives a new empty list.
		return list == null ? new ArrayList<T>() : list;
	}

	/**
	 * 对象转 json
	 */
	public static String toJSONString(Object object) {
		return JSON.toJSONString(object);
	}

	/**
	 * 请求失败时返回内容的摘要：errmsg，没有时为返回内容本身
	 */
	public static String getSummary(String body) {
		String errmsg = getJsonString(body, "errmsg");
		// {"errmsg":"bad token"} yields "bad token"; a body without errmsg, or one that is not
		// JSON, is returned whole, and a null body becomes "".
		if (errmsg.length() > 0) {
			return errmsg;
		}
		return body == null ? "" : body;
	}
}

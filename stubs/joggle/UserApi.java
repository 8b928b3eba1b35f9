/*
 * Registers member endpoints with the shared JoggleServer and keeps each account as a JSONObject
 * in its users map, keyed by an id from nextId. Login keys go into its loginkeys map, each
 * pointing at a user id. Every successful registration or login adds a fresh dash-free UUID key
 * and leaves older keys in place. Lookups by username, phone or invite code scan all users in turn
 * and return the first match. An empty value never matches, and invite codes are upper-cased
 * before comparison. Failures are thrown as Fail carrying a numeric code string.
 */
package joggle;

/*
 * Stands in for the WindRun backend's member part of the "joggle" API (userlogin/..., user/...,
 * share/invitefriend): accounts, login keys, profile, password, phone, head picture, invite codes.
 */

import com.alibaba.fastjson.JSONObject;

import java.util.Random;
import java.util.UUID;

import joggle.JoggleServer.Fail;
import joggle.JoggleServer.Req;

final class UserApi {

	private static final String[] PROFILE = { "email", "nickname", "tel", "sex", "summary", "work", "workplace",
			"address", "realname" };
	private final JoggleServer s;
	private final Random random = new Random();

	UserApi(JoggleServer s) {
		this.s = s;
		s.api("userlogin/reg", true, this::reg);
		s.api("userlogin/login", true, this::login);
		s.api("userlogin/backpassword", true, this::backPassword);
		s.api("user/setpassword", true, this::setPassword);
		s.api("user/setuser", true, this::setUser);
		s.api("user/setmobile", true, this::setMobile);
		s.api("user/sethead", true, this::setHead);
		s.api("user/bindinvcode", true, this::bindInvcode);
		s.api("share/invitefriend", true, this::inviteFriend);
		s.api("share/invite", false, this::invitePage);
	}

	/** 手机注册：username/password/phone，可带邀请人的 invitecode；回答带 loginkey 的 User */
	private Object reg(Req r) throws Fail {
		String username = r.str("username"), phone = r.str("phone");
		if (username.isEmpty()) {
			throw new Fail("41001");
		} else if (r.str("password").isEmpty()) {
			throw new Fail("41002");
		} else if (byName(username) != null) {
			throw new Fail("41006");
		} else if (!phone.isEmpty() && byPhone(phone) != null) {
			throw new Fail("41009");
		}
		JSONObject u = newUser(username, r.str("password"), 1);
		u.put("phone", phone);
		JSONObject inviter = byCode(r.str("invitecode"));
		if (inviter != null) {
			u.put("invuserid", inviter.getIntValue("userId"));
		}
		return loggedIn(u);
	}

	/** 账号密码登录；type 为 qqlogin/wxlogin/wblogin 时按 wxopenid 找到或建立第三方账号 */
	private Object login(Req r) throws Fail {
		String type = r.str("type");
		if (!type.isEmpty()) {
			String openid = r.str("wxopenid");
			if (openid.isEmpty()) {
				throw new Fail("41014");
			}
			JSONObject u = byName(openid);
			if (u == null) {
				u = newUser(openid, openid, type.equals("wxlogin") ? 2 : type.equals("wblogin") ? 3 : 4);
				u.put("nickname", r.str("nickname"));
			}
			u.put("wxpic", r.str("wxpic"));
			return loggedIn(u);
		}
		JSONObject u = byName(r.str("username"));
		if (r.str("username").isEmpty()) {
			throw new Fail("41001");
		} else if (u == null) {
			throw new Fail("41011");
		} else if (!u.getString("password").equals(r.str("password"))) {
			throw new Fail("41012");
		}
		return loggedIn(u);
	}

	/** 找回密码：按手机号设新密码 passwordnew */
	private Object backPassword(Req r) throws Fail {
		JSONObject u = byPhone(r.str("phone"));
		if (u == null) {
			throw new Fail("41011");
		} else if (r.str("passwordnew").isEmpty()) {
			throw new Fail("41002");
		}
		u.put("password", r.str("passwordnew"));
		return JoggleServer.ok("");
	}

	/** 修改密码：oldpassword 不对时 42108（ModifyPwdActivity 认这个码） */
	private Object setPassword(Req r) throws Fail {
		JSONObject u = r.user();
		if (!u.getString("password").equals(r.str("oldpassword"))) {
			throw new Fail("42108", "原始密码错误");
		} else if (r.str("newpassword").isEmpty()) {
			throw new Fail("41002");
		}
		u.put("password", r.str("newpassword"));
		return JoggleServer.ok("");
	}

	private Object setUser(Req r) throws Fail {
		JSONObject u = r.user();
		for (String key : PROFILE) {
			if (r.params.containsKey(key)) {
				u.put(key, r.str(key));
			}
		}
		if (r.has("height")) {
			u.put("height", (float) r.dbl("height"));
		}
		if (r.has("weight")) {
			u.put("weight", (float) r.dbl("weight"));
		}
		return JoggleServer.ok(s.userJson(u));
	}

	/** 绑定手机号（可同时绑定邀请码） */
	private Object setMobile(Req r) throws Fail {
		JSONObject u = r.user();
		String phone = r.str("phone");
		JSONObject owner = byPhone(phone);
		if (phone.isEmpty()) {
			throw new Fail("42116");
		} else if (owner != null && owner != u) {
			throw new Fail("41009");
		}
		u.put("phone", phone);
		JSONObject inviter = byCode(r.str("invitecode"));
		if (inviter != null && inviter != u && u.getIntValue("invuserid") == 0) {
			u.put("invuserid", inviter.getIntValue("userId"));
		}
		return JoggleServer.ok(s.userJson(u));
	}

	/** 头像：存下 Filedata，data.headpic 为完整地址（WRMember 直接显示它） */
	private Object setHead(Req r) throws Fail {
		JSONObject u = r.user();
		if (r.file == null || r.file.length == 0) {
			throw new Fail("42001");
		}
		String path = s.store(r, "head", u.getIntValue("userId") + "_" + s.nextId(), "jpg");
		u.put("headpic", path);
		return JoggleServer.ok(new JSONObject().fluentPut("headpic", s.full(path)));
	}

	private Object bindInvcode(Req r) throws Fail {
		JSONObject u = r.user();
		JSONObject inviter = byCode(r.str("invitecode"));
		if (inviter == null || inviter == u) {
			throw new Fail("40011", "邀请码无效");
		} else if (u.getIntValue("invuserid") != 0) {
			throw new Fail("40013", "已经绑定过邀请码");
		}
		u.put("invuserid", inviter.getIntValue("userId"));
		return JoggleServer.ok("");
	}

	private Object inviteFriend(Req r) throws Fail {
		String code = r.user().getString("invitecode");
		return JoggleServer.ok(new JSONObject().fluentPut("invitecode", code)
				.fluentPut("inviteurl", s.address + "joggle/share/invite?invitecode=" + code));
	}

	/** 邀请页（inviteurl） */
	private Object invitePage(Req r) throws Fail {
		JSONObject inviter = byCode(r.str("invitecode"));
		if (inviter == null) {
			throw new Fail("40011", "邀请码无效");
		}
		String name = inviter.getString("nickname").isEmpty() ? inviter.getString("username") : inviter.getString("nickname");
		return JoggleServer.html("邀请你加入风跑", "<p>" + name + " 邀请你一起跑步</p><p>邀请码：" + r.str("invitecode") + "</p>");
	}

	// ------------------------------------------------------------------

	private JSONObject newUser(String username, String password, int logintype) {
		int id = s.nextId();
		JSONObject u = new JSONObject();
		u.put("userId", id);
		u.put("username", username);
		u.put("password", password);
		u.put("logintype", logintype);
		for (String key : PROFILE) {
			u.put(key, "");
		}
		u.put("phone", "");
		u.put("headpic", "");
		u.put("wxpic", "");
		u.put("invitecode", newCode());
		u.put("invuserid", 0);
		u.put("runbeans", 0);
		u.put("paybeans", 0);
		u.put("addtime", JoggleServer.now());
		s.users.put(id, u);
		return u;
	}

	/** 每次登录发一个新的 loginkey（旧的仍有效） */
	private JSONObject loggedIn(JSONObject u) {
		String key = UUID.randomUUID().toString().replace("-", "");
		s.loginkeys.put(key, u.getIntValue("userId"));
		return JoggleServer.ok(s.userJson(u).fluentPut("loginkey", key));
	}

	/** 6 位邀请码 */
	private String newCode() {
		String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		String code;
		do {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 6; i++) {
				sb.append(chars.charAt(random.nextInt(chars.length())));
			}
			code = sb.toString();
		} while (byCode(code) != null);
		return code;
	}

	private JSONObject byName(String username) {
		return find("username", username);
	}

	private JSONObject byPhone(String phone) {
		return find("phone", phone);
	}

	private JSONObject byCode(String code) {
		return find("invitecode", code.toUpperCase());
	}

	private JSONObject find(String key, String value) {
		for (JSONObject u : s.users.values()) {
			if (!value.isEmpty() && value.equals(u.getString(key))) {
				return u;
			}
		}
		return null;
	}
}

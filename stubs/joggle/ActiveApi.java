/*
 * Each handler is registered with the shared JoggleServer when the object is built, and it works
 * on that server's in-memory state: activities and lotteries keyed by activity id, the
 * registration and message lists, and the users map. Handlers read request fields through Req and
 * answer with JoggleServer.ok, page or html. They reject bad input by throwing Fail with a numeric
 * code string. An activity holds at most one registration per user, since submitReg refuses a
 * second. Its audit field holds the review status, and its level field stays 0 until a draw writes
 * the won prize into it, so lotteries mark these same objects in place. Listing replies add
 * counts, owner and applicant names, and a status worked out from the current time.
 */
package joggle;

/*
 * Stands in for the WindRun backend's activity part of the "joggle" API (active/..., useractive/...,
 * activemessage/..., sign/activesign, activelottery/..., lottery/detail): activities, registrations
 * with their audit, messages, sign-in and lotteries.
 */

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import joggle.JoggleServer.Fail;
import joggle.JoggleServer.Req;

final class ActiveApi {

	/** 报名审核状态：1 待审核，2 通过，4 拒绝 */
	private static final int PENDING = 1, PASSED = 2, REFUSED = 4;
	private final JoggleServer s;
	private final Random random = new Random();

	ActiveApi(JoggleServer s) {
		this.s = s;
		s.api("active/lists", false, this::nearby);
		s.api("active/detail", false, this::detail);
		s.api("active/share", false, this::sharePage);
		s.api("useractive/setactive", true, this::setActive);
		s.api("useractive/lists", true, this::myActives);
		s.api("useractive/delactive", true, this::delActive);
		s.api("useractive/submitreg", true, this::submitReg);
		s.api("active/reglist", true, this::regList);
		s.api("useractive/reglist", true, this::ownerRegList);
		s.api("useractive/export", false, this::exportPage);
		s.api("useractive/myreglist", true, this::myRegList);
		s.api("useractive/auditreg", true, this::auditReg);
		s.api("useractive/delreguser", true, this::delRegUser);
		s.api("useractive/delreg", true, this::delReg);
		s.api("active/messagelist", false, this::messageList);
		s.api("activemessage/sendmessage", true, this::sendMessage);
		s.api("activemessage/del", true, this::delMessage);
		s.api("sign/activesign", true, this::sign);
		s.api("activelottery/setlottery", true, this::setLottery);
		s.api("lottery/detail", false, this::lotteryDetail);
		s.api("activelottery/dellottery", true, this::delLottery);
		s.api("activelottery/drawlottery", true, this::drawLottery);
		s.api("activelottery/activeselectlist", true, this::luckyList);
	}

	// ------------------------------------------------------------------ activities

	/**
	 * 身边的活动：与 longitude/latitude 的球面距离（以度计，2.0 约 222 km）不超过 distance；
	 * 位置为 0,0（尚未定位）时不按距离筛选。sort：new 按开始时间、hot 按报名数、range 按距离，默认按发布先后（新的在前）；
	 * 第一页另附轮播图的活动 lunboindexdata（列表的前 5 个）
	 */
	private Object nearby(Req r) {
		final double lat = r.dbl("latitude"), lon = r.dbl("longitude");
		boolean located = lat != 0 || lon != 0;
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject a : s.actives.values()) {
			if (!located || degrees(lat, lon, a) <= r.dbl("distance")) {
				list.add(activeJson(a, r.num("memberid")));
			}
		}
		Collections.reverse(list);
		String sort = r.str("sort");
		if (sort.equals("new")) {
			list.sort(Comparator.comparingLong((JSONObject a) -> a.getLongValue("starttime")).reversed());
		} else if (sort.equals("hot")) {
			list.sort(Comparator.comparingInt((JSONObject a) -> a.getIntValue("regcount")).reversed());
		} else if (sort.equals("range") && located) {
			list.sort(Comparator.comparingDouble((JSONObject a) -> degrees(lat, lon, a)));
		}
		JSONObject reply = JoggleServer.ok(JoggleServer.page(list, r));
		return r.num("offset") > 0 ? reply : reply.fluentPut("lunboindexdata", new ArrayList<>(list.subList(0, Math.min(5, list.size()))));
	}

	/** 活动详情，isreg/regaudit/issign 为 memberid 所见 */
	private Object detail(Req r) throws Fail {
		return JoggleServer.ok(activeJson(active(r.num("id")), r.num("memberid")));
	}

	/** 活动分享页（shareurl） */
	private Object sharePage(Req r) throws Fail {
		JSONObject a = active(r.num("id"));
		return JoggleServer.html(a.getString("title"), "<p>" + a.getString("address") + "</p><p>" + a.getString("content") + "</p>");
	}

	/**
	 * 发布（无 id：Amusement 的 title, address, latitude, longitude, starttime, endtime, signuptime, fee,
	 * regaudit（1 报名需审核）, isphone, content，可带图片 Filedata）或修改（有 id：content）；回答 data.id
	 */
	private Object setActive(Req r) throws Fail {
		JSONObject u = r.user();
		if (r.has("id")) {
			JSONObject a = own(r, r.num("id"), "42107");
			if (!r.has("content")) {
				throw new Fail("42102");
			}
			a.put("content", r.str("content"));
			return JoggleServer.ok(new JSONObject().fluentPut("id", a.getIntValue("id")));
		}
		if (!r.has("title")) {
			throw new Fail("42101");
		} else if (!r.has("content")) {
			throw new Fail("42102");
		} else if (!r.has("address")) {
			throw new Fail("42103");
		} else if (r.num("endtime") < r.num("starttime")) {
			throw new Fail("42106");
		}
		int id = s.nextId();
		JSONObject a = new JSONObject();
		a.put("id", id);
		a.put("userid", u.getIntValue("userId"));
		for (String key : new String[] { "title", "address", "content" }) {
			a.put(key, r.str(key));
		}
		a.put("latitude", r.dbl("latitude"));
		a.put("longitude", r.dbl("longitude"));
		for (String key : new String[] { "starttime", "endtime", "signuptime" }) {
			a.put(key, (long) r.dbl(key));
		}
		a.put("fee", r.dbl("fee"));
		a.put("isphone", r.num("isphone"));
		a.put("needaudit", r.num("regaudit"));
		JSONArray pics = new JSONArray();
		if (r.file != null && r.file.length > 0) {
			pics.add(new JSONObject().fluentPut("pic", s.store(r, "active", String.valueOf(id), "jpg")));
		}
		a.put("piclist", pics);
		a.put("addtime", JoggleServer.now());
		s.actives.put(id, a);
		return JoggleServer.ok(new JSONObject().fluentPut("id", id));
	}

	/** 我发布的活动（obj=oneself），新的在前 */
	private Object myActives(Req r) throws Fail {
		int me = r.user().getIntValue("userId");
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject a : s.actives.values()) {
			if (a.getIntValue("userid") == me) {
				list.add(0, activeJson(a, me));
			}
		}
		return JoggleServer.ok(JoggleServer.page(list, r));
	}

	/** 删除自己的活动，连同报名、留言和抽奖 */
	private Object delActive(Req r) throws Fail {
		int id = own(r, r.num("id"), "42113").getIntValue("id");
		s.actives.remove(id);
		s.lotteries.remove(id);
		s.regs.removeIf(g -> g.getIntValue("activeid") == id);
		s.messages.removeIf(m -> m.getIntValue("activeid") == id);
		return JoggleServer.ok("");
	}

	// ------------------------------------------------------------------ registrations

	/** 报名：message，isphone 时 phone，可带图片 Filedata；需审核的活动为待审核，否则直接通过 */
	private Object submitReg(Req r) throws Fail {
		JSONObject u = r.user();
		JSONObject a = active(r.num("activeid"));
		int me = u.getIntValue("userId"), id = a.getIntValue("id");
		long now = JoggleServer.now();
		if (reg(id, me) != null) {
			throw new Fail("42110");
		} else if (now > a.getLongValue("endtime")) {
			throw new Fail("42121");
		} else if (now > a.getLongValue("signuptime")) {
			throw new Fail("42120");
		} else if (!r.has("message")) {
			throw new Fail("42108");
		} else if (a.getIntValue("isphone") == 1 && !r.has("phone")) {
			throw new Fail("42116");
		}
		JSONObject g = new JSONObject();
		g.put("activeid", id);
		g.put("userid", me);
		g.put("message", r.str("message"));
		g.put("phone", r.str("phone"));
		g.put("pic", r.file != null && r.file.length > 0 ? s.store(r, "reg", id + "_" + me, "jpg") : "");
		g.put("audit", a.getIntValue("needaudit") == 1 ? PENDING : PASSED);
		g.put("auditmessage", "");
		g.put("issign", 0);
		g.put("level", 0);
		g.put("addtime", now);
		s.regs.add(g);
		return JoggleServer.ok(applyJson(g));
	}

	/** 某活动的报名名单，audit 为审核状态（可用逗号分隔多个） */
	private Object regList(Req r) throws Fail {
		return JoggleServer.ok(JoggleServer.page(regsOf(active(r.num("activeid")).getIntValue("id"), r.str("audit")), r));
	}

	/** 发起人看的报名名单；活动开始后附名单导出地址 exporturl */
	private Object ownerRegList(Req r) throws Fail {
		JSONObject a = own(r, r.num("activeid"), "42111");
		int id = a.getIntValue("id");
		String export = JoggleServer.now() >= a.getLongValue("starttime") ? s.address + "joggle/useractive/export?activeid=" + id : "";
		return JoggleServer.ok(JoggleServer.page(regsOf(id, r.str("audit")), r)).fluentPut("exporturl", export);
	}

	/** 名单导出页（exporturl） */
	private Object exportPage(Req r) throws Fail {
		JSONObject a = active(r.num("activeid"));
		StringBuilder rows = new StringBuilder("<table border=\"1\"><tr><th>昵称</th><th>手机</th><th>审核</th><th>签到</th></tr>");
		for (JSONObject g : regsOf(a.getIntValue("id"), "")) {
			int audit = g.getIntValue("audit");
			rows.append("<tr><td>").append(g.getString("nickname")).append("</td><td>").append(g.getString("phone"))
					.append("</td><td>").append(audit == PASSED ? "通过" : audit == REFUSED ? "拒绝" : "待审核")
					.append("</td><td>").append(g.getIntValue("issign") == 1 ? "已签到" : "").append("</td></tr>");
		}
		return JoggleServer.html(a.getString("title") + " 报名名单", rows.append("</table>").toString());
	}

	/** 我的报名（附活动的标题、地点、时间、图片、状态），新的在前 */
	private Object myRegList(Req r) throws Fail {
		int me = r.user().getIntValue("userId");
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject g : s.regs) {
			if (g.getIntValue("userid") == me) {
				list.add(0, applyJson(g));
			}
		}
		return JoggleServer.ok(JoggleServer.page(list, r));
	}

	/** 审核报名：reguserid, audit（2 通过，4 拒绝），auditmessage */
	private Object auditReg(Req r) throws Fail {
		int id = own(r, r.num("activeid"), "42111").getIntValue("id");
		JSONObject g = reg(id, r.num("reguserid"));
		int audit = r.num("audit");
		if (g == null) {
			throw new Fail("42112");
		} else if (audit != PENDING && audit != PASSED && audit != REFUSED) {
			throw new Fail("42111", "审核状态错误");
		}
		g.put("audit", audit);
		g.put("auditmessage", r.str("auditmessage"));
		return JoggleServer.ok(applyJson(g));
	}

	/** 发起人删除报名用户 */
	private Object delRegUser(Req r) throws Fail {
		int id = own(r, r.num("activeid"), "42111").getIntValue("id");
		JSONObject g = reg(id, r.num("reguserid"));
		if (g == null) {
			throw new Fail("42112");
		}
		s.regs.remove(g);
		return JoggleServer.ok("");
	}

	/** 取消自己的报名（被拒绝的不能删） */
	private Object delReg(Req r) throws Fail {
		JSONObject g = reg(r.num("activeid"), r.user().getIntValue("userId"));
		if (g == null) {
			throw new Fail("42112");
		} else if (g.getIntValue("audit") == REFUSED) {
			throw new Fail("42117");
		}
		s.regs.remove(g);
		return JoggleServer.ok("");
	}

	/** 签到：仅审核通过的报名者，一次 */
	private Object sign(Req r) throws Fail {
		JSONObject u = r.user();
		JSONObject g = reg(active(r.num("activeid")).getIntValue("id"), u.getIntValue("userId"));
		if (g == null) {
			throw new Fail("42153");
		} else if (g.getIntValue("audit") != PASSED) {
			throw new Fail("42155");
		} else if (g.getIntValue("issign") == 1) {
			throw new Fail("42154");
		}
		g.put("issign", 1);
		g.put("signtime", JoggleServer.now());
		return JoggleServer.ok(applyJson(g));
	}

	// ------------------------------------------------------------------ messages

	/** 留言，新的在前 */
	private Object messageList(Req r) throws Fail {
		return JoggleServer.ok(JoggleServer.page(words(active(r.num("activeid")).getIntValue("id")), r));
	}

	/** 发留言：activeid, parentid, message；回答最新一页留言 */
	private Object sendMessage(Req r) throws Fail {
		JSONObject u = r.user();
		int id = active(r.num("activeid")).getIntValue("id");
		if (!r.has("message")) {
			throw new Fail("42201");
		}
		JSONObject m = new JSONObject();
		m.put("id", s.nextId());
		m.put("activeid", id);
		m.put("userid", u.getIntValue("userId"));
		m.put("parentid", r.num("parentid"));
		m.put("message", r.str("message"));
		m.put("addtime", JoggleServer.now());
		s.messages.add(m);
		return JoggleServer.ok(firstWords(id));
	}

	/** 删留言：ids；activeid 为 0 时只能删自己的，否则须为该活动发起人；回答最新一页留言 */
	private Object delMessage(Req r) throws Fail {
		JSONObject u = r.user();
		int activeid = r.num("activeid");
		if (activeid != 0 && active(activeid).getIntValue("userid") != u.getIntValue("userId")) {
			throw new Fail("42204");
		}
		int of = -1;
		for (String id : r.str("ids").split(",")) {
			for (Iterator<JSONObject> it = s.messages.iterator(); it.hasNext(); ) {
				JSONObject m = it.next();
				boolean mine = activeid == 0 ? m.getIntValue("userid") == u.getIntValue("userId") : m.getIntValue("activeid") == activeid;
				if (mine && String.valueOf(m.getIntValue("id")).equals(id.trim())) {
					of = m.getIntValue("activeid");
					it.remove();
				}
			}
		}
		if (of < 0) {
			throw new Fail("42202");
		}
		return JoggleServer.ok(firstWords(of));
	}

	// ------------------------------------------------------------------ lottery

	/** 设置抽奖：title, content, prizelist（Prize 的 JSON 数组）；已有人中奖时不能改 */
	private Object setLottery(Req r) throws Fail {
		int id = own(r, r.num("activeid"), "42233").getIntValue("id");
		JSONArray prizes = r.has("prizelist") ? JSON.parseArray(r.str("prizelist")) : new JSONArray();
		if (!r.has("title")) {
			throw new Fail("42231");
		} else if (prizes.isEmpty()) {
			throw new Fail("42232");
		} else if (winners(id, 0).size() > 0) {
			throw new Fail("42235");
		}
		JSONArray kept = new JSONArray();
		for (int i = 0; i < prizes.size(); i++) {
			JSONObject p = prizes.getJSONObject(i);
			if (p.getString("prizename") == null || p.getString("prizename").trim().isEmpty()) {
				throw new Fail("42234");
			} else if (p.getIntValue("level") < 1 || p.getIntValue("level") > 3) {
				throw new Fail("42239");
			}
			kept.add(new JSONObject().fluentPut("prizename", p.getString("prizename")).fluentPut("message", p.getString("message"))
					.fluentPut("level", p.getIntValue("level")).fluentPut("pic", p.getString("pic")).fluentPut("activeid", id));
		}
		JSONObject lottery = new JSONObject();
		lottery.put("activeid", id);
		lottery.put("title", r.str("title"));
		lottery.put("content", r.str("content"));
		lottery.put("prizes", kept);
		lottery.put("addtime", JoggleServer.now());
		s.lotteries.put(id, lottery);
		return JoggleServer.ok("");
	}

	/** 抽奖详情（Lottery）：prizelist 为奖项 JSON 文本，各奖项 selectcount 为已中奖人数 */
	private Object lotteryDetail(Req r) throws Fail {
		JSONObject a = active(r.num("activeid"));
		int id = a.getIntValue("id");
		JSONObject lottery = lottery(id);
		JSONArray prizes = new JSONArray();
		for (Object o : lottery.getJSONArray("prizes")) {
			JSONObject p = (JSONObject) o;
			prizes.add(JoggleServer.copy(p).fluentPut("selectcount", winners(id, p.getIntValue("level")).size()));
		}
		JSONObject o = new JSONObject();
		o.put("activeid", id);
		o.put("title", lottery.getString("title"));
		o.put("content", lottery.getString("content"));
		o.put("prizelist", JSON.toJSONString(prizes));
		JSONArray pics = a.getJSONArray("piclist");
		o.put("pic", pics.isEmpty() ? "" : pics.getJSONObject(0).getString("pic"));
		o.put("addtime", lottery.getLongValue("addtime"));
		o.put("starttime", a.getLongValue("starttime"));
		o.put("endtime", a.getLongValue("endtime"));
		o.put("activetitle", a.getString("title"));
		JSONObject owner = s.users.get(a.getIntValue("userid"));
		o.put("nickname", owner == null ? "" : owner.getString("nickname"));
		o.put("selectcount", winners(id, 0).size());
		return JoggleServer.ok(o);
	}

	/** 删除抽奖（没人中奖时） */
	private Object delLottery(Req r) throws Fail {
		int id = own(r, r.num("activeid"), "42233").getIntValue("id");
		lottery(id);
		if (winners(id, 0).size() > 0) {
			throw new Fail("42243");
		}
		s.lotteries.remove(id);
		return JoggleServer.ok("");
	}

	/** 开奖：为 level 奖项从审核通过、尚未中奖的报名者中随机抽 selectnum 人；回答中奖者（LotteryUser） */
	private Object drawLottery(Req r) throws Fail {
		int id = own(r, r.num("activeid"), "42233").getIntValue("id");
		int level = r.num("level"), count = r.num("selectnum");
		boolean found = false;
		for (Object p : lottery(id).getJSONArray("prizes")) {
			found |= ((JSONObject) p).getIntValue("level") == level;
		}
		if (!found) {
			throw new Fail("42241");
		} else if (winners(id, level).size() > 0) {
			throw new Fail("42240");
		} else if (count <= 0) {
			throw new Fail("42238");
		}
		List<JSONObject> pool = new ArrayList<>();
		for (JSONObject g : s.regs) {
			if (g.getIntValue("activeid") == id && g.getIntValue("audit") == PASSED && g.getIntValue("level") == 0) {
				pool.add(g);
			}
		}
		if (pool.isEmpty()) {
			throw new Fail("42245");
		} else if (pool.size() < count) {
			throw new Fail("42246");
		}
		Collections.shuffle(pool, random);
		for (JSONObject g : pool.subList(0, count)) {
			g.put("level", level);
		}
		return JoggleServer.ok(luckyUsers(id, level));
	}

	/** level 奖项的中奖者（LotteryUser） */
	private Object luckyList(Req r) throws Fail {
		r.user();
		return JoggleServer.ok(luckyUsers(active(r.num("activeid")).getIntValue("id"), r.num("level")));
	}

	// ------------------------------------------------------------------ helpers

	private JSONObject active(int id) throws Fail {
		JSONObject a = s.actives.get(id);
		if (a == null) {
			throw new Fail("42109");
		}
		return a;
	}

	/** 登录者自己发起的活动，否则 code */
	private JSONObject own(Req r, int id, String code) throws Fail {
		JSONObject u = r.user();
		JSONObject a = active(id);
		if (a.getIntValue("userid") != u.getIntValue("userId")) {
			throw new Fail(code);
		}
		return a;
	}

	private JSONObject lottery(int activeid) throws Fail {
		JSONObject lottery = s.lotteries.get(activeid);
		if (lottery == null) {
			throw new Fail("42242");
		}
		return lottery;
	}

	private JSONObject reg(int activeid, int userid) {
		for (JSONObject g : s.regs) {
			if (g.getIntValue("activeid") == activeid && g.getIntValue("userid") == userid) {
				return g;
			}
		}
		return null;
	}

	/** 报名（ApplyData），audit 为空时不筛选 */
	private List<JSONObject> regsOf(int activeid, String audit) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject g : s.regs) {
			if (g.getIntValue("activeid") == activeid && (audit.isEmpty() || ("," + audit + ",").contains("," + g.getIntValue("audit") + ","))) {
				list.add(applyJson(g));
			}
		}
		return list;
	}

	/** 中奖的报名（level 为 0 时任一奖项） */
	private List<JSONObject> winners(int activeid, int level) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject g : s.regs) {
			int l = g.getIntValue("level");
			if (g.getIntValue("activeid") == activeid && l > 0 && (level == 0 || l == level)) {
				list.add(g);
			}
		}
		return list;
	}

	private JSONArray luckyUsers(int activeid, int level) {
		JSONArray list = new JSONArray();
		for (JSONObject g : winners(activeid, level)) {
			JSONObject u = s.users.get(g.getIntValue("userid"));
			list.add(new JSONObject().fluentPut("userid", u.getIntValue("userId")).fluentPut("nickname", u.getString("nickname"))
					.fluentPut("headpic", u.getString("headpic")).fluentPut("wxpic", u.getString("wxpic"))
					.fluentPut("level", g.getIntValue("level")));
		}
		return list;
	}

	/** 留言（Word），新的在前 */
	private List<JSONObject> words(int activeid) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject m : s.messages) {
			if (m.getIntValue("activeid") == activeid) {
				JSONObject u = s.users.get(m.getIntValue("userid"));
				list.add(0, JoggleServer.copy(m).fluentPut("nickname", u.getString("nickname"))
						.fluentPut("headpic", JoggleServer.headOf(u)));
			}
		}
		return list;
	}

	private List<JSONObject> firstWords(int activeid) {
		List<JSONObject> list = words(activeid);
		return new ArrayList<>(list.subList(0, Math.min(10, list.size())));
	}

	/** 活动（Amusement）在 memberid 眼中：是否报名及其审核（regaudit）、签到，抽奖、人数、留言数、状态 */
	private JSONObject activeJson(JSONObject a, int memberid) {
		JSONObject o = JoggleServer.copy(a);
		int id = a.getIntValue("id");
		JSONObject g = reg(id, memberid);
		o.put("isreg", g == null ? 0 : 1);
		o.put("regaudit", g == null ? 0 : g.getIntValue("audit"));
		o.put("issign", g == null ? 0 : g.getIntValue("issign"));
		o.put("islottery", s.lotteries.containsKey(id) ? 1 : 0);
		int regcount = 0, messagenum = 0;
		for (JSONObject x : s.regs) {
			regcount += x.getIntValue("activeid") == id && x.getIntValue("audit") != REFUSED ? 1 : 0;
		}
		for (JSONObject m : s.messages) {
			messagenum += m.getIntValue("activeid") == id ? 1 : 0;
		}
		o.put("regcount", regcount);
		o.put("messagenum", messagenum);
		long now = JoggleServer.now();
		int statu = statu(a);
		o.put("statu", statu);
		o.put("isstopreg", statu == 3 || now > a.getLongValue("signuptime") ? 1 : 0);
		JSONObject owner = s.users.get(a.getIntValue("userid"));
		String tel = owner == null ? "" : owner.getString("tel").isEmpty() ? owner.getString("phone") : owner.getString("tel");
		o.put("userinfo", new JSONObject().fluentPut("tel", tel).fluentPut("nickname", owner == null ? "" : owner.getString("nickname")));
		o.put("shareurl", s.address + "joggle/active/share?id=" + id);
		return o;
	}

	/** 1 未开始，2 进行中，3 已结束 */
	private static int statu(JSONObject a) {
		long now = JoggleServer.now();
		return now < a.getLongValue("starttime") ? 1 : now < a.getLongValue("endtime") ? 2 : 3;
	}

	/** 报名（ApplyData）：报名本身、报名者的昵称头像、活动的标题地点时间图片状态 */
	private JSONObject applyJson(JSONObject g) {
		JSONObject o = JoggleServer.copy(g);
		JSONObject u = s.users.get(g.getIntValue("userid"));
		o.put("nickname", u.getString("nickname"));
		o.put("headpic", JoggleServer.headOf(u));
		JSONObject a = s.actives.get(g.getIntValue("activeid"));
		for (String key : new String[] { "title", "address", "starttime", "endtime", "signuptime", "piclist" }) {
			o.put(key, a.get(key));
		}
		o.put("statu", statu(a));
		return o;
	}

	/** 两点的球面距离，以度计 */
	private static double degrees(double lat, double lon, JSONObject a) {
		double p1 = Math.toRadians(lat), p2 = Math.toRadians(a.getDoubleValue("latitude"));
		double dl = Math.toRadians(a.getDoubleValue("longitude") - lon);
		double c = Math.sin(p1) * Math.sin(p2) + Math.cos(p1) * Math.cos(p2) * Math.cos(dl);
		return Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, c))));
	}
}

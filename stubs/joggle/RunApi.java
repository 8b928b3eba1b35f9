package joggle;

/*
 * Stands in for the WindRun backend's running part of the "joggle" API (userfiles/..., share/routeshare,
 * account/yundong, userbeans/changelists, gift/lists, giftcash/cash, ad/lists, suggest/submit): run
 * records and their track files, run beans (one bean per full km of a normal run), the gift catalogue
 * (gifts.json), the ads (ads.json) and suggestions.
 */

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import joggle.JoggleServer.Fail;
import joggle.JoggleServer.Req;

final class RunApi {

	private final JoggleServer s;

	RunApi(JoggleServer s) {
		this.s = s;
		s.api("userfiles/upload", true, this::upload);
		s.api("userfiles/lists", true, this::runList);
		s.api("userfiles/del", true, this::delRun);
		s.api("share/routeshare", true, this::routeShare);
		s.api("account/yundong", false, this::chart);
		s.api("userbeans/changelists", true, this::beanChanges);
		s.api("gift/lists", false, this::giftList);
		s.api("gift/detail", false, this::giftPage);
		s.api("giftcash/cash", true, this::cash);
		s.api("ad/lists", false, this::adList);
		s.api("suggest/submit", false, this::suggest);
	}

	// ------------------------------------------------------------------ runs

	/**
	 * 上传一次跑步：轨迹文件 Filedata 与 title, playtime（开始的 Unix 秒）, timer（秒）, speed, journey（km）,
	 * orbit, errcode（1 为异常成绩）, calorie, log；正常成绩每满 1 km 得 1 跑豆。回答 RunResult。
	 * 同一 playtime 再传一次时不重复记录。
	 */
	private Object upload(Req r) throws Fail {
		JSONObject u = r.user();
		int me = u.getIntValue("userId");
		if (r.file == null || r.file.length == 0) {
			throw new Fail("42001");
		} else if (r.has("filesize") && r.num("filesize") != r.file.length) {
			throw new Fail("42002");
		}
		JSONObject run = runOf(me, r.str("playtime"));
		int add = 0;
		if (run == null) {
			run = new JSONObject();
			run.put("id", s.nextId());
			run.put("userid", me);
			for (String key : new String[] { "title", "playtime", "timer", "speed", "journey", "log" }) {
				run.put(key, r.str(key));
			}
			run.put("orbit", r.num("orbit"));
			run.put("errcode", r.num("errcode"));
			run.put("calorie", r.dbl("calorie"));
			run.put("file", s.store(r, "run", me + "_" + r.str("playtime"), "wr"));
			run.put("shareurl", "");
			run.put("addtime", JoggleServer.now());
			add = r.num("errcode") == 0 ? (int) Math.floor(r.dbl("journey")) : 0;
			run.put("addbeans", add);
			s.runs.add(run);
			if (add > 0) {
				change(u, add, 1, "跑步" + r.str("journey") + "公里");
			}
		}
		JSONObject total = s.userJson(u);
		JSONObject result = new JSONObject();
		result.put("addbeans", add);
		result.put("runbeans", u.getIntValue("runbeans"));
		result.put("paybeans", u.getIntValue("paybeans"));
		result.put("errcode", run.getIntValue("errcode"));
		result.put("account", String.valueOf(total.getIntValue("account")));
		result.put("alljourney", String.format(Locale.US, "%.2f", total.getDoubleValue("alljourney")));
		result.put("alltimer", String.valueOf(total.getIntValue("alltimer")));
		return JoggleServer.ok(result);
	}

	/** 我的跑步记录（MyDataFile），新的在前；file 为轨迹文件的完整地址 */
	private Object runList(Req r) throws Fail {
		int me = r.user().getIntValue("userId");
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject run : s.runs) {
			if (run.getIntValue("userid") == me) {
				list.add(JoggleServer.copy(run).fluentPut("file", s.full(run.getString("file"))).fluentPut("fileType", 0));
			}
		}
		list.sort((a, b) -> Long.compare(JoggleServer.toInt(b.getString("playtime")), JoggleServer.toInt(a.getString("playtime"))));
		return JoggleServer.ok(JoggleServer.page(list, r));
	}

	private Object delRun(Req r) throws Fail {
		int me = r.user().getIntValue("userId");
		for (JSONObject run : s.runs) {
			if (run.getIntValue("id") == r.num("id") && run.getIntValue("userid") == me) {
				s.runs.remove(run);
				s.files.remove(run.getString("file"));
				return JoggleServer.ok("");
			}
		}
		throw new Fail("42004");
	}

	/** 分享跑步路线：存下图片 Filedata，data.shareurl 为其完整地址（也记到 playtime 那次跑步上） */
	private Object routeShare(Req r) throws Fail {
		int me = r.user().getIntValue("userId");
		if (r.file == null || r.file.length == 0) {
			throw new Fail("42001");
		}
		String url = s.full(s.store(r, "share", me + "_" + r.str("playtime"), "jpg"));
		JSONObject run = runOf(me, r.str("playtime"));
		if (run != null) {
			run.put("shareurl", url);
		}
		return JoggleServer.ok(new JSONObject().fluentPut("shareurl", url));
	}

	/**
	 * 运动统计（RunChart）：userid 在 [starttime, endtime) 内的跑步，type 为 year 时按月、否则按日分项（RunChartItem，
	 * nowdate 为 yyyy-MM 或 yyyy-MM-dd，没有跑步的日子也列出）
	 */
	private Object chart(Req r) {
		boolean byMonth = r.str("type").equals("year");
		SimpleDateFormat format = new SimpleDateFormat(byMonth ? "yyyy-MM" : "yyyy-MM-dd", Locale.US);
		long end = (long) r.dbl("endtime");
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis((long) r.dbl("starttime") * 1000L);
		JSONArray list = new JSONArray();
		int actimer = 0;
		double acjourney = 0, accalorie = 0;
		while (c.getTimeInMillis() / 1000 < end && list.size() < 400) {
			String date = format.format(c.getTime());
			long from = c.getTimeInMillis() / 1000;
			c.add(byMonth ? Calendar.MONTH : Calendar.DAY_OF_MONTH, 1);
			long to = Math.min(end, c.getTimeInMillis() / 1000);
			int timer = 0;
			double journey = 0;
			for (JSONObject run : s.runs) {
				long at = JoggleServer.toInt(run.getString("playtime"));
				if (run.getIntValue("userid") == r.num("userid") && at >= from && at < to) {
					timer += JoggleServer.toInt(run.getString("timer"));
					journey += JoggleServer.toDouble(run.getString("journey"));
					accalorie += run.getDoubleValue("calorie");
				}
			}
			actimer += timer;
			acjourney += journey;
			list.add(new JSONObject().fluentPut("nowdate", date).fluentPut("actimer", timer).fluentPut("acjourney", round(journey)));
		}
		return JoggleServer.ok(new JSONObject().fluentPut("list", list).fluentPut("actimer", actimer)
				.fluentPut("acjourney", round(acjourney)).fluentPut("accalorie", round(accalorie)));
	}

	// ------------------------------------------------------------------ run beans, gifts, ads

	/** 跑豆变动（RunBeanRecord：id, type 1 跑步/2 兑换, beans 增减, title, addtime, runbeans 变动后余额），新的在前 */
	private Object beanChanges(Req r) throws Fail {
		JSONObject u = r.user();
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject c : s.beanChanges) {
			if (c.getIntValue("userid") == u.getIntValue("userId")) {
				list.add(0, c);
			}
		}
		return JoggleServer.ok(JoggleServer.page(list, r)).fluentPut("beansdata", JoggleServer.beans(u));
	}

	/** 奖品（RunBeanPrize），categoryid 为 0 时全部；beansdata 为 userid 的跑豆 */
	private Object giftList(Req r) {
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < s.gifts.size(); i++) {
			JSONObject g = s.gifts.getJSONObject(i);
			if (r.num("categoryid") == 0 || r.num("categoryid") == g.getIntValue("categoryid")) {
				list.add(giftJson(g));
			}
		}
		return JoggleServer.ok(JoggleServer.page(list, r)).fluentPut("beansdata", JoggleServer.beans(s.users.get(r.num("userid"))));
	}

	/** 商品详情页（wapurl） */
	private Object giftPage(Req r) throws Fail {
		JSONObject g = gift(r.num("id"));
		return JoggleServer.html(g.getString("giftname"), "<img src=\"" + s.full(g.getString("pic")) + "\"/><p>"
				+ g.getString("summary") + "</p><p>消耗跑豆：" + g.getIntValue("shopbeans") + "</p><p>剩余：" + g.getIntValue("stock") + "</p>");
	}

	/** 兑换：giftid, address, consignee, tel, userremark；扣跑豆、减库存、记一笔变动 */
	private Object cash(Req r) throws Fail {
		JSONObject u = r.user();
		JSONObject g = gift(r.num("giftid"));
		int cost = g.getIntValue("shopbeans");
		if (g.getIntValue("stock") <= 0) {
			throw new Fail("42114", "奖品已兑完");
		} else if (u.getIntValue("runbeans") < cost) {
			throw new Fail("40013", "跑豆不足");
		}
		g.put("stock", g.getIntValue("stock") - 1);
		change(u, -cost, 2, "兑换" + g.getString("giftname"));
		JSONObject order = new JSONObject();
		order.put("id", s.nextId());
		order.put("userid", u.getIntValue("userId"));
		order.put("giftid", g.getIntValue("id"));
		for (String key : new String[] { "address", "consignee", "tel", "userremark" }) {
			order.put(key, r.str(key));
		}
		order.put("addtime", JoggleServer.now());
		s.orders.add(order);
		return JoggleServer.ok(order).fluentPut("beansdata", JoggleServer.beans(u));
	}

	/** 启动广告：data.adlist（Advertisement，ad_pic/to_url 为完整地址）与 checkcode（列表变了它就变） */
	private Object adList(Req r) {
		JSONArray list = new JSONArray();
		for (int i = 0; i < s.ads.size(); i++) {
			JSONObject ad = s.ads.getJSONObject(i);
			list.add(JoggleServer.copy(ad).fluentPut("ad_pic", s.full(ad.getString("ad_pic"))).fluentPut("to_url", s.full(ad.getString("to_url"))));
		}
		String checkcode = Integer.toHexString(JSON.toJSONString(list).hashCode());
		return JoggleServer.ok(new JSONObject().fluentPut("adlist", list).fluentPut("checkcode", checkcode));
	}

	/** 意见反馈：userid, client, content, system, mobile */
	private Object suggest(Req r) throws Fail {
		if (!r.has("content")) {
			throw new Fail("42102", "反馈内容不能为空");
		}
		JSONObject o = new JSONObject();
		o.put("id", s.nextId());
		for (String key : new String[] { "userid", "client", "content", "system", "mobile" }) {
			o.put(key, r.str(key));
		}
		o.put("addtime", JoggleServer.now());
		s.suggests.add(o);
		return JoggleServer.ok("");
	}

	// ------------------------------------------------------------------ helpers

	private JSONObject runOf(int userid, String playtime) {
		for (JSONObject run : s.runs) {
			if (run.getIntValue("userid") == userid && run.getString("playtime").equals(playtime)) {
				return run;
			}
		}
		return null;
	}

	private JSONObject gift(int id) throws Fail {
		for (int i = 0; i < s.gifts.size(); i++) {
			if (s.gifts.getJSONObject(i).getIntValue("id") == id) {
				return s.gifts.getJSONObject(i);
			}
		}
		throw new Fail("42241", "奖品不存在");
	}

	private JSONObject giftJson(JSONObject g) {
		return JoggleServer.copy(g).fluentPut("pic", s.full(g.getString("pic")))
				.fluentPut("wapurl", s.address + "joggle/gift/detail?id=" + g.getIntValue("id"));
	}

	/** 跑豆增减并记一笔（花掉的计入 paybeans） */
	private void change(JSONObject u, int beans, int type, String title) {
		u.put("runbeans", u.getIntValue("runbeans") + beans);
		if (beans < 0) {
			u.put("paybeans", u.getIntValue("paybeans") - beans);
		}
		JSONObject c = new JSONObject();
		c.put("id", s.nextId());
		c.put("userid", u.getIntValue("userId"));
		c.put("type", type);
		c.put("beans", beans);
		c.put("title", title);
		c.put("addtime", JoggleServer.now());
		c.put("runbeans", u.getIntValue("runbeans"));
		s.beanChanges.add(c);
	}

	private static double round(double d) {
		return Math.round(d * 100) / 100.0;
	}
}

package com.dalravik.windrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.dalravik.windrun.amusement.activity.AmusementDetailActivity;
import com.dalravik.windrun.amusement.activity.lottery.AddLotteryActivity;
import com.dalravik.windrun.amusement.activity.lottery.DoLotteryAndShowResultActivity;
import com.dalravik.windrun.amusement.activity.shakesingn.ShakeSingnActivity;
import com.dalravik.windrun.bean.User;
import com.dalravik.windrun.utils.url.URLUtils.UrlType;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The lottery and shake-to-sign-in jobs, from the activity detail screen that offers them. */
public class LotteryAndShakeTest extends AppTestCase {
	private final Context app = RuntimeEnvironment.getApplication();
	/** The activity's place: a GPS fix at the West Lake, and where AMap puts it (GCJ-02) */
	private static final double LAT = 30.259, LON = 120.149;

	@Test
	public void publisherSetsUpEditsAndDeletesTheLottery() throws Exception {
		signUp("13800001201", "123456");
		AmusementDetailActivity detail = detail(publish(LAT, LON));
		// start() checks that the click started its screen with request code 10008, so a click
		// that opens another screen fails here.
		AddLotteryActivity add = open(detail, R.id.lly_addlottery, 10008);
		type(add, R.id.et_title, "夜跑抽奖");
		type(add, R.id.et_content, "签到者均可参加");
		addPrize(add, "二等奖", "水壶", "一个");
		addPrize(add, "一等奖", "跑鞋", "一双");
		addPrize(add, "三等奖", "毛巾", "一条");
		// Rows keep the order they were added in, not level order. Each row reads "未提交" until the
		// lottery is submitted.
		assertEquals(Arrays.asList("二等奖 水壶 未提交", "一等奖 跑鞋 未提交", "三等奖 毛巾 未提交"), rows(add));
		// With three prizes the add button is hidden. After one is deleted below, it shows again.
		assertFalse(add.findViewById(R.id.tv_addprize).isShown());
		finish(detail, add, R.id.txt_more);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

		// opened again it shows what was saved; edit a prize (its level stays), remove one, submit
		add = reopen(detail, 3);
		assertEquals("夜跑抽奖", text(add, R.id.et_title));
		assertEquals("签到者均可参加", text(add, R.id.et_content));
		// Once saved, the row hides its state, so rows() leaves an empty state and a trailing
		// space.
		assertEquals(Arrays.asList("二等奖 水壶 ", "一等奖 跑鞋 ", "三等奖 毛巾 "), rows(add));
		// A saved row opens the prize screen for editing, with request code 10009. The level is
		// shown but not chosen again.
		clickShown(rowView(add, 0));
		Activity item = start(add, 10009);
		assertEquals("二等奖", text(item, R.id.tv_level));
		type(item, R.id.et_name, "运动水壶");
		finish(add, item, R.id.tv_submit);
		assertEquals(Arrays.asList("二等奖 运动水壶 ", "一等奖 跑鞋 ", "三等奖 毛巾 "), rows(add));
		confirmDelete(add, 1, "确定删除该奖项吗？");
		assertEquals(Arrays.asList("二等奖 运动水壶 ", "三等奖 毛巾 "), rows(add));
		assertTrue(add.findViewById(R.id.tv_addprize).isShown());
		finish(detail, add, R.id.txt_more);
		add = reopen(detail, 2);
		assertEquals(Arrays.asList("二等奖 运动水壶 ", "三等奖 毛巾 "), rows(add));

		// deleting the last prize deletes the lottery
		confirmDelete(add, 0, "确定删除该奖项吗？");
		// Deleting the only remaining prize asks a different question. Confirming it deletes the
		// whole lottery and closes the screen.
		confirmDelete(add, 0, "抽奖设置至少包含一个奖项，删除该奖项将清空该活动的抽奖数据，确定要删除吗？");
		waitUntil(add::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		back(detail, add);
		add = open(detail, R.id.lly_addlottery, 10008);
		// A wait for zero rows would pass before loading ends, so idle() lets the load finish
		// first.
		idle();
		assertEquals("", text(add, R.id.et_title));
		assertEquals(0, rows(add).size());
	}

	/** The lottery screen from the detail screen, once its rows prizes are loaded */
	private AddLotteryActivity reopen(AmusementDetailActivity detail, int prizes) throws Exception {
		AddLotteryActivity add = open(detail, R.id.lly_addlottery, 10008);
		// Loading is asynchronous, so the expected row count marks the point where the saved
		// prizes are in.
		waitUntil(() -> rows(add).size() == prizes);
		return add;
	}

	@Test
	public void publisherDrawsWinnersAmongApprovedRegistrants() throws Exception {
		User owner = signUp("13800001211", "123456");
		int id = publish(LAT, LON);
		User a = member("13800001212", "阿甲", id), b = member("13800001213", "阿乙", id);
		// The post runs as 阿乙, who is still the signed-in user after member().
		post(UrlType.FUNCTION_MEMBER_UPDATE_ICO, head(), "filesize", "1"); // 阿乙's head, as WRMember uploads it
		member("13800001214", "阿丙", id); // not approved
		// member() leaves the last new user signed in, so the publisher signs back in before
		// approving.
		MyApplication.loginUser = owner;
		approve(id, a);
		approve(id, b);
		// Level 1 is shown as 一等奖 on the lottery screens. 阿丙 stays unapproved, so only 阿甲 and 阿乙
		// can win.
		post(UrlType.FUNCION_SUBMIT_LOTTERY, null, "activeid", "" + id, "title", "夜跑抽奖", "content", "通过者参加",
				"prizelist", "[{\"level\":1,\"prizename\":\"跑鞋\",\"message\":\"一双\"}]");

		AddLotteryActivity add = reopen(detail(id), 1);
		clickShown(rowView(add, 0).findViewById(R.id.tv_chose));
		DoLotteryAndShowResultActivity draw = start(add, 10010);
		assertEquals("一等奖", text(draw, R.id.tv_title));
		assertEquals("跑鞋", text(draw, R.id.tv_name));
		// Two prizes for two approved registrants: both must win. The names are compared as sets,
		// so their order does not matter.
		type(draw, R.id.et_count, "2");
		clickShown(draw.findViewById(R.id.tv_chose));
		waitUntil(() -> winners(draw).size() == 2);
		assertEquals(new HashSet<>(Arrays.asList("阿甲", "阿乙")), new HashSet<>(winners(draw)));
		assertEquals("(2份)", text(draw, R.id.tv_count));
		// Once drawn, the prize cannot be drawn again from this screen.
		assertFalse(draw.findViewById(R.id.tv_chose).isShown());
		// the heads: 阿乙's own picture (16 px), 阿甲 the app's default
		waitUntil(() -> headWidth(draw, "阿乙") == 16);
		// 阿甲 has no uploaded head. headWidth() also gives -1 for a non-bitmap drawable, which
		// passes this check too.
		assertNotEquals(16, headWidth(draw, "阿甲"));

		// the prize now shows as drawn, and a second visit shows the same winners
		back(add, draw);
		// A drawn prize shows "已抽奖" with its count. The add button stays hidden even with a single
		// prize.
		waitUntil(() -> rows(add).equals(Arrays.asList("一等奖 跑鞋 已抽奖（2份）")));
		assertFalse(add.findViewById(R.id.tv_addprize).isShown());
		clickShown(rowView(add, 0));
		DoLotteryAndShowResultActivity again = start(add, 10010);
		waitUntil(() -> winners(again).size() == 2);
		assertEquals(new HashSet<>(winners(draw)), new HashSet<>(winners(again)));
		// On a second visit the count can no longer be entered, and the earlier winners are shown.
		assertFalse(again.findViewById(R.id.et_count).isShown());
	}

	@Test
	public void shakingSignsInOnlyWithinRange() throws Exception {
		ShakeSingnActivity shake = shakeScreen("13800001221", false);
		// 0.04° of latitude is about 4.4 km (0.04 × 111 km) from the place.
		fix(LAT + 0.04, LON);
		shake(3);
		waitUntil(() -> "您未在活动签到范围内，请靠近活动地点，然后重新尝试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(shake.isFinishing());
		// The shake sound plays even when the sign-in is refused: one player so far.
		assertEquals(1, players.size());
		fix(LAT, LON);
		shake(3);
		waitUntil(shake::isFinishing);
		assertEquals("恭喜，签到成功", ShadowToast.getTextOfLatestToast());
		assertEquals(10011, shadowOf(shake).getResultCode());
		// Success creates a second player, and it has left the IDLE state.
		assertEquals(2, players.size());
		assertNotEquals(ShadowMediaPlayer.State.IDLE, players.get(1).getState());
		back(shakeDetail, shake);
		waitUntil(() -> "已签到".equals(text(shakeDetail, R.id.tv_singn)));
	}

	@Test
	public void shakingLongerDoesNotWidenTheRange() throws Exception {
		ShakeSingnActivity shake = shakeScreen("13800001241", false);
		fix(LAT + 0.015, LON); // some 1.7 km away
		shake(4);
		waitUntil(() -> "您未在活动签到范围内，请靠近活动地点，然后重新尝试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(shake.isFinishing());
	}

	@Test
	public void secondSignInIsRefusedAndSoundOffIsKept() throws Exception {
		ShakeSingnActivity shake = shakeScreen("13800001231", true);
		ImageView sound = shake.findViewById(R.id.img_sound);
		// Level 0 means sound on. A click switches it to 1.
		assertEquals(0, sound.getDrawable().getLevel());
		clickShown(sound);
		assertEquals(1, sound.getDrawable().getLevel());
		// The screen is destroyed, so the setting seen on reopening is not kept by this activity
		// instance.
		close(shake);
		shake = open(shakeDetail, R.id.tv_singn, 10011);
		assertEquals(1, ((ImageView) shake.findViewById(R.id.img_sound)).getDrawable().getLevel());
		fix(LAT, LON);
		shake(3);
		// the server's answer, as HttpRequestUtils shows it
		waitUntil(() -> "已经签到过了".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(shake.isFinishing());
		// With the sound off, shaking creates no player at all.
		assertEquals(0, players.size());
	}

	// ------------------------------------------------------------------ the shake screen

	private AmusementDetailActivity shakeDetail;
	/**
	 * ShadowMediaPlayers in creation order, filled by the create listener set in shakeScreen().
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();
	private Sensor accelerometer;

	/**
	 * A registrant, approved, opens the sign-in (shake) screen from the detail screen of an activity at the West Lake
	 * starting in 10 minutes; signedInElsewhere: signed in meanwhile with the request the shake screen sends.
	 */
	private ShakeSingnActivity shakeScreen(String phone, boolean signedInElsewhere) throws Exception {
		User owner = signUp(phone, "123456");
		// The activity is published at the GCJ-02 point, the same place the location SDK reports
		// for the raw GPS fixes that fix() feeds.
		LatLng place = new CoordinateConverter(app).from(CoordinateConverter.CoordType.GPS).coord(new LatLng(LAT, LON)).convert();
		int id = publish(place.latitude, place.longitude);
		// The member's phone swaps the last digit for 9, e.g. 13800001221 → 13800001229. The
		// owners' phones here end in 1, so the two never clash.
		User member = member(phone.substring(0, 10) + "9", "阿丁", id);
		MyApplication.loginUser = owner;
		approve(id, member);
		MyApplication.loginUser = member;
		shakeDetail = detail(id);
		assertTrue(shakeDetail.findViewById(R.id.tv_singn).isShown());
		assertFalse(shakeDetail.findViewById(R.id.lly_addlottery).isShown()); // the publisher's only
		if (signedInElsewhere) {
			// Signing in with the same request first means the shake screen's own attempt is
			// answered as a repeat.
			post(UrlType.FUNCION_AMUSEMENT_SIGNG, null, "activeid", "" + id);
		}
		// the phone: an accelerometer, GPS, the shake sound
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// The sensor is added before the screen opens, so the screen finds an accelerometer to
		// listen to.
		accelerometer = SensorBuilder.newBuilder().setType(Sensor.TYPE_ACCELEROMETER).build();
		shadowOf(sensors()).addSensor(accelerometer);
		// The sound resource is given a 500 ms duration and no preparation delay, so the shadow
		// player can prepare it at once.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.service_hint)),
				new ShadowMediaPlayer.MediaInfo(500, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		return open(shakeDetail, R.id.tv_singn, 10011);
	}

	private SensorManager sensors() {
		return (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
	}

	/** GPS fixes at (lat, lon) until the location SDK hands one over (MyApplication.lat changes) */
	private void fix(double lat, double lon) throws Exception {
		double before = MyApplication.lat;
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// At most 8 tries, about 2.4 s of real sleep and 20 s of looper time. Two fixes in a row
		// at the same latitude leave MyApplication.lat unchanged and fail below.
		for (int i = 0; i < 8 && MyApplication.lat == before; i++) {
			Location l = new Location(LocationManager.GPS_PROVIDER);
			l.setLatitude(lat);
			l.setLongitude(lon);
			l.setAccuracy(10);
			// what a real fix has and AMap checks against mocked ones: satellites, altitude, speed
			Bundle extras = new Bundle();
			extras.putInt("satellites", 8);
			l.setExtras(extras);
			l.setAltitude(12);
			l.setSpeed(1);
			l.setTime(System.currentTimeMillis());
			l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf(lm).simulateLocation(l);
			// The real sleeps give threads outside the main looper time to run. advance() fires
			// the main-thread work they scheduled.
			Thread.sleep(200);
			advance(2500);
			Thread.sleep(100);
			idle();
		}
		// A delta of 0 means any change in latitude counts.
		assertNotEquals(before, MyApplication.lat, 0);
	}

	/** count strong accelerometer samples 200 ms apart, then time for the shake's animation */
	private void shake(int count) {
		for (int i = 0; i < count; i++) {
			// The magnitude is √(16² + 3² + 9.8²) ≈ 19 m/s², about twice gravity. Timestamps are
			// in nanoseconds: 200000000 ns = 200 ms.
			shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] { 16, 3, 9.8f }).setTimestamp(i * 200000000L).build());
			// Looper time moves with the sensor timestamps, 200 ms per sample.
			advance(200);
		}
		advance(2000);
	}

	// ------------------------------------------------------------------ the lottery screens

	/** AddLotteryItemActivity from tv_addprize: level from the dialog, name, description, then "添加" */
	private void addPrize(AddLotteryActivity add, String level, String name, String message) throws Exception {
		Activity item = open(add, R.id.tv_addprize, 10007);
		clickShown(item.findViewById(R.id.lly_type));
		Dialog levels = ShadowDialog.getLatestDialog();
		clickShown(find(levels.getWindow().getDecorView(), level));
		// Choosing a level closes the dialog by itself.
		assertFalse(levels.isShowing());
		type(item, R.id.et_name, name);
		type(item, R.id.et_content, message);
		finish(add, item, R.id.txt_more);
	}

	/** tv_del of a prize row, then "确定" in the confirmation that asks message */
	private void confirmDelete(AddLotteryActivity add, int row, String message) {
		clickShown(rowView(add, row).findViewById(R.id.tv_del));
		Dialog confirm = ShadowDialog.getLatestDialog();
		// The message tells an ordinary prize deletion apart from the one that deletes the whole
		// lottery.
		assertEquals(message, text(confirm.findViewById(R.id.dialog_msg)));
		clickShown(confirm.findViewById(R.id.dialog_ok));
	}

	/** The prize rows as seen: level, name, state */
	private static List<String> rows(AddLotteryActivity add) {
		// The list lays out its rows on the looper, so 50 ms pass before reading them.
		settle();
		ViewGroup list = add.findViewById(R.id.list_prizes);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			View state = row.findViewById(R.id.tv_state);
			// A hidden state adds nothing after the second space, so such rows end in a space.
			rows.add(text(row.findViewById(R.id.tv_level)) + " " + text(row.findViewById(R.id.tv_name)) + " " + (state.isShown() ? text(state) : ""));
		}
		return rows;
	}

	private static View rowView(AddLotteryActivity add, int row) {
		settle();
		return ((ViewGroup) add.findViewById(R.id.list_prizes)).getChildAt(row);
	}

	/** The winners' names as shown under the prize */
	private static List<String> winners(DoLotteryAndShowResultActivity draw) {
		settle();
		List<String> names = new ArrayList<>();
		ViewGroup list = draw.findViewById(R.id.list_user);
		// While lly_list is hidden, nothing is drawn, and the result is empty even if the list has
		// children.
		for (int i = 0; draw.findViewById(R.id.lly_list).isShown() && i < list.getChildCount(); i++) {
			names.add(text(list.getChildAt(i).findViewById(R.id.tv_title)));
		}
		return names;
	}

	private static int headWidth(DoLotteryAndShowResultActivity draw, String name) {
		ViewGroup list = draw.findViewById(R.id.list_user);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (name.equals(text(list.getChildAt(i).findViewById(R.id.tv_title)))) {
				ImageView head = list.getChildAt(i).findViewById(R.id.user_photo);
				return head.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() : -1;
			}
		}
		return -1;
	}

	// ------------------------------------------------------------------ screens

	/** The detail screen of the activity as the signed-in user sees it, loaded */
	private static AmusementDetailActivity detail(int id) throws Exception {
		AmusementDetailActivity detail = Robolectric.buildActivity(AmusementDetailActivity.class,
				new android.content.Intent(RuntimeEnvironment.getApplication(), AmusementDetailActivity.class).putExtra("id", id)).setup().get();
		// The title comes from publish(), so it appearing means the detail has loaded.
		waitUntil(() -> text(detail, R.id.tv_amusementtitle).equals("湖边夜跑"));
		return detail;
	}

	/** Clicks view of from and opens the screen it starts for requestCode */
	private <T extends Activity> T open(Activity from, int view, int requestCode) throws Exception {
		clickShown(from.findViewById(view));
		return start(from, requestCode);
	}

	@SuppressWarnings("unchecked")
	private <T extends Activity> T start(Activity from, int requestCode) throws Exception {
		// This consumes the started intent. A second start() from the same screen needs a second
		// click.
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		ActivityController<T> screen = Robolectric.buildActivity((Class<T>) Class.forName(started.intent.getComponent().getClassName()),
				started.intent).setup();
		// The controller is kept so close() can drive the lifecycle. Only screens opened through
		// start() are in this map.
		screens.put(screen.get(), screen);
		return screen.get();
	}

	private final Map<Activity, ActivityController<?>> screens = new HashMap<>();

	/** The user leaves the screen */
	private void close(Activity screen) {
		// The screen must have come from start(), otherwise there is no controller for it.
		screens.get(screen).pause().stop().destroy();
	}

	/** Clicks button on screen, which must finish with a result for caller, and hands it back */
	private static void finish(Activity caller, Activity screen, int button) throws Exception {
		clickShown(screen.findViewById(button));
		waitUntil(screen::isFinishing);
		back(caller, screen);
	}

	/** Clicks the view, which must be on screen */
	private static void clickShown(View v) {
		assertTrue(v.isShown());
		click(v);
	}

	/** Lets the screen lay out its lists */
	private static void settle() {
		advance(50);
	}

	// ------------------------------------------------------------------ state through the app's own requests

	/** The signed-in user publishes, as AddAmusementsActivity: starts in 10 minutes, registration needs approval */
	private static int publish(double lat, double lon) throws Exception {
		// 600 s is the 10 minutes before the start.
		return quickPublish("湖边夜跑", "西湖", lat, lon, 600, 7200, 300, true, "绕湖一圈");
	}

	/** A new user with a nickname (as UserDataActivity) who applies (as ApplyAmusementActivity) */
	private static User member(String phone, String nickname, int id) throws Exception {
		User u = signUp(phone, "123456");
		post(UrlType.FUNCION_UPDATE_USERDATA, null, "nickname", nickname);
		post(UrlType.FUNCTION_SUBMIT_APPLY, null, "activeid", "" + id, "message", "报名");
		return u;
	}

	/** The signed-in publisher approves, as ShowApplyFormActivity */
	private static void approve(int id, User u) throws Exception {
		post(UrlType.FUNCTION_HANDLE_APPLY, null, "reguserid", "" + u.getUserId(), "activeid", "" + id, "auditmessage", "", "audit", "2");
	}

	/** A 16 px picture for a head */
	private static File head() throws Exception {
		// The upload request takes a file, so the bundled picture is copied to a temp file.
		File f = File.createTempFile("head", ".png");
		try (InputStream in = LotteryAndShakeTest.class.getResourceAsStream("/joggle/picture.png")) {
			Files.copy(in, f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
		return f;
	}
}

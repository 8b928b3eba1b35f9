/*
 * These tests drive the 我 tab's member screens through the MemberTestCase helpers: profile editing
 * and phone and invite binding, the head picture, per-user run settings, about and feedback,
 * inviting, run beans and prize exchange. Screens are opened from the intents the app starts, and
 * Android pieces that are absent here are played by the test: the gallery and crop screens through
 * the Robolectric activity shadow, and the clipboard and share through their recorded values. Run
 * beans come from uploadRun, which uploads a run of the given kilometres and waits until the
 * signed-in user's bean count rises. Server-side state is read back from JoggleServer by
 * reflection.
 */
package com.dalravik.windrun.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalravik.windrun.MainActivity;
import com.dalravik.windrun.R;
import com.dalravik.windrun.WebViewActivity;
import com.dalravik.windrun.bean.User;
import com.dalravik.windrun.member.activity.AppDetailActivity;
import com.dalravik.windrun.member.activity.CheckPhoneBySMSActivity;
import com.dalravik.windrun.member.activity.ExchangePrizeActivity;
import com.dalravik.windrun.member.activity.InviteFriendActivity;
import com.dalravik.windrun.member.activity.MyRunBeanActivity;
import com.dalravik.windrun.member.activity.PrizeListActivity;
import com.dalravik.windrun.member.activity.RunsettingActivity;
import com.dalravik.windrun.member.activity.SubmitAdviceActivity;
import com.dalravik.windrun.member.activity.UserDataActivity;
import com.dalravik.windrun.member.activity.UserSettingActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import cn.sharesdk.onekeyshare.OnekeyShare;
import joggle.JoggleServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The 我 tab's member area: profile, head picture, settings, about, invite, run beans, prizes. */
public class MemberAreaTest extends MemberTestCase {

	@Test
	public void editProfile() throws Exception {
		signUp("13800000061", "secret1");
		MainActivity main = meTab();
		click(main, R.id.rly_userdata);
		UserDataActivity data = next(UserDataActivity.class);
		type(data, R.id.et_nickname, "晨跑者");
		type(data, R.id.et_hight, "175");
		// Going back with unsubmitted edits asks for confirmation; cancelling keeps the screen so
		// the edits can be submitted.
		click(data, R.id.img_back);
		assertEquals("修改的资料尚未提交，确定退出吗", dialogMsg());
		dialogClick(R.id.dialog_cacel);
		// txt_more submits the profile; the screen finishes once the server accepts it.
		click(data, R.id.txt_more);
		waitUntil(data::isFinishing);
		assertEquals("资料提交成功", toast());
		assertEquals("晨跑者", text(main, R.id.txt_user_name));
		signOut();
		// After signing out and back in, the profile still shows the new nickname and height.
		login(main, "13800000061", "secret1");
		click(main, R.id.rly_userdata);
		data = next(UserDataActivity.class);
		assertEquals("晨跑者", text(data, R.id.et_nickname));
		assertEquals("175", text(data, R.id.et_hight));
	}

	@Test
	public void bindPhoneAndInviteCode() throws Exception {
		User friend = signUp("13800000062", "secret1");
		signOut();
		MainActivity main = meTab();
		// Signed in through QQ, the profile offers to bind a phone by SMS code.
		socialLogin(main, R.id.qq_login);
		click(main, R.id.rly_userdata);
		UserDataActivity data = next(UserDataActivity.class);
		type(data, R.id.et_phone_num, "13800000063");
		click(data, R.id.tv_sendcode);
		type(data, R.id.et_SMS_code, smsCode("13800000063"));
		click(data, R.id.tv_submit_sms);
		// The bind answer arrives later; then the phone section shows the number and the SMS
		// section is hidden.
		waitUntil(() -> shown(data, R.id.lly_phone));
		assertEquals("13800000063", text(data, R.id.et_phone));
		assertFalse(shown(data, R.id.lly_SMSCode));
		type(data, R.id.et_invite_code, friend.getInvitecode());
		click(data, R.id.tv_submit_invite);
		// Once the invite code is accepted, its section hides.
		waitUntil(() -> !shown(data, R.id.lly_invite_code));
		assertEquals("邀请码提交成功", toast());
	}

	@Test
	public void checkPhoneBySmsWhenStarted() throws Exception {
		MainActivity main = meTab();
		socialLogin(main, R.id.wechat_login);
		// The SMS check screen is opened directly with a null intent, as when the app starts.
		CheckPhoneBySMSActivity check = open(CheckPhoneBySMSActivity.class, null);
		// "1380000" has 7 digits and is refused with a toast before any code is sent.
		type(check, R.id.et_register_name, "1380000");
		click(check, R.id.tv_sendcode);
		assertEquals("请填写正确的手机号", toast());
		type(check, R.id.et_register_name, "13800000064");
		click(check, R.id.tv_sendcode);
		type(check, R.id.et_register_code, smsCode("13800000064"));
		click(check, R.id.tv_register_submit);
		waitUntil(check::isFinishing);
		assertEquals("手机号验证通过", toast());
		// The screen finishes with result code 10012 set for its caller.
		assertEquals(10012, shadowOf(check).getResultCode());
	}

	@Test
	public void headPicture() throws Exception {
		signUp("13800000071", "secret1");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);// WRMember has the crop written there only then
		MainActivity main = meTab();
		click(main, R.id.layout_head);
		// Child 1 of the popup's content view is taken as the album entry; the next assertion
		// checks its label before it is clicked.
		View choose = ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(1);
		assertEquals("从相册中选择", ((TextView) choose).getText());
		click(choose);
		Intent pick = nextIntent();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File picture = new File(main.getCacheDir(), "picture.png");
		// The 16 x 16 picture from the test server's resources is written to the cache so that a
		// file Uri can stand for the chosen picture.
		Files.write(picture.toPath(), JoggleServer.class.getResourceAsStream("/joggle/picture.png").readAllBytes());// 16 x 16
		// The pick result is handed back to main as the gallery would return it, with the
		// picture's Uri as data.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Intent crop = nextIntent();// the crop screen writes the cropped picture where asked
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The test plays the crop screen by copying the picture to the path of the Uri that the
		// app passed as EXTRA_OUTPUT, replacing any file already there.
		Files.copy(picture.toPath(), new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		// The crop result carries an empty intent; the picture is only in the output file.
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent());
		ImageView head = main.findViewById(R.id.user_photo);
		// A bitmap 16 wide proves the head shows the chosen picture rather than its previous
		// drawable.
		waitUntil(() -> {
			Drawable d = head.getDrawable();
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 16;
		});
	}

	@Test
	public void runSettingsVoiceIsKeptPerUser() throws Exception {
		signUp("13800000091", "secret1");
		MainActivity main = meTab();
		ImageView sound = runSettings(main).findViewById(R.id.iv_sound);
		// A new account starts with the voice on, drawable level 1; the click turns it to 0.
		assertEquals(1, sound.getDrawable().getLevel());
		click(sound);
		assertEquals(0, sound.getDrawable().getLevel());
		// A fresh settings screen still shows 0, so the choice is stored.
		assertEquals(0, ((ImageView) runSettings(main).findViewById(R.id.iv_sound)).getDrawable().getLevel());
		signUp("13800000092", "secret1");
		// After signing up a second account, the fresh screen shows level 1 again, so the setting
		// is kept per user.
		assertEquals(1, ((ImageView) runSettings(main).findViewById(R.id.iv_sound)).getDrawable().getLevel());
	}

	/**
	 * Each call opens settings and then run settings anew, so the icon reflects the stored value,
	 * not a screen that is still open.
	 */
	private static RunsettingActivity runSettings(MainActivity main) {
		click(main, R.id.rly_setting);
		click(next(UserSettingActivity.class), R.id.rlayout_runsetting);
		return next(RunsettingActivity.class);
	}

	@Test
	public void aboutAndFeedback() throws Exception {
		MainActivity main = meTab();
		click(main, R.id.rly_show_chart);
		AppDetailActivity about = next(AppDetailActivity.class);
		// The no-update text shows once the version check has answered.
		waitUntil(() -> shown(about, R.id.tv_shownoupdata));
		click(about, R.id.txt_more);
		SubmitAdviceActivity advice = next(SubmitAdviceActivity.class);
		// Submitting with no content is refused with a toast.
		click(advice, R.id.txt_more);
		assertEquals("请填写您的宝贵意见", toast());
		type(advice, R.id.tv_content, "希望显示配速&心率");
		type(advice, R.id.tv_qq, "qq&13800000101");
		click(advice, R.id.txt_more);
		waitUntil(advice::isFinishing);
		assertEquals("提交成功，感谢您的反馈", toast());
		// reaches the server whole (mended: it was cut at '&')
		List<JSONObject> suggests = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(JoggleServer.class, "running"), "suggests");
		// The server adds three spaces and the version after the content, so the check matches
		// only the start.
		assertTrue(suggests.get(0).getString("content").startsWith("希望显示配速&心率   版本："));
		assertEquals("qq&13800000101", suggests.get(0).getString("mobile"));
	}

	@Test
	public void inviteFriend() throws Exception {
		String code = signUp("13800000111", "secret1").getInvitecode();
		MainActivity main = meTab();
		click(main, R.id.rly_invite);
		InviteFriendActivity invite = next(InviteFriendActivity.class);
		// The invite screen loads the code from the server; it must equal the code signUp
		// returned.
		waitUntil(() -> code.equals(text(invite, R.id.tv_code)));
		click(invite, R.id.tv_code);
		// bt_one in the dialog opened by tapping the code copies it.
		dialogClick(R.id.bt_one);
		assertEquals("邀请码已复制到粘贴板", toast());
		ClipboardManager clipboard = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		click(invite, R.id.tv_share);
		// OnekeyShare.lastShared holds the parameters of the last share; the link ends with this
		// user's invite code.
		assertTrue(OnekeyShare.lastShared.get("url").endsWith("invitecode=" + code));
		assertTrue(OnekeyShare.lastShared.get("text").contains(code));
	}

	@Test
	public void runBeans() throws Exception {
		signUp("13800000121", "secret1");
		uploadRun(3.2);
		MainActivity main = meTab();
		// A 3.2 km run earns 3 beans, and the tab shows "3".
		assertEquals("3", text(main, R.id.txt_runbeannum));
		MyRunBeanActivity beans = runBeans(main, "3");
		// Row 1 is the newest change, since the list's header is row 0.
		assertEquals("跑步3.2公里 +3", change(beans, 1));
		// tips and parts are parallel: tapping tip i must show section i in the latest dialog.
		int[] tips = { R.id.tv_showtip_one, R.id.tv_showtip_two, R.id.tv_showtip_three };
		int[] parts = { R.id.lly_one, R.id.lly_two, R.id.lly_help };
		for (int i = 0; i < 3; i++) {
			click(beans, tips[i]);
			assertTrue(ShadowDialog.getLatestDialog().findViewById(parts[i]).isShown());
		}
	}

	/**
	 * Opens the run bean screen and waits for the balance loaded from the server to read the
	 * expected value.
	 */
	private static MyRunBeanActivity runBeans(MainActivity main, String balance) throws Exception {
		click(main, R.id.lly_runbean);
		MyRunBeanActivity beans = next(MyRunBeanActivity.class);
		waitUntil(() -> balance.equals(text(beans, R.id.tv_beans)));
		return beans;
	}

	/** A row of the run bean changes (the list's header is row 0) */
	private static String change(MyRunBeanActivity beans, int row) {
		ListView list = beans.findViewById(R.id.listView);
		View v = list.getChildAt(row);
		// Name and amount are joined by one space, for example "跑步3.2公里 +3".
		return text(v, R.id.tv_name) + " " + text(v, R.id.tv_beans);
	}

	@Test
	public void exchangePrize() throws Exception {
		signUp("13800000131", "secret1");
		uploadRun(6.4);
		MainActivity main = meTab();
		click(main, R.id.rly_exchange);
		PrizeListActivity prizes = next(PrizeListActivity.class);
		// The 6.4 km run gives 6 beans, shown in the prize list's title.
		waitUntil(() -> "跑豆6".equals(text(prizes, R.id.tv_title)));
		ListView list = prizes.findViewById(R.id.list_prize);
		assertEquals(4, list.getCount());
		View row = list.getChildAt(0);
		assertEquals("风跑速干毛巾", text(row, R.id.tv_name));
		click(row);
		WebViewActivity page = next(WebViewActivity.class);
		// Tapping the first prize opens its detail page, whose URL ends with gift/detail?id=1.
		assertTrue(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("gift/detail?id=1"));
		click(page, R.id.txt_more);// 立即兑换
		ExchangePrizeActivity exchange = next(ExchangePrizeActivity.class);
		type(exchange, R.id.et_address, "深圳市南山区科技园");
		type(exchange, R.id.et_name, "张三");
		// "12345" is too short for a phone number, so the exchange is refused with a toast.
		type(exchange, R.id.et_phone, "12345");
		click(exchange, R.id.tv_submit);
		assertEquals("请填写有效的手机号码", toast());
		type(exchange, R.id.et_phone, "13800000131");
		click(exchange, R.id.tv_submit);
		// Confirming the dialog sends the exchange.
		dialogClick(R.id.dialog_ok);
		waitUntil(exchange::isFinishing);
		assertEquals("兑换成功", toast());
		// The towel costs 5, so the balance falls from 6 to 1 and the newest change shows -5.
		assertEquals("兑换风跑速干毛巾 -5", change(runBeans(main, "1"), 1));
	}
}

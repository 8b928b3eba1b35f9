package com.dalravik.windrun.amusement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dalravik.windrun.MainActivity;
import com.dalravik.windrun.MyApplication;
import com.dalravik.windrun.R;
import com.dalravik.windrun.amusement.activity.AmusementApplyListActivity;
import com.dalravik.windrun.amusement.activity.AmusementDetailActivity;
import com.dalravik.windrun.amusement.activity.AmusementManageActivity;
import com.dalravik.windrun.amusement.activity.ApplyAmusementActivity;
import com.dalravik.windrun.amusement.activity.CommunicationActivity;
import com.dalravik.windrun.amusement.activity.MyAmusementApplyListActivity;
import com.dalravik.windrun.amusement.activity.MyAmusementListActivity;
import com.dalravik.windrun.amusement.activity.MyJoinApplyListActivity;
import com.dalravik.windrun.amusement.activity.ShowApplyFormActivity;
import com.dalravik.windrun.amusement.activity.UpdateAmusementActivity;
import com.dalravik.windrun.bean.User;
import com.dalravik.windrun.member.activity.LoginActivity;
import com.dalravik.windrun.utils.url.URLUtils;

import androidx.test.platform.app.InstrumentationRegistry;

import joggle.JoggleServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Joining an activity: applying, the message board, managing one's activities and registrations, the applicants. */
public class AmusementJoinTest extends AmusementTestCase {

	static AmusementDetailActivity detail(int id) throws Exception {
		return detail(new Intent().putExtra("id", id));
	}

	/** 报名 on the detail → the form: message (and a picture) → 报名; the detail reloads with the registration. */
	static Intent apply(AmusementDetailActivity d, String message, boolean picture) throws Exception {
		// The click starts the form without a request code, read with getNextStartedActivity().
		d.findViewById(R.id.tv_apply).performClick();
		Intent form = shadowOf(d).getNextStartedActivity();
		ApplyAmusementActivity f = Robolectric.buildActivity(ApplyAmusementActivity.class, form).setup().get();
		type(f, R.id.et_content, message);
		if (picture) {
			pickPicture(f, R.id.iv_apply);
		}
		f.findViewById(R.id.txt_more).performClick();
		waitUntil(() -> f.isFinishing());
		assertEquals("提交成功", toast());
		// Returning the form's result is what makes the detail reload the registration.
		back(d, form, f);
		// The apply button disappears once the detail knows of the registration.
		waitUntil(() -> !shown(d, R.id.tv_apply));
		// The form intent is returned so a test can build the form again and apply a second time.
		return form;
	}

	static String clipboard() {
		return ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
	}

	@Test
	public void applyOnceSignedInAndWaitForApproval() throws Exception {
		member("13800000011", "阿发");
		publish("山地越野", 24 * HOUR, true, false);
		signOut();
		MainActivity main = main();
		ListView list = main.findViewById(R.id.lv_amusement);
		Intent open = tapRow(list, "山地越野");
		AmusementDetailActivity d = detail(open);
		d.findViewById(R.id.tv_apply).performClick();
		assertEquals("您尚未登录，请先登录", toast());
		Intent login = shadowOf(d).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		member("13800000012", "阿美");
		// Signing up 阿美 also signs her in. The login result then comes back with no data.
		shadowOf(d).receiveResult(login, 10001, null);

		Intent form = apply(d, "我想参加", true);
		assertEquals("1人已报名", text(d, R.id.tv_tip));
		// The message board stays hidden while the registration waits (待审核).
		assertFalse(shown(d, R.id.lly_communication));
		back(main, open, d);
		waitUntil(() -> "待审核".equals(text(row(list, "山地越野"), R.id.tv_state)));

		// A new form from the same intent lets the same user apply twice.
		ApplyAmusementActivity again = Robolectric.buildActivity(ApplyAmusementActivity.class, form).setup().get();
		type(again, R.id.et_content, "再报一次");
		again.findViewById(R.id.txt_more).performClick();
		waitUntil(() -> again.isFinishing());
		assertEquals("您已报名参与活动，无法再次报名", toast());
		// The refused form still finishes, but not with result code 10005.
		assertNotEquals(10005, shadowOf(again).getResultCode());
	}

	@Test
	public void messagesSendCopyAndDeleteOwn() throws Exception {
		User publisher = member("13800000013", "阿发");
		// Here applications are accepted directly: the board opens right after applying, and the
		// state reads 通过.
		int id = quickPublish("读书会", 24 * HOUR, false);
		User joiner = member("13800000014", "阿美");
		AmusementDetailActivity d = detail(id);
		apply(d, "我想参加", false);
		assertTrue(shown(d, R.id.lly_communication));
		d.findViewById(R.id.lly_communication).performClick();
		Intent board = shadowOf(d).getNextStartedActivity();
		CommunicationActivity c = Robolectric.buildActivity(CommunicationActivity.class, board).setup().get();
		ListView words = c.findViewById(R.id.lv_words);
		// An empty message is refused with a toast and nothing is sent.
		c.findViewById(R.id.tv_sendmessage).performClick();
		assertEquals("发言不能为空", toast());
		type(c, R.id.et_message, "明早七点集合");
		c.findViewById(R.id.tv_sendmessage).performClick();
		row(words, "明早七点集合").findViewById(R.id.tv_detail).performLongClick();
		inDialog("复制");
		assertEquals("明早七点集合", clipboard());

		MyApplication.loginUser = publisher;
		AmusementDetailActivity own = detail(id);
		assertTrue(shown(own, R.id.iv_showMessage));
		own.findViewById(R.id.lly_communication).performClick();
		// Opening the board clears the new-message marker on the detail.
		assertFalse(shown(own, R.id.iv_showMessage));
		CommunicationActivity ownBoard = Robolectric.buildActivity(CommunicationActivity.class, shadowOf(own).getNextStartedActivity()).setup().get();
		row(ownBoard.findViewById(R.id.lv_words), "明早七点集合");

		// The joiner's board is still open. Deleting there needs the joiner signed in, since only
		// one's own messages can be deleted.
		MyApplication.loginUser = joiner;
		row(words, "明早七点集合").findViewById(R.id.tv_detail).performLongClick();
		inDialog("删除");
		// Both the adapter count and the laid-out children must agree, so the list has been
		// redrawn.
		waitUntil(() -> words.getAdapter().getCount() == 1 && words.getChildCount() == 1);
		assertNull(find(words, "明早七点集合"));
	}

	@Test
	public void manageJoinedAndPublished() throws Exception {
		User publisher = member("13800000015", "阿发");
		int id = quickPublish("读书会", 24 * HOUR, false);
		member("13800000016", "阿美");
		post(URLUtils.UrlType.FUNCTION_SUBMIT_APPLY, null, "activeid", "" + id, "message", "我想参加");
		AmusementManageActivity m = Robolectric.buildActivity(AmusementManageActivity.class).setup().get();
		ListView joined = m.findViewById(R.id.lv_applys);
		assertEquals("通过", text(row(joined, "读书会"), R.id.tv_state));
		assertEquals(id, tapRow(joined, "读书会").getIntExtra("id", 0));
		row(joined, "读书会").findViewById(R.id.tv_delete).performClick();
		inDialog("确定");
		waitUntil(() -> joined.getAdapter().getCount() == 1 && joined.getChildCount() == 1);

		MyApplication.loginUser = publisher;
		m = Robolectric.buildActivity(AmusementManageActivity.class).setup().get();
		// tv_choice switches the screen to the published list.
		m.findViewById(R.id.tv_choice).performClick();
		ListView published = m.findViewById(R.id.lv_amusement);
		assertEquals(id, tapRow(published, "读书会").getIntExtra("id", 0));
		row(published, "读书会").findViewById(R.id.tv_apply).performClick();
		assertEquals(MyAmusementApplyListActivity.class.getName(), started());
		row(published, "读书会").findViewById(R.id.tv_update).performClick();
		UpdateAmusementActivity u = Robolectric.buildActivity(UpdateAmusementActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
		waitUntil(() -> text(u, R.id.tv_content).equals("读书会的内容"));
		type(u, R.id.tv_content, "改在图书馆三楼");
		u.findViewById(R.id.txt_more).performClick();
		waitUntil(() -> u.isFinishing());
		assertEquals("修改成功", toast());
		// The detail shows the content indented with two tabs.
		assertEquals("\t\t改在图书馆三楼", text(detail(id), R.id.tv_content));

		row(published, "读书会").findViewById(R.id.tv_delete).performClick();
		// A wrong code keeps the dialog open and reports the error in the field's hint.
		type(dialog(), R.id.et_code, "0");
		inDialog("确定");
		assertEquals("验证码错误", ((EditText) dialog().findViewById(R.id.et_code)).getHint().toString());
		// The right code is the one the dialog itself shows.
		type(dialog(), R.id.et_code, text(dialog().getWindow().getDecorView(), R.id.dialog_code));
		inDialog("确定");
		waitUntil(() -> "删除成功".equals(toast()));
		waitUntil(() -> published.getAdapter().getCount() == 1 && published.getChildCount() == 1);
	}

	@Test
	public void applicantsApprovedRefusedExportedAndDeleted() throws Exception {
		User publisher = member("13800000017", "阿发");
		// The activity started an hour ago and still takes registrations.
		int id = quickPublish("山地越野", -HOUR, true);
		member("13800000018", "阿美");
		post(URLUtils.UrlType.FUNCTION_SUBMIT_APPLY, null, "activeid", "" + id, "message", "我想参加");
		User second = member("13800000019", "阿强");
		apply(detail(id), "带上我", true);

		MyApplication.loginUser = publisher;
		AmusementManageActivity m = Robolectric.buildActivity(AmusementManageActivity.class).setup().get();
		m.findViewById(R.id.tv_choice).performClick();
		row(m.findViewById(R.id.lv_amusement), "山地越野").findViewById(R.id.tv_apply).performClick();
		MyAmusementApplyListActivity a = Robolectric.buildActivity(MyAmusementApplyListActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
		ListView list = a.findViewById(R.id.lv_applys);
		assertEquals("待审核", text(row(list, "阿美"), R.id.tv_state));
		row(list, "阿美").findViewById(R.id.tv_yes).performClick();
		waitUntil(() -> "通过".equals(text(row(list, "阿美"), R.id.tv_state)));
		row(list, "阿强").findViewById(R.id.tv_detail).performClick();
		Intent form = shadowOf(a).getNextStartedActivity();
		ShowApplyFormActivity f = Robolectric.buildActivity(ShowApplyFormActivity.class, form).setup().get();
		assertEquals("带上我", text(f, R.id.tv_content));
		f.findViewById(R.id.iv_apply).performClick();
		// The picture sent with the form is stored under upload/reg/.
		assertTrue(shadowOf(f).getNextStartedActivity().getStringArrayExtra("imageUrls")[0].startsWith("upload/reg/"));
		f.findViewById(R.id.tv_no).performClick();
		type(dialog(), R.id.et_resaon, "名额已满");
		inDialog("确定");
		waitUntil(() -> f.isFinishing());
		back(a, form, f);
		waitUntil(() -> "拒绝".equals(text(row(list, "阿强"), R.id.tv_state)));
		a.findViewById(R.id.txt_more).performClick();
		inDialog("复制链接");
		// The copied export link starts with the server address, the export path and the activity
		// id.
		assertTrue(clipboard().startsWith(JoggleServer.getAddress() + "joggle/useractive/export?activeid=" + id));

		MyApplication.loginUser = second;
		ListView mine = Robolectric.buildActivity(AmusementManageActivity.class).setup().get().findViewById(R.id.lv_applys);
		assertEquals("名额已满", text(row(mine, "山地越野"), R.id.tv_resaon));
		AmusementDetailActivity d = detail(id);
		waitUntil(() -> shown(d, R.id.lly_applylist));
		d.findViewById(R.id.show_allApplys).performClick();
		AmusementApplyListActivity others = Robolectric.buildActivity(AmusementApplyListActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
		row(others.findViewById(R.id.lv_applys), "阿美");
		// A drag of no distance counts as a tap and starts the applicant list once. The next check
		// proves there is no second start.
		drag(d.findViewById(R.id.lly_applylist), 5, 5, 0, 0);
		assertEquals(AmusementApplyListActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(d).getNextStartedActivity());

		MyApplication.loginUser = publisher;
		View approved = row(list, "阿美");
		// A leftward swipe from the row's right edge reveals that row's delete button.
		drag(list, list.getWidth() - 10, approved.getTop() + 20, 20 - list.getWidth(), 0);
		View delete = find(approved, "删除");
		assertTrue(((View) delete.getParent()).isShown());
		delete.performClick();
		inDialog("确定");
		waitUntil(() -> list.getAdapter().getCount() == 2);
		View refused = row(list, "阿强");
		drag(list, list.getWidth() - 10, refused.getTop() + 20, 20 - list.getWidth(), 0);
		find(refused, "删除").performClick();
		inDialog("确定");
		waitUntil(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
		assertNull(find(list, "阿强"));
	}

	@Test
	public void myListsStartedOnTheirOwn() throws Exception {
		User publisher = member("13800000020", "阿发");
		int id = quickPublish("读书会", 24 * HOUR, false);
		member("13800000021", "阿美");
		post(URLUtils.UrlType.FUNCTION_SUBMIT_APPLY, null, "activeid", "" + id, "message", "我想参加");
		MyJoinApplyListActivity j = Robolectric.buildActivity(MyJoinApplyListActivity.class).setup().get();
		ListView joined = j.findViewById(R.id.lv_applys);
		row(joined, "读书会").findViewById(R.id.tv_delete).performClick();
		inDialog("确定");
		waitUntil(() -> joined.getAdapter().getCount() == 1 && joined.getChildCount() == 1);
		assertNull(find(joined, "读书会"));

		MyApplication.loginUser = publisher;
		MyAmusementListActivity p = Robolectric.buildActivity(MyAmusementListActivity.class).setup().get();
		ListView published = p.findViewById(R.id.lv_amusement);
		row(published, "读书会").findViewById(R.id.tv_delete).performClick();
		inDialog("确定");
		waitUntil(() -> "删除成功".equals(toast()));
		waitUntil(() -> published.getAdapter().getCount() == 1 && published.getChildCount() == 1);
		assertNull(find(published, "读书会"));
		// a pull to refresh that brings an activity back hides the footer the list shows
		View foot = find(published, "已经是最后一页了！");
		// This activity appears only on the next load, so the list must be refreshed to show it.
		quickPublish("夜跑", 24 * HOUR, false);
		// A 600 px pull from the top of the swipe container triggers the refresh.
		drag(p.findViewById(R.id.swipe_container), 160, 5, 0, 600);
		row(published, "夜跑");
		assertFalse(foot.isShown());
	}

	@Test
	public void updateFromMyAmusementList() throws Exception {
		member("13800000022", "阿发");
		int id = quickPublish("读书会", 24 * HOUR, false);
		MyAmusementListActivity p = Robolectric.buildActivity(MyAmusementListActivity.class).setup().get();
		row(p.findViewById(R.id.lv_amusement), "读书会").findViewById(R.id.tv_update).performClick();
		Intent update = shadowOf(p).getNextStartedActivity();
		assertEquals(UpdateAmusementActivity.class.getName(), update.getComponent().getClassName());
		assertEquals(id, update.getIntExtra("id", 0));

		// a link to another activity brought to the open screen loads that one
		UpdateAmusementActivity u = Robolectric.buildActivity(UpdateAmusementActivity.class, update).setup().get();
		waitUntil(() -> text(u, R.id.tv_content).equals("读书会的内容"));
		int other = quickPublish("夜跑", 24 * HOUR, false);
		// The id in the link is followed by a slash, and the screen must still load that activity.
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(u, new Intent(Intent.ACTION_VIEW, Uri.parse("windrun://amusement?id=" + other + "/")));
		waitUntil(() -> text(u, R.id.tv_content).equals("夜跑的内容"));
		// deleted meanwhile: the server refuses the change, the screen stays
		post(URLUtils.UrlType.FUNCTION_DEL_MY_AMUSEMENTS, null, "id", "" + other);
		type(u, R.id.tv_content, "改在图书馆三楼");
		u.findViewById(R.id.txt_more).performClick();
		// Either outcome ends the wait, so a screen that wrongly finishes does not hang the test.
		waitUntil(() -> "活动ID错误".equals(toast()) || u.isFinishing());
		// idle() lets a late finish or toast arrive before the screen is checked.
		idle();
		assertFalse(u.isFinishing());
		assertNotEquals("修改成功", toast());
	}

	@Test
	public void applyWhenTheCropAppReturnsNoData() throws Exception {
		member("13800000023", "阿发");
		int id = quickPublish("读书会", 24 * HOUR, false);
		member("13800000024", "阿美");
		AmusementDetailActivity d = detail(id);
		d.findViewById(R.id.tv_apply).performClick();
		ApplyAmusementActivity f = Robolectric.buildActivity(ApplyAmusementActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
		// false: the crop app returns no data. Submitting must still work without a picture.
		pickPicture(f, R.id.iv_apply, false);
		type(f, R.id.et_content, "我想参加");
		f.findViewById(R.id.txt_more).performClick();
		waitUntil(() -> f.isFinishing());
		assertEquals("提交成功", toast());
	}
}

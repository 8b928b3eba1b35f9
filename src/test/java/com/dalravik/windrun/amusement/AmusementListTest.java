/*
 * Drives the 活动 tab of MainActivity and the screens it opens, building each screen with
 * Robolectric and following the intents it starts by hand. Each test first sets up server state
 * through the AmusementTestCase helpers (members, quick or full publishing). It then sets
 * MyApplication.lat and lon to decide which published activities the list counts as nearby. The
 * tests cover the nearby list, the banner, pull-to-refresh and paging, the sign-in and profile
 * checks before publishing, the detail screen for visitor, publisher and web link, and view
 * recreation.
 */
package com.dalravik.windrun.amusement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.dalravik.windrun.MainActivity;
import com.dalravik.windrun.MyApplication;
import com.dalravik.windrun.R;
import com.dalravik.windrun.amusement.activity.AddAmusementsActivity;
import com.dalravik.windrun.amusement.activity.AmusementDetailActivity;
import com.dalravik.windrun.amusement.activity.AmusementManageActivity;
import com.dalravik.windrun.amusement.activity.map.ShowAddressActivity;
import com.dalravik.windrun.bean.User;
import com.dalravik.windrun.member.activity.LoginActivity;
import com.dalravik.windrun.member.activity.UserDataActivity;
import com.dalravik.windrun.view.photozoom.PhotoZoomActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import joggle.JoggleServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The list of the 活动 tab (nearby, banner, refresh, paging), publishing from it, and the detail screen. */
public class AmusementListTest extends AmusementTestCase {

	@Test
	public void nearbyListWithBannerRefreshAndNextPage() throws Exception {
		member("13800000001", "阿发");
		MyApplication.lat = 30.25;
		MyApplication.lon = 120.15;
		for (int i = 1; i <= 16; i++) {
			quickPublish("夜跑" + i, 24 * HOUR, false);
		}
		signUp("13800000002", "123456");
		// The viewer reads from a place far from the 16 activities published at 30.25, 120.15, so
		// the first load finds none and already shows the last-page notice.
		MyApplication.lat = 39.9;
		MyApplication.lon = 116.4;
		MainActivity main = main();
		ListView list = main.findViewById(R.id.lv_amusement);
		waitUntil(() -> has(main, "已经是最后一页了！"));
		// With no activity rows the adapter holds 2 entries, and each row adds one: 17 below is 15
		// rows on the first page, and 18 is all 16 after paging.
		assertEquals(2, list.getAdapter().getCount());

		MyApplication.lat = 30.26;
		MyApplication.lon = 120.16;
		// A downward drag from the top of the swipe container is a pull-to-refresh, which loads
		// from the location set just above.
		drag(main.findViewById(R.id.swipe_container), 160, 5, 0, 600);
		waitUntil(() -> list.getAdapter().getCount() == 17);
		assertTrue(shown(main, R.id.rlayout_viewflow));
		View banner = find(main.findViewById(R.id.viewflow), "夜跑16");
		((View) banner.getParent().getParent()).findViewById(R.id.img_viewflow).performClick();
		assertEquals("夜跑16", text(detail(shadowOf(main).getNextStartedActivity()), R.id.tv_amusementtitle));
		// Dragging 3000 px upward from the list's bottom edge scrolls to its end, which asks for
		// the next page.
		drag(list, 160, list.getHeight() - 5, 0, -3000);
		waitUntil(() -> list.getAdapter().getCount() == 18);
		row(list, "夜跑1");

		// txt_more leads to the manage screen while signed in and to the login screen once signed
		// out.
		main.findViewById(R.id.txt_more).performClick();
		assertEquals(AmusementManageActivity.class.getName(), started());
		signOut();
		main.findViewById(R.id.txt_more).performClick();
		assertEquals(LoginActivity.class.getName(), started());
	}

	@Test
	public void publishFromTheListOnceSignedInWithACompleteProfile() throws Exception {
		MainActivity main = main();
		main.findViewById(R.id.iv_add_amusemment).performClick();
		// Publishing is gated in order: not signed in goes to login, then an incomplete profile
		// goes to UserDataActivity, and only a saved nickname opens the publish screen.
		assertEquals("您尚未登录", toast());
		assertEquals(LoginActivity.class.getName(), started());
		signUp("13800000003", "123456");
		main.findViewById(R.id.iv_add_amusemment).performClick();
		assertEquals("发布活动前请完善您的个人信息中的必填项", toast());
		assertEquals(UserDataActivity.class.getName(), started());

		complete("阿美");
		main.findViewById(R.id.iv_add_amusemment).performClick();
		Intent add = shadowOf(main).getNextStartedActivity();
		AddAmusementsActivity a = Robolectric.buildActivity(AddAmusementsActivity.class, add).setup().get();
		fill(a, "周末骑行", 24 * HOUR, false, false);
		assertEquals("发布成功", toast());
		// The publish screen's result has to reach main before the new row is looked for in its
		// list.
		back(main, add, a);
		row(main.findViewById(R.id.lv_amusement), "周末骑行");
	}

	@Test
	public void detailForVisitorAndPublisherAndFromAWebLink() throws Exception {
		User publisher = member("13800000004", "阿发");
		MyApplication.lat = 30.25;
		MyApplication.lon = 120.15;
		publish("周末骑行", 24 * HOUR, false, true);
		member("13800000005", "阿美");
		MainActivity main = main();
		AmusementDetailActivity d = detail(tapRow(main.findViewById(R.id.lv_amusement), "周末骑行"));
		assertEquals("西湖断桥", text(d, R.id.tv_address));
		// fill types the fee as 20, which the detail screen shows as 20.0/人.
		assertEquals("20.0/人", text(d, R.id.tv_fee));
		assertEquals("\t\t周末骑行的内容", text(d, R.id.tv_content));
		// Only the first ten characters are compared, the yyyy-MM-dd part of time's pattern.
		assertEquals(time(24 * HOUR).substring(0, 10), text(d, R.id.tv_time).substring(0, 10));
		assertTrue(shown(d, R.id.tv_apply));
		// A visitor gets the apply button but not the publisher's lottery or communication
		// entries.
		assertFalse(shown(d, R.id.lly_addlottery) || shown(d, R.id.lly_communication));

		View picture = d.findViewById(R.id.viewflow).findViewById(R.id.img_viewflow);
		picture.performClick();
		Intent zoom = shadowOf(d).getNextStartedActivity();
		assertTrue(zoom.getStringArrayExtra("imageUrls")[0].startsWith("upload/active/"));
		Robolectric.buildActivity(PhotoZoomActivity.class, zoom).setup();
		d.findViewById(R.id.lly_map).performClick();
		Intent map = shadowOf(d).getNextStartedActivity();
		assertEquals(30.25, map.getDoubleExtra("Lat", 0), 1e-9);
		assertEquals("西湖断桥", text(Robolectric.buildActivity(ShowAddressActivity.class, map).setup().get(), R.id.tv_address));
		d.findViewById(R.id.tv_call).performClick();
		inDialog("拨打电话");
		Intent dial = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000004", dial.getDataString());
		d.findViewById(R.id.img_menu).performClick();
		assertEquals("周末骑行", OnekeyShare.lastShared.get("title"));
		assertTrue(OnekeyShare.lastShared.get("url").startsWith(JoggleServer.getAddress()));

		int id = d.getIntent().getIntExtra("id", 0);
		// Signed in as the publisher, the same activity is opened from a windrun link; that user
		// sees the publisher-only entries.
		MyApplication.loginUser = publisher;
		d = detail(new Intent(Intent.ACTION_VIEW, Uri.parse("windrun://amusement?id=" + id + "/")));
		assertEquals("周末骑行", text(d, R.id.tv_amusementtitle));
		// The manifest has to resolve the link intent to the detail activity itself.
		assertEquals(AmusementDetailActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(d.getIntent(), 0).activityInfo.name);
		assertTrue(shown(d, R.id.lly_addlottery) && shown(d, R.id.lly_communication));
		// a second link delivered to the open screen shows its activity
		AmusementDetailActivity open = d;
		int other = quickPublish("夜跑", 24 * HOUR, false);
		// A link delivered through onNewIntent to the already open screen has to replace the shown
		// activity.
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(open, new Intent(Intent.ACTION_VIEW, Uri.parse("windrun://amusement?id=" + other + "/")));
		waitUntil(() -> "夜跑".equals(text(open, R.id.tv_amusementtitle)));
	}

	@Test
	public void sameSortAgainEmptyRefreshAndTheTabsViewMadeAgain() throws Exception {
		member("13800000006", "阿发");
		MyApplication.lat = 30.25;
		MyApplication.lon = 120.15;
		quickPublish("夜跑", 24 * HOUR, false);
		MainActivity main = main();
		ListView list = main.findViewById(R.id.lv_amusement);
		SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_container);
		row(list, "夜跑");
		// Choosing this sort option must leave the refresh spinner off.
		click(main, R.id.rb_defalt);
		assertFalse(swipe.isRefreshing());
		// nothing near the new place: the list empties
		MyApplication.lat = 39.9;
		MyApplication.lon = 116.4;
		drag(swipe, 160, 5, 0, 600);
		// The rows are read only when refreshing has stopped, the count is back to 2 and layout is
		// finished.
		waitUntil(() -> !swipe.isRefreshing() && list.getAdapter().getCount() == 2 && !list.isLayoutRequested());
		assertNull(find(list.getChildAt(1), "夜跑")); // the row under the header (its banner keeps the picture)
		// the tab's view made again (as a pager does) keeps one user-change receiver
		Intent change = new Intent("com.dalravik.wendao.app.USER_CHANGE");
		// The receiver count for USER_CHANGE is taken before the tab's view is recreated, so an
		// equal count afterwards shows that no second receiver was registered.
		int receivers = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(change).size();
		Fragment tab = main.getSupportFragmentManager().findFragmentByTag("活动");
		remakeView(main.getSupportFragmentManager(), tab);
		assertEquals(receivers, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(change).size());
	}
}

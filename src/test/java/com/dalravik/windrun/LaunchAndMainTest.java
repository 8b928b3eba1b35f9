/*
 * Tests the start of the app against a fresh backend replacement per test, inherited from
 * AppTestCase. newProcess clears static state before and after each test so each behaves like a
 * new process. Timing is checked by advancing the main looper's clock to just before and just
 * after a delay. Network results are awaited with waitUntil, which also idles the looper. Update
 * and ad checks read the app's own dialogs, database rows and files. The private helpers at the
 * end find dialogs by message text, press back and check which tab fragment is visible.
 */
package com.dalravik.windrun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalravik.windrun.bean.AdvertisementSetting;
import com.dalravik.windrun.component.service.HandleAdService;
import com.dalravik.windrun.guide.GuideActivity;
import com.dalravik.windrun.member.activity.AppDetailActivity;
import com.dalravik.windrun.utils.AdvertisementHelper;
import com.dalravik.windrun.utils.AppUtils;
import com.dalravik.windrun.utils.DbHelper;
import com.dalravik.windrun.utils.FileUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;

import joggle.JoggleServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The start of the app: launch, the main screen, staying signed in, the update, the splash ads. */
public class LaunchAndMainTest extends AppTestCase {

	/** As in a new process: no database opened yet, the SD paths on this test's storage, the server's version 1.0.0. */
	@Before
	@After
	public void newProcess() throws Exception {
		// The static singleton is cleared by reflection so the next getInstance opens a database
		// in this test's environment.
		Field db = DbHelper.class.getDeclaredField("dbHelper");
		db.setAccessible(true);
		db.set(null, null);
		// The static SD paths are rebuilt from the current external storage directory so ads and
		// APKs land under this test's storage.
		String sd = Environment.getExternalStorageDirectory().getPath();
		FileUtils.SDPATH_AD = sd + "/windrun/ad";
		FileUtils.SDPATH_APK = sd + "/windrun/apk/";
		MyApplication.loginFinshed = false;
		// With the newest version at 1.0.0 and no APK, no update is offered unless a test sets
		// otherwise; sameVersionNoDialogAboutSaysLatest relies on this.
		JoggleServer.setNewestVersion("1.0.0");
		JoggleServer.setApk(null);
	}

	@Test
	public void firstStartShowsGuideLaterStartsGoToMain() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// 2400 ms with nothing started, then the guide by 2500 ms, pins the first-start delay
		// between the two.
		advance(2400);
		assertNull(started());
		advance(100);
		Intent guideIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), guideIntent.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
		ViewPager pager = guide.findViewById(R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		// Jumps unanimated to the last of the three pages; the button's click handler sits on the
		// parent of the label found by text.
		pager.setCurrentItem(2, false);
		idle();
		((View) find(guide.getWindow().getDecorView(), "开始体验").getParent()).performClick();
		assertEquals(MainActivity.class.getName(), started());
		assertTrue(guide.isFinishing());

		// later starts: no guide, 2 s, and no ad (none downloaded): no skip button
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// No ad has been downloaded, so the skip button stays hidden.
		assertFalse(splash.findViewById(R.id.iv_stop).isShown());
		assertTrue(splash.findViewById(R.id.iv_showLogo).isShown());
		// The later-start delay lies between 1900 and 2000 ms.
		advance(1900);
		assertNull(started());
		advance(100);
		assertEquals(MainActivity.class.getName(), started());
	}

	@Test
	public void tabsSwitchAndBackTwiceWithin2sCloses() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		FragmentManager fm = main.getSupportFragmentManager();
		// The tags are the tab fragments; each tap must show one fragment and leave the others
		// unadded or hidden.
		assertShown(fm, "风跑", "活动", "我");
		main.findViewById(R.id.lly_first).performClick();
		idle();
		assertShown(fm, "活动", "风跑", "我");
		main.findViewById(R.id.lly_five).performClick();
		idle();
		assertShown(fm, "我", "风跑", "活动");
		main.findViewById(R.id.lly_three).performClick();
		idle();
		assertShown(fm, "风跑", "活动", "我");

		// The second press comes without any clock advance, well inside the window, so the
		// activity finishes.
		back(main);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		back(main);
		assertTrue(main.isFinishing());
	}

	@Test
	public void storedCredentialsSignInAgainNothingStoredStartsSignedOut() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNull(MyApplication.loginUser);
		// Signed out, the distance field shows X.
		assertEquals("X", ((TextView) main.findViewById(R.id.tv_distance)).getText().toString());

		signUp("13800000901", "secret1");
		// signUp cached the credentials; clearing the user makes the next main screen sign in from
		// that cache over the network.
		MyApplication.loginUser = null;
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView distance = main.findViewById(R.id.tv_distance);
		waitUntil(() -> MyApplication.loginUser != null && distance.getText().toString().equals("0.00"));
		assertEquals("13800000901", MyApplication.loginUser.getUsername());
		assertNotNull(MyApplication.loginUser.getLoginkey());
	}

	@Test
	public void processStartRestoresUserAndKeepsItWhenServerUnreachable() throws Exception {
		signUp("13800000902", "secret2");
		AppUtils.SaveOrClearInstanceState(RuntimeEnvironment.getApplication(), 0);
		MyApplication.loginUser = null;
		// The server is stopped before onCreate runs again, so the user restored here can only
		// come from the stored state, not a request.
		JoggleServer.stop();
		RuntimeEnvironment.getApplication().onCreate();
		assertEquals("13800000902", MyApplication.loginUser.getUsername());

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The main screen's sign-in request fails with the network toast, and the restored user
		// and its distance stay.
		waitUntil(() -> "网络请求异常，请检测网络连接状态".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("13800000902", MyApplication.loginUser.getUsername());
		assertEquals("0.00", ((TextView) main.findViewById(R.id.tv_distance)).getText().toString());
	}

	@Test
	public void sameVersionNoDialogAboutSaysLatest() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		AppDetailActivity about = Robolectric.buildActivity(AppDetailActivity.class).setup().get();
		waitUntil(() -> about.findViewById(R.id.tv_shownoupdata).isShown());
		assertFalse(about.findViewById(R.id.tv_showupdata).isShown());
		// Ten rounds of real sleep plus idle give the main screen's version check time to answer
		// before asserting that no update dialog appeared.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(100);
			idle();
		}
		assertNull(dialog("检测到新版本，是否立即更新？"));
	}

	/** Versions compare part by part: 2.0.0 is newer than 1.10.0 (mended: "200" was taken as older than "1100"). */
	@Test
	public void newerMajorVersionIsOfferedOverATwoDigitMinor() throws Exception {
		// The installed version name is changed in Robolectric's package info; comparing part by
		// part, 2 against 1 already decides.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.dalravik.windrun").versionName = "1.10.0";
		JoggleServer.setNewestVersion("2.0.0");
		AppDetailActivity about = Robolectric.buildActivity(AppDetailActivity.class).setup().get();
		waitUntil(() -> about.findViewById(R.id.tv_showupdata).isShown());
		assertFalse(about.findViewById(R.id.tv_shownoupdata).isShown());
	}

	@Test
	public void newerVersionDownloadSignedOtherwiseIsDeleted() throws Exception {
		JoggleServer.setNewestVersion("1.0.1");
		// 200 KB of zeros with no signature arranged: the download progresses past 0%, yet the
		// file is gone afterwards and no install screen starts.
		JoggleServer.setApk(new byte[200 * 1024]);
		AppDetailActivity about = Robolectric.buildActivity(AppDetailActivity.class).setup().get();
		waitUntil(() -> about.findViewById(R.id.tv_showupdata).isShown());
		assertFalse(about.findViewById(R.id.tv_shownoupdata).isShown());

		TextView progress = download(Robolectric.buildActivity(MainActivity.class).setup().get());
		assertNotEquals("0%", progress.getText().toString());
		assertFalse(new File(FileUtils.SDPATH_APK, "1.0.1.apk").exists());
		assertNull(started());
	}

	@Test
	public void downloadSignedAsTheAppAsksToInstall() throws Exception {
		// One nonzero byte makes the final byte comparison check more than a run of zeros.
		byte[] apk = new byte[50 * 1024];
		apk[7] = 7;
		JoggleServer.setNewestVersion("1.0.2");
		JoggleServer.setApk(apk);
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		Signature own = new Signature(new byte[] { 1, 2, 3, 4 });
		// The app and the archive at the exact download path get the same signature, so the
		// downloaded file is accepted for installing.
		shadowOf(pm).getInternalMutablePackageInfo("com.dalravik.windrun").signatures = new Signature[] { own };
		File file = new File(FileUtils.SDPATH_APK, "1.0.2.apk");
		PackageInfo archive = new PackageInfo();
		archive.packageName = "com.dalravik.windrun";
		archive.signatures = new Signature[] { own };
		shadowOf(pm).setPackageArchiveInfo(file.getAbsolutePath(), archive);

		download(Robolectric.buildActivity(MainActivity.class).setup().get());
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The install request is a view intent with the APK MIME type pointing at the downloaded
		// file.
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(file.getAbsolutePath(), install.getData().getPath());
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void adsFetchedOnlineShowOnNextSplash() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The connectivity broadcast makes the main screen start the ad service; Robolectric only
		// records it, so the test builds and runs the service from that intent and waits until it
		// stops itself.
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(HandleAdService.class.getName(), intent.getComponent().getClassName());
		ServiceController<HandleAdService> service = Robolectric.buildService(HandleAdService.class, intent);
		service.create().startCommand(0, 1);
		waitUntil(() -> shadowOf(service.get()).isStoppedBySelf());
		// The picture file the service saves for the replacement's ad.
		File picture = new File(FileUtils.SDPATH_AD, "1_1483228800.JPEG");
		assertTrue(picture.length() > 0);

		// the next start (the guide seen before) shows the ad for 4 s with a skip button
		RuntimeEnvironment.getApplication().getSharedPreferences("com.dalravik.winrun.isfirstopen", 0).edit()
				.putBoolean("isFirstStart", false).commit();
		// The preference written above marks the guide as seen, so this start goes to the ad.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertTrue(splash.findViewById(R.id.iv_showLogo).isShown());
		assertEquals("跳过", ((TextView) splash.findViewById(R.id.iv_stop)).getText().toString());
		assertTrue(splash.findViewById(R.id.iv_stop).isShown());
		// The ad shows for between 3900 and 4000 ms.
		advance(3900);
		assertNull(started());
		advance(100);
		assertEquals(MainActivity.class.getName(), started());

		// tapping the ad opens the main screen and the ad's link
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Tapping starts the ad page first, then the main screen; the splash finishes within 1000
		// ms.
		splash.findViewById(R.id.iv_showLogo).performClick();
		Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WebViewAdActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(MainActivity.class.getName(), started());
		String link = JoggleServer.getAddress() + "static/picture.png";
		assertEquals(link, web.getStringExtra("URL"));
		advance(1000);
		assertTrue(splash.isFinishing());
		WebViewAdActivity page = Robolectric.buildActivity(WebViewAdActivity.class, web).setup().get();
		// The web page loads exactly the URL extra it was given.
		assertEquals(link, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	/** New ads after a full download count as not downloaded until their pictures are in (mended: the old state stood). */
	@Test
	public void changedAdsAreNotTakenAsDownloadedBeforeTheirPictures() throws Exception {
		AdvertisementHelper.checkShouldOpenAdService(RuntimeEnvironment.getApplication());
		Robolectric.buildService(HandleAdService.class).create();
		// A first full run stores download state 1; its checkcode is kept to notice the next
		// change.
		waitUntil(() -> adSetting().getDownLoadState() == 1);
		String checkcode = adSetting().getCheckcode();
		// The socket accepts the connection but never replies, so the new picture stays pending.
		ServerSocket silent = new ServerSocket(0); // takes the new picture's request and never answers
		// Reaches the running replacement's ad list by reflection and adds a copy of the first ad
		// with id 2 whose picture is fetched from the silent socket.
		JSONArray ads = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(JoggleServer.class, "running"), "ads");
		ads.add(new JSONObject(ads.getJSONObject(0)).fluentPut("id", 2).fluentPut("ad_pic", "http://127.0.0.1:" + silent.getLocalPort() + "/2.png"));
		Robolectric.buildService(HandleAdService.class).create();
		// Once the changed ad list is stored, its state must be 0 while the picture is still
		// pending.
		waitUntil(() -> !checkcode.equals(adSetting().getCheckcode()));
		assertEquals(0, adSetting().getDownLoadState());
		silent.close();
	}

	/**
	 * The single settings row whose functionTag is ad.
	 */
	private static AdvertisementSetting adSetting() {
		return (AdvertisementSetting) DbHelper.getInstance(RuntimeEnvironment.getApplication()).searchOneByCriteria(AdvertisementSetting.class,
				"functionTag", "ad");
	}

	/** Confirms the update dialog (and the mobile-network question), lets the download run; returns its progress text. */
	private static TextView download(MainActivity main) throws Exception {
		// Waits for the version check, then confirms the update.
		waitUntil(() -> dialog("检测到新版本，是否立即更新？") != null);
		dialog("检测到新版本，是否立即更新？").findViewById(R.id.dialog_ok).performClick();
		idle();
		// The test expects the mobile-network question as well and confirms it.
		Dialog mobile = dialog("土豪，您当前处于非wifi环境，是否任性的使用流量更新？");
		mobile.findViewById(R.id.dialog_ok).performClick();
		idle();
		// The latest dialog after the confirmations is the progress dialog; its percent view is
		// kept before waiting, because the dialog closes when the download ends.
		Dialog progress = ShadowDialog.getLatestDialog();
		TextView percent = progress.findViewById(R.id.tv_pro);
		waitUntil(() -> !progress.isShowing());
		return percent;
	}

	private static void assertShown(FragmentManager fm, String shown, String... hidden) {
		// The shown fragment must exist; a hidden tag passes if its fragment was never added or
		// its view is not shown.
		assertTrue(shown, fm.findFragmentByTag(shown).getView().isShown());
		for (String tag : hidden) {
			assertTrue(tag, fm.findFragmentByTag(tag) == null || !fm.findFragmentByTag(tag).getView().isShown());
		}
	}

	private static void back(Activity activity) {
		// Only the key-down event is sent, which is what the back handling is expected to react
		// to.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	private static Dialog dialog(String message) {
		// Searches every dialog shown so far and returns the first still showing that has a view
		// with exactly this text.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && find(d.getWindow().getDecorView(), message) != null) {
				return d;
			}
		}
		return null;
	}
}

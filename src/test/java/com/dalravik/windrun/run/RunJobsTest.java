package com.dalravik.windrun.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.dalravik.windrun.AppTestCase;
import com.dalravik.windrun.MainActivity;
import com.dalravik.windrun.MyApplication;
import com.dalravik.windrun.R;
import com.dalravik.windrun.bean.DataPoint;
import com.dalravik.windrun.bean.MyDataFile;
import com.dalravik.windrun.bean.MyLatLng;
import com.dalravik.windrun.bean.RunDataRecord;
import com.dalravik.windrun.bean.RunResultData;
import com.dalravik.windrun.component.service.ReUploadDataFileService;
import com.dalravik.windrun.component.service.RunningService;
import com.dalravik.windrun.component.service.UploadDataFileService;
import com.dalravik.windrun.member.activity.UserSettingActivity;
import com.dalravik.windrun.run.activity.ChoiceTagDistanceActivity;
import com.dalravik.windrun.run.activity.RecordListActivity;
import com.dalravik.windrun.run.activity.newactivity.RunningActivity;
import com.dalravik.windrun.run.activity.newactivity.RunningHelper;
import com.dalravik.windrun.run.activity.offlinemap.OfflineMapActivity;
import com.dalravik.windrun.run.activity.record.ShowRecordActivity;
import com.dalravik.windrun.run.activity.record.SpeedStatisticsActivity;
import com.dalravik.windrun.run.activity.record.TakePhotoActivity;
import com.dalravik.windrun.utils.AppUtils;
import com.dalravik.windrun.utils.CaculateDataUtils;
import com.dalravik.windrun.utils.DbHelper;
import com.dalravik.windrun.utils.FastjsonUtils;
import com.dalravik.windrun.utils.FileHelper;
import com.dalravik.windrun.utils.FileUtils;
import com.dalravik.windrun.utils.MapHelper;
import com.dalravik.windrun.utils.RunVoiceHelper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import joggle.JoggleServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * The run jobs of the 风跑 tab. The device comes from the host: GPS fixes through the LocationManager shadow
 * into AMap's client, accelerometer samples through the SensorManager shadow, the voice through the MediaPlayer
 * shadow, what AMap's GL thread would report (map loaded, screenshot) through its map's handler, and the app's
 * clock (System.currentTimeMillis, instrumented in the packages below) is the looper's. finishedRun and uploadRun
 * at the end make finished and uploaded runs for other tests.
 */
@Config(instrumentedPackages = { "com.dalravik.windrun.run", "com.dalravik.windrun.utils", "com.dalravik.windrun.bean",
		"com.dalravik.windrun.component" })
public class RunJobsTest extends AppTestCase {
	/** the clips played to their end, by raw name */
	static final List<String> heard = new ArrayList<>();
	// Clip name after the uptime of its last report. Two reports at the same uptime count once.
	static String lastClip;
	/** GPS fixes AMap has handed on */
	static final AtomicInteger fixes = new AtomicInteger();

	@Before
	public void device() {
		// Moves the looper clock to the wall time, so that time stamps in files and records look
		// current.
		SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
		Application app = app();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo(); // the device lists the app's task
		task.topActivity = new ComponentName(app, RunningActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
		// Counts only fixes with a latitude other than 0. fix() waits on this count.
		MapHelper.initAMapLocationClient(fix -> fixes.addAndGet(fix.getLatitude() == 0 ? 0 : 1), app); // a witness
		heard.clear();
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			// Each clip lasts 2 ms, with no preparation delay. Its event at 1 ms records it as
			// heard.
			MediaInfo clip = new MediaInfo(2, 0);
			clip.scheduleEventAtOffset(1, (player, shadow) -> {
				// The last path segment of the source is a resource id, which is turned into its
				// entry name.
				String name = app.getResources().getResourceEntryName(Integer.parseInt(shadow.getSourceUri().getLastPathSegment()));
				if (!(SystemClock.uptimeMillis() + name).equals(lastClip)) { // the shadow may post this event twice
					heard.add(name);
				}
				lastClip = SystemClock.uptimeMillis() + name;
			});
			return clip;
		});
		// Run files and records outlive a test, so every test starts without any.
		noRuns();
	}

	/** Deletes the run files and records of other tests, which live on. */
	static void noRuns() {
		for (String name : FileHelper.GetAllRecordFileName()) {
			FileHelper.delFile(name);
		}
		DbHelper.getInstance(app()).deleteAll(RunDataRecord.class);
	}

	// ------------------------------------------------------------------ the jobs

	/** The run tab shows the totals, offers to turn GPS on, takes a target and starts the run with it. */
	@Test
	public void runTabShowsTotalsTakesTargetAndStarts() throws Exception {
		signUp("13800001301", "123456");
		// 1200 m in 400 s: the tab shows 1.20 km and 00:06:40.
		uploadRun(finishedRun(1200, 400));
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		seconds(1);
		waitUntil(() -> "1".equals(text(main, R.id.tv_counts)));
		assertEquals("1.20", text(main, R.id.tv_distance));
		assertEquals("00:06:40", text(main, R.id.tv_time));

		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// With GPS off, starting a run asks first. The positive button opens the location
		// settings.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		main.findViewById(R.id.iv_runbg_out).performClick();
		AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("GPS未开启，请打开GPS定位以便记录您的运动轨迹", shadowOf(gps).getMessage().toString());
		gps.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		main.findViewById(R.id.tv_tagdistance).performClick();
		Intent choose = started(ChoiceTagDistanceActivity.class);
		Activity target = Robolectric.buildActivity(ChoiceTagDistanceActivity.class, choose).setup().get();
		View ruler = target.findViewById(R.id.sm_view);
		// Each pair is an action and an x position. The second move repeats 500, so the finger
		// rests there before lifting.
		for (float[] e : new float[][] { { MotionEvent.ACTION_DOWN, 100 }, { MotionEvent.ACTION_MOVE, 500 }, { MotionEvent.ACTION_MOVE, 500 },
				{ MotionEvent.ACTION_UP, 500 } }) {
			// Arguments are down time 0, event time x·2 ms, action, x, y = 10, meta state 0.
			ruler.dispatchTouchEvent(MotionEvent.obtain(0, (long) (e[1] * 2), (int) e[0], e[1], 10, 0));
		}
		idle();
		assertEquals("1.0", text(target, R.id.tv_value));
		assertEquals("就是弱爆了~开心就好！", text(target, R.id.tv_logo));
		target.findViewById(R.id.txt_more).performClick();
		// The two screens were built apart, so the result is handed back by hand.
		shadowOf(main).receiveResult(choose, shadowOf(target).getResultCode(), shadowOf(target).getResultIntent());
		assertEquals("目标:1.0km", text(main, R.id.tv_tagdistance));

		main.findViewById(R.id.tv_tagdistance).performClick();
		choose = started(ChoiceTagDistanceActivity.class);
		target = Robolectric.buildActivity(ChoiceTagDistanceActivity.class, choose).setup().get();
		target.findViewById(R.id.rb_time).performClick();
		GridView times = target.findViewById(R.id.gv_time);
		// The sixth time item (index 5) is 1 h 30 min, which starts the run with TagValue 5400 s
		// and TagType 2.
		times.performItemClick(times.getChildAt(5), 5, 0);
		target.findViewById(R.id.txt_more).performClick();
		shadowOf(main).receiveResult(choose, shadowOf(target).getResultCode(), shadowOf(target).getResultIntent());
		assertEquals("目标:1小时30分钟", text(main, R.id.tv_tagdistance));

		main.findViewById(R.id.iv_runbg_out).performClick();
		Intent run = started(RunningActivity.class);
		assertEquals(5400f, run.getFloatExtra("TagValue", 0), 0);
		assertEquals(2f, run.getFloatExtra("TagType", 0), 0);
	}

	/** The run tab's view made anew (detached, attached) listens once, and not after the main screen (mended: a receiver each time) */
	@Test
	public void runTabComingBackListensOnce() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		FragmentManager fm = main.get().getSupportFragmentManager();
		Fragment tab = fm.findFragmentByTag("风跑");
		fm.beginTransaction().detach(tab).commit();
		// Applies the detach now, so the attach that follows rebuilds the tab's view.
		fm.executePendingTransactions();
		fm.beginTransaction().attach(tab).commit();
		fm.executePendingTransactions();
		main.pause().stop().destroy();
		// No receiver whose class name contains RunTabFragment may stay registered after the
		// screen is destroyed.
		for (ShadowApplication.Wrapper w : shadowOf(app()).getRegisteredReceivers()) {
			assertFalse(w.broadcastReceiver.getClass().getName(), w.broadcastReceiver.getClass().getName().contains("RunTabFragment"));
		}
	}

	/**
	 * 3-2-1, steps before the first good fix, fixes drive distance, pace and time; pause and resume keep the
	 * gap out of the track; the voice speaks start, pause, resume, the kilometre and the target; reaching the
	 * 1.5 km target finishes the run and opens its result. (A target on a whole kilometre would cut that kilometre's
	 * prompt wherever the 1 s timer falls.)
	 */
	@Test
	public void runningToADistanceTarget() throws Exception {
		signUp("13800001302", "123456");
		ActivityController<RunningActivity> c = Robolectric.buildActivity(RunningActivity.class,
				new Intent().putExtra("TagValue", 1.5f).putExtra("TagType", 1f)).setup();
		RunningActivity a = c.get();
		ServiceController<RunningService> service = runService(RunningService.class);
		List<String> countdown = new ArrayList<>();
		((TextView) a.findViewById(R.id.tv_delay)).addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				countdown.add(text.toString());
			}
			public void beforeTextChanged(CharSequence text, int start, int count, int after) {
			}
			public void afterTextChanged(Editable e) {
			}
		});
		// 5 s covers the countdown 3, 2, 1, Go!
		seconds(5);
		assertEquals(Arrays.asList("3", "2", "1", "Go!"), countdown);
		assertEquals(View.GONE, a.findViewById(R.id.rly_delay).getVisibility());
		assertEquals(Arrays.asList("start"), heard);

		// no good fix yet (accuracy 50 m): 10 s of walking on the accelerometer, 19 steps of 0.8 m
		SensorManager sm = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
		Sensor acc = SensorBuilder.newBuilder().setType(Sensor.TYPE_ACCELEROMETER).build();
		shadowOf(sm).addSensor(acc);
		// An accuracy of 50 m is not a good fix, so the step detector is the one that counts.
		fix(0, 50, 10);
		waitUntil(() -> !shadowOf(sm).getListeners().isEmpty()); // the step detector listens
		walk(sm, acc);
		seconds(1);
		// 19 steps of 0.8 m make 15.2 m, shown as 0.01 km.
		assertEquals("0.01", text(a, R.id.tv_distance));

		fix(0, 5, 10);
		int time = clock(a);
		// Ten fixes 30 m apart, each 10 s on: 300 m on top of the steps, and at least 100 s more
		// on the clock.
		for (int m = 30; m <= 300; m += 30) {
			fix(m, 5, 10);
		}
		assertEquals("0.31", text(a, R.id.tv_distance));
		assertTrue(clock(a) >= time + 100);
		assertTrue(text(a, R.id.tv_speed), text(a, R.id.tv_speed).matches("0\\d'\\d\\d\""));

		a.findViewById(R.id.tv_stop).performClick();
		time = clock(a);
		// 200 m further on while paused. The clock must not move.
		fix(500, 5, 60); // walked on while paused
		assertEquals(View.VISIBLE, a.findViewById(R.id.lly_control_two).getVisibility());
		assertEquals(time, clock(a));
		a.findViewById(R.id.tv_recover).performClick();
		// The first fix after resuming is at the same spot, so the 200 m gap is not added.
		fix(500, 5, 10);
		assertEquals("0.31", text(a, R.id.tv_distance));
		// Goes on 30 m per 10 s until the target's dialog appears.
		for (int m = 530; ShadowDialog.getLatestDialog() == null; m += 30) {
			fix(m, 5, 10);
		}
		assertEquals(Arrays.asList("start", "stoprun", "recover", "have_already", "one_voice", "km", "speedtime"), heard.subList(0, 7));
		assertEquals(Arrays.asList("comeon", "gongxi", "one_voice", "point", "five_voice", "km"), heard.subList(heard.size() - 6, heard.size()));

		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		seconds(2);
		assertEquals("end", heard.get(heard.size() - 1));
		MyDataFile result = (MyDataFile) started(ShowRecordActivity.class).getSerializableExtra("MYFILE");
		assertTrue(result.getJourney(), result.getJourney().startsWith("1.5"));
		assertTrue(a.isFinishing());
		stopped(service);
		List<Integer> types = new ArrayList<>();
		for (DataPoint p : FileHelper.readFile(result.getTitle())) {
			types.add(p.getPointType());
		}
		// Point types: 1 first, then 2s. Type 3 is followed at once by 5, and 4 is last.
		assertEquals(Arrays.asList(1, 2, 2), types.subList(0, 3));
		assertEquals(Arrays.asList(3, 5), types.subList(types.indexOf(3), types.indexOf(3) + 2));
		assertEquals(4, (int) types.get(types.size() - 1));
	}

	/** A run left in its countdown (location refused, its dialog confirmed) never starts (mended: it started 4 s later) */
	@Test
	public void runLeftInTheCountdownNeverStarts() throws Exception {
		signUp("13800002501", "123456");
		RunningActivity a = Robolectric.buildActivity(RunningActivity.class, new Intent()).setup().get();
		AMapLocation refused = new AMapLocation("");
		refused.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION); // as AMap reports it
		// The refusal is handed to the screen directly, as the location client would report it.
		a.onLocationChanged(refused);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		assertTrue(a.isFinishing());
		seconds(10);
		assertEquals(Arrays.asList(), heard);
		// The record exists, but its start time stays 0.
		assertEquals(0, DbHelper.getInstance(app()).search(RunDataRecord.class).get(0).getStartRunningTime());
	}

	/** The target check on time, and the warning for a run under 100 m: the 10 min target ends it, and it is dropped. */
	@Test
	public void timeTargetEndsTheRunAndAShortRunIsDropped() throws Exception {
		signUp("13800001303", "123456");
		RunningActivity a = Robolectric.buildActivity(RunningActivity.class,
				new Intent().putExtra("TagValue", 600f).putExtra("TagType", 2f)).setup().get();
		ServiceController<RunningService> service = runService(RunningService.class);
		String file = CaculateDataUtils.getLastRunfileName(app());
		// One second at a time, so that no dialog may appear before the 600 s target.
		while (clock(a) < 599) {
			seconds(1);
		}
		assertNull(ShadowDialog.getLatestDialog());
		// Passes 600 s. With no fixes the run is under 100 m, which brings the warning.
		seconds(2);
		assertEquals("本次运动的距离太短，将不会保存运动数据，确定结束本次运动吗?", text(ShadowDialog.getLatestDialog(), R.id.dialog_msg));
		assertEquals(Arrays.asList("start", "gongxi", "one_voice", "ten", "min", "good"), heard);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		started(MainActivity.class);
		assertTrue(a.isFinishing());
		stopped(service);
		assertNull(FileHelper.getFileByName(file));
		assertTrue(CaculateDataUtils.getRunState(app()));
	}

	/** An unfinished run survives a restart: MainActivity reopens RunningActivity, which reads the track back and goes on. */
	@Test
	public void unfinishedRunSurvivesARestart() throws Exception {
		signUp("13800001304", "123456");
		ActivityController<RunningActivity> c = Robolectric.buildActivity(RunningActivity.class, new Intent()).setup();
		ServiceController<RunningService> service = runService(RunningService.class);
		seconds(5);
		// Six fixes from 0 to 150 m give 0.15 km.
		for (int m = 0; m <= 150; m += 30) {
			fix(m, 5, 10);
		}
		assertEquals("0.15", text(c.get(), R.id.tv_distance));
		// Destroyed without finishing, and the service with it, as when the process dies.
		c.pause().stop().destroy(); // the app is killed in the middle of the run
		service.destroy();

		Robolectric.buildActivity(MainActivity.class).setup();
		RunningActivity a = Robolectric.buildActivity(RunningActivity.class, started(RunningActivity.class)).setup().get();
		runService(RunningService.class);
		seconds(1);
		assertEquals(View.GONE, a.findViewById(R.id.rly_delay).getVisibility());
		assertEquals("0.15", text(a, R.id.tv_distance));
		for (int m = 180; m <= 300; m += 30) {
			fix(m, 5, 10);
		}
		assertEquals("0.30", text(a, R.id.tv_distance));
		// Six points before the restart and five after (180 to 300 m) make 11.
		assertEquals(11, FileHelper.readFile(CaculateDataUtils.getLastRunfileName(app())).size());
	}

	/**
	 * The result of a finished run: its track with markers, its figures, the upload with the run card and the
	 * beans, the totals on the run tab, the pace per kilometre, sharing the route and the camera.
	 */
	@Test
	public void runResultUploadsSharesAndTakesAPhoto() throws Exception {
		signUp("13800001305", "123456");
		// Reset, so the wait sees this screen's sign-in and not an earlier one.
		MyApplication.loginFinshed = false;
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> MyApplication.loginFinshed);
		// 2105 m in 700 s: 2.10 km, 00:11:40, and about 333 s per km, shown as 05'33".
		RunDataRecord r = finishedRun(2105, 700);
		Activity result = Robolectric.buildActivity(ShowRecordActivity.class, new Intent().putExtra("upload", true)
				.putExtra("MYFILE", CaculateDataUtils.initRunResultDataFile(r))).setup().get(); // as RunningActivity sends it
		// The figures appear only after the map reports that it has loaded.
		mapEvent(result, 16, null);
		assertEquals("2.10", text(result, R.id.tv_distance));
		assertEquals("00:11:40", text(result, R.id.tv_time));
		assertEquals("05'33\"", text(result, R.id.tv_speed));
		result.findViewById(R.id.lly_km).performClick();
		assertEquals(1, ((ImageView) result.findViewById(R.id.iv_km)).getDrawable().getLevel()); // km markers hidden

		ServiceController<UploadDataFileService> upload = runService(UploadDataFileService.class);
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && "2".equals(text(ShadowDialog.getLatestDialog(), R.id.tv_beanCount)));
		upload.destroy();
		seconds(1);
		assertEquals("2.10", text(main, R.id.tv_distance));
		assertEquals("1", text(main, R.id.tv_counts));

		result.findViewById(R.id.tv_chart).performClick();
		Activity pace = Robolectric.buildActivity(SpeedStatisticsActivity.class, started(SpeedStatisticsActivity.class)).setup().get();
		assertEquals(2, ((ViewGroup) pace.findViewById(R.id.root)).getChildCount());
		assertEquals("05'33\"", text(pace, R.id.tv_average));

		// Cleared, so the wait below sees only this share.
		OnekeyShare.lastShared = null;
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick(); // the card's share
		seconds(1);
		// The share goes on only once the map hands back its screenshot, here 480×800.
		mapEvent(result, 15, Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)); // the map's screenshot
		waitUntil(() -> OnekeyShare.lastShared != null);
		assertEquals("风跑，陪我跑了2.10公里", OnekeyShare.lastShared.get("title"));
		assertTrue(OnekeyShare.lastShared.get("url"), OnekeyShare.lastShared.get("url").startsWith(JoggleServer.getAddress() + "upload/share/"));

		result.findViewById(R.id.img_menu_two).performClick();
		Camera.CameraInfo back = new Camera.CameraInfo();
		// One back-facing camera with id 0.
		ShadowCamera.addCameraInfo(0, back);
		Activity camera = Robolectric.buildActivity(TakePhotoActivity.class, started(TakePhotoActivity.class)).setup().get();
		SurfaceView preview = (SurfaceView) ((ViewGroup) camera.findViewById(R.id.camera_container)).getChildAt(0);
		// The fake holder does not call surfaceCreated itself, so the callbacks are called here.
		for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(preview.getHolder());
		}
		camera.findViewById(R.id.img_shutter).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("照片已保存到" + FileUtils.SDPATH));
		assertTrue(camera.isFinishing());
	}

	/** The pace screen opened without a run shows that it has none (mended: it crashed) */
	@Test
	public void paceWithoutARunShowsNone() {
		Activity pace = Robolectric.buildActivity(SpeedStatisticsActivity.class).setup().get();
		assertEquals(View.VISIBLE, pace.findViewById(R.id.tv_show_nodata).getVisibility());
	}

	/** Two runs queued for upload one after the other are each marked uploaded (mended: the first reply marked the second). */
	@Test
	public void twoRunsQueuedForUploadAreBothMarkedUploaded() throws Exception {
		signUp("13800001322", "123456");
		RunDataRecord first = finishedRun(1500, 540), second = finishedRun(1500, 540);
		ServiceController<UploadDataFileService> upload = startUpload(first);
		// The second run's result is the first's, with the file name swapped.
		second.setRunResultDataString(first.getRunResultDataString().replace(first.getFileName(), second.getFileName()));
		// A second command, start id 2, to the same service while it may still be working on the
		// first.
		upload.withIntent(new Intent().putExtra("data", second)).startCommand(0, 2);
		waitUntil(() -> RunningHelper.readUnuploadFile2(app()).isEmpty());
		upload.destroy();
	}

	/** A run whose upload failed (no server) is sent again after the next login, and is then marked uploaded. */
	@Test
	public void failedUploadIsSentAgainAfterTheNextLogin() throws Exception {
		signUp("13800001306", "123456");
		RunDataRecord r = finishedRun(1500, 540);
		String address = System.getProperty("windrun.address");
		// Port 0 takes a free port. The thread ends with the IOException that close() causes.
		ServerSocket dead = new ServerSocket(0); // takes each request and hangs up
		AtomicInteger tries = new AtomicInteger();
		new Thread(() -> {
			try {
				while (true) {
					dead.accept().close();
					tries.incrementAndGet();
				}
			} catch (IOException e) {
			}
		}).start();
		System.setProperty("windrun.address", "http://127.0.0.1:" + dead.getLocalPort() + "/");
		ServiceController<UploadDataFileService> upload = startUpload(r);
		// The first attempt and one retry make two connections.
		waitUntil(() -> tries.get() == 2); // and one retry
		upload.destroy();
		dead.close();
		// Restored, so that later uploads in this test reach the server again.
		System.setProperty("windrun.address", address);
		assertEquals(1, RunningHelper.readUnuploadFile2(app()).size());

		reUploadAfterLogin("1.50");
		assertTrue(RunningHelper.readUnuploadFile2(app()).isEmpty());
	}

	/** A waiting run whose track file is gone does not hold back the runs after it (mended: the upload stopped there). */
	@Test
	public void waitingRunWithoutItsTrackIsPassedOver() throws Exception {
		signUp("13800001323", "123456");
		// The first run loses its track, and the second keeps its own. After the re-upload the
		// second is shown and the first stays waiting.
		FileHelper.delFile(finishedRun(1200, 400).getFileName());
		finishedRun(1500, 540);
		reUploadAfterLogin("1.50");
		assertEquals(1, RunningHelper.readUnuploadFile2(app()).size());
	}

	/** Starts the main screen, which signs in again, then the re-upload service until the run tab shows the distance. */
	private static void reUploadAfterLogin(String distance) throws Exception {
		MyApplication.loginFinshed = false;
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> MyApplication.loginFinshed);
		ServiceController<ReUploadDataFileService> again = runService(ReUploadDataFileService.class);
		waitUntil(() -> distance.equals(text(main, R.id.tv_distance)));
		again.destroy();
	}

	/**
	 * Offline maps from the settings: the current city first; download, pause and remove as far as AMap's
	 * manager answers here; and on Wi-Fi, once the city is known, the run tab asks for its map.
	 */
	@Test
	public void offlineMaps() throws Exception {
		signUp("13800001307", "123456");
		MyApplication.cityCode = "0755"; // as the first location sets it
		Activity settings = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
		settings.findViewById(R.id.rlayout_mapmanage).performClick();
		Activity maps = Robolectric.buildActivity(OfflineMapActivity.class, started(OfflineMapActivity.class)).setup().get();
		seconds(1);
		View first = ((ListView) maps.findViewById(R.id.lv_city)).getChildAt(0);
		assertEquals("深圳市", text(first, R.id.tv_city_name));
		assertEquals("未下载", text(first, R.id.tv_city_state));
		first.findViewById(R.id.tv_download).performClick();
		// The download cannot reach AMap's server here and ends as failed.
		waitUntil(() -> "下载失败".equals(text(first, R.id.tv_city_state))); // AMap's server is out of reach here
		assertEquals("下载", text(first, R.id.tv_download));

		MyApplication.cityCode = "010"; // located in another city, on Wi-Fi
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Robolectric.buildActivity(MainActivity.class).setup();
		// Reports the Wi-Fi network to the running tab. 4 s gives it time to ask for the city's
		// map.
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		seconds(4);
		maps = Robolectric.buildActivity(OfflineMapActivity.class).setup().get();
		View beijing = ((ListView) maps.findViewById(R.id.lv_city)).getChildAt(0);
		assertEquals("北京市", text(beijing, R.id.tv_city_name));
		waitUntil(() -> text(beijing, R.id.tv_city_state).startsWith("已暂停")); // asked for, and stopped by the failure
		assertEquals("继续", text(beijing, R.id.tv_download));
		beijing.findViewById(R.id.tv_remove).performClick();
		assertEquals("确定删除北京市的离线地图吗？", text(ShadowDialog.getLatestDialog(), R.id.dialog_msg));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		ListView list = maps.findViewById(R.id.lv_city);
		// Each check moves the looper 1 s.
		waitUntil(() -> {
			seconds(1);
			return "未下载".equals(text(list.getChildAt(0), R.id.tv_city_state));
		});
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.tv_remove).getVisibility());
		// cityCode is static and would carry into later tests.
		MyApplication.cityCode = "";
	}

	/** RecordListActivity lists the local runs, and opening one shows it (mended: it sent "FILENAME", not "MYFILE"). */
	@Test
	public void localRecordListOpensARun() throws Exception {
		signUp("13800001308", "123456");
		finishedRun(1500, 540);
		Activity list = Robolectric.buildActivity(RecordListActivity.class).setup().get();
		ListView runs = list.findViewById(R.id.lv_record);
		waitUntil(() -> runs.getAdapter().getCount() == 1);
		seconds(1);
		assertEquals("1.50", text(runs.getChildAt(0), R.id.tv_distance));
		assertEquals("00:09:00", text(runs.getChildAt(0), R.id.tv_time));
		runs.performItemClick(runs.getChildAt(0), 0, 0);
		Activity show = Robolectric.buildActivity(ShowRecordActivity.class, started(ShowRecordActivity.class)).setup().get();
		assertFalse(show.isFinishing());
		mapEvent(show, 16, null);
		assertEquals("1.50", text(show, R.id.tv_distance));
		assertEquals("00:09:00", text(show, R.id.tv_time));
	}

	/** A track whose first point has no fix opens from its first point with one (mended: its figures stayed empty) */
	@Test
	public void trackStartingWithoutAFixOpens() throws Exception {
		signUp("13800002502", "123456");
		RunDataRecord r = finishedRun(1500, 540);
		Path track = Paths.get(FileHelper.PRIVATESDPATH + r.getFileName() + ".wr");
		List<String> points = Files.readAllLines(track);
		// Sets the first two comma fields of the first point to 0.0.
		points.set(0, points.get(0).replaceFirst("^[^,]*,[^,]*", "0.0,0.0"));
		Files.write(track, points);
		Activity show = Robolectric.buildActivity(ShowRecordActivity.class, new Intent().putExtra("MYFILE",
				CaculateDataUtils.initRunResultDataFile(r))).setup().get();
		mapEvent(show, 16, null);
		assertEquals("1.50", text(show, R.id.tv_distance));
		assertEquals(View.VISIBLE, show.findViewById(R.id.rly_speed).getVisibility()); // the kilometres measured
	}

	/** Deleting the first of two local runs by a long press leaves the other run's figures (mended: datas kept the run). */
	@Test
	public void localRecordListDeletesARun() throws Exception {
		signUp("13800001309", "123456");
		finishedRun(1500, 540);
		finishedRun(2000, 600);
		Activity list = Robolectric.buildActivity(RecordListActivity.class).setup().get();
		ListView runs = list.findViewById(R.id.lv_record);
		waitUntil(() -> runs.getAdapter().getCount() == 2);
		seconds(1);
		// Read before the delete, since the list is redrawn afterwards.
		String kept = text(runs.getChildAt(1), R.id.tv_distance);
		runs.getOnItemLongClickListener().onItemLongClick(runs, runs.getChildAt(0), 0, 0);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok));
		seconds(1);
		assertEquals(1, runs.getAdapter().getCount());
		assertEquals(kept, text(runs.getChildAt(0), R.id.tv_distance));
	}

	/** A distance target is announced as set: 2.3 km is "二 点 三" (mended: the float was truncated to 二 点 二). */
	@Test
	public void distanceTargetVoice() {
		MapHelper.makeTagDistanceSound(2.3f);
		seconds(1);
		assertEquals(Arrays.asList("gongxi", "two_voice", "point", "three_voice", "km"), heard);
	}

	/** A run's figures where the decimal mark is a comma: shown and sent with a point (mended: parsing them back threw). */
	@Test
	public void runFiguresWhereTheDecimalMarkIsAComma() {
		Locale locale = Locale.getDefault();
		// German uses a comma as the decimal mark. The finally block restores the default for the
		// other tests.
		Locale.setDefault(Locale.GERMANY);
		try {
			RunDataRecord r = new RunDataRecord();
			r.setRunDistance(1234);
			r.setRunTime(400000);
			TextView distance = new TextView(app());
			MapHelper.showRunningdata(distance, new TextView(app()), new TextView(app()), r, 400000);
			assertEquals("1.23", distance.getText().toString());
			assertEquals("1.23", CaculateDataUtils.initRunResultDataFile(r).getJourney());
			// 68 kg, 400 s and 1.23 km give exactly 104.55 kcal.
			assertEquals(104.55, AppUtils.getRunCostKcal(68f, 400, 1.23), 0);
		} finally {
			Locale.setDefault(locale);
		}
	}

	/** The rules the runs rest on: the point filter, the GPS quality check and the voice for a kilometre (when voice is on). */
	@Test
	public void pointFilterGpsCheckAndKilometreVoice() {
		int gps = AMapLocation.LOCATION_TYPE_GPS;
		// next(metres, seconds, accuracy, type) measures the step over 10 s: 30 m is 3 m/s, 200 m
		// is 20 m/s and 310 m is 31 m/s.
		assertFalse(next(5, 10, 5, gps)); // under 6 m
		assertTrue(next(30, 10, 35, gps)); // up to 15 m/s with accuracy to 35 m
		assertFalse(next(30, 10, 36, gps));
		assertTrue(next(200, 10, 20, gps)); // up to 30 m/s with accuracy to 20 m
		assertFalse(next(200, 10, 21, gps));
		assertFalse(next(310, 10, 5, gps));
		assertFalse(next(30, 10, 5, 4)); // cached fixes
		assertFalse(next(30, 10, 5, 8));

		// Accuracy up to 30 m passes. 0 fails, a Wi-Fi fix fails, and the point (0, 0) fails.
		assertTrue(MapHelper.checkIsUsefullGpsPorint(location(30, gps, 22.54)));
		assertFalse(MapHelper.checkIsUsefullGpsPorint(location(31, gps, 22.54)));
		assertFalse(MapHelper.checkIsUsefullGpsPorint(location(0, gps, 22.54)));
		assertFalse(MapHelper.checkIsUsefullGpsPorint(location(10, AMapLocation.LOCATION_TYPE_WIFI, 22.54)));
		assertFalse(MapHelper.checkIsUsefullGpsPorint(location(10, gps, 0)));

		RunVoiceHelper voice = RunVoiceHelper.getInstance(app());
		// 725 s is 12 min 5 s, and a pace of 361 s is 6 min 1 s.
		voice.MakeSound(1, 2, 725, 361);
		seconds(1);
		assertEquals(Arrays.asList("have_already", "two_voice", "km", "speedtime", "one_voice", "ten", "two_voice", "min", "five_voice",
				"sec", "nearbyonemile", "speedtime", "six_voice", "min", "one_voice", "sec", "comeon"), heard);
		heard.clear();
		// 3605 s is 1 hour 5 s. A pace of 0 adds no pace words.
		voice.MakeSound(1, 1, 3605, 0);
		seconds(1);
		assertEquals(Arrays.asList("have_already", "one_voice", "km", "speedtime", "one_voice", "hour", "five_voice", "sec", "comeon"), heard);
	}

	// ------------------------------------------------------------------ the device and the framework

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * A GPS fix `north` metres north of the start, then `secs` seconds on the looper clock, in steps that give the
	 * SDK's threads time; on until the fix has come through AMap (to the witness client that device() starts).
	 */
	static void fix(double north, float accuracy, int secs) throws Exception {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		// About 111195 m to a degree of latitude: 30 m is 0.00027°.
		l.setLatitude(22.54 + north / 111195);
		l.setLongitude(114.05);
		l.setAccuracy(accuracy);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		ShadowLocationManager lm = shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
		waitUntil(() -> lm.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size() > 1); // the app's client listens
		int before = fixes.get();
		lm.simulateLocation(l);
		// Runs at least secs steps, and on until the witness count rises. Each step sleeps 20 ms
		// and moves the looper 1 s. The fix counts as lost after 60 steps.
		for (int i = 0; i < secs || fixes.get() == before; i++) {
			assertTrue("fix lost", i < 60);
			Thread.sleep(20);
			seconds(1);
		}
	}

	/** 10 s of walking at 2 steps a second, as the accelerometer gives it at 50 Hz. */
	static void walk(SensorManager sm, Sensor acc) {
		for (int i = 0; i < 500; i++) {
			// A 2 Hz swing of ±3 m/s² around gravity at 50 Hz: 500 samples are 10 s and 20 peaks.
			// Timestamps are in nanoseconds, 20 ms apart.
			float z = (float) (9.81 + 3 * Math.sin(2 * Math.PI * 2 * i * 0.02));
			shadowOf(sm).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder(acc, new float[] { 0.3f, 0.2f, z }).setTimestamp(i * 20000000L).build());
		}
	}

	static boolean next(double meters, int secs, float accuracy, int type) {
		MyLatLng last = new MyLatLng(new LatLng(22.54, 114.05));
		MyLatLng now = new MyLatLng(new LatLng(22.54 + meters / 111195, 114.05));
		now.setTime(secs * 1000L);
		return CaculateDataUtils.nextPorintFiltration(last, now, location(accuracy, type, 22.54));
	}

	static AMapLocation location(float accuracy, int type, double lat) {
		AMapLocation l = new AMapLocation("");
		l.setLocationType(type);
		l.setAccuracy(accuracy);
		l.setLatitude(lat);
		// A latitude of 0 also gives longitude 0, the point (0, 0).
		l.setLongitude(lat == 0 ? 0 : 114.05);
		return l;
	}

	/** The run's time on the screen, in seconds. */
	static int clock(Activity a) {
		String[] t = text(a, R.id.counter).split(":");
		// The first two fields as minutes and seconds: "01:40" gives 100.
		return Integer.parseInt(t[0]) * 60 + Integer.parseInt(t[1]);
	}

	static void seconds(int secs) {
		advance(secs * 1000L);
	}

	/** Runs the next service started of this class as the framework would (create, onStartCommand). */
	static <T extends Service> ServiceController<T> runService(Class<T> type) {
		// Services of other classes started before it are taken off the queue and skipped.
		for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null;) {
			if (i.getComponent().getClassName().equals(type.getName())) {
				return Robolectric.buildService(type, i).create().startCommand(0, 1);
			}
		}
		throw new AssertionError(type.getSimpleName() + " not started");
	}

	/** The app stopped this service: destroy it as the framework would. */
	static void stopped(ServiceController<?> service) {
		Intent i = shadowOf(app()).getNextStoppedService();
		// The next stopped service must be this one, or the test fails.
		assertEquals(service.get().getClass().getName(), i.getComponent().getClassName());
		service.destroy();
	}

	/** What AMap's GL thread would post to its map (there is no GL here): 16 = map loaded, 15 = screenshot taken. */
	static void mapEvent(Activity a, int what, Object obj) throws Exception {
		AMap map = ((MapView) a.findViewById(R.id.map)).getMap();
		Field f = AMap.class.getDeclaredField("mapDelegate");
		// The field is not public, so it is read by reflection.
		f.setAccessible(true);
		Object delegate = f.get(map);
		f = delegate.getClass().getDeclaredField("j");
		f.setAccessible(true);
		((Handler) f.get(delegate)).obtainMessage(what, 1, 0, obj).sendToTarget();
		idle();
	}

	// ------------------------------------------------------------------ finished runs (also for the records tests)

	/**
	 * A finished run as RunningActivity leaves it: a new RunDataRecord, its track written with FileHelper (start, a
	 * point every 30 m northwards, end; the looper clock moves on between the points) and the record in state 4.
	 * Call it from a test class configured like this one, so that FileHelper's time stamps follow the looper clock.
	 */
	public static RunDataRecord finishedRun(int meters, int seconds) {
		Context ctx = app();
		RunDataRecord r = RunningHelper.checkNewRecordOrRecover2(ctx);
		// n intervals and n + 1 points: 1500 m gives 50 intervals. 540 s then moves the clock
		// 10800 ms after each point.
		int n = meters / 30;
		for (int i = 0; i <= n; i++) {
			// The first point has type 1, the last type 4, and the rest type 2.
			FileHelper.writeFile(new LatLng(22.54 + i * 30 / 111195.0, 114.05), i == 0 ? 1 : i == n ? 4 : 2, r.getFileName());
			advance(seconds * 1000L / n);
		}
		r.setRunDistance(meters);
		r.setRunTime(seconds * 1000L);
		r.setCurrentState(4);
		RunningHelper.saveRunDataRecord2(ctx, r);
		return r;
	}

	/** Starts the upload of a finished run as ShowRecordActivity does (its result in the record, UploadDataFileService). */
	public static ServiceController<UploadDataFileService> startUpload(RunDataRecord r) {
		Context ctx = app();
		MyDataFile mdf = CaculateDataUtils.initRunResultDataFile(r);
		RunResultData data = new RunResultData();
		data.setFileName(r.getFileName());
		data.setRunDistance(r.getRunDistance());
		data.setSpeed(r.getRunSpeed());
		data.setFileJourney(mdf.getJourney());
		data.setFileSpeed(mdf.getSpeed());
		data.setFileTimer(mdf.getTimer());
		r.setRunResultDataString(FastjsonUtils.toJSONString(data));
		RunningHelper.saveRunDataRecord2(ctx, r);
		ctx.startService(new Intent(ctx, UploadDataFileService.class).putExtra("data", r));
		return runService(UploadDataFileService.class);
	}

	/** Uploads a finished run (see finishedRun) as the app does and waits until the server has it. */
	public static void uploadRun(RunDataRecord r) throws Exception {
		ServiceController<UploadDataFileService> upload = startUpload(r);
		// An upload state of 1 marks the run as held by the server.
		waitUntil(() -> ((RunDataRecord) DbHelper.getInstance(app()).searchOneByCriteria(RunDataRecord.class, "fileName",
				r.getFileName())).getUploadState() == 1);
		upload.destroy();
	}
}

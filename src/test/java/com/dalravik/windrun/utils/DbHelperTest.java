/*
 * Tests how RunningHelper stores run records through DbHelper. Each test logs in a user, creates
 * records with the `run` helper, and then checks one of three behaviours: recovery of an
 * unfinished run, a save-or-update keyed on the file name column, or which finished runs still
 * wait for upload. The DbHelper singleton and the static login user are shared across tests, so
 * setUp clears the singleton by reflection and tearDown clears the user.
 */
package com.dalravik.windrun.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dalravik.windrun.MyApplication;
import com.dalravik.windrun.bean.RunDataRecord;
import com.dalravik.windrun.bean.User;
import com.dalravik.windrun.run.activity.newactivity.RunningHelper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * DbHelper 上的跑步记录，按 RunningActivity 和上传服务的存法（记录的文件名取自 System.currentTimeMillis，插桩后走 Robolectric 的时钟）
 */
@Config(instrumentedPackages = "com.dalravik.windrun.run.activity.newactivity")
@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {
	private Context ctx;

	@Before
	public void setUp() throws Exception {
		// Robolectric builds a fresh application for each test, so the context and its database
		// directory differ from one test to the next.
		ctx = RuntimeEnvironment.getApplication();
		// DbHelper 的静态单例还拿着上一个测试的应用打开的数据库：清掉，让它在本测试的应用里重开
		Field single = DbHelper.class.getDeclaredField("dbHelper");
		// The reflective write below only goes through after this call if the field is not public.
		single.setAccessible(true);
		// A null target works here only because the field is static.
		single.set(null, null);
	}

	@After
	public void tearDown() {
		// loginUser is static, so without this reset one test's user would leak into the next.
		MyApplication.loginUser = null;
	}

	/** RunningActivity 开跑：新建记录并开始；state 4 为点了“完成” */
	private RunDataRecord run(int userId, int state) {
		User user = new User();
		user.setUserId(userId);
		// The new record takes its user id from this static user, as the later getUserid check
		// shows.
		MyApplication.loginUser = user;
		RunDataRecord record = RunningHelper.checkNewRecordOrRecover2(ctx);
		// The record is always saved once as state 2 first; when `state` is 2 as well, the second
		// save just repeats the first.
		record.setCurrentState(2);
		RunningHelper.saveRunDataRecord2(ctx, record);
		record.setCurrentState(state);
		RunningHelper.saveRunDataRecord2(ctx, record);
		// Moving the clock 5 s means the next run in the same test gets a different time-based
		// file name.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
		return record;
	}

	@Test
	public void unfinishedRunIsRecoveredByFileName() {
		// Passing state 2 leaves the run unfinished, so it is a candidate for recovery.
		RunDataRecord record = run(11, 2);
		// A positive id shows that the save inserted a row.
		assertTrue(record.getId() > 0);
		assertEquals(11, record.getUserid());
		record.setRunDistance(850f);
		// The distance is saved so the recovered copy can be compared against 850.
		RunningHelper.saveRunDataRecord2(ctx, record);
		// 跑步中应用被杀：下次进入跑步界面时恢复这条记录
		CaculateDataUtils.changeRunState(ctx, record.getFileName(), false);
		// The helper is expected to return the stored record rather than a new one; the test
		// checks the same id, file name and distance.
		RunDataRecord back = RunningHelper.checkNewRecordOrRecover2(ctx);
		assertEquals(record.getId(), back.getId());
		assertEquals(record.getFileName(), back.getFileName());
		assertEquals(850f, back.getRunDistance(), 0);
	}

	/** 按列保存或更新：该列已有的行换成传入对象的数据（修正前：行被它自己的旧值重写） */
	@Test
	public void saveOrUpdateByColumnKeepsTheNewData() {
		RunDataRecord record = run(12, 4);
		// Only the file name and the distance are set here; every other field keeps its default
		// value.
		RunDataRecord changed = new RunDataRecord();
		changed.setFileName(record.getFileName());
		changed.setRunDistance(1200f);
		// The match is on the fileName column value, and the call must report success.
		assertTrue(DbHelper.getInstance(ctx).saveOrUpdate(changed, "fileName", record.getFileName()));
		List<RunDataRecord> rows = DbHelper.getInstance(ctx).searchCriteria(RunDataRecord.class, "fileName", record.getFileName());
		// One row means the existing row was updated and no second row was inserted.
		assertEquals(1, rows.size());
		// A distance of 1200 shows the row now holds the passed object's data.
		assertEquals(1200f, rows.get(0).getRunDistance(), 0);
	}

	@Test
	public void onlyFinishedRunsOfUserNotUploadedWait() {
		// User 21 ends up with a finished run, an unfinished one and a finished, uploaded one;
		// user 22 has one finished run. Only `waiting` should come back.
		RunDataRecord waiting = run(21, 4);
		run(21, 2);
		RunDataRecord uploaded = run(21, 4);
		// UploadDataFileService 上传成功后
		uploaded.setUploadState(1);
		RunningHelper.saveRunDataRecord2(ctx, uploaded);
		run(22, 4);
		// run(22, …) left user 22 logged in, so the test switches back to 21 before reading.
		User user = new User();
		user.setUserId(21);
		MyApplication.loginUser = user;

		// With user 21 logged in, the run of user 22, the unfinished run and the uploaded run must
		// all be filtered out.
		List<RunDataRecord> list = RunningHelper.readUnuploadFile2(ctx);
		assertEquals(1, list.size());
		assertEquals(waiting.getFileName(), list.get(0).getFileName());
	}
}

/*
 * Writes one track through FileHelper into the test's own files directory and advances the
 * Robolectric clock between points so each point gets a timestamp. It then reads every record back
 * through CaculateDataUtils and checks distance, time and pace. A second file with no points is
 * expected to be left out of the results.
 */
package com.dalravik.windrun.utils;

import static org.junit.Assert.assertEquals;

import com.amap.api.maps.model.LatLng;
import com.dalravik.windrun.bean.RunResultData;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * 跑步轨迹：RunningActivity 用 FileHelper 写点，RecordListActivity 用 CaculateDataUtils 读出成绩
 */
// FileHelper 记下的时间来自 System.currentTimeMillis：插桩后它走 Robolectric 的时钟
@Config(instrumentedPackages = "com.dalravik.windrun.utils")
@RunWith(RobolectricTestRunner.class)
public class RunTrackTest {

	@Before
	public void setUp() {
		// FileHelper 的目录是静态的，指向本次测试自己的目录
		FileHelper.PRIVATESDPATH = new File(RuntimeEnvironment.getApplication().getFilesDir(), "record") + "/";
	}

	/** 与 RunningActivity 一样写一个点，之后时钟前进 seconds 秒 */
	private static void point(double lat, int type, String name, int seconds) {
		// The longitude is fixed, so every distance comes from latitude alone, which means
		// straight north.
		FileHelper.writeFile(new LatLng(lat, 114.05), type, name);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
	}

	@Test
	public void recordListShowsDistanceTimeAndPaceOfTrack() {
		String name = "1500000000";
		// The file is created before any point is written to it.
		FileHelper.creatFile(name);
		// 向北 0.01 度（约 1112 米），途中暂停 60 秒
		point(22.540, 1, name, 120);
		point(22.545, 2, name, 0);
		point(22.545, 3, name, 60);
		point(22.545, 5, name, 120);
		point(22.550, 4, name, 0);
		FileHelper.creatFile("1500009999"); // 开始后没有任何点的记录

		// The list covers every record file in the directory, including the empty one.
		List<RunResultData> results = CaculateDataUtils.getgetResultDataList(FileHelper.GetAllRecordFileName());

		assertEquals(1, results.size());
		RunResultData data = results.get(0);
		// 0.01° of latitude is about 1112 m; the check allows 6 m either way.
		assertEquals(1112, data.getRunDistance(), 6);
		// 时间从起点到终点，含暂停
		assertEquals(300, data.getRunTimes());
		assertEquals(300, data.getTotalSecond());
		// 300 s × 1000 gives 300000 ms.
		assertEquals(300000, data.getFinishTime() - data.getStartTime());
		// 配速：分钟/公里
		assertEquals(5.0 / (data.getRunDistance() / 1000), data.getSpeed(), 1e-6);
		assertEquals(4.5, data.getSpeed(), 0.03);
	}
}

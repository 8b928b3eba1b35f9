package com.dalravik.windrun.run;

import static com.dalravik.windrun.run.RunJobsTest.finishedRun;
import static com.dalravik.windrun.run.RunJobsTest.mapEvent;
import static com.dalravik.windrun.run.RunJobsTest.noRuns;
import static com.dalravik.windrun.run.RunJobsTest.seconds;
import static com.dalravik.windrun.run.RunJobsTest.uploadRun;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalravik.windrun.AppTestCase;
import com.dalravik.windrun.MainActivity;
import com.dalravik.windrun.MyApplication;
import com.dalravik.windrun.R;
import com.dalravik.windrun.bean.RunDataRecord;
import com.dalravik.windrun.run.activity.chart.ChartActivity;
import com.dalravik.windrun.run.activity.record.ShowRecordActivity;
import com.dalravik.windrun.run.activity.record.ShowRecordListActivity;
import com.dalravik.windrun.utils.AppUtils;
import com.dalravik.windrun.utils.FileHelper;
import com.dalravik.windrun.utils.url.URLUtils;
import com.dalravik.windrun.view.wheelview.WheelView;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.temporal.TemporalAdjusters;
import java.util.Arrays;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.IntSupplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The run records and charts jobs: 我 → 运动记录 (ShowRecordListActivity) with the runs uploaded by
 * RunJobsTest.finishedRun/uploadRun, and its 统计 (ChartActivity). Configured like RunJobsTest (the app's clock is the looper's).
 */
@Config(instrumentedPackages = { "com.dalravik.windrun.run", "com.dalravik.windrun.utils", "com.dalravik.windrun.bean",
		"com.dalravik.windrun.component" })
public class RunRecordsTest extends AppTestCase {

	@Before
	public void device() {
		// Starts the looper clock at the real time, so run file names (epoch seconds, as read in
		// charts) fall in this week, month and year by the JDK's clock too.
		SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
		noRuns();
	}

	/**
	 * 我 → 运动记录 lists no run at first; then the uploaded runs newest first, the next page at the end of the
	 * list; a run whose track is not on the phone opens with it downloaded; a run deleted after the confirm is gone.
	 */
	@Test
	public void runRecords() throws Exception {
		signUp("13800001401", "123456");
		// Cleared first, so the wait below is for this screen's login and not a flag left true by
		// an earlier one.
		MyApplication.loginFinshed = false;
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> MyApplication.loginFinshed);
		main.findViewById(R.id.lly_five).performClick();
		idle();
		main.findViewById(R.id.rly_record).performClick();
		ListView empty = records();
		waitUntil(() -> "已经是最后一页了！".equals(text(empty, R.id.txt_loading)));
		assertEquals(1, empty.getCount()); // the footer alone

		RunDataRecord newest = null;
		// 21 runs are one more than a page of 20. The first page is 20 rows plus the footer (count
		// 21), and the next page adds the oldest (count 22).
		for (int i = 0; i <= 20; i++) {
			uploadRun(newest = finishedRun(300 + 30 * i, 120));
		}
		main.findViewById(R.id.rly_record).performClick();
		ListView list = records();
		waitUntil(() -> list.getCount() == 21);
		assertEquals("0.89", distance(list, 0));
		list.smoothScrollToPosition(20);
		// Each poll moves the clock a second, so the smooth scroll can finish and the next page
		// can be asked for and answered.
		waitUntil(() -> {
			seconds(1);
			return list.getCount() == 22;
		});
		assertEquals("0.30", distance(list, 20)); // the oldest

		String name = newest.getFileName();
		// Without the newest run's track on the phone, opening the run has to fetch it.
		FileHelper.delFile(name);
		// Scrolls back to the top, so child 0 below is the row at position 0.
		distance(list, 0);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Robolectric does not launch the activity the click asked for, so it is built from the
		// intent that was started.
		Activity show = Robolectric.buildActivity(ShowRecordActivity.class, started(ShowRecordActivity.class)).setup().get();
		mapEvent(show, 16, null);
		waitUntil(() -> "0.89".equals(text(show, R.id.tv_distance)));
		// The track file is back, so opening the run downloaded it.
		assertTrue(FileHelper.ifFileExist(name + ".wr"));

		// The long-click listener is called directly to reach the delete confirm.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		assertEquals("是否删除本条记录?", text(ShadowDialog.getLatestDialog(), R.id.dialog_msg));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		waitUntil(() -> list.getCount() == 21); // 20 left, one page
		assertEquals("0.87", distance(list, 0));
		assertFalse(FileHelper.ifFileExist(name + ".wr"));
	}

	/** A run from the server whose play time has a fraction is listed (mended: the row threw) */
	@Test
	public void fractionalPlayTimeIsListed() throws Exception {
		signUp("13800002503", "123456");
		RunDataRecord r = finishedRun(600, 120);
		// The play time is the file name with ".5" appended, so it has a fraction.
		post(URLUtils.UrlType.FUNCTION_UPLOAD_DATAFILE, FileHelper.getFileByName(r.getFileName()), "title", r.getFileName(),
				"playtime", r.getFileName() + ".5", "timer", "120", "journey", "0.60");
		noRuns();
		ListView list = Robolectric.buildActivity(ShowRecordListActivity.class).setup().get().findViewById(R.id.lv_record);
		// One row plus the footer.
		waitUntil(() -> list.getCount() == 2);
		assertEquals("0.60", distance(list, 0));
	}

	/**
	 * 统计 shows this week's, a month's and this year's totals from the server as bars, by day or month; the
	 * month tab's wheel picks another month and the chart reloads for it.
	 */
	@Test
	public void charts() throws Exception {
		signUp("13800001402", "123456");
		// Two runs of 1.5 km and 0.6 km, 60 s each, on the same day: 2.1 km and 00:02:00 in total.
		RunDataRecord run = finishedRun(1500, 60);
		uploadRun(run);
		uploadRun(finishedRun(600, 60));
		// The file name holds the run's epoch seconds; its day in the default zone picks the bar.
		LocalDate day = Instant.ofEpochSecond(Long.parseLong(run.getFileName())).atZone(ZoneId.systemDefault()).toLocalDate();
		Activity records = Robolectric.buildActivity(ShowRecordListActivity.class).setup().get();
		records.findViewById(R.id.txt_more).performClick();
		Activity chart = Robolectric.buildActivity(ChartActivity.class, started(ChartActivity.class)).setup().get();

		BarData week = bars(chart, R.id.lly_chartContain);
		assertEquals(7, week.getXVals().length);
		// Labels start on Monday, and getValue() is 1 for Monday, hence the -1.
		assertEquals(2.1f, bar(week, new String[] { "周一", "周二", "周三", "周四", "周五", "周六", "周日" }[day.getDayOfWeek().getValue() - 1]), 0.001f);
		assertEquals(2.1f, total(week), 0.001f); // and no other bar
		View weekTab = chart.findViewById(R.id.lly_chartContain);
		assertEquals("运动总里程:2.1km", text(weekTab, R.id.tv_showjourney));
		assertEquals("运动总时间:00:02:00", text(weekTab, R.id.tv_showtime));

		chart.findViewById(R.id.tv_month).performClick();
		BarData month = bars(chart, R.id.lly_chartContainMonth);
		assertEquals(day.lengthOfMonth(), month.getXVals().length);
		assertEquals(2.1f, bar(month, String.valueOf(day.getDayOfMonth())), 0.001f);
		chart.findViewById(R.id.tv_choice).performClick();
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		WheelView wheel = choose.findViewById(R.id.wheel_view_wv);
		seconds(1);
		int other = day.getMonthValue() == 2 ? 3 : 2; // the wheel dragged to another month and let go
		// One row height per item, with item 0 as month 1. For March that is two heights.
		wheel.scrollTo(0, (other - 1) * ((ViewGroup) wheel.getChildAt(0)).getChildAt(0).getHeight());
		// Lifting the finger ends the drag, so the wheel settles on the item it was scrolled to.
		wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		seconds(1);
		choose.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The reload is done once the bar count matches the chosen month's days in this year.
		waitUntil(() -> bars(chart, R.id.lly_chartContainMonth).getXVals().length == YearMonth.of(day.getYear(), other).lengthOfMonth());
		// No runs fall in the other month, so every bar is 0 and the distance shows "- -".
		assertEquals(0f, total(bars(chart, R.id.lly_chartContainMonth)), 0f);
		assertEquals("运动总里程:- -km", text(chart.findViewById(R.id.lly_chartContainMonth), R.id.tv_showjourney));

		chart.findViewById(R.id.tv_year).performClick();
		BarData year = bars(chart, R.id.lly_chartContainyear);
		assertEquals(12, year.getXVals().length);
		assertEquals(2.1f, bar(year, new String[] { "一月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "十一", "十二" }[day.getMonthValue() - 1]), 0.001f);
		assertEquals(2.1f, total(year), 0.001f);
	}

	/** Charts answered after the user left: while away (home) they come in, once closed they are dropped (mended: both crashed) */
	@Test
	public void chartsAnsweredAfterLeaving() throws Exception {
		signUp("13800002504", "123456");
		uploadRun(finishedRun(1500, 60));
		// Created and started but never resumed, to stand for the user gone to home.
		ActivityController<ChartActivity> away = Robolectric.buildActivity(ChartActivity.class).create().start();
		away.get().findViewById(R.id.tv_month).performClick();
		away.get().findViewById(R.id.tv_year).performClick();
		away.get().getSupportFragmentManager().executePendingTransactions(); // the three tabs ask
		// Stopped while the three answers are still on their way; they still fill the charts.
		away.stop();
		assertEquals(1.5f, total(bars(away.get(), R.id.lly_chartContain)), 0.001f);
		assertEquals(1.5f, total(bars(away.get(), R.id.lly_chartContainMonth)), 0.001f);
		assertEquals(1.5f, total(bars(away.get(), R.id.lly_chartContainyear)), 0.001f);
		// Destroyed before its answer comes; the wait below sees that answer arrive.
		Robolectric.buildActivity(ChartActivity.class).create().start().stop().destroy();
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // its answer came
	}

	/** A chart tab coming back (detached, attached) or the screen made anew (rotated) holds one chart (mended: one more over it; a crash) */
	@Test
	public void chartsMadeAnew() throws Exception {
		signUp("13800002505", "123456");
		uploadRun(finishedRun(1500, 60));
		ActivityController<ChartActivity> c = Robolectric.buildActivity(ChartActivity.class).setup();
		FragmentManager fm = c.get().getSupportFragmentManager();
		Fragment week = fm.findFragmentById(R.id.fly_chart);
		// The week chart has loaded before its view is remade.
		bars(c.get(), R.id.lly_chartContain);
		remakeView(fm, week);
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Remaking the view leaves exactly one chart in the container.
		assertEquals(1, ((ViewGroup) week.getView().findViewById(R.id.lly_chartContain)).getChildCount());
		c.get().findViewById(R.id.tv_month).performClick();
		bars(c.get(), R.id.lly_chartContainMonth);
		// Makes the screen anew, as on rotation; it must again hold one chart.
		c.recreate();
		assertEquals(1.5f, total(bars(c.get(), R.id.lly_chartContain)), 0.001f);
		assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.fly_chart)).getChildCount());
	}

	/** The periods the charts ask for, at their edges (the JDK clock's wall time is set through the default time zone). */
	@Test
	public void chartPeriods() {
		LocalDate today = LocalDate.now();
		LocalDate sunday = today.with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY));
		// The Sunday that ends this week, minus 6 days, is this week's Monday at 00:00.
		LocalDateTime monday = sunday.minusDays(6).atStartOfDay();
		assertEquals(monday, at(monday.plusMinutes(1), AppUtils::getWeekMondayTime));
		assertEquals(monday, at(sunday.atTime(23, 59), AppUtils::getWeekMondayTime)); // Sunday ends the week
		assertEquals(monday.plusDays(7), at(monday.plusDays(7).plusMinutes(1), AppUtils::getWeekMondayTime));

		// Picks the nearer first of a month, at most about 16 days from today. This keeps the zone
		// shift in at() inside an int of milliseconds (2,147,483,647 ms is about 24.8 days).
		LocalDate first = today.getDayOfMonth() > 15 ? today.plusMonths(1).withDayOfMonth(1) : today.withDayOfMonth(1);
		LocalDateTime before = first.minusDays(1).atTime(23, 59), after = first.atTime(0, 1);
		// At 23:59 on the day before, month 0 is still the previous month; one minute after
		// midnight it is the new one.
		assertEquals(first.minusMonths(1).atStartOfDay(), at(before, () -> AppUtils.getMonthFristDayTime(0)));
		assertEquals(first.atStartOfDay(), at(before, () -> AppUtils.getMonthLastDayTime(0)));
		assertEquals(first.atStartOfDay(), at(after, () -> AppUtils.getMonthFristDayTime(0)));
		assertEquals(first.plusMonths(1).atStartOfDay(), at(after, () -> AppUtils.getMonthLastDayTime(0)));

		LocalDateTime noon = today.atTime(12, 0);
		int y = today.getYear();
		// Months 1 to 12 are this year's. Each period's end is the start of the next month, so
		// month 12 ends on January 1 of next year.
		assertEquals(LocalDate.of(y, 1, 1).atStartOfDay(), at(noon, () -> AppUtils.getMonthFristDayTime(1)));
		assertEquals(LocalDate.of(y, 3, 1).atStartOfDay(), at(noon, () -> AppUtils.getMonthLastDayTime(2)));
		assertEquals(LocalDate.of(y, 12, 1).atStartOfDay(), at(noon, () -> AppUtils.getMonthFristDayTime(12)));
		assertEquals(LocalDate.of(y + 1, 1, 1).atStartOfDay(), at(noon, () -> AppUtils.getMonthLastDayTime(12)));
		assertEquals(LocalDate.of(y, 1, 1).atStartOfDay(), at(noon, AppUtils::getYearFirstDayTime));
		assertEquals(LocalDate.of(y + 1, 1, 1).atStartOfDay(), at(noon, AppUtils::getYearLastDayTime));
	}

	// ------------------------------------------------------------------ helpers

	/** The records screen just started, once its first answer is in. */
	static ListView records() throws Exception {
		Activity a = Robolectric.buildActivity(ShowRecordListActivity.class, started(ShowRecordListActivity.class)).setup().get();
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // "运动记录初始化......"
		return a.findViewById(R.id.lv_record);
	}

	/** The distance the row at this position shows, scrolled to it. */
	static String distance(ListView list, int position) {
		list.setSelection(position);
		seconds(1);
		// getChildAt counts only visible rows, so the first visible position is subtracted.
		return text(list.getChildAt(position - list.getFirstVisiblePosition()), R.id.tv_distance);
	}

	/** The bars the tab's chart holds, once loaded. */
	static BarData bars(Activity chart, int tab) throws Exception {
		// The array carries the chart found out of the lambda.
		HorizontalBarChart[] c = new HorizontalBarChart[1];
		// Polls until the tab is shown, holds its chart and the chart has data.
		waitUntil(() -> chart.findViewById(tab) != null && (c[0] = chart.findViewById(tab).findViewById(R.id.chart1)) != null
				&& c[0].getData() != null);
		return c[0].getData();
	}

	/** The bar at this label, 0 without one. */
	static float bar(BarData d, String label) {
		BarEntry e = d.getDataSets().get(0).getEntryForXIndex(Arrays.asList(d.getXVals()).indexOf(label));
		// A label with no entry counts as 0.
		return e == null ? 0 : e.getVal();
	}

	// The sum of every bar, where an x index without an entry adds 0.
	static float total(BarData d) {
		float sum = 0;
		for (int i = 0; i < d.getXVals().length; i++) {
			BarEntry e = d.getDataSets().get(0).getEntryForXIndex(i);
			sum += e == null ? 0 : e.getVal();
		}
		return sum;
	}

	/** What the rule gives, in local wall time, when the JDK's clock (which Calendar reads) shows this wall time. */
	static LocalDateTime at(LocalDateTime wall, IntSupplier rule) {
		TimeZone zone = TimeZone.getDefault();
		// The gap between the wanted wall time (read as UTC) and the true instant, in
		// milliseconds. A zone with this offset makes local time read as `wall`.
		int shift = (int) ((wall.toEpochSecond(ZoneOffset.UTC) - Instant.now().getEpochSecond()) * 1000);
		TimeZone.setDefault(new SimpleTimeZone(shift, "pinned"));
		try {
			// The rule gives epoch seconds. Adding the shift turns them into that zone's wall
			// time, read back as UTC.
			return LocalDateTime.ofEpochSecond(rule.getAsInt() + shift / 1000, 0, ZoneOffset.UTC);
		} finally {
			// Restored even on failure, so later tests see the real zone.
			TimeZone.setDefault(zone);
		}
	}
}

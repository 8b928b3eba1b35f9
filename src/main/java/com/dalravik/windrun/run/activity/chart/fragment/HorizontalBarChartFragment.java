/*
 * Shows one period of run totals as a horizontal bar chart, with three summary lines and a period
 * caption. A parent tab builds it through the two-argument constructor, passing a parsed RunChart
 * and one label per list element. onCreateView inflates and binds the views once.
 * onActivityCreated then calls setData, which fills the texts, turns each element's nonzero
 * distance into a bar and styles the chart. The number of labels chooses both the caption and the
 * text sizes.
 */
package com.dalravik.windrun.run.activity.chart.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.dalravik.windrun.R;
import com.dalravik.windrun.base.BaseFragment;
import com.dalravik.windrun.bean.chart.RunChart;
import com.dalravik.windrun.run.activity.chart.ColorTemplate;
import com.dalravik.windrun.utils.AppUtils;
import com.dalravik.windrun.utils.StringUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class HorizontalBarChartFragment extends BaseFragment implements View.OnClickListener, OnChartValueSelectedListener{

	protected HorizontalBarChart mChart;
	
	private View view;

	private RunChart runChart;

	private TextView tv_showjourney;

	private TextView tv_time;

	private TextView tv_showtime;

	private TextView tv_showkj;

	/**
	 * X-axis labels in bar order, so index i names the bar built from list element count-1-i; the
	 * array's length also picks the caption and the text sizes in setData.
	 */
	private String[] Xvaluse;

	/**
	 * Needs view to be set, so onCreateView calls it right after inflating, and only once per
	 * cached view.
	 */
	private void initView() {

		tv_showjourney = (TextView) view.findViewById(R.id.tv_showjourney);
		tv_time = (TextView) view.findViewById(R.id.tv_time);
		tv_showtime = (TextView) view.findViewById(R.id.tv_showtime);
		tv_showkj = (TextView) view.findViewById(R.id.tv_showkj);
		mChart = (HorizontalBarChart) view.findViewById(R.id.chart1);
	}

	/**
	 * Leaves runChart and Xvaluse null, yet onActivityCreated reads both through setData, so a
	 * chart that shows data has to be made with the two-argument constructor.
	 */
	public HorizontalBarChartFragment() {

	}

	/**
	 * The chart data and labels live only in fields; the ValidFragment lint check flags fragments
	 * with non-default constructors, hence the suppression.
	 */
	@SuppressLint("ValidFragment")
	public HorizontalBarChartFragment(RunChart data, String[] Xdata) {
		super();
		runChart = data;
		this.Xvaluse = Xdata;
	}

	/**
	 * The labels last first, as setData adds the entries (MonthChartFragment gives n..1 itself); the week, month and
	 * year tabs list theirs first first, as written for the BarChartFragment the first commit lacks.
	 */
	public static String[] reversed(String[] labels) {
		String[] r = new String[labels.length];
		for (int i = 0; i < r.length; i++) {
			// Example: {"a","b","c"} gives {"c","b","a"}; an empty array gives an empty array.
			r[i] = labels[r.length - 1 - i];
		}
		return r;
	}

	@Override
	public void onClick(View v) {

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and kept, so later calls return the same tree with its bound
		// TextViews and chart.
		if (view == null) {
			view = inflater.inflate(R.layout.horizontal_view_bar_chart, container,
					false);
			initView();
		}
		// A reused view may still be attached to the container of an earlier pass, and Android
		// allows a view only one parent, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}
	

	/**
	 * count is the size of runChart's list and range is not read; each call builds a fresh data
	 * set and replaces the chart's data.
	 */
	private void setData(int count, float range) {

		ArrayList<BarEntry> dataList = new ArrayList<BarEntry>();
		// The conditional mixes a number and a String, so String.valueOf receives an Object; a
		// zero distance prints as "- -km" instead of "0km".
		tv_showjourney.setText("运动总里程:"
				+ String.valueOf(runChart.getAcjourney() != 0 ? runChart
						.getAcjourney() : "- -") + "km");
		tv_showtime.setText("运动总时间:"
				+ StringUtils.getHMSTime(runChart.getActimer()));
		tv_showkj
				.setText("消耗卡路里:" + String.valueOf(runChart.getAccalorie()) + "kcal");
		// The caption follows the label count: under 7 gives the all-time text, exactly 7 this
		// week, exactly 12 the current year, and other counts under 50 this month. At 50 or more
		// the layout's own text stays. A 30-label month reaches the last branch.
		if (Xvaluse.length < 7) {
			tv_time.setText("全部");
		} else if (Xvaluse.length == 7) {
			tv_time.setText("本周");
		} else if (Xvaluse.length == 12) {
			tv_time.setText(AppUtils.getNowYear() + "年");
		} else if (Xvaluse.length < 50) {
			tv_time.setText("本月");
		}
		// entries are added in reverse order of the list; zero values are skipped
		for (int i = 0; i < count; i++) {
			// With count 7, bar 0 takes element 6 and bar 6 takes element 0; a skipped zero leaves
			// its label on the axis with no bar beside it.
			float Y_value = (float) runChart.getList().get(count - i - 1)
					.getAcjourney();
			if (Y_value != 0) {
				dataList.add(new BarEntry(Y_value, i));
			}
		}
		mChart.setOnChartValueSelectedListener(this);
		mChart.setDrawBarShadow(false);
		mChart.setDrawValueAboveBar(true);
		mChart.setHorizontalScrollBarEnabled(true);
		mChart.setDescription("");
		mChart.setPinchZoom(false);
		mChart.setNoDataText("您本周还木有跑步哦~");
		mChart.setScaleXEnabled(false);
		mChart.setScaleYEnabled(true);
		mChart.setDrawGridBackground(false);
		mChart.setClickable(false);
		// With touch disabled the chart takes no gestures, so the value-selected callbacks
		// registered above receive no taps.
		mChart.setTouchEnabled(false);
		mChart.setMaxVisibleValueCount(10000);

		mChart.setClipToPadding(false);
		mChart.setTouchEnabled(false);
		mChart.setExtraBottomOffset(0f);
		mChart.setVerticalFadingEdgeEnabled(false);
		mChart.setSaveFromParentEnabled(false);

		XAxis xAxis = mChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setTypeface(Typeface.DEFAULT);
		xAxis.setDrawGridLines(false);
		xAxis.setAxisLineWidth(1f);

		// More than 12 labels (a month) draws every third label in smaller text; 12 or fewer, as
		// for a year, draws them all.
		if (Xvaluse.length > 12) {
			xAxis.setLabelsToSkip(2);
			xAxis.setTextSize(8);
		} else {
			xAxis.setTextSize(10);
			xAxis.setLabelsToSkip(0);
		}
		xAxis.setAvoidFirstLastClipping(true);
		xAxis.setAxisLineColor(Color.rgb(255, 255, 255));

		YAxis leftAxis = mChart.getAxisLeft();
		leftAxis.setSpaceBottom(0f);
		leftAxis.setEnabled(false);

		YAxis rightAxis = mChart.getAxisRight();
		rightAxis.setEnabled(false);

		Legend l = mChart.getLegend();
		l.setEnabled(false);

		// The label "km" is never drawn because the legend is disabled below.
		BarDataSet set1 = new BarDataSet(dataList, "km");
		set1.setBarSpacePercent(35f);

		set1.setColors(ColorTemplate.MATERIAL_COLORS);
		set1.setValueTextColor(Color.rgb(255, 255, 255));
		// BarData sets the value size again below and applies it to every data set it holds, so
		// the 10 or 15 sizes are the ones drawn.
		if (Xvaluse.length > 12) {
			set1.setValueTextSize(12f);
		} else {
			set1.setValueTextSize(7f);
		}
		ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
		dataSets.add(set1);

		// BarData pairs this label array with the entries' x-indices, so labels and bars line up
		// only when Xvaluse has one label per list element.
		BarData data = new BarData(Xvaluse, dataSets);

		data.setValueTextColor(Color.rgb(255, 255, 255));
		if (Xvaluse.length > 12) {
			data.setValueTextSize(10f);
		} else {
			data.setValueTextSize(15f);
		}
		// Values are printed with two decimals; for example, 3.5 becomes "3.50" and 10 becomes
		// "10.00".
		data.setValueFormatter(new ValueFormatter() {

			@Override
			public String getFormattedValue(float v, Entry entry, int i,
					ViewPortHandler viewPortHandler) {
				DecimalFormat df = new DecimalFormat("0.00");
				return df.format(v);
			}
		});
		mChart.setData(data);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so the views bound in initView exist; the list size gives the
		// bar count.
		setData(runChart.getList().size(), 10);
	}

	@Override
	public void onValueSelected(Entry e, int dataSetIndex,
			Highlight h) {
		
	}

	@Override
	public void onNothingSelected() {
		
	}
}

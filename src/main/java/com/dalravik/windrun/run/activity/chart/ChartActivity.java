/*
 * Shows week, month and year statistics as three tabs over one container. Each fragment is created
 * and added the first time its tab is chosen, and after that it is only hidden or shown, so
 * switching back keeps its state. currentIndex starts at -1, so the first showTab call hides
 * nothing. The empty onSaveInstanceState skips the superclass, so fragment state is not saved.
 */
package com.dalravik.windrun.run.activity.chart;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalravik.windrun.R;
import com.dalravik.windrun.base.BaseFragmentActivity;
import com.dalravik.windrun.run.activity.chart.fragment.MonthChartFragment2;
import com.dalravik.windrun.run.activity.chart.fragment.WeekChartFragment;
import com.dalravik.windrun.run.activity.chart.fragment.YearChartFragment;

/**
 * 类描述：运动统计（周、月、年）<br>
 */
public class ChartActivity extends BaseFragmentActivity implements View.OnClickListener {

	private ImageView img_back;
	private TextView[] tabs;
	/** 周、月、年统计，点到时才创建 */
	private Fragment[] fragments = new Fragment[3];
	private int currentIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chart);
		initView();
		showTab(0);
	}

	/** 不保存 Fragment：重建时不恢复旧的统计，由 onCreate 重新显示周统计 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * 
	 * 初始化控件
	 */
	private void initView() {
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		tabs = new TextView[] { (TextView) findViewById(R.id.tv_week), (TextView) findViewById(R.id.tv_month),
				(TextView) findViewById(R.id.tv_year) };
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
	}

	/**
	 * 切换到第index个统计，隐藏当前的
	 */
	private void showTab(int index) {
		// Choosing the tab already visible returns early, so no empty transaction is committed.
		if (index == currentIndex) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (currentIndex >= 0) {
			ft.hide(fragments[currentIndex]);
		}
		// Any index other than 0 or 1 falls to the year fragment.
		if (fragments[index] == null) {
			switch (index) {
			case 0:
				fragments[index] = new WeekChartFragment();
				break;
			case 1:
				fragments[index] = new MonthChartFragment2();
				break;
			default:
				fragments[index] = new YearChartFragment();
				break;
			}
			ft.add(R.id.fly_chart, fragments[index]);
		} else {
			ft.show(fragments[index]);
		}
		ft.commit();
		// Only the selected tab gets the highlight color; the other two get the plain color.
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTextColor(i == index ? Color.rgb(255, 138, 0) : Color.rgb(153, 153, 153));
		}
		// Updated after the commit so the next call hides this fragment.
		currentIndex = index;
	}

	/**
	 * 
	 * 点击事件OnClickListener
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.tv_week:
			showTab(0);
			break;
		case R.id.tv_month:
			showTab(1);
			break;
		case R.id.tv_year:
			showTab(2);
			break;
		default:
			break;
		}
	}

}

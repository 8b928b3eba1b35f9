/*
 * Shows per-kilometre pace for one run, passed in the data extra as a RunResultData. setData adds
 * one speed_item row per entry of getPerKmTimes, showing a bar scaled against the largest time,
 * the running total of time so far, and a red index on the smallest time. After the 21st and 42nd
 * rows it may add half and full marathon rows. onCreate must call initView, then initData, then
 * setData, because setData needs both the views and data; with no data or an empty list, only the
 * no-data text is shown.
 */
package com.dalravik.windrun.run.activity.record;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalravik.windrun.R;
import com.dalravik.windrun.base.BaseActivity;
import com.dalravik.windrun.bean.KMData;
import com.dalravik.windrun.bean.RunResultData;
import com.dalravik.windrun.utils.CaculateDataUtils;
import com.dalravik.windrun.utils.StringUtils;

import java.util.List;

/**
 * 类描述：配速统计<br>
 */
public class SpeedStatisticsActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_show_nodata;
	private LinearLayout lly_data_root;
	private TextView tv_max;
	private TextView tv_min;
	private TextView tv_average;
	private TextView tv_title;
	private ImageView img_back;
	private ImageView img_menu;
	private int maxItemWidth;
	private LinearLayout root;
	private RunResultData data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_speed_statistics);
		initView();
		initData();
		setData();
	}

	/**
	 * 
	 * 初始化数据
	 */
	private void initData() {
		if(getIntent() != null && getIntent().getSerializableExtra("data") != null){
			data = (RunResultData) getIntent().getSerializableExtra("data");
		}
	}

	/**
	 * 
	 * 设置数据
	 */
	private void setData() {
		List<Integer> perKmTimes = data == null ? null : data.getPerKmTimes();
		if (perKmTimes != null && perKmTimes.size() > 0) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int maxitem = CaculateDataUtils.getMaxOrMinSpeed(perKmTimes, "max");
			int minitem = CaculateDataUtils.getMaxOrMinSpeed(perKmTimes, "min");
			// The largest time fills half the screen width. For example, a width of 1080 gives
			// 540, and a time of 300 against a maximum of 360 gives 300 / 360 * 540 = 450 pixels.
			maxItemWidth = dm.widthPixels / 2;
			for (int i = 0; i < perKmTimes.size(); i++) {
				// The total is added before the row and before handleMaLaSong, so row i shows the
				// sum of times 0 to i, and the marathon rows build on that sum.
				totalTimeTillCurrentKm += perKmTimes.get(i);
				getLayoutInflater();
				View item = LayoutInflater.from(mContext).inflate(R.layout.speed_item, null);
				int itemWidth = (int) (perKmTimes.get(i) / (double) maxitem * maxItemWidth);

				TextView tv_data = (TextView) item.findViewById(R.id.tv_data);
				TextView tv_speed = (TextView) item.findViewById(R.id.tv_speed);
				TextView tv_index = (TextView) item.findViewById(R.id.tv_index);
				TextView tv_time = (TextView) item.findViewById(R.id.tv_time);

				// Values of 3600*10 or more are shown as 00'00" instead of being formatted.
				if (perKmTimes.get(i) >= 3600*10) {
					tv_data.setText("00'00\"");
				} else {
					tv_data.setText(StringUtils.getHMSTSpeedByCount(perKmTimes.get(i)));
				}
				tv_index.setText(String.valueOf(i + 1));
				tv_time.setText(StringUtils.getHMSTime(totalTimeTillCurrentKm));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
				tv_speed.setLayoutParams(params);
				// The minimum is marked only when the times differ; if all are equal, min equals
				// max and no row is marked, while several rows tied at the minimum are all marked.
				if (minitem != maxitem && perKmTimes.get(i) == minitem) {
					tv_index.setBackgroundColor(getResources().getColor(R.color.red));
				}
				root.addView(item);
				
				//判断是否跑了半马或者全马
				handleMaLaSong(i);
			}
			
			
			tv_max.setText(StringUtils.getHMSTSpeedByCount(maxitem));
			tv_min.setText(StringUtils.getHMSTSpeedByCount(minitem));
			// The average is not computed here; the speed string extra is shown as given.
			tv_average.setText(getIntent().getStringExtra("speed"));
			lly_data_root.setVisibility(View.VISIBLE);
		} else {
			tv_show_nodata.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Kept as a field so that addItem can read the total reached at the marathon row; it starts at
	 * 0 and is only added to in setData.
	 */
	int totalTimeTillCurrentKm=0;
	/**
	 * 马拉松，新增一项
	 */
	private void addItem(KMData kmdatas){
		getLayoutInflater();
		View item = LayoutInflater.from(mContext).inflate(R.layout.speed_malasong_item, null);
		TextView tv_index = (TextView) item.findViewById(R.id.tv_index);
		TextView tv_time = (TextView) item.findViewById(R.id.tv_time);
		if(kmdatas.getDistance().equals("half")){
			tv_index.setText("半马");
			// Adds data.getSpeed() * 60 / 10 to the total, so a speed of 5.0 adds 30; the
			// full-marathon row divides by 5 instead, adding 60.
			tv_time.setText(StringUtils.getHMSTime(totalTimeTillCurrentKm + (int)(data.getSpeed()*60.0/10.0)));
		}else if(kmdatas.getDistance().equals("full")){
			tv_index.setText("全马");
			tv_time.setText(StringUtils.getHMSTime(totalTimeTillCurrentKm + (int)(data.getSpeed()*60.0/5.0)));
		}
		root.addView(item);
	}
	
	/**
	 * Positions 20 and 41 are the 21st and 42nd rows; each matching half or full entry in
	 * getKmDatas adds one row right after that kilometre.
	 */
	private void handleMaLaSong(int pozisiton){
		if(data != null && data.getKmDatas() != null){
			for(KMData item: data.getKmDatas()){
				if(item.getDistance().equals("half")){
					if(pozisiton == 20){
						addItem(item);
					}
				}else if(item.getDistance().equals("full")){
					if(pozisiton == 41){
						addItem(item);
					}
				}
			}
		}
	}

	/**
	 * 
	 * 点击事件OnClickListener
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_back :
				finish();
				break;

			default :
				break;
		}

	}

	/**
	 * 
	 * 初始化控件
	 */
	private void initView() {
		root = (LinearLayout) findViewById(R.id.root);
		lly_data_root = (LinearLayout) findViewById(R.id.lly_data_root);
		tv_show_nodata = (TextView) findViewById(R.id.tv_show_nodata);
		tv_max = (TextView) findViewById(R.id.tv_max);
		tv_min = (TextView) findViewById(R.id.tv_min);
		tv_average = (TextView) findViewById(R.id.tv_average);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setVisibility(View.VISIBLE);
		img_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("配速统计");
		img_menu = (ImageView) findViewById(R.id.img_menu);
		img_menu.setOnClickListener(this);
		img_menu.setVisibility(View.GONE);
	}

}

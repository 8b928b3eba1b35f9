/*
 * Binds locally stored run records to rows showing start date, distance in kilometres and
 * duration. It holds two parallel lists by reference, file names and parsed results, but rows are
 * built only from the results. The count is the shorter of the two lists, so no position passes
 * the end of either list.
 */
package com.dalravik.windrun.run.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalravik.windrun.R;
import com.dalravik.windrun.bean.RunResultData;
import com.dalravik.windrun.utils.StringUtils;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 本地运动记录列表（RecordListActivity）
 */
public class RecordAdapter extends BaseAdapter {
	private List<String> fileNames;
	private List<RunResultData> datas;

	public RecordAdapter(List<String> fileNames, List<RunResultData> datas) {
		super();
		this.fileNames = fileNames;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		// 读不出轨迹的文件没有成绩
		return Math.min(fileNames.size(), datas.size());
	}

	@Override
	public Object getItem(int position) {
		// Returns the parsed result at this index, not the file name.
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids carry no identity here.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (null == convertView) {

			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.list_item_record, parent, false);
			viewHolder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_time);
			viewHolder.tv_distance = (TextView) convertView
					.findViewById(R.id.tv_distance);
			viewHolder.lly_month = (LinearLayout) convertView
					.findViewById(R.id.lly_month);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Distance is stored in metres: 5230 shows as "5.23" and 800 as "0.80"; the duration is
		// formatted from getRunTimes by StringUtils.
		RunResultData data = datas.get(position);
		// The month header is always hidden here, including on recycled rows that might have shown
		// it.
		viewHolder.lly_month.setVisibility(View.GONE);
		// 日期
		viewHolder.tv_name.setText(StringUtils.friendlyPubTime(data.getStartTime()));
		// 里程，米转公里
		viewHolder.tv_distance.setText(new DecimalFormat("0.00").format(data.getRunDistance() / 1000.0));
		// 用时
		viewHolder.tv_time.setText(StringUtils.getHMSTime(data.getRunTimes()));

		return convertView;
	}

	static class ViewHolder {
		LinearLayout lly_month;

		TextView tv_name;
		TextView tv_time;
		TextView tv_distance;
	}

}

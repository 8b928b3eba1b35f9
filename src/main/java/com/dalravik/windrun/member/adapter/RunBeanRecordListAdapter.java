/*
 * Binds a list of RunBeanRecord entries to rows that show a title, a time and a signed bean count,
 * and reuses row views through a ViewHolder. The list is held by reference, so a caller that
 * changes it has to notify the adapter.
 */
package com.dalravik.windrun.member.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalravik.windrun.R;
import com.dalravik.windrun.bean.RunBeanRecord;
import com.dalravik.windrun.utils.StringUtils;

import java.util.List;

/**
 * 跑豆变动记录列表
 */
public class RunBeanRecordListAdapter extends BaseAdapter {
	private List<RunBeanRecord> lists;

	public RunBeanRecordListAdapter(List<RunBeanRecord> tlist) {
		this.lists = tlist;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids do not stay with a record when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Views are looked up only when a row is inflated; recycled rows reuse the holder stored
		// in their tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_runbean_record, parent,
					false);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tv_beans = (TextView) convertView.findViewById(R.id.tv_beans);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		RunBeanRecord record = lists.get(position);
		if (!TextUtils.isEmpty(record.getTitle())) {
			viewHolder.tv_name.setText(record.getTitle());
		} else {
			// The title is cleared explicitly, because a recycled row would otherwise keep the
			// previous record's title.
			viewHolder.tv_name.setText("");
		}
		// addtime is in seconds; the L suffix forces long arithmetic, so converting to
		// milliseconds does not overflow an int product.
		viewHolder.tv_time.setText(StringUtils.getNormalTimeString(record.getAddtime() * 1000L));
		// 获得的跑豆前加 "+"
		if (record.getBeans() > 0) {
			viewHolder.tv_beans.setText("+" + record.getBeans());
		} else {
			viewHolder.tv_beans.setText(String.valueOf(record.getBeans()));
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tv_name, tv_time, tv_beans;
	}
}

/*
 * Supplies a grid of duration choices in seconds, each drawn as a CheckedTextView with exactly one
 * position checked. The Context constructor fills nine entries, and index 4 holds 0, which is
 * shown as a custom label. Callers can write a real value into the public datas list at that
 * index. setCheckPozition moves the check mark and redraws the grid.
 */
package com.dalravik.windrun.run.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.dalravik.windrun.R;
import com.dalravik.windrun.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class TimeTagAdapter extends BaseAdapter {
	/**
	 * Index of the checked cell; it starts at 0, the 600-second entry.
	 */
	private int checkPosition = 0;
	public List<Integer> datas = new ArrayList<Integer>();
	private Context context;

	/**
	 * This constructor leaves datas empty, so the grid has no cells.
	 */
	public TimeTagAdapter() {

	}

	public TimeTagAdapter(Context ct) {
		context = ct;
		// 设置标签数据（秒），0 表示自定义
		datas.add(600);
		datas.add(12 * 60);
		datas.add(30 * 60);
		datas.add(60 * 60);
		datas.add(0);

		datas.add(90 * 60);
		datas.add(120 * 60);
		datas.add(150 * 60);
		datas.add(180 * 60);

	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (null == convertView) {

			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.grid_item_menus, null, false);
			viewHolder.tv_name = (CheckedTextView) convertView
					.findViewById(R.id.tv_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Both states are set because cells are recycled and may still carry an old check.
		if (position == checkPosition) {
			viewHolder.tv_name.setChecked(true);
		} else {
			viewHolder.tv_name.setChecked(false);
		}
		// Only index 4 can show the custom text, and only while its value is 0. A nonzero value
		// there, e.g. 2700, is formatted by getHMSDate like the others.
		if (position == 4) {
			if (datas.get(4) == 0)
				viewHolder.tv_name.setText("自定义");
			else {
				viewHolder.tv_name.setText(StringUtils.getHMSDate(datas
						.get(position)));
			}
		} else {
			viewHolder.tv_name.setText(StringUtils.getHMSDate(datas
					.get(position)));
		}

		return convertView;
	}

	/**
	 * notifyDataSetChanged rebinds the visible cells, which clears the old check and sets the new
	 * one.
	 */
	public void setCheckPozition(int id) {
		checkPosition = id;
		notifyDataSetChanged();
	}

	static class ViewHolder {
		CheckedTextView tv_name;

	}
}

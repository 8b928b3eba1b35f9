/*
 * Binds a list of MyDataFile run records to rows of list_item_record. Each row shows the record's
 * start time, duration, distance and speed, plus two status icons. getView reuses rows through a
 * ViewHolder stored as the view's tag. It shows a month header above a row whenever that row's
 * month-and-year label differs from the row before it, so records of one month should sit next to
 * each other in the list. Playtime is read as seconds and may carry a fractional part.
 */
package com.dalravik.windrun.run.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalravik.windrun.R;
import com.dalravik.windrun.bean.MyDataFile;
import com.dalravik.windrun.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class RecordListAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this initial list with the caller's list reference, so later
	 * changes to that list appear after notifyDataSetChanged.
	 */
	private List<MyDataFile> files=new ArrayList<MyDataFile>();
	
	
	
	public RecordListAdapter(List<MyDataFile> names) {
		super();
		files=names;
	}





	@Override
	public int getCount() {
		
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		// Child views are looked up only when a new row is inflated; a recycled row takes its
		// holder back from the tag.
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
			viewHolder.tv_speed = (TextView) convertView
					.findViewById(R.id.tv_speed);
			viewHolder.lly_dataroot = (LinearLayout) convertView
					.findViewById(R.id.lly_dataroot);
			viewHolder.lly_month = (LinearLayout) convertView
					.findViewById(R.id.lly_month);
			viewHolder.tv_month = (TextView) convertView
					.findViewById(R.id.tv_month);
			viewHolder.iv_tip = (ImageView) convertView
					.findViewById(R.id.iv_tip);
			viewHolder.iv_unupload = (ImageView) convertView
					.findViewById(R.id.iv_unupload);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The first row always shows the month header. Each later row compares its month-and-year
		// label with the row above it. Playtime is parsed as a double and truncated to int
		// seconds, e.g. "1500000000.5" becomes 1500000000. Every branch sets the header's
		// visibility, because a recycled row would otherwise keep the header state of its previous
		// position.
		if(position==0){
			viewHolder.tv_month.setText(StringUtils
					.getRecordMonthAndYear((int) Double.parseDouble(files.get(position).getPlaytime())));
			viewHolder.lly_month.setVisibility(View.VISIBLE);
		}else{
			if(StringUtils.getRecordMonthAndYear((int) Double.parseDouble(files.get(position).getPlaytime()))
					.equals(StringUtils.getRecordMonthAndYear((int) Double.parseDouble(files.get(position-1).getPlaytime())))){
				viewHolder.lly_month.setVisibility(View.GONE);
			}else{
				viewHolder.tv_month.setText(StringUtils
						.getRecordMonthAndYear((int) Double.parseDouble(files.get(position).getPlaytime())));
				viewHolder.lly_month.setVisibility(View.VISIBLE);
			}
		}
		
		// A timer containing ":" is shown as it is; otherwise it must be a whole number of
		// seconds, formatted by getHMSTime. A null or empty timer shows "- -".
		if(!TextUtils.isEmpty(files.get(position).getTimer())){
			if(files.get(position).getTimer().contains(":")){
				viewHolder.tv_time.setText(files.get(position).getTimer());
			}else{
				String timeString=StringUtils.getHMSTime(Integer.parseInt(files.get(position).getTimer()));
				viewHolder.tv_time.setText(timeString);
			}
			
		}else{
			viewHolder.tv_time.setText("- -");
		}
			
		// Distance and speed are shown as stored strings, with the same "- -" fallback when null
		// or empty.
		if(!TextUtils.isEmpty(files.get(position).getJourney())){
			viewHolder.tv_distance.setText(files.get(position).getJourney());
		}else{
			viewHolder.tv_distance.setText("- -");
		}
			
		if(!TextUtils.isEmpty(files.get(position).getSpeed())){
			viewHolder.tv_speed.setText(files.get(position).getSpeed());
		}else{
			viewHolder.tv_speed.setText("- -");
		}
		
		// The fractional part is cut at the last "." before Long.parseLong, and the seconds are
		// multiplied by 1000 for friendlyPubTime. For example, "1500000000.25" becomes
		// 1500000000000 ms.
		if (files.get(position).getPlaytime().contains(".")) {
			String playTime = files.get(position).getPlaytime()
					.substring(0, files.get(position).getPlaytime().lastIndexOf("."));

			viewHolder.tv_name
					.setText(StringUtils.friendlyPubTime(Long.parseLong(playTime) * 1000));
		} else {
			viewHolder.tv_name
					.setText(StringUtils
							.friendlyPubTime(Long.parseLong(files
									.get(position).getPlaytime()) * 1000));
		}

		// INVISIBLE rather than GONE keeps the icon's space, so row layout does not shift between
		// records. The tip icon shows for any nonzero error code.
		if (files.get(position).getErrcode() == 0) {
			viewHolder.iv_tip.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.iv_tip.setVisibility(View.VISIBLE);
		}
		// The second icon shows for any nonzero file type.
		if (files.get(position).getFileType() == 0) {
			viewHolder.iv_unupload.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.iv_unupload.setVisibility(View.VISIBLE);
		}
			
		viewHolder.lly_month.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 
			}
		});
		
		return convertView;
	}
	
	/**
	 * Holds the child views found once per inflated row, so recycled rows skip repeated
	 * findViewById calls.
	 */
	static class ViewHolder {
		LinearLayout lly_dataroot;
		LinearLayout lly_month;

		TextView tv_month;
		TextView tv_time;
		TextView tv_name;
		TextView tv_distance;
		TextView tv_speed;
		ImageView iv_tip;
		ImageView iv_unupload;

	}

	

}

/*
 * Shows a list of ApplyData rows with avatar, display name, level badge and a sign label, and
 * attaches no click handling. getView reuses rows through a ViewHolder stored in the view tag and
 * fills each one from the entry at its position. It uses the same avatar and name fallbacks as the
 * handling adapter in this package. The list is kept by reference, and the adapter only binds
 * data.
 */
package com.dalravik.windrun.amusement.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalravik.windrun.R;
import com.dalravik.windrun.bean.ApplyData;
import com.dalravik.windrun.utils.ImageLoaderUtils;
import com.dalravik.windrun.utils.StringUtils;
import com.dalravik.windrun.utils.logcat.LogUtils;
import com.dalravik.windrun.view.imageview.CircleImageView;

import java.util.List;

public class VertivalApplyUserListAdataper extends BaseAdapter{

	/**
	 * Must be non-null, since getCount reads its size and getView indexes it directly.
	 */
	private List<ApplyData> applyDatas;
	

	
	
	public VertivalApplyUserListAdataper(List<ApplyData> applyDatas){
		this.applyDatas=applyDatas;

	}
	
	@Override
	public int getCount() {
		return applyDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return applyDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflates and caches children only when no recycled row is offered; otherwise it reads
		// the holder back from the tag.
		if (convertView==null) {
			viewHolder=new ViewHolder();
			convertView=LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_vitical_item, parent, false);
			viewHolder.user_photo=(CircleImageView)convertView.findViewById(R.id.user_photo);
			viewHolder.tv_yes=(TextView)convertView.findViewById(R.id.tv_yes);
			viewHolder.tv_no=(TextView)convertView.findViewById(R.id.tv_no);
			viewHolder.tv_singn=(TextView)convertView.findViewById(R.id.tv_singn);
			viewHolder.tv_title=(TextView)convertView.findViewById(R.id.tv_title);
			viewHolder.iv_level=(ImageView)convertView.findViewById(R.id.iv_level);
			convertView.setTag(viewHolder);
		}else {
			viewHolder=(ViewHolder)convertView.getTag();
		}
		
		
		// Row 0 first gets image level 4. The switch below replaces that when the row's level is 1
		// to 3, and level 0 hides the badge.
		if (position==0) {
			viewHolder.iv_level.setImageLevel(4);
		}
		
		
		// Level 0 hides the badge, and 1 to 3 show it with that image level. Other values keep
		// whatever state the view already had.
		switch (applyDatas.get(position).getLevel()) {
			case 0:
				viewHolder.iv_level.setVisibility(View.INVISIBLE);
				break;
			case 1:
				viewHolder.iv_level.setVisibility(View.VISIBLE);
				viewHolder.iv_level.setImageLevel(1);
				break;
			case 2:
				viewHolder.iv_level.setVisibility(View.VISIBLE);
				viewHolder.iv_level.setImageLevel(2);
				break;
			case 3:
				viewHolder.iv_level.setVisibility(View.VISIBLE);
				viewHolder.iv_level.setImageLevel(3);
				break;

			default:
				break;
		}
		
		
		
		String ImgUrl;
		// A missing headpic falls back to a fixed drawable URI; a present one is expanded to a
		// full URL by StringUtils.
		if (!TextUtils.isEmpty(applyDatas.get(position).getHeadpic())) {
			ImgUrl=StringUtils.getTotalImageUrl(applyDatas.get(position).getHeadpic());
		}else {
			ImgUrl="drawable://2130837600";
		}
		LogUtils.d("ImgUrl:"+ImgUrl);
		ImageLoader.getInstance().displayImage(ImgUrl, viewHolder.user_photo, ImageLoaderUtils.getDisplayImageOptions());
		if (!TextUtils.isEmpty(applyDatas.get(position).getNickname())) {
			viewHolder.tv_title.setText(applyDatas.get(position).getNickname());
		}else {
			viewHolder.tv_title.setText("用户ID："+applyDatas.get(position).getUserid());
		}
		
		// issign of 1 shows the sign label; any other value hides it but keeps its space.
		if(applyDatas.get(position).getIssign()==1){
			viewHolder.tv_singn.setVisibility(View.VISIBLE);
		}else{
			viewHolder.tv_singn.setVisibility(View.INVISIBLE);
		}
		
	
		
		
		return convertView;
	}

	
	
	/**
	 * Holds one row's child views so recycling skips the lookups.
	 */
	static class ViewHolder{
		CircleImageView user_photo;
		TextView tv_title;
		TextView tv_yes;
		TextView tv_no;
		TextView tv_singn;
		ImageView iv_level;
	}
	
	
	
	
}

/*
 * Binds a list of ApplyData into rows that show an applicant's avatar, display name, level badge,
 * sign marker and audit state, and lets the host act on each application. getView inflates or
 * reuses a row through a ViewHolder kept in the view's tag, then fills it from the entry at the
 * given position. Taps on the approve and reject buttons report a type code and the user id
 * through OnShowDetaillInterFace.handleApply. Taps on the row or its detail text pass the whole
 * entry to showDetail. The adapter keeps the caller's list reference rather than a copy.
 */
package com.dalravik.windrun.amusement.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalravik.windrun.R;
import com.dalravik.windrun.bean.ApplyData;
import com.dalravik.windrun.utils.ImageLoaderUtils;
import com.dalravik.windrun.utils.StringUtils;
import com.dalravik.windrun.utils.logcat.LogUtils;
import com.dalravik.windrun.view.imageview.CircleImageView;

import java.util.List;

public class MyVertivalApplyUserListAdataper  extends BaseAdapter{
	/**
	 * Read on every getCount, getItem and getView call, so it must not be null.
	 */
	private List<ApplyData> applyDatas;
	/**
	 * May be null; every click handler checks it before calling, so a null callback turns the taps
	 * into no-ops.
	 */
	private OnShowDetaillInterFace onShowDetaillInterFace;
	
	
	public MyVertivalApplyUserListAdataper(List<ApplyData> applyDatas,OnShowDetaillInterFace onShowDetaillInterFace){
		this.applyDatas=applyDatas;
		this.onShowDetaillInterFace=onShowDetaillInterFace;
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
		// A null convertView means no row is being recycled: inflate one, look up its children
		// once and store them in the tag. Otherwise the holder comes back from the tag.
		if (convertView==null) {
			viewHolder=new ViewHolder();
			convertView=LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_myvitical_item, parent, false);
			viewHolder.user_photo=(CircleImageView)convertView.findViewById(R.id.user_photo);
			viewHolder.tv_yes=(TextView)convertView.findViewById(R.id.tv_yes);
			viewHolder.tv_no=(TextView)convertView.findViewById(R.id.tv_no);
			viewHolder.tv_detail=(TextView)convertView.findViewById(R.id.tv_detail);
			viewHolder.tv_title=(TextView)convertView.findViewById(R.id.tv_title);
			viewHolder.tv_state=(TextView)convertView.findViewById(R.id.tv_state);
			viewHolder.lly_hanlde=(LinearLayout)convertView.findViewById(R.id.lly_hanlde);
			viewHolder.iv_level=(ImageView)convertView.findViewById(R.id.iv_level);
			viewHolder.iv_sign=(ImageView)convertView.findViewById(R.id.iv_sign);
			convertView.setTag(viewHolder);
		}else {
			viewHolder=(ViewHolder)convertView.getTag();
		}
		
		// Level 0 hides the badge, and 1 to 3 show it and pick the matching image level of its
		// drawable. Any other value leaves the badge as the recycled row had it.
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
		// A null or empty headpic falls back to a fixed drawable URI; otherwise StringUtils builds
		// the full image URL from the stored path.
		if (!TextUtils.isEmpty(applyDatas.get(position).getHeadpic())) {
			ImgUrl=StringUtils.getTotalImageUrl(applyDatas.get(position).getHeadpic());
		}else {
			ImgUrl="drawable://2130837600";
		}
		LogUtils.d("ImgUrl:"+ImgUrl);
		ImageLoader.getInstance().displayImage(ImgUrl, viewHolder.user_photo, ImageLoaderUtils.getDisplayImageOptions());
		// With no nickname, the title shows a label followed by the numeric user id.
		if (!TextUtils.isEmpty(applyDatas.get(position).getNickname())) {
			viewHolder.tv_title.setText(applyDatas.get(position).getNickname());
		}else {
			viewHolder.tv_title.setText("用户ID："+applyDatas.get(position).getUserid());
		}
		
		// Audit 1 is pending: blue label, with the approve and reject buttons visible. 2 and 4 are
		// the codes those buttons send; they get green and red labels and the buttons are hidden.
		// Other values change nothing here.
		switch (applyDatas.get(position).getAudit()) {
		case 1:
			viewHolder.tv_state.setText("待审核");
			viewHolder.tv_state.setTextColor(parent.getResources().getColor(R.color.app_blue));
			viewHolder.lly_hanlde.setVisibility(View.VISIBLE);

			break;
		case 2:
			viewHolder.tv_state.setText("通过");
			viewHolder.tv_state.setTextColor(parent.getResources().getColor(R.color.green));
			viewHolder.lly_hanlde.setVisibility(View.INVISIBLE);

			break;
		case 4:
			viewHolder.tv_state.setText("拒绝");
			viewHolder.tv_state.setTextColor(parent.getResources().getColor(R.color.red));
			viewHolder.lly_hanlde.setVisibility(View.INVISIBLE);

			break;
		default:
			break;
		}
		
		// Only issign equal to 1 shows the sign icon; INVISIBLE keeps its space in the layout.
		if (applyDatas.get(position).getIssign()==1) {
			viewHolder.iv_sign.setVisibility(View.VISIBLE);
		}else {
			viewHolder.iv_sign.setVisibility(View.INVISIBLE);
		}
		// Listeners are set again on every bind so that a recycled row's buttons report the
		// current position's user id, not an earlier one.
		viewHolder.tv_yes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onShowDetaillInterFace!=null) {
					// 2: approve the application
					onShowDetaillInterFace.handleApply(2, applyDatas.get(position).getUserid() );
				}
			}
		});
		
		viewHolder.tv_no.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onShowDetaillInterFace!=null) {
					// 4: reject the application
					onShowDetaillInterFace.handleApply(4, applyDatas.get(position).getUserid());
				}
			}
		});
		
		
		// The whole row and the detail text both open the detail for this entry.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onShowDetaillInterFace!=null) {
					onShowDetaillInterFace.showDetail(applyDatas.get(position));
				}
			}
		});
		viewHolder.tv_detail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onShowDetaillInterFace!=null) {
					onShowDetaillInterFace.showDetail(applyDatas.get(position));
				}
			}
		});
		
		
		
		return convertView;
	}

	
	
	/**
	 * Caches the child views of one inflated row so findViewById runs only once per row.
	 */
	static class ViewHolder{
		CircleImageView user_photo;
		TextView tv_title;
		TextView tv_detail;
		TextView tv_yes;
		TextView tv_no;
		TextView tv_state;
		LinearLayout lly_hanlde;
		ImageView iv_level;
		ImageView iv_sign;
	}
	
	
	/**
	 * 处理申请
	 */
	public interface OnShowDetaillInterFace{
		/**
		 * type is the audit code to apply (2 approve, 4 reject); userid is the applicant's id.
		 */
		public void handleApply(int type,int userid);
		public void showDetail(ApplyData applyData);
	}
	
}

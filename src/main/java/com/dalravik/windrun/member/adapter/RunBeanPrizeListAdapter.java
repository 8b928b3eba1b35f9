/*
 * List adapter for prize rows, each bought with run beans. It holds the caller's list by reference
 * and reads items by position. Each row shows the item's name, summary, image, bean cost and
 * stock. A stock of 1000 or more shows as plentiful; a lower stock shows the number left. The
 * confirm button passes the item to the click callback only when stock is non-zero. Tapping the
 * row opens WebViewActivity with the item's wap URL and the item itself.
 */
package com.dalravik.windrun.member.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalravik.windrun.R;
import com.dalravik.windrun.WebViewActivity;
import com.dalravik.windrun.bean.chart.RunBeanPrize;
import com.dalravik.windrun.component.myinterface.OnPrizeListClickInterface;
import com.dalravik.windrun.utils.ImageLoaderUtils;
import com.dalravik.windrun.utils.StringUtils;

import java.util.List;

public class RunBeanPrizeListAdapter extends BaseAdapter {
	private OnPrizeListClickInterface onPrizeListClickInterface;
	/**
	 * Assigned directly from the constructor argument, so later changes to the caller's list
	 * change what getCount and getView return.
	 */
	private List<RunBeanPrize> lists;

	public RunBeanPrizeListAdapter(List<RunBeanPrize> tlist, OnPrizeListClickInterface myinterface) {
		this.lists = tlist;
		this.onPrizeListClickInterface = myinterface;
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
		// The row id is just the position, so ids are not stable if the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflates and looks up child views only for a new row; recycled rows reuse the ViewHolder
		// stored in the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_runbean_prizes, parent,
					false);
			viewHolder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_sum = (TextView) convertView.findViewById(R.id.tv_sum);
			viewHolder.tv_sure = (TextView) convertView.findViewById(R.id.tv_sure);
			viewHolder.tv_restnum = (TextView) convertView.findViewById(R.id.tv_restnum);
			viewHolder.tv_cost = (TextView) convertView.findViewById(R.id.tv_cost);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Empty names are set to "" explicitly, because a recycled row would otherwise keep the
		// previous item's text.
		if (!TextUtils.isEmpty(lists.get(position).getGiftname())) {
			viewHolder.tv_name.setText(lists.get(position).getGiftname());
		} else {
			viewHolder.tv_name.setText("");
		}
		if (!TextUtils.isEmpty(lists.get(position).getSummary())) {
			viewHolder.tv_sum.setText(String.valueOf(lists.get(position).getSummary()));
		} else {
			viewHolder.tv_sum.setText("-");
		}
		String imageUrl;
		// A relative pic path is expanded by StringUtils.getTotalImageUrl; with no pic, a bundled
		// drawable URI is loaded instead.
		if (!TextUtils.isEmpty(lists.get(position).getPic())) {
			imageUrl = StringUtils.getTotalImageUrl(lists.get(position).getPic());
		} else {
			imageUrl = "drawable://2130837801";
		}
		ImageLoader.getInstance().displayImage(imageUrl, viewHolder.iv_logo, ImageLoaderUtils.getDisplayImageOptions());
		viewHolder.tv_cost.setText("消耗跑豆：" + lists.get(position).getShopbeans());
		// For example, stock 1500 shows the plentiful label, and stock 25 shows the remaining
		// count 25.
		if (lists.get(position).getStock() >= 1000) {
			viewHolder.tv_restnum.setText("充足");
		} else {
			viewHolder.tv_restnum.setText("剩余:" + String.valueOf(lists.get(position).getStock()));
		}

		// Any non-zero stock, including a negative one, attaches the listener; the captured final
		// position selects the item at click time.
		if (lists.get(position).getStock() != 0) {
			viewHolder.tv_sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onPrizeListClickInterface != null)
						onPrizeListClickInterface.onItemClick(lists.get(position));
				}
			});
		} else {
			// 复用的条目不能保留之前的点击事件
			viewHolder.tv_sure.setOnClickListener(null);
		}
		// The row listener is replaced on every bind, so a recycled view opens the item it
		// currently shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_detail = new Intent(parent.getContext(), WebViewActivity.class);
				intent_detail.putExtra("URL", lists.get(position).getWapurl());
				// Passing the bean through putExtra needs RunBeanPrize to be Serializable or
				// Parcelable for this overload to compile.
				intent_detail.putExtra("RunBeanPrize", lists.get(position));
				parent.getContext().startActivity(intent_detail);
			}
		});
		return convertView;
	}

	/**
	 * Caches the row's child views so getView avoids repeated findViewById calls on recycled rows.
	 */
	static class ViewHolder {
		ImageView iv_logo;
		TextView tv_name, tv_sum, tv_sure, tv_restnum, tv_cost;
	}
}

/*
 * Supplies image views for a looping flow of activity pictures. With two or more images getCount
 * reports Integer.MAX_VALUE, so positions keep growing, and every lookup maps a position back into
 * the list with position % size. One image gives a single item, and a null or empty list gives
 * count, which stays 0. Tapping an image opens PhotoZoomActivity with every picture path and the
 * tapped index.
 */
package com.dalravik.windrun.amusement.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalravik.windrun.R;
import com.dalravik.windrun.bean.AmusementImage;
import com.dalravik.windrun.utils.ImageLoaderUtils;
import com.dalravik.windrun.utils.StringUtils;
import com.dalravik.windrun.view.photozoom.PhotoZoomActivity;

import java.util.ArrayList;
import java.util.List;

public class AmusementImagesViewFlowAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<AmusementImage> tops = new ArrayList<AmusementImage>();
	private int count = 0;

	public AmusementImagesViewFlowAdapter(Context context, List<AmusementImage> links) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		tops = links;
	}

	@Override
	public int getCount() {
		// Example with three images: getCount is Integer.MAX_VALUE and position 7 maps to image 7
		// % 3 = 1.
		return (tops == null || tops.size() <= 0 ? count : tops.size() == 1 ? 1 : Integer.MAX_VALUE);
	}

	@Override
	public Object getItem(int position) {
		return tops.get(position % tops.size());
	}

	@Override
	public long getItemId(int position) {
		return position % tops.size();
	}

	
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHodler vHodler = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.vf_headview_viewflow_item, null);
			vHodler = new ViewHodler();
			vHodler.imgView1 = (ImageView) convertView.findViewById(R.id.img_viewflow);
			convertView.setTag(vHodler);
		} else {
			vHodler = (ViewHodler) convertView.getTag();
		}
		String imgUrl=null;
		// A full URL is built only for a non-null item with a non-empty pic. Otherwise null goes
		// to displayImage, and the display options decide what is shown.
		if (tops.get(position % tops.size())!=null&&!TextUtils.isEmpty(tops.get(position % tops.size()).getPic())) {
			imgUrl=StringUtils.getTotalImageUrl(tops.get(position % tops.size()).getPic());
			LogUtils.i(imgUrl);
		}
		ImageLoader.getInstance().displayImage(imgUrl, vHodler.imgView1, ImageLoaderUtils.getDisplayImageOptions());
		tops.get(position % tops.size()).getPic();
		tops.get(position % tops.size()).getPic();
		vHodler.imgView1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(parent.getContext(), PhotoZoomActivity.class);
						// The zoom screen gets the raw pic values in list order, not
						// getTotalImageUrl results, and the tapped index reduced into the list
						// range.
						intent.putExtra("imageUrls", getPicURLs());
						intent.putExtra("position", position % tops.size());
						intent.putExtra("address", "http://203.0.113.5/");
						parent.getContext().startActivity(intent);
					}
				});
		return convertView;
	}

	private String[] getPicURLs() {
		String[] urls = new String[tops.size()];
		for (int i = 0; i < tops.size(); i++) {
			urls[i] = tops.get(i).getPic();
		}
		return urls;
	}

	class ViewHodler {
		ImageView imgView1;
	}
}

/*
 * Feeds an array of image addresses to a flowing image view as an endless carousel. With two or
 * more images, getCount reports Integer.MAX_VALUE. Every position is mapped back into the array
 * with position modulo its length, so getItem, getItemId and getView all wrap around. With one
 * image the count is 1 and nothing repeats. Each page is a single ImageView filled by the shared
 * image loader.
 */
package com.dalravik.windrun.amusement.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalravik.windrun.R;
import com.dalravik.windrun.utils.ImageLoaderUtils;
import com.dalravik.windrun.utils.logcat.LogUtils;

/**
 * 活动信息适配
 */
public class ImagesViewFlowAdapter extends BaseAdapter {

    private String[] mLinks;
    private LayoutInflater mInflater;
    /**
     * Returned by getCount when the array is null or empty; it stays 0, so no pages are offered.
     */
    private int count = 0;

    public ImagesViewFlowAdapter(Context context, String[] images) {
        this.mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mLinks = images;
    }

    @Override
    public int getCount() {
        if (mLinks != null && mLinks.length > 0) {
            return mLinks.length == 1 ? mLinks.length : Integer.MAX_VALUE;
        } else {
            return count;
        }
    }

    @Override
    public Object getItem(int position) {
        // Example: with 3 links, position 7 maps to index 7 % 3 = 1.
        return mLinks[position % mLinks.length];
    }

    @Override
    public long getItemId(int position) {
        return position % mLinks.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler vHodler = null;
        if (convertView == null) {
            // Only fresh pages are inflated; a recycled page reuses the holder stored in its tag.
            convertView = mInflater.inflate(R.layout.vf_headview_viewflow_item, null);
            vHodler = new ViewHodler();
            vHodler.imgView1 = (ImageView) convertView.findViewById(R.id.img_viewflow);
            convertView.setTag(vHodler);
        } else {
            vHodler = (ViewHodler) convertView.getTag();
        }
        String imgUrl = null;
        // A null entry leaves imgUrl as null for the loader call below.
        if (mLinks[position % mLinks.length] != null) {
            imgUrl = mLinks[position % mLinks.length].toString();
            LogUtils.i(imgUrl);
        }
        ImageLoader.getInstance().displayImage(imgUrl,
                vHodler.imgView1, ImageLoaderUtils.getDisplayImageOptions());
        vHodler.imgView1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        return convertView;
    }

    class ViewHodler {
        ImageView imgView1;
    }

}

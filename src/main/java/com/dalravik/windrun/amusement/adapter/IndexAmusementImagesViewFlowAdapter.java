/*
 * Shows a list of Amusement events as an endless carousel of banner pages. Each page carries the
 * event's first picture, title, address, date range, sign-up count and a status badge. With two or
 * more events, getCount returns Integer.MAX_VALUE and every position is reduced modulo the list
 * size, so the pages repeat in order. Tapping a page's image opens AmusementDetailActivity with
 * the event id as the "id" extra.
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
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalravik.windrun.R;
import com.dalravik.windrun.amusement.activity.AmusementDetailActivity;
import com.dalravik.windrun.bean.Amusement;
import com.dalravik.windrun.utils.ImageLoaderUtils;
import com.dalravik.windrun.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动信息适配
 */
public class IndexAmusementImagesViewFlowAdapter extends BaseAdapter {

    /**
     * The initial empty list is replaced by the constructor argument, which may be null; getCount
     * then falls back to count.
     */
    private List<Amusement> tops = new ArrayList<>();
    private LayoutInflater mInflater;
    /**
     * Page count used for a null or empty list; it stays 0.
     */
    private int count = 0;

    public IndexAmusementImagesViewFlowAdapter(Context context, List<Amusement> amusements) {
        this.mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        tops = amusements;
    }

    @Override
    public int getCount() {
        if (tops != null && tops.size() > 0) {
            // A single event yields a count of 1 so the lone page does not repeat.
            return tops.size() == 1 ? tops.size() : Integer.MAX_VALUE;
        } else {
            return count;
        }
    }

    @Override
    public Object getItem(int position) {
        // Example: with 4 events, position 10 returns the event at index 10 % 4 = 2.
        return tops.get(position % tops.size());
    }

    @Override
    public long getItemId(int position) {
        return position % tops.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        String imgUrl = null;
        ViewHodler vHodler = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.index_headview_viewflow_item, null);
            vHodler = new ViewHodler();
            vHodler.imgView1 = (ImageView) convertView.findViewById(R.id.img_viewflow);
            vHodler.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            vHodler.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            vHodler.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            vHodler.tv_tip = (TextView) convertView.findViewById(R.id.tv_tip);
            vHodler.iv_state = (ImageView) convertView.findViewById(R.id.iv_state);
            convertView.setTag(vHodler);
        } else {
            vHodler = (ViewHodler) convertView.getTag();
        }

        // Same wrap as getItem; every field bound below is read from this event.
        final Amusement amusement = tops.get(position % tops.size());

        if (!TextUtils.isEmpty(amusement.getTitle())) {
            vHodler.tv_name.setText(amusement.getTitle());
        }
        // The tip reads the count followed by "人已报名", for example 12 gives "12人已报名". It is hidden
        // when nobody has signed up.
        if (amusement.getRegcount() > 0) {
            vHodler.tv_tip.setText(amusement.getRegcount() + "人已报名");
            vHodler.tv_tip.setVisibility(View.VISIBLE);
        } else {
            vHodler.tv_tip.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(amusement.getAddress())) {
            vHodler.tv_address.setText(amusement.getAddress());
        }
        // Start and end times are stored in seconds and multiplied by 1000L to give the formatter
        // milliseconds; the two dates are joined with "至".
        if (amusement.getStarttime() != 0) {
            vHodler.tv_time.setText(StringUtils.getNormalTimeNYR(amusement.getStarttime() * 1000L) + "至"
                    + StringUtils.getNormalTimeNYR(amusement.getEndtime() * 1000L));
        }

        // The first entry of the picture list becomes the banner; an empty list or empty picture
        // path falls back to a bundled drawable URI.
        if (amusement != null && amusement.getPiclist().size() > 0
                && !TextUtils.isEmpty(amusement.getPiclist().get(0).getPic())) {
            imgUrl = StringUtils.getTotalImageUrl(amusement.getPiclist().get(0).getPic());
            LogUtils.i(imgUrl);
        } else {
            imgUrl = "drawable://2130837892";
        }
        ImageLoader.getInstance().displayImage(imgUrl,
                vHodler.imgView1, ImageLoaderUtils.getDisplayImageOptions());
        // The listener captures this page's event, so it is set again on every bind and a recycled
        // page opens the event it now shows.
        vHodler.imgView1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(parent.getContext(), AmusementDetailActivity.class);
                intent.putExtra("id", amusement.getId());
                parent.getContext().startActivity(intent);
            }
        });

        // 已报名，停止报名，已结束
        switch (amusement.getStatu()) {
            // Status 1, 2 and 3 select levels 0, 1 and 2 of the state image's drawable, one level
            // per badge; the image is then made visible for every page.
            case 1:
                vHodler.iv_state.getDrawable().setLevel(0);
                break;
            case 2:
                vHodler.iv_state.getDrawable().setLevel(1);
                break;
            case 3:
                vHodler.iv_state.getDrawable().setLevel(2);
                break;
        }
        vHodler.iv_state.setVisibility(View.VISIBLE);
        return convertView;
    }

    /**
     * Caches a page's child views; it is stored in the page's tag by getView.
     */
    class ViewHodler {
        ImageView imgView1;
        TextView tv_name;
        TextView tv_address;
        TextView tv_time;
        TextView tv_tip;
        ImageView iv_state;
    }

}

/*
 * Binds a list of ApplyData sign-up entries to rows that show each entrant's round avatar and
 * nickname, with a level badge on the first row only. getView reuses recycled rows through a
 * ViewHolder kept in each row's tag. It then picks the avatar address from the entry's head
 * picture, or a bundled drawable when there is none, and hands it to the shared Universal Image
 * Loader instance. The list passed in is kept as given, so the caller owns it and must notify the
 * adapter after changing it.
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

/**
 * 水平报名列表适配器
 */
public class HorizonApplyUserListAdataper extends BaseAdapter {
    /**
     * Backing list, used as given; getCount calls size() on it, so it must not be null.
     */
    private List<ApplyData> applyDatas;

    public HorizonApplyUserListAdataper(List<ApplyData> datas) {
        super();
        applyDatas = datas;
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
        // Inflation and the four view lookups run only for a fresh row; a recycled row already
        // carries its holder in its tag, which saves repeated findViewById calls while scrolling.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_hrizon_item, parent,
                    false);
            viewHolder.user_photo = (CircleImageView) convertView.findViewById(R.id.user_photo);
            viewHolder.tv_sum = (TextView) convertView.findViewById(R.id.tv_sum);
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.iv_level = (ImageView) convertView.findViewById(R.id.iv_level);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Rows are recycled, so the badge visibility is set on both branches; without the else, a
        // view that showed the badge at position 0 would keep it when reused for position 3.
        if (position == 0) {
            viewHolder.iv_level.setVisibility(View.VISIBLE);
        } else {
            viewHolder.iv_level.setVisibility(View.GONE);
        }

        String ImgUrl;
        // An empty or null head picture falls back to a bundled drawable URI; otherwise
        // StringUtils builds the full image address from the stored value.
        if (!TextUtils.isEmpty(applyDatas.get(position).getHeadpic())) {
            ImgUrl = StringUtils
                    .getTotalImageUrl(applyDatas.get(position).getHeadpic());
        } else {
            ImgUrl = "drawable://2130837600";
        }

        // The text is cleared when the nickname is empty so a recycled row does not keep the
        // previous entrant's name.
        if (!TextUtils.isEmpty(applyDatas.get(position).getNickname())) {
            viewHolder.tv_title.setText(applyDatas.get(position).getNickname());
        } else {
            viewHolder.tv_title.setText("");
        }
        LogUtils.d("ImgUrl:" + ImgUrl);
        ImageLoader.getInstance().displayImage(ImgUrl, viewHolder.user_photo,
                ImageLoaderUtils.getDisplayImageOptions());


        return convertView;
    }

    /**
     * Caches a row's child views; getView stores it in the row's tag and reads it back on reuse.
     */
    static class ViewHolder {
        CircleImageView user_photo;// 用户报名照片
        TextView tv_sum;// 共报名人数
        TextView tv_title;// 内容
        ImageView iv_level;
    }
}

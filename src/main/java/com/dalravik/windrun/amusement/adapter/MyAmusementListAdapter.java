/*
 * Lists Amusement events as rows with title, address, date range, sign-up count, sign-up deadline
 * and first picture, plus delete, manage and edit actions. Tapping a row opens
 * AmusementDetailActivity directly. The three action views forward to the OnListViewItemClick
 * callback given to the constructor, which receives either the event id or the whole event. Views
 * are recycled through a ViewHolder kept in each row's tag, and the picture is reloaded only when
 * the row's image address changes.
 */
package com.dalravik.windrun.amusement.adapter;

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
import com.dalravik.windrun.amusement.activity.AmusementDetailActivity;
import com.dalravik.windrun.bean.Amusement;
import com.dalravik.windrun.utils.ImageLoaderUtils;
import com.dalravik.windrun.utils.StringUtils;

import java.util.List;

public class MyAmusementListAdapter extends BaseAdapter {
    /**
     * Backing list, used as given; it must not be null because getCount calls size() on it.
     */
    private List<Amusement> amusement;
    /**
     * May be null; each action click checks it before calling.
     */
    private OnListViewItemClick onListViewItemClick;

    public MyAmusementListAdapter(List<Amusement> datas, OnListViewItemClick activity) {
        super();
        amusement = datas;
        onListViewItemClick = activity;
    }

    @Override
    public int getCount() {
        return amusement.size();
    }

    @Override
    public Object getItem(int position) {
        return amusement.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The list position itself serves as the item id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_my_amusement, parent,
                    false);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tv_location = (TextView) convertView.findViewById(R.id.tv_location);
            viewHolder.tv_apply = (TextView) convertView.findViewById(R.id.tv_apply);
            viewHolder.tv_update = (TextView) convertView.findViewById(R.id.tv_update);
            viewHolder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
            viewHolder.tv_endtime = (TextView) convertView.findViewById(R.id.tv_endtime);
            viewHolder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
            viewHolder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Empty titles and addresses clear the text so recycled rows show no stale values.
        if (!TextUtils.isEmpty(amusement.get(position).getTitle())) {
            viewHolder.tv_name.setText(amusement.get(position).getTitle());
        } else {
            viewHolder.tv_name.setText("");
        }
        if (!TextUtils.isEmpty(amusement.get(position).getAddress())) {
            viewHolder.tv_location.setText(amusement.get(position).getAddress());
        } else {
            viewHolder.tv_location.setText("");
        }

        // Times are stored in seconds; the 1000L factor converts them to milliseconds and keeps
        // the product in long arithmetic. The result is the start date followed by "至", a line
        // break, then the end date.
        viewHolder.tv_time.setText(StringUtils.getNormalTimeNYR(amusement.get(position).getStarttime() * 1000L) + "至"
                + "\n" + StringUtils.getNormalTimeNYR(amusement.get(position).getEndtime() * 1000L));

        // Example: a count of 5 shows "5人已报名"; a count of zero hides the view.
        if (amusement.get(position).getRegcount() > 0) {
            viewHolder.tv_count.setVisibility(View.VISIBLE);
            viewHolder.tv_count.setText("" + amusement.get(position).getRegcount() + "人已报名");
        } else {
            viewHolder.tv_count.setVisibility(View.GONE);
        }

        // The sign-up deadline, also in seconds, goes through the same conversion.
        viewHolder.tv_endtime.setText(StringUtils.getNormalTimeNYR(amusement.get(position).getSignuptime() * 1000L));
        String imageUrl;
        // A null or empty picture list uses a bundled drawable URI; otherwise the first picture's
        // path is expanded to a full address.
        if (amusement.get(position).getPiclist() == null || amusement.get(position).getPiclist().size() <= 0) {
            imageUrl = "drawable://2130837892";
        } else {
            imageUrl = StringUtils.getTotalImageUrl(amusement.get(position).getPiclist().get(0).getPic());
        }
        // The last loaded address is kept in the ImageView's own tag, separate from the row's
        // holder tag. When a recycled row is rebound to the same address, the load is skipped
        // instead of restarted.
        if (!imageUrl.equals(viewHolder.iv_logo.getTag())) {
            viewHolder.iv_logo.setTag(imageUrl);
            ImageLoader.getInstance().displayImage(imageUrl, viewHolder.iv_logo,
                    ImageLoaderUtils.getDisplayImageOptions());
        }
        // Listeners are set again on every bind because they capture position; a row tap opens the
        // detail page with the id of the event at that position.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(parent.getContext(), AmusementDetailActivity.class);
                intent.putExtra("id", amusement.get(position).getId());
                parent.getContext().startActivity(intent);
            }
        });
        // Delete and edit pass only the event id, while manage passes the whole Amusement.
        viewHolder.tv_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != onListViewItemClick) {
                    onListViewItemClick.OnDelte(amusement.get(position).getId());
                }
            }
        });
        viewHolder.tv_apply.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != onListViewItemClick) {
                    onListViewItemClick.OnManage(amusement.get(position));
                }
            }
        });
        viewHolder.tv_update.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != onListViewItemClick) {
                    onListViewItemClick.OnUpdate(amusement.get(position).getId());
                }
            }
        });
        return convertView;
    }

    /**
     * Caches a row's child views; getView stores it in the row's tag.
     */
    static class ViewHolder {
        TextView tv_name;
        TextView tv_time;
        TextView tv_location;
        TextView tv_apply;
        TextView tv_update;
        TextView tv_count;
        TextView tv_delete;
        TextView tv_endtime;
        ImageView iv_logo;
    }

    /**
     * Callbacks fired by the row action views, implemented by the object passed to the adapter's
     * constructor.
     */
    public interface OnListViewItemClick {
        void OnDelte(int id);

        void OnUpdate(int id);

        void OnManage(Amusement amusement);
    }
}

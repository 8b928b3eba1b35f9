/*
 * Lists sign-up records (ApplyData) with the event's title, address, dates, deadline and picture,
 * plus an audit status label coloured by state. The delete view forwards the record's event id to
 * the OnDelte method of MyAmusementListAdapter.OnListViewItemClick. Both the detail view and the
 * whole row open AmusementDetailActivity for that event id, taken from getActiveid. The delete
 * view's visibility is set in two steps: first by audit state in the switch, then by the event
 * status at the end of getView.
 */
package com.dalravik.windrun.amusement.adapter;

import android.content.Intent;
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
import com.dalravik.windrun.amusement.activity.AmusementDetailActivity;
import com.dalravik.windrun.bean.ApplyData;
import com.dalravik.windrun.utils.ImageLoaderUtils;
import com.dalravik.windrun.utils.StringUtils;

import java.util.List;

public class MyJoinApplyRecordListAdataper extends BaseAdapter {
    /**
     * Backing list, used as given; it must not be null because getCount calls size() on it.
     */
    private List<ApplyData> applyDatas;
    /**
     * Reuses the callback interface from MyAmusementListAdapter; only OnDelte is called here, and
     * a null callback is skipped.
     */
    private MyAmusementListAdapter.OnListViewItemClick onListViewItemClick;

    public MyJoinApplyRecordListAdataper(List<ApplyData> datas, MyAmusementListAdapter.OnListViewItemClick activity) {
        super();
        applyDatas = datas;
        onListViewItemClick = activity;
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
        // Inflation and the twelve lookups run only for a fresh row; recycled rows reuse the
        // holder stored in their tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_my_applyst, parent, false);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tv_location = (TextView) convertView.findViewById(R.id.tv_location);
            viewHolder.tv_apply = (TextView) convertView.findViewById(R.id.tv_apply);
            viewHolder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
            viewHolder.tv_endtime = (TextView) convertView.findViewById(R.id.tv_endtime);
            viewHolder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
            viewHolder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
            viewHolder.tv_detail = (TextView) convertView.findViewById(R.id.tv_detail);
            viewHolder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
            viewHolder.tv_resaon = (TextView) convertView.findViewById(R.id.tv_resaon);
            viewHolder.lly_resaon = (LinearLayout) convertView.findViewById(R.id.lly_resaon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Empty titles and addresses clear the text so recycled rows show no stale values.
        if (!TextUtils.isEmpty(applyDatas.get(position).getTitle())) {
            viewHolder.tv_name.setText(applyDatas.get(position).getTitle());
        } else {
            viewHolder.tv_name.setText("");
        }
        if (!TextUtils.isEmpty(applyDatas.get(position).getAddress())) {
            viewHolder.tv_location.setText(applyDatas.get(position).getAddress());
        } else {
            viewHolder.tv_location.setText("");
        }

        // Times are in seconds; 1000L converts them to milliseconds in long arithmetic. The output
        // is the start date followed by "至", a line break, then the end date.
        viewHolder.tv_time.setText(StringUtils.getNormalTimeNYR(applyDatas.get(position).getStarttime() * 1000L) + "至"
                + "\n" + StringUtils.getNormalTimeNYR(applyDatas.get(position).getEndtime() * 1000L));


        // The sign-up deadline, also stored in seconds.
        viewHolder.tv_endtime.setText(StringUtils.getNormalTimeNYR(applyDatas.get(position).getSignuptime() * 1000L));
        String imageUrl;
        // A null or empty picture list uses a bundled drawable URI; otherwise the first picture's
        // path is expanded to a full address.
        if (applyDatas.get(position).getPiclist() == null || applyDatas.get(position).getPiclist().size() <= 0) {
            imageUrl = "drawable://2130837892";
        } else {
            imageUrl = StringUtils.getTotalImageUrl(applyDatas.get(position).getPiclist().get(0).getPic());
        }
        // The ImageView's own tag holds the last loaded address, so rebinding a recycled row to
        // the same picture skips the load.
        if (!imageUrl.equals(viewHolder.iv_logo.getTag())) {
            viewHolder.iv_logo.setTag(imageUrl);
            ImageLoader.getInstance().displayImage(imageUrl, viewHolder.iv_logo,
                    ImageLoaderUtils.getDisplayImageOptions());
        }

        // The reason row is hidden first so a recycled row that showed a rejection reason loses
        // it; only audit 4 with a non-empty audit message shows it again.
        viewHolder.lly_resaon.setVisibility(View.GONE);
        // Audit 1 shows "待审核" in blue and 2 shows "通过" in green, both with delete visible. Audit 4
        // shows "拒绝" in red with delete INVISIBLE, which keeps its layout space.
        switch (applyDatas.get(position).getAudit()) {
            case 1:
                viewHolder.tv_state.setText("待审核");
                viewHolder.tv_state.setTextColor(parent.getResources().getColor(R.color.blue_2a95e8));
                viewHolder.tv_delete.setVisibility(View.VISIBLE);
                break;
            case 2:
                viewHolder.tv_state.setText("通过");
                viewHolder.tv_state.setTextColor(parent.getResources().getColor(R.color.green_65cf2c));
                viewHolder.tv_delete.setVisibility(View.VISIBLE);
                break;
            case 4:
                viewHolder.tv_state.setText("拒绝");
                viewHolder.tv_state.setTextColor(parent.getResources().getColor(R.color.red_ff566f));
                viewHolder.tv_delete.setVisibility(View.INVISIBLE);
                if (!TextUtils.isEmpty(applyDatas.get(position).getAuditmessage())) {
                    viewHolder.lly_resaon.setVisibility(View.VISIBLE);
                    viewHolder.tv_resaon.setText(applyDatas.get(position).getAuditmessage());
                } else {
                    viewHolder.lly_resaon.setVisibility(View.GONE);
                }
                break;
        }
        // The detail view and the whole row both open the event named by the record's active id,
        // not the record itself.
        viewHolder.tv_detail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(parent.getContext(), AmusementDetailActivity.class);
                intent.putExtra("id", applyDatas.get(position).getActiveid());
                parent.getContext().startActivity(intent);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(parent.getContext(), AmusementDetailActivity.class);
                intent.putExtra("id", applyDatas.get(position).getActiveid());
                parent.getContext().startActivity(intent);
            }
        });

        viewHolder.tv_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Requires a callback and a non-empty list before reading the record at the
                // captured position.
                if (null != onListViewItemClick && applyDatas.size() > 0) {
                    onListViewItemClick.OnDelte(applyDatas.get(position).getActiveid());
                }
            }
        });
        // 已结束的不能进行取消
        if (applyDatas.get(position).getStatu() == 3) {
            // This runs after the audit switch, so an event status of 3 hides delete even for
            // audit 1 or 2. Otherwise every audit value except 4 shows it. Example: audit 2 with
            // status 3 is INVISIBLE, and audit 2 with status 1 is VISIBLE.
            viewHolder.tv_delete.setVisibility(View.INVISIBLE);
        } else if (applyDatas.get(position).getAudit() != 4) {
            viewHolder.tv_delete.setVisibility(View.VISIBLE);
        }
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
        TextView tv_count;
        TextView tv_delete;
        TextView tv_endtime;
        ImageView iv_logo;
        TextView tv_detail;
        TextView tv_state;
        LinearLayout lly_resaon;
        TextView tv_resaon;
    }

}

/*
 * Binds each activity row: registration badge, title, address, start and sign-up dates, registrant
 * count, stop-registration flag, cover image, distance from the user and a status icon. Rows are
 * recycled through ViewHolder, so each branch sets visibility and text both ways to clear values
 * left from an earlier row. Distance uses the shared MyApplication.lat and lon, which location
 * callbacks such as ShakeSingnActivity's fill in. A row click passes the activity id to the
 * callback interface.
 */
package com.dalravik.windrun.amusement.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalravik.windrun.MyApplication;
import com.dalravik.windrun.R;
import com.dalravik.windrun.bean.Amusement;
import com.dalravik.windrun.component.myinterface.OnIndexAmusementListClickInterface;
import com.dalravik.windrun.utils.ImageLoaderUtils;
import com.dalravik.windrun.utils.StringUtils;

import java.text.DecimalFormat;
import java.util.List;

public class AmusementListAdapter extends BaseAdapter {
    /**
     * The list is held by reference, so changes made by the caller show after
     * notifyDataSetChanged. getCount reads its size directly.
     */
    private List<Amusement> amusement;
    private OnIndexAmusementListClickInterface onIndexAmusementListClickInterface;

    public AmusementListAdapter(List<Amusement> list, OnIndexAmusementListClickInterface activity) {
        amusement = list;
        onIndexAmusementListClickInterface = activity;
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
        // The row position doubles as the item id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_amusement, parent, false);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tv_location = (TextView) convertView.findViewById(R.id.tv_location);
            viewHolder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
            viewHolder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
            viewHolder.tv_endtime = (TextView) convertView.findViewById(R.id.tv_endtime);
            viewHolder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
            viewHolder.tv_applyend = (TextView) convertView.findViewById(R.id.tv_applyend);
            viewHolder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
            viewHolder.iv_state = (ImageView) convertView.findViewById(R.id.iv_state);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The badge is hidden when isreg is 0. Otherwise regaudit chooses it: 1 is pending, 2
        // approved, 4 rejected, and any other value hides it.
        switch (amusement.get(position).getIsreg()) {
            case 0:
                viewHolder.tv_state.setVisibility(View.GONE);
                break;
            default:
                switch (amusement.get(position).getRegaudit()) {
                    case 1:
                        viewHolder.tv_state.setBackgroundResource(R.color.green_31b5c1);
                        viewHolder.tv_state.setText("待审核");
                        viewHolder.tv_state.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        viewHolder.tv_state.setBackgroundResource(R.color.green);
                        viewHolder.tv_state.setText("已通过");
                        viewHolder.tv_state.setVisibility(View.VISIBLE);
                        break;

                    case 4:
                        viewHolder.tv_state.setBackgroundResource(R.color.red2);
                        viewHolder.tv_state.setText("已拒绝");
                        viewHolder.tv_state.setVisibility(View.VISIBLE);
                        break;
                    default:
                        viewHolder.tv_state.setVisibility(View.GONE);
                        break;
                }
                break;

        }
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
        // Times arrive in seconds and are multiplied by 1000L, so the product is computed in long
        // milliseconds.
        viewHolder.tv_time.setText(StringUtils.getNormalTimeNYR(amusement.get(position).getStarttime() * 1000L));

        if (amusement.get(position).getRegcount() > 0) {
            viewHolder.tv_count.setVisibility(View.VISIBLE);
            viewHolder.tv_count.setText(amusement.get(position).getRegcount() + "人已报名");
        } else {
            viewHolder.tv_count.setVisibility(View.GONE);
        }
        if (amusement.get(position).getIsstopreg() == 1) {
            viewHolder.tv_applyend.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_applyend.setVisibility(View.GONE);
        }
        // The sign-up time is what fills the end-time field.
        viewHolder.tv_endtime.setText(StringUtils.getNormalTimeNYR(amusement.get(position).getSignuptime() * 1000L));

        String imageUrl;
        if (amusement.get(position).getPiclist() != null
                && amusement.get(position).getPiclist().size() > 0) {
            imageUrl = StringUtils.getTotalImageUrl(amusement.get(position).getPiclist().get(0).getPic()) + "!thum";
        } else {
            imageUrl = "drawable://" + R.drawable.bg_default;
        }

        // The view's tag holds the URL last requested for it. A recycled row that already shows
        // the same URL skips reloading, which avoids a flash of the placeholder.
        if (!imageUrl.equals(viewHolder.iv_logo.getTag())) {
            viewHolder.iv_logo.setTag(imageUrl);
            ImageLoader.getInstance().displayImage(imageUrl, viewHolder.iv_logo, ImageLoaderUtils.getDisplayImageOptions());
        }
        // A latitude of 0 on either side is treated as no location, and the distance is hidden but
        // keeps its space.
        if (MyApplication.lat != 0 && amusement.get(position).getLatitude() != 0) {

            float distance = AMapUtils.calculateLineDistance(
                    new LatLng(MyApplication.lat, MyApplication.lon),
                    new LatLng(amusement.get(position).getLatitude(),
                            amusement.get(position).getLongitude()));
            // Distances are bucketed. Up to 100, 500 and 1000 m show those fixed labels. From 1000
            // to 10000 m the value is truncated to hundreds, so 3456 gives (int)34.56 = 34, times
            // 100, which is "3400m". At 10000 m and above it is shown in km with one decimal, so
            // 25600 gives "25.6km". At 100 km or more the text is empty.
            if (distance <= 100)
                viewHolder.tv_distance.setText("100m");
            else if (distance <= 500)
                viewHolder.tv_distance.setText("500m");
            else if (distance <= 1000)
                viewHolder.tv_distance.setText("1000m");
            else if (distance >= 10000) {
                distance = distance / 1000;
                if (distance >= 100f)
                    viewHolder.tv_distance.setText("");
                else {
                    DecimalFormat df = new DecimalFormat("0.0");
                    String fString = df.format(distance) + "km";
                    viewHolder.tv_distance.setText(fString);
                }
            } else {
                int numKm = (int) (distance / 100) * 100;
                viewHolder.tv_distance.setText(numKm + "m");
            }
            viewHolder.tv_distance.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_distance.setVisibility(View.INVISIBLE);
            viewHolder.tv_distance.setText("");
        }
        // Status 1, 2 and 3 select drawable levels 0, 1 and 2. Any other value leaves the level
        // the drawable already has.
        switch (amusement.get(position).getStatu()) {
            case 1:
                viewHolder.iv_state.getDrawable().setLevel(0);
                break;
            case 2:
                viewHolder.iv_state.getDrawable().setLevel(1);
                break;
            case 3:
                viewHolder.iv_state.getDrawable().setLevel(2);
                break;
        }
        viewHolder.iv_state.setVisibility(View.VISIBLE);
        // The listener is set again on every bind so it captures this row's position. When there
        // is no callback, the click does nothing.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onIndexAmusementListClickInterface != null) {
                    onIndexAmusementListClickInterface.onItemClick(amusement.get(position).getId());
                }
            }
        });
        return convertView;
    }

    /**
     * Caches the row's view lookups so findViewById runs only when a row is first inflated.
     */
    static class ViewHolder {
        ImageView iv_logo;
        TextView tv_name;
        TextView tv_applyend;
        TextView tv_time;
        TextView tv_location;
        TextView tv_distance;
        TextView tv_count;
        TextView tv_endtime;
        ImageView iv_state;
        TextView tv_state;
    }
}

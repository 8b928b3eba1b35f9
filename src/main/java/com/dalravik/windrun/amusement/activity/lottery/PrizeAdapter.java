/*
 * Shows a list of Prize rows with name, level and a state area, and forwards taps to an
 * OnHandelPrize listener by position. Each row shows one of three states: drawn when selectcount
 * is above zero, not submitted when isSaved is false, or saved and not yet drawn, which shows the
 * delete and choose controls. setHasLottrtied sets a flag that hides the delete control on undrawn
 * rows. Tapping a row calls OnUpdate when selectcount is 0 and OnChose otherwise.
 */
package com.dalravik.windrun.amusement.activity.lottery;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalravik.windrun.R;
import com.dalravik.windrun.bean.Prize;

import java.util.List;

/**
 * <p>
 * 奖品列表
 * </p>
 */

public class PrizeAdapter extends BaseAdapter {

    private List<Prize> prizeList;
    /**
     * May be null; every click handler checks it before calling.
     */
    private OnHandelPrize onHandelPrize;
    //是否已经抽过奖
    private boolean isLottery=false;

    public void setHasLottrtied(boolean b){
        isLottery=b;
    }
    public PrizeAdapter(){

    }
    public PrizeAdapter(List<Prize> prizeList, OnHandelPrize onHandelPrize) {
        this.prizeList = prizeList;
        this.onHandelPrize = onHandelPrize;
    }

    @Override
    public int getCount() {
        return prizeList.size();
    }

    @Override
    public Object getItem(int position) {
        return prizeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_prize, parent, false);
            viewHolder.tv_name= (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_level= (TextView) convertView.findViewById(R.id.tv_level);
            viewHolder.tv_del= (TextView) convertView.findViewById(R.id.tv_del);
            viewHolder.tv_chose= (TextView) convertView.findViewById(R.id.tv_chose);
            viewHolder.lly_handle= (LinearLayout) convertView.findViewById(R.id.lly_handle);
            viewHolder.tv_state= (TextView) convertView.findViewById(R.id.tv_state);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // An empty name clears the text, so a recycled row does not keep the previous prize's
        // name.
        if (!TextUtils.isEmpty(prizeList.get(position).getPrizename())) {
            viewHolder.tv_name.setText(prizeList.get(position).getPrizename());
        }else{
            viewHolder.tv_name.setText("");
        }
        // Example: selectcount 2 hides the controls and shows "已抽奖（2份）".
        if (prizeList.get(position).getSelectcount()>0){//已抽奖
            viewHolder.lly_handle.setVisibility(View.GONE);
            viewHolder.tv_state.setVisibility(View.VISIBLE);
            viewHolder.tv_state.setText("已抽奖（"+prizeList.get(position).getSelectcount()+"份）");

        }else{
            // Reached only when selectcount is 0 or below; an unsaved prize shows no controls.
            if (!prizeList.get(position).isSaved()){
                viewHolder.lly_handle.setVisibility(View.GONE);
                viewHolder.tv_state.setVisibility(View.VISIBLE);
                viewHolder.tv_state.setText("未提交");
            }else {//未抽奖
                viewHolder.lly_handle.setVisibility(View.VISIBLE);
                if (isLottery){
                    viewHolder.tv_del.setVisibility(View.GONE);
                }
                viewHolder.tv_state.setVisibility(View.GONE);
            }

        }

        // Listeners are set on every bind and replace those of the row's previous position, so the
        // captured position always matches the prize shown.
        viewHolder.tv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onHandelPrize!=null){
                    onHandelPrize.OnDelte(position);
                }
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onHandelPrize!=null){
                    // Exactly 0 calls OnUpdate; any other value, including a negative one, calls
                    // OnChose.
                    if (prizeList.get(position).getSelectcount()==0){
                        onHandelPrize.OnUpdate(position);
                    }else {
                        onHandelPrize.OnChose(position);
                    }

                }
            }
        });
        viewHolder.tv_chose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onHandelPrize!=null){
                    onHandelPrize.OnChose(position);
                }

            }
        });
        // Levels outside 1 to 3 leave tv_level with the text from a recycled row or from the
        // layout.
        switch (prizeList.get(position).getLevel()) {
            case 1:
                viewHolder.tv_level.setText("一等奖");
                break;
            case 2:
                viewHolder.tv_level.setText("二等奖");
                break;
            case 3:
                viewHolder.tv_level.setText("三等奖");
                break;
        }
        return convertView;
    }
    static class ViewHolder {
       TextView tv_name;
       TextView tv_level;
       TextView tv_del;
       TextView tv_chose;
        TextView tv_state;
       LinearLayout lly_handle;

    }
    /**
     * Callbacks receive the adapter position; the adapter never changes prizeList itself, so the
     * listener must update the list and refresh.
     */
    public  interface  OnHandelPrize{
        void  OnDelte(int pos);
        void  OnChose(int pos);
        void  OnUpdate(int pos);
    }
}

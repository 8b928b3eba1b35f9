/*
 * Lets the user pick a run target, either a distance or a time, and returns it to the calling
 * screen as an activity result. The ScaleMoney ruler reports the distance through getValue, which
 * clamps it and shows it in tvValue. The time comes from a grid of TimeTagAdapter entries, and the
 * fifth entry can be overwritten from a time picker. Confirming reads whichever panel is visible
 * and returns TagType 1 or 2 with a float TagValue.
 */
package com.dalravik.windrun.run.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalravik.windrun.R;
import com.dalravik.windrun.base.BaseActivity;
import com.dalravik.windrun.run.adapter.TimeTagAdapter;
import com.dalravik.windrun.utils.url.UrlConstants;
import com.dalravik.windrun.view.scrollview.scrollscale.ScaleMoney;
import com.dalravik.windrun.view.timepacker.TimePickerView;

import java.util.Date;

public class ChoiceTagDistanceActivity extends BaseActivity implements ScaleMoney.MoveScaleInterface, View.OnClickListener {
    /**
     * Position of the last tapped grid entry. It stays 0 until the user taps one, so a time target
     * confirmed without a tap uses the first entry.
     */
    private int selectedItem = 0;
    private TextView tvValue, tv_logo;
    private ScaleMoney svView;
    private TextView tv_title, txt_more, tv_colse;
    private ImageView img_back;
    private GridView gv_time;
    private LinearLayout lly_distance, lly_time;
    private RadioButton rb_time, rb_distance;
    private TimeTagAdapter timeTagAdapter;
    /**
     * Created lazily on the first tap on grid position 4 and reused after that.
     */
    private TimePickerView pvTime;

    private void initTimePickView() {
        pvTime = new TimePickerView(mContext, 0, 45);
        pvTime.setCyclic(true);
        pvTime.setCancelable(true);
        //时间选择后回调
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                int hours = date.getHours();
                int min = date.getMinutes();
                // Converts the picked hours and minutes to seconds and ignores the date part; for
                // example, 1:30 gives 3600 + 1800 = 5400.
                int counts = hours * 60 * 60 + min * 60;
                // Overwrites the fifth grid entry in place, which is the entry that opened the
                // picker, so confirming returns this custom value.
                timeTagAdapter.datas.set(4, counts);
                timeTagAdapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_tagdistance);

        tvValue = (TextView) findViewById(R.id.tv_value);
        tv_logo = (TextView) findViewById(R.id.tv_logo);
        svView = (ScaleMoney) findViewById(R.id.sm_view);
        svView.setMoveScaleInterface(this);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("设置目标");

        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        txt_more = (TextView) findViewById(R.id.txt_more);
        tv_colse = (TextView) findViewById(R.id.tv_colse);
        // Closing returns the same result code as confirming, but carries only a TagDistance extra
        // of 0 and no TagType or TagValue.
        tv_colse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("TagDistance", 0);
                setResult(UrlConstants.ChoiceTag, intent);
                finish();
            }
        });

        txt_more.setVisibility(View.VISIBLE);
        txt_more.setOnClickListener(this);
        txt_more.setText("确定目标");

        lly_distance = (LinearLayout) findViewById(R.id.lly_distance);
        rb_distance = (RadioButton) findViewById(R.id.rb_distance);
        rb_distance.setOnClickListener(this);


        gv_time = (GridView) findViewById(R.id.gv_time);
        timeTagAdapter = new TimeTagAdapter(mContext);
        gv_time.setAdapter(timeTagAdapter);
        timeTagAdapter.notifyDataSetChanged();
        lly_time = (LinearLayout) findViewById(R.id.lly_time);
        rb_time = (RadioButton) findViewById(R.id.rb_time);
        rb_time.setOnClickListener(this);
        // Stores the position for the confirm button, opens the picker only for the custom entry
        // at position 4, and marks the tapped entry as checked.
        gv_time.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedItem = position;
                if (position == 4) {
                    if (pvTime == null) {
                        initTimePickView();
                    }
                    pvTime.show();
                }
                timeTagAdapter.setCheckPozition(position);
            }
        });
    }

    /**
     * Callback from the ScaleMoney ruler. The value counts tenths of the shown number, so 123 is
     * displayed as 12.3.
     */
    @Override
    public void getValue(int value) {
        // Caps the value at 450, so the display never goes above 45.0.
        if (value > 450) {
            value = 450;
        }
        tvValue.setText("" + value / 10f);
        // The bands are tested from the top down, so each message covers the range from the
        // previous bound up to its own; 123 fails value < 120 and lands in the value < 150 band.
        if (value <= 10) {
            tv_logo.setText("就是弱爆了~开心就好！");
        } else if (value < 50) {
            tv_logo.setText("随便跑跑~舒服就好！");
        } else if (value < 80) {
            tv_logo.setText("轻轻松松，快乐每分钟");
        } else if (value < 100) {
            tv_logo.setText("菜鸟与高手的分界线！");
        } else if (value < 120) {
            tv_logo.setText("日行九点九！肥肉都甩走");
        } else if (value < 150) {
            tv_logo.setText("哎呦不错！\n一不开心就跑了个四分之一马拉松");
        } else if (value < 220) {
            tv_logo.setText("突破自我，挑战半程！come on");
        } else if (value < 400) {
            tv_logo.setText("敢选就要敢跑哦亲！");
        } else  {
            tv_logo.setText("自己装的X，再辛苦也要跑完！\n(合理分配体力，量力而行)");
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rb_time:
                lly_time.setVisibility(View.VISIBLE);
                lly_distance.setVisibility(View.GONE);
                break;
            case R.id.rb_distance:
                lly_time.setVisibility(View.GONE);
                lly_distance.setVisibility(View.VISIBLE);
                break;
            case R.id.txt_more:
                // 确定目标
                Intent intent = new Intent();
                // The visible panel decides the target type. The distance is parsed back from the
                // text in tvValue, so it matches what getValue last displayed.
                if (lly_distance.getVisibility() == View.VISIBLE) {
                    //距离 目标
                    intent.putExtra("TagType", 1);
                    intent.putExtra("TagValue", Float.parseFloat(tvValue.getText().toString()));

                } else {
                    // 时间目标
                    intent.putExtra("TagType", 2);
                    // The time target is the adapter value at the last tapped position, cast to
                    // float to match the type of the distance extra.
                    intent.putExtra("TagValue", (float)timeTagAdapter.datas.get(selectedItem));
                }
                setResult(UrlConstants.ChoiceTag, intent);
                finish();
                break;
        }
    }

}

package com.dalravik.windrun.view.timepacker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

/**
 * 选择时长（小时、分钟）的对话框，确定后回调 OnTimeSelectListener
 */
public class TimePickerView {
	private final Context mContext;
	private int mHour, mMinute;
	private boolean mCyclic = false;
	private boolean mCancelable = true;
	private OnTimeSelectListener mListener;

	/**
	 * @param hour   初始的小时
	 * @param minute 初始的分钟
	 */
	public TimePickerView(Context context, int hour, int minute) {
		mContext = context;
		mHour = hour;
		mMinute = minute;
	}

	/** 滚轮是否循环 */
	public void setCyclic(boolean cyclic) {
		mCyclic = cyclic;
	}

	public void setCancelable(boolean cancelable) {
		mCancelable = cancelable;
	}

	public void setOnTimeSelectListener(OnTimeSelectListener listener) {
		mListener = listener;
	}

	public void show() {
		LinearLayout layout = new LinearLayout(mContext);
		layout.setGravity(Gravity.CENTER);
		final NumberPicker hourPicker = addPicker(layout, 23, mHour, "小时");
		final NumberPicker minutePicker = addPicker(layout, 59, mMinute, "分钟");
		new AlertDialog.Builder(mContext).setTitle("自定义时间").setView(layout).setCancelable(mCancelable)
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mHour = hourPicker.getValue();
						mMinute = minutePicker.getValue();
						if (mListener != null) {
							Calendar calendar = Calendar.getInstance();
							calendar.set(Calendar.HOUR_OF_DAY, mHour);
							calendar.set(Calendar.MINUTE, mMinute);
							calendar.set(Calendar.SECOND, 0);
							Date date = calendar.getTime();
							mListener.onTimeSelect(date);
						}
					}
				}).show();
	}

	private NumberPicker addPicker(LinearLayout layout, int max, int value, String unit) {
		NumberPicker picker = new NumberPicker(mContext);
		picker.setMinValue(0);
		picker.setMaxValue(max);
		picker.setValue(value);
		picker.setWrapSelectorWheel(mCyclic);
		layout.addView(picker);
		TextView tv = new TextView(mContext);
		tv.setText(unit);
		layout.addView(tv);
		return picker;
	}

	public interface OnTimeSelectListener {
		void onTimeSelect(Date date);
	}
}

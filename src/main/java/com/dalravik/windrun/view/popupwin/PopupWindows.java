/*
 * A menu popup with camera, album and cancel items at the bottom of a half-transparent full-screen
 * backdrop. The constructor builds the views, sets the window options and shows the popup at the
 * bottom of parent right away, so parent must already be attached to a window. Camera and album
 * clicks dismiss the popup and then call the matching listener method; cancel and backdrop clicks
 * only dismiss.
 */
package com.dalravik.windrun.view.popupwin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 从底部弹出的“拍照 / 从相册中选择 / 取消”菜单，构造时即显示
 */
public class PopupWindows extends PopupWindow {

	public PopupWindows(Context mContext, View parent, final PopOnClickListener listener) {
		super(mContext);
		LinearLayout root = new LinearLayout(mContext);
		root.setOrientation(LinearLayout.VERTICAL);
		// Bottom gravity stacks the items at the bottom of the full-height backdrop.
		root.setGravity(Gravity.BOTTOM);
		// Black at half alpha.
		root.setBackgroundColor(0x80000000);
		// 点半透明背景关闭
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Sizes are given in dp and converted to pixels with this density.
		float density = mContext.getResources().getDisplayMetrics().density;
		addItem(root, "拍照", density, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				listener.onClickMenuOfCamera();
			}
		});
		addItem(root, "从相册中选择", density, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				listener.onClickMenuOfPhoto();
			}
		});
		addItem(root, "取消", density, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(root);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// The transparent window background leaves the backdrop color to the content view.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setFocusable(true);
		setOutsideTouchable(true);
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	private void addItem(LinearLayout root, String text, float density, View.OnClickListener l) {
		TextView item = new TextView(root.getContext());
		item.setText(text);
		item.setTextSize(16);
		item.setTextColor(0xFF333333);
		item.setGravity(Gravity.CENTER);
		item.setBackgroundColor(Color.WHITE);
		// Clicks on an item are consumed by that item, so they never reach the backdrop listener.
		item.setOnClickListener(l);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (50 * density));
		lp.topMargin = (int) density;
		root.addView(item, lp);
	}

	public interface PopOnClickListener {
		void onClickMenuOfPhoto();

		void onClickMenuOfCamera();
	}
}

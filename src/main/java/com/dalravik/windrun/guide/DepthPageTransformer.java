/*
 * Transforms ViewPager pages so that pages at or left of the current position slide normally,
 * while the incoming page on the right stays in place, fading in and growing from a scale of 0.75.
 */
package com.dalravik.windrun.guide;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 引导页切换效果：左滑出的页照常移动，右边进来的页从后面淡入并放大
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
	private static final float MIN_SCALE = 0.75f;

	@Override
	public void transformPage(View view, float position) {
		int pageWidth = view.getWidth();
		if (position < -1 || position > 1) {
			// 屏幕外
			view.setAlpha(0);
		} else if (position <= 0) {
			// 左边的页：默认移动
			view.setAlpha(1);
			view.setTranslationX(0);
			view.setScaleX(1);
			view.setScaleY(1);
		} else {
			// 右边的页：抵消移动，淡入并缩放
			view.setAlpha(1 - position);
			// Translating by width * -position cancels the pager's own slide; at position 0.5,
			// alpha is 0.5 and the scale is 0.75 + 0.25 * 0.5 = 0.875.
			view.setTranslationX(pageWidth * -position);
			float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
			view.setScaleX(scaleFactor);
			view.setScaleY(scaleFactor);
		}
	}
}

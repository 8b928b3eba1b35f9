/*
 * Serves a fixed list of prebuilt views to a ViewPager. Each page's key object is the view itself,
 * and pages are added to and removed from the container instead of being rebuilt.
 */
package com.dalravik.windrun.guide;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

public class GuideViewPagerAdapter extends PagerAdapter {

	private ArrayList<View> guideViews;

	public GuideViewPagerAdapter(ArrayList<View> guideViews) {
		this.guideViews = guideViews;
	}

	@Override
	public int getCount() {
		return guideViews.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(guideViews.get(position));
		// Returning the view as the key lets isViewFromObject match pages by reference.
		return guideViews.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(guideViews.get(position));
	}

}

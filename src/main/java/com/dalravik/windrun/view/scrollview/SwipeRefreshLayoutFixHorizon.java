package com.dalravik.windrun.view.scrollview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 下拉刷新布局：横向拖动（如轮播图）不拦截，留给子 View
 */
public class SwipeRefreshLayoutFixHorizon extends SwipeRefreshLayout {
	private final int mTouchSlop;
	private float mStartX, mStartY;
	private boolean mHorizontal;

	public SwipeRefreshLayoutFixHorizon(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mStartX = ev.getX();
			mStartY = ev.getY();
			mHorizontal = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mStartX);
			if (!mHorizontal && dx > mTouchSlop && dx > Math.abs(ev.getY() - mStartY)) {
				mHorizontal = true;
			}
			break;
		}
		return !mHorizontal && super.onInterceptTouchEvent(ev);
	}
}

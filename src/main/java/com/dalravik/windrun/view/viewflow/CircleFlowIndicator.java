package com.dalravik.windrun.view.viewflow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewFlow 的圆点指示器：每张图一个圆点，当前图的圆点为白色实心
 */
public class CircleFlowIndicator extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private int mCount = 0;
	private int mCurrent = 0;

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = 4 * getResources().getDisplayMetrics().density;
	}

	/** 由 ViewFlow 调用：图片张数与当前显示的位置 */
	void update(int count, int current) {
		if (count != mCount) {
			mCount = count;
			requestLayout();
		}
		mCurrent = count > 0 ? current % count : 0;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) (mCount * mRadius * 4) + getPaddingLeft() + getPaddingRight();
		int height = (int) (mRadius * 4) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cy = getPaddingTop() + mRadius * 2;
		for (int i = 0; i < mCount; i++) {
			mPaint.setColor(i == mCurrent ? 0xFFFFFFFF : 0x80FFFFFF);
			canvas.drawCircle(getPaddingLeft() + mRadius * (4 * i + 2), cy, mRadius, mPaint);
		}
	}
}

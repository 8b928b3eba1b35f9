package com.dalravik.windrun.view.scrollview.scrollscale;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

/**
 * 横向刻度尺：每格 0.1km（值 1），每 10 格一个整公里刻度并标数字，
 * 中间的竖线指着当前值。拖动或快速滑动，停下时对齐到最近的刻度。
 */
public class ScaleMoney extends View {
	/** 最大值 450，即 45km */
	private static final int MAX_VALUE = 450;
	/** 初始值 50，即 5km */
	private static final int DEFAULT_VALUE = 50;

	private final float mSpacing; // 每格宽度
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private float mOffset; // 当前值对应的像素位置
	private float mLastX;
	private boolean mDragging = false;
	private int mValue = DEFAULT_VALUE;
	private MoveScaleInterface moveScaleInterface;

	public ScaleMoney(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mSpacing = 10 * density;
		mOffset = DEFAULT_VALUE * mSpacing;
		mPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mScroller = new Scroller(context);
	}

	/**
	 * 设置监听，并立即回调当前值
	 */
	public void setMoveScaleInterface(MoveScaleInterface moveScaleInterface) {
		this.moveScaleInterface = moveScaleInterface;
		moveScaleInterface.getValue(mValue);
	}

	private void moveTo(float offset) {
		mOffset = Math.max(0, Math.min(offset, MAX_VALUE * mSpacing));
		int value = Math.round(mOffset / mSpacing);
		if (value != mValue) {
			mValue = value;
			if (moveScaleInterface != null) {
				moveScaleInterface.getValue(mValue);
			}
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mDragging = true;
			mLastX = event.getX();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			moveTo(mOffset + mLastX - event.getX());
			mLastX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) mVelocityTracker.getXVelocity();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mScroller.fling((int) mOffset, 0, -velocity, 0, 0, (int) (MAX_VALUE * mSpacing), 0, 0);
			invalidate();
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			moveTo(mScroller.getCurrX());
		} else if (!mDragging && mOffset != mValue * mSpacing) {
			// 停下后对齐刻度
			moveTo(mValue * mSpacing);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		float center = width / 2f;
		mPaint.setColor(0xFF999999);
		mPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
		canvas.drawLine(0, 0, width, 0, mPaint);
		int first = Math.max(0, (int) ((mOffset - center) / mSpacing));
		int last = Math.min(MAX_VALUE, (int) ((mOffset + center) / mSpacing) + 1);
		for (int i = first; i <= last; i++) {
			float x = center + i * mSpacing - mOffset;
			float length = i % 10 == 0 ? height * 0.4f : i % 5 == 0 ? height * 0.3f : height * 0.2f;
			canvas.drawLine(x, 0, x, length, mPaint);
			if (i % 10 == 0) {
				canvas.drawText(String.valueOf(i / 10), x, height * 0.4f + mPaint.getTextSize() * 1.2f, mPaint);
			}
		}
		// 指示线
		mPaint.setColor(0xFFFF7F00);
		mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
		canvas.drawLine(center, 0, center, height * 0.5f, mPaint);
	}

	public interface MoveScaleInterface {
		void getValue(int value);
	}
}

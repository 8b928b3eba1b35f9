/*
 * Vertical picker built on a ScrollView: setItems pads the list with mOffset empty rows at each
 * end and turns every entry into a TextView in one vertical LinearLayout, taking the row height
 * from the first row. onMeasure sizes the view to exactly 2*mOffset+1 rows, and dispatchDraw draws
 * two lines round the middle one. After a finger lifts, mScrollerTask polls the scroll position
 * until it stops, snaps to a row boundary and reports the middle row through onSelected.
 * onScrollChanged recolours the row nearest the middle on every scroll. Indices given to the
 * listener count the padding rows.
 */
package com.dalravik.windrun.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖向滚轮：显示 offset*2+1 行，中间一行为选中项，停下时对齐到一行并回调。
 * 上下各补 offset 个空行，所以回调的 selectedIndex 包含 offset。
 */
public class WheelView extends ScrollView {
	private final LinearLayout mContainer;
	private final Paint mLinePaint = new Paint();
	private final List<String> mItems = new ArrayList<String>();
	private int mOffset = 1;
	/**
	 * Zero until the first setItems, and never measured again after that, so later setItems calls
	 * reuse the first row height.
	 */
	private int mItemHeight = 0;
	/**
	 * Index into the padded mItems; it starts at 1, which is the first real item when mOffset
	 * keeps its default of 1.
	 */
	private int mSelectedIndex = 1;
	private OnWheelViewListener mListener;
	/**
	 * Scroll position seen by the previous check; the same value on two checks 50 ms apart means
	 * the scroll has stopped.
	 */
	private int mLastScrollY;

	/** 滚动停下后对齐到最近的一行 */
	private final Runnable mScrollerTask = new Runnable() {
		@Override
		public void run() {
			int y = getScrollY();
			if (y != mLastScrollY) {
				mLastScrollY = y;
				postDelayed(this, 50);
				return;
			}
			// Example with rows of 60 px and mOffset 1: y 160 gives index 2 and remainder 40,
			// which is over 30, so target is 3, the view scrolls to 180 and padded index 4 is
			// reported. At y 150 the remainder is 30, not over half, so it stays on row 2.
			int remainder = y % mItemHeight;
			int index = y / mItemHeight;
			if (remainder == 0) {
				onSelected(index + mOffset);
			} else {
				final int target = remainder > mItemHeight / 2 ? index + 1 : index;
				smoothScrollTo(0, target * mItemHeight);
				// Reported at once, before the smooth scroll has finished.
				onSelected(target + mOffset);
			}
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalScrollBarEnabled(false);
		mContainer = new LinearLayout(context);
		mContainer.setOrientation(LinearLayout.VERTICAL);
		addView(mContainer);
		mLinePaint.setColor(0xFF83CDE6);
		mLinePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	/** 选中项上下各显示几行 */
	public void setOffset(int offset) {
		// Read by setItems, onMeasure and the index arithmetic, so it has to be set before
		// setItems.
		mOffset = offset;
	}

	public void setItems(List<String> items) {
		mItems.clear();
		for (int i = 0; i < mOffset; i++) {
			mItems.add("");
		}
		mItems.addAll(items);
		for (int i = 0; i < mOffset; i++) {
			mItems.add("");
		}
		mContainer.removeAllViews();
		int padding = (int) (15 * getResources().getDisplayMetrics().density);
		for (String item : mItems) {
			TextView tv = new TextView(getContext());
			tv.setText(item);
			tv.setTextSize(20);
			tv.setSingleLine(true);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(padding, padding, padding, padding);
			mContainer.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			// Measured unconstrained, and only once; with mOffset above 0 the row measured is an
			// empty padding row, whose height comes from the text size and padding.
			if (mItemHeight == 0) {
				tv.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				mItemHeight = tv.getMeasuredHeight();
			}
		}
		refreshItemColor(getScrollY());
		requestLayout();
	}

	/**
	 * 选中第 position 项（不含 offset）
	 */
	public void setSeletion(final int position) {
		// Stored now, so a later snap onto this same row does not notify the listener.
		mSelectedIndex = position + mOffset;
		// Posted so the scroll runs after pending layout; position*mItemHeight puts padded row
		// position+mOffset in the middle.
		post(new Runnable() {
			@Override
			public void run() {
				scrollTo(0, position * mItemHeight);
			}
		});
	}

	public void setOnWheelViewListener(OnWheelViewListener listener) {
		mListener = listener;
	}

	private void onSelected(int index) {
		// A repeat of the current index is dropped without a callback.
		if (index != mSelectedIndex) {
			mSelectedIndex = index;
			if (mListener != null) {
				mListener.onSelected(index, mItems.get(index));
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度正好显示 offset*2+1 行
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(mItemHeight * (mOffset * 2 + 1), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		refreshItemColor(t);
	}

	/** 中间一行深色，其余浅色 */
	private void refreshItemColor(int y) {
		// Rounds to the nearest row: with 60 px rows and mOffset 1, y 130 gives (130+30)/60 = 2,
		// plus 1, so child 3 is drawn dark.
		int center = (mItemHeight == 0 ? 0 : (y + mItemHeight / 2) / mItemHeight) + mOffset;
		for (int i = 0; i < mContainer.getChildCount(); i++) {
			((TextView) mContainer.getChildAt(i)).setTextColor(i == center ? 0xFF0288CE : 0xFFBBBBBB);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Only the lift starts the settle check; a fling may still be running, and the task waits
		// it out.
		if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			mLastScrollY = getScrollY();
			postDelayed(mScrollerTask, 50);
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// 选中行上下的两条线
		int top = getScrollY() + mItemHeight * mOffset;
		canvas.drawLine(0, top, getWidth(), top, mLinePaint);
		canvas.drawLine(0, top + mItemHeight, getWidth(), top + mItemHeight, mLinePaint);
	}

	public interface OnWheelViewListener {
		void onSelected(int selectedIndex, String item);
	}
}

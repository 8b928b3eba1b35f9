package com.dalravik.windrun.view.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 行可以横向滑开显示菜单按钮的 ListView：
 * 横向拖动一行滑开（超过菜单宽度一半松手则打开），点菜单按钮回调 OnMenuItemClickListener，
 * 行打开时点别处先收回。
 */
public class SlideAndDragListView<T> extends ListView {
	private Menu mMenu;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	private final int mTouchSlop;
	private float mDownX, mDownY, mLastX;
	/** 正在拖动的行 */
	private ItemLayout mDragItem;
	/** 已打开的行 */
	private ItemLayout mOpenItem;
	/** 这次触摸用来收回已打开的行，不再往下传 */
	private boolean mSwallow;

	public SlideAndDragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenu(Menu menu) {
		mMenu = menu;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragItem = null;
			mSwallow = false;
			if (mOpenItem != null && mOpenItem.mOffset != 0 && !mOpenItem.isOnMenu(ev.getX(), ev.getY())) {
				mOpenItem.settle(0);
				mOpenItem = null;
				mSwallow = true;
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (startDrag(ev)) {
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (mSwallow) {
			mSwallow = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
			return true;
		}
		if (mDragItem == null && action == MotionEvent.ACTION_MOVE && startDrag(ev)) {
			// 取消 ListView 的按下状态
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		if (mDragItem != null) {
			if (action == MotionEvent.ACTION_MOVE) {
				mDragItem.setOffset(mDragItem.mOffset + ev.getX() - mLastX);
				mLastX = ev.getX();
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				mDragItem.settle(mDragItem.openOffset());
				if (mDragItem.mOffset != 0) {
					mOpenItem = mDragItem;
				}
				mDragItem = null;
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** 横向拖动超过 touchSlop 时开始拖动手指下的行 */
	private boolean startDrag(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - mDownX);
		if (dx <= mTouchSlop || dx <= Math.abs(ev.getY() - mDownY)) {
			return false;
		}
		View child = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
		if (!(child instanceof SlideAndDragListView.ItemLayout)) {
			return false;
		}
		mDragItem = (ItemLayout) child;
		mDragItem.mContent.animate().cancel();// 收回/打开的动画还在走时，停下它，由拖动接管
		mLastX = ev.getX();
		getParent().requestDisallowInterceptTouchEvent(true);
		return true;
	}

	/**
	 * 一行：后面是左右两组菜单按钮，前面是适配器给的内容，内容横向平移露出菜单
	 */
	private class ItemLayout extends FrameLayout {
		private final LinearLayout mLeftMenu, mRightMenu;
		private int mLeftWidth, mRightWidth;
		private View mContent;
		private int mPosition;
		private float mOffset = 0;

		ItemLayout(Context context) {
			super(context);
			mLeftMenu = addMenu(Gravity.LEFT);
			mRightMenu = addMenu(Gravity.RIGHT);
			for (MenuItem item : mMenu.items) {
				LinearLayout menu = item.direction == 1 ? mLeftMenu : mRightMenu;
				final int buttonPosition = menu.getChildCount();
				final int direction = item.direction;
				TextView button = new TextView(context);
				button.setText(item.text);
				button.setTextColor(item.textColor);
				button.setTextSize(item.textSize);
				button.setGravity(Gravity.CENTER);
				button.setBackground(item.background);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 返回 1 时收回菜单
						if (mOnMenuItemClickListener != null
								&& mOnMenuItemClickListener.onMenuItemClick(v, mPosition, buttonPosition, direction) == 1) {
							settle(0);
						}
					}
				});
				menu.addView(button, new LinearLayout.LayoutParams(item.width, ViewGroup.LayoutParams.MATCH_PARENT));
				if (direction == 1) {
					mLeftWidth += item.width;
				} else {
					mRightWidth += item.width;
				}
			}
		}

		private LinearLayout addMenu(int gravity) {
			LinearLayout menu = new LinearLayout(getContext());
			menu.setVisibility(View.GONE);
			addView(menu, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT, gravity));
			return menu;
		}

		void setContent(View content) {
			if (content != mContent) {
				if (mContent != null) {
					removeView(mContent);
				}
				mContent = content;
				if (!mMenu.wannaTransparent && content.getBackground() == null) {
					content.setBackgroundColor(Color.WHITE);
				}
				addView(content);
			}
		}

		void setOffset(float offset) {
			float max = mMenu.wannaOver ? getWidth() : 0;
			mOffset = Math.max(-Math.max(mRightWidth, max), Math.min(offset, Math.max(mLeftWidth, max)));
			if (mLeftWidth == 0 && mOffset > 0 || mRightWidth == 0 && mOffset < 0) {
				mOffset = 0;
			}
			mContent.setTranslationX(mOffset);
			mLeftMenu.setVisibility(mOffset > 0 ? View.VISIBLE : View.GONE);
			mRightMenu.setVisibility(mOffset < 0 ? View.VISIBLE : View.GONE);
		}

		/** 松手时：拖过菜单宽度一半则打开，否则收回 */
		float openOffset() {
			if (mOffset < -mRightWidth / 2f) {
				return -mRightWidth;
			}
			return mOffset > mLeftWidth / 2f ? mLeftWidth : 0;
		}

		void settle(final float target) {
			mContent.animate().translationX(target).setDuration(150).withEndAction(new Runnable() {
				@Override
				public void run() {
					setOffset(target);
				}
			});
			mOffset = target;
			if (target != 0) {
				(target > 0 ? mLeftMenu : mRightMenu).setVisibility(View.VISIBLE);
			}
		}

		boolean isOnMenu(float x, float y) {
			float cx = x - getLeft();
			return y >= getTop() && y < getBottom() && (cx < mOffset || cx >= getWidth() + mOffset);
		}
	}

	/**
	 * 把适配器给的每一行包进 ItemLayout
	 */
	private class MenuAdapter extends BaseAdapter {
		private final ListAdapter mAdapter;

		MenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (mMenu == null) {
				// 没设菜单（MyJoinApplyListActivity 用同一布局）时就是普通的行
				return mAdapter.getView(position, convertView, parent);
			}
			ItemLayout item = convertView != null ? (ItemLayout) convertView : new ItemLayout(getContext());
			item.mPosition = position;
			item.setContent(mAdapter.getView(position, item.mContent, item));
			item.mContent.animate().cancel();
			item.setOffset(0);
			return item;
		}
	}

	public interface OnMenuItemClickListener {
		/**
		 * @param v              点中的菜单按钮
		 * @param itemPosition   行在适配器中的位置
		 * @param buttonPosition 按钮在它那一边菜单中的序号
		 * @param direction      1 左边菜单，-1 右边菜单
		 * @return 1 收回菜单
		 */
		int onMenuItemClick(View v, int itemPosition, int buttonPosition, int direction);
	}
}

/*
 * A full-screen photo viewer. onCreate reads the image URLs, the start position and an optional
 * base address from the intent extras. It builds a ViewPager whose pages are ZoomImageView
 * instances loaded by Universal Image Loader, and makes the pager the content view. getImageUrl
 * builds each page's URL. ZoomImageView draws through its own matrix: fit centers the whole image,
 * zoom scales around a focus point within 1 to MAX_SCALE, and fixEdges shifts the result so the
 * image stays centered or fills the view edge to edge.
 */
package com.dalravik.windrun.view.photozoom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalravik.windrun.utils.ImageLoaderUtils;
import com.dalravik.windrun.utils.StringUtils;

/**
 * 全屏看图：左右翻页，双指或双击缩放。
 * extras："imageUrls" 图片地址数组，"position" 先显示第几张，"address" 相对路径前面加的地址
 */
public class PhotoZoomActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content is set, which happens at the end of
		// onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		final String[] imageUrls = getIntent().getStringArrayExtra("imageUrls");
		final String address = getIntent().getStringExtra("address");
		ViewPager viewPager = new ViewPager(this);
		viewPager.setBackgroundColor(Color.BLACK);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return imageUrls.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page object is the view itself, so an identity comparison is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ZoomImageView imageView = new ZoomImageView(container.getContext());
				// Each page gets a new view, and destroyItem removes it when the page leaves the
				// pager's range.
				container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				ImageLoader.getInstance().displayImage(getImageUrl(imageUrls[position], address), imageView,
						ImageLoaderUtils.getDisplayImageOptions());
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// The start page is set after the adapter so the pager can move there directly.
		viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
		setContentView(viewPager);
	}

	/**
	 * 完整地址不变；相对路径接在 address 后面（没有 address 时用默认的服务器地址）
	 */
	private static String getImageUrl(String path, String address) {
		// Absolute paths, and a missing address, both go through getTotalImageUrl and its default
		// server base.
		if (address == null || path.startsWith("http")) {
			return StringUtils.getTotalImageUrl(path);
		}
		// Example: address "A/" with path "/p.jpg" gives "A/p.jpg", and then getServerUrl may swap
		// a known host.
		return StringUtils.getServerUrl(address + (path.startsWith("/") ? path.substring(1) : path));
	}

	/**
	 * 可缩放的图片：初始整张居中显示，双指缩放或双击放大两倍/还原，放大后可拖动
	 */
	static class ZoomImageView extends ImageView {
		/**
		 * The largest zoom, relative to the fitted size.
		 */
		private static final float MAX_SCALE = 4;
		private final Matrix mMatrix = new Matrix();
		/**
		 * The current zoom relative to the fitted image, where 1 means fitted; fit resets it.
		 */
		private float mScale = 1;
		private final ScaleGestureDetector mScaleDetector;
		private final GestureDetector mGestureDetector;

		ZoomImageView(Context context) {
			super(context);
			setScaleType(ScaleType.MATRIX);
			mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
				@Override
				public boolean onScale(ScaleGestureDetector detector) {
					zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
					return true;
				}
			});
			mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onDoubleTap(MotionEvent e) {
					// Double tap toggles: from any zoom back to fit, or from fit to twice the size
					// around the tap.
					if (mScale > 1) {
						fit();
					} else {
						zoom(2, e.getX(), e.getY());
					}
					return true;
				}

				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
					// Dragging pans only when zoomed in; at fit, the gesture is left for the
					// pager.
					if (mScale > 1) {
						mMatrix.postTranslate(-distanceX, -distanceY);
						fixEdges();
					}
					return true;
				}
			});
		}

		@Override
		public void setImageDrawable(Drawable drawable) {
			super.setImageDrawable(drawable);
			// Re-fits whenever a new image arrives, such as when the image loader sets the decoded
			// image.
			fit();
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			// The first fit may run before layout, with width 0, so it is repeated once the size
			// is known.
			fit();
		}

		/** 整张图居中显示 */
		private void fit() {
			Drawable d = getDrawable();
			mScale = 1;
			mMatrix.reset();
			// Without a drawable, a real size or intrinsic dimensions, the matrix stays the
			// identity.
			if (d != null && getWidth() > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
				// CENTER scales the image, keeping its aspect ratio, so the whole image fits, and
				// then centers it.
				mMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
						new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
			}
			setImageMatrix(mMatrix);
		}

		private void zoom(float factor, float focusX, float focusY) {
			// Example: at scale 3, a factor of 2 would give 6, which is clamped to 4, so the
			// matrix is scaled by 4/3.
			float scale = Math.max(1, Math.min(MAX_SCALE, mScale * factor));
			factor = scale / mScale;
			mScale = scale;
			mMatrix.postScale(factor, factor, focusX, focusY);
			fixEdges();
		}

		/** 图比控件大时不露出边，比控件小时居中 */
		private void fixEdges() {
			Drawable d = getDrawable();
			if (d != null) {
				// The image bounds are mapped through the matrix to find where the image now sits
				// on screen.
				RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				mMatrix.mapRect(r);
				mMatrix.postTranslate(edgeOffset(r.left, r.right, getWidth()), edgeOffset(r.top, r.bottom, getHeight()));
			}
			setImageMatrix(mMatrix);
		}

		private static float edgeOffset(float start, float end, int size) {
			if (end - start <= size) {
				// Example: a 600 px tall image at top 100 in a 1080 px view moves by (1080 - 600)
				// / 2 - 100 = 140, to top 240.
				return (size - (end - start)) / 2 - start;
			}
			// When the image is larger than the view, a gap at the start is closed by moving back
			// and a gap at the end by moving forward; otherwise nothing moves.
			if (start > 0) {
				return -start;
			}
			return end < size ? size - end : 0;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Both detectors see every event, so pinch, double tap and drag all work.
			mScaleDetector.onTouchEvent(event);
			mGestureDetector.onTouchEvent(event);
			// 放大或双指时自己处理，不让 ViewPager 翻页
			getParent().requestDisallowInterceptTouchEvent(mScale > 1 || event.getPointerCount() > 1);
			// Always consuming the event keeps the later events of the gesture coming here.
			return true;
		}
	}
}

/*
 * Draws the image scaled with center crop and clipped to the largest circle centered in the view.
 */
package com.dalravik.windrun.view.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片按 centerCrop 铺满后裁成圆
 */
public class CircleImageView extends ImageView {
	private final Path mPath = new Path();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.CENTER_CROP);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight();
		// The path is reused across frames instead of being allocated on each draw.
		mPath.reset();
		// The radius is half the smaller side; for example, a 100x80 view gets a circle of radius
		// 40 centered at (50, 40).
		mPath.addCircle(w / 2, h / 2, Math.min(w, h) / 2, Path.Direction.CW);
		canvas.save();
		// save and restore keep the clip limited to the image drawing.
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}

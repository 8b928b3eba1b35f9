package com.dalravik.windrun.view.textview.shimmer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 闪光文字：一道亮光不停地从左到右扫过文字
 */
public class ShimmerTextView extends TextView {
	/** 扫过一次的时间（毫秒） */
	private static final long DURATION = 1500;
	private final Matrix mMatrix = new Matrix();
	private LinearGradient mGradient;
	private int mGradientWidth, mGradientColor;

	public ShimmerTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		if (width > 0) {
			int color = getCurrentTextColor();
			if (mGradient == null || mGradientWidth != width || mGradientColor != color) {
				mGradientWidth = width;
				mGradientColor = color;
				// 宽度与控件相同：两边是文字颜色，中间是白色
				mGradient = new LinearGradient(-width, 0, 0, 0, new int[] { color, 0xFFFFFFFF, color },
						new float[] { 0, 0.5f, 1 }, Shader.TileMode.CLAMP);
			}
			float progress = (SystemClock.uptimeMillis() % DURATION) / (float) DURATION;
			mMatrix.setTranslate(2 * width * progress, 0);
			mGradient.setLocalMatrix(mMatrix);
			getPaint().setShader(mGradient);
		}
		super.onDraw(canvas);
		postInvalidateOnAnimation();
	}
}

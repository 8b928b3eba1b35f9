// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.components.XAxis:
// keeps the settings the chart fragments make; HorizontalBarChart draws the labels with them.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.Typeface;

public class XAxis {

	/**
	 * Only BOTTOM exists here; the real enum also has TOP, BOTH_SIDED, TOP_INSIDE and
	 * BOTTOM_INSIDE.
	 */
	public enum XAxisPosition {
		BOTTOM
	}

	private XAxisPosition position = XAxisPosition.BOTTOM;
	private Typeface typeface = Typeface.DEFAULT;
	private boolean drawGridLines = true;
	private float axisLineWidth = 1f;
	private int axisLineColor = Color.GRAY;
	private int labelsToSkip;
	private float textSize = 10f;
	private boolean avoidFirstLastClipping;

	public void setPosition(XAxisPosition position) {
		this.position = position;
	}

	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
	}

	public Typeface getTypeface() {
		return typeface;
	}

	/**
	 * Grid lines are never drawn, whatever this is set to.
	 */
	public void setDrawGridLines(boolean enabled) {
		this.drawGridLines = enabled;
	}

	public void setAxisLineWidth(float width) {
		this.axisLineWidth = width;
	}

	public float getAxisLineWidth() {
		return axisLineWidth;
	}

	public void setAxisLineColor(int color) {
		this.axisLineColor = color;
	}

	public int getAxisLineColor() {
		return axisLineColor;
	}

	/** 2.x: 每两个标签之间跳过的个数 */
	public void setLabelsToSkip(int count) {
		this.labelsToSkip = count;
	}

	public int getLabelsToSkip() {
		return labelsToSkip;
	}

	/** 字号(dp) */
	public void setTextSize(float size) {
		this.textSize = size;
	}

	public float getTextSize() {
		return textSize;
	}

	public void setAvoidFirstLastClipping(boolean enabled) {
		this.avoidFirstLastClipping = enabled;
	}
}

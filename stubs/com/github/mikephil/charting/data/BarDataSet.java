// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.data.BarDataSet: the bars of one series.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet implements IBarDataSet {

	private List<BarEntry> yVals;
	private String label;
	private int[] colors = { Color.rgb(140, 234, 255) };
	private float barSpace = 0.15f;
	private int valueTextColor = Color.BLACK;
	private float valueTextSize = 17f;

	public BarDataSet(List<BarEntry> yVals, String label) {
		this.yVals = yVals;
		this.label = label;
	}

	/** 2.x: 空隙占一格的百分比 */
	public void setBarSpacePercent(float percent) {
		this.barSpace = percent / 100f;
	}

	public void setColors(int[] colors) {
		this.colors = colors;
	}

	/**
	 * The per-set value text color and size are only kept; the chart draws values with the BarData
	 * settings instead.
	 */
	public void setValueTextColor(int color) {
		this.valueTextColor = color;
	}

	public void setValueTextSize(float size) {
		this.valueTextSize = size;
	}

	@Override
	public BarEntry getEntryForXIndex(int xIndex) {
		for (BarEntry e : yVals) {
			if (e.getXIndex() == xIndex) {
				return e;
			}
		}
		return null;
	}

	@Override
	public int getColor(int index) {
		return colors[index % colors.length];
	}

	@Override
	public float getBarSpace() {
		return barSpace;
	}
}

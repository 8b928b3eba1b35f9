// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.data.BarData: the x labels and the data sets
// (2.x form BarData(String[] xVals, List dataSets)), with the value text settings used for drawing.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarData {

	private String[] xVals;
	private List<IBarDataSet> dataSets;
	private int valueTextColor = Color.BLACK;
	private float valueTextSize = 10f;
	private ValueFormatter valueFormatter;

	public BarData(String[] xVals, List<IBarDataSet> dataSets) {
		this.xVals = xVals;
		this.dataSets = dataSets;
	}

	public void setValueTextColor(int color) {
		this.valueTextColor = color;
	}

	public int getValueTextColor() {
		return valueTextColor;
	}

	public void setValueTextSize(float size) {
		this.valueTextSize = size;
	}

	public float getValueTextSize() {
		return valueTextSize;
	}

	public void setValueFormatter(ValueFormatter f) {
		this.valueFormatter = f;
	}

	public ValueFormatter getValueFormatter() {
		return valueFormatter;
	}

	public String[] getXVals() {
		return xVals;
	}

	public List<IBarDataSet> getDataSets() {
		return dataSets;
	}
}

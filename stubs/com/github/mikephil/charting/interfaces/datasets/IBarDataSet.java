// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.interfaces.datasets.IBarDataSet:
// what HorizontalBarChart reads from a data set to draw and select its bars.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet {

	/** 该 x 下标上的条目, 没有为 null */
	BarEntry getEntryForXIndex(int xIndex);

	int getColor(int index);

	/** 条与条之间的空隙 (占一格的比例 0..1) */
	float getBarSpace();
}

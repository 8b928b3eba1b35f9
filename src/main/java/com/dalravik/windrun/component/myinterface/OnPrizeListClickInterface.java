/*
 * Callback for a list item click, handing over the clicked prize object.
 */
package com.dalravik.windrun.component.myinterface;

import com.dalravik.windrun.bean.chart.RunBeanPrize;

public interface OnPrizeListClickInterface {
	public void onItemClick(RunBeanPrize prize);
}

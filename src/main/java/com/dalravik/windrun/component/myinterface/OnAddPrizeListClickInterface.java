/*
 * Callback for a list item click, passing that item's level string.
 */
package com.dalravik.windrun.component.myinterface;

public interface OnAddPrizeListClickInterface {
	public void onItemClick(String level);
}

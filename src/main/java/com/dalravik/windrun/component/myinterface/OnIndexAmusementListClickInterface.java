/*
 * Callback for a list item click, reporting that item's integer type.
 */
package com.dalravik.windrun.component.myinterface;

public interface OnIndexAmusementListClickInterface {
	public void onItemClick(int type);
}

// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.components.YAxis:
// keeps the settings the chart fragments make (the value axes are not drawn).
package com.github.mikephil.charting.components;

public class YAxis {

	private boolean enabled = true;
	private float spaceBottom;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setSpaceBottom(float percent) {
		this.spaceBottom = percent;
	}
}
